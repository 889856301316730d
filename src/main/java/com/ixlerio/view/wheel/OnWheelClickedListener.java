package com.ixlerio.view.wheel;

public interface OnWheelClickedListener
{
  /**
   * Called with the wheel and the clicked item.
   */
  public void onItemClicked(WheelView wheel, int itemIndex);
}
