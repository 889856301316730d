package com.ixlerio.view.wheel;

/**
 * Text adapter that returns items as strings by int index, with a count and maximum length.
 */
public abstract interface WheelAdapter
{
  public abstract String getItem(int paramInt);

  public abstract int getItemsCount();

  public abstract int getMaximumLength();
}
