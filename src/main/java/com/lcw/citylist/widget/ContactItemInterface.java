/*
 * Items supply an index string, which ContactItemComparator sorts by, and display information.
 */
package com.lcw.citylist.widget;

public interface ContactItemInterface
{
  public abstract String getItemForIndex();

  public abstract String getDisplayInfo();
}
