/*
 * Supplies string items by index, their count and a maximum length.
 */
package com.ixlerio.view.wheel;

public interface WheelAdapter
{
  public String getItem(int index);

  public int getItemsCount();

  public int getMaximumLength();
}
