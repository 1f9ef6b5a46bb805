// Stand-in for the outside library type com.baoyz.swipemenulistview.SwipeMenuCreator (not served by
// any registry): the app's callback that fills the swipe menu of a SwipeMenuListView row.
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {

	void create(SwipeMenu menu);
}
