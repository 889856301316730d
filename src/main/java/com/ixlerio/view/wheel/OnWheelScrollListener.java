package com.ixlerio.view.wheel;

/**
 * Notified with the wheel when its scrolling starts and when it finishes.
 */
public abstract interface OnWheelScrollListener
{
  public abstract void onScrollingFinished(WheelView paramWheelView);

  public abstract void onScrollingStarted(WheelView paramWheelView);
}
