package com.ixlerio.view.wheel;

public interface OnWheelChangedListener
{
  /**
   * Called with the wheel and its old and new item when it changes.
   */
  public void onChanged(WheelView wheel, int oldValue, int newValue);
}
