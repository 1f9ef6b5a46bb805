// Stand-in for the outside library class com.baoyz.swipemenulistview.SwipeMenu (not served by any
// registry): the items of one row's swipe menu, built by the SwipeMenuCreator.
package com.baoyz.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenu {

	final List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

	public void addMenuItem(SwipeMenuItem item) {
		items.add(item);
	}
}
