package com.ixlerio.view.wheel;

public abstract interface OnWheelChangedListener
{
  /**
   * Called with the wheel and two int values when it changes.
   */
  public abstract void onChanged(WheelView paramWheelView, int paramInt1, int paramInt2);
}
