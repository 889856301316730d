/*
 * Callbacks that report when a wheel starts and stops scrolling.
 */
package com.ixlerio.view.wheel;

public interface OnWheelScrollListener
{
  public void onScrollingFinished(WheelView wheel);

  public void onScrollingStarted(WheelView wheel);
}
