package com.ixlerio.view.wheel;

public abstract interface OnWheelClickedListener
{
  /**
   * Called with the wheel and an int when an item is clicked.
   */
  public abstract void onItemClicked(WheelView paramWheelView, int paramInt);
}
