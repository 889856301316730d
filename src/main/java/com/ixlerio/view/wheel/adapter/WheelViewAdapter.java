/*
 * Supplies item views by index, a view for empty slots and the item count, and lets observers
 * register for and unregister from data-set changes.
 */
package com.ixlerio.view.wheel.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter
{
  public View getEmptyItem(View convertView, ViewGroup parent);

  public View getItem(int index, View convertView, ViewGroup parent);

  public int getItemsCount();

  public void registerDataSetObserver(DataSetObserver observer);

  public void unregisterDataSetObserver(DataSetObserver observer);
}
