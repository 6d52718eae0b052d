/*
 * Orders contact items by their index string, putting items with a null index first.
 */
package com.lcw.citylist.widget;

import java.util.Comparator;

public class ContactItemComparator implements Comparator<ContactItemInterface> {
  @Override
  public int compare(ContactItemInterface item1, ContactItemInterface item2) {
      // Two null indexes compare equal; otherwise plain String.compareTo decides.
      if (item1.getItemForIndex() == null ||  item2.getItemForIndex() == null) return item1.getItemForIndex() == null ? (item2.getItemForIndex() == null ? 0 : -1) : 1;
    return item1.getItemForIndex().compareTo(item2.getItemForIndex());
  }
}
