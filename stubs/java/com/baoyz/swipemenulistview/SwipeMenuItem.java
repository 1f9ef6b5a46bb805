// Stand-in for the outside library class com.baoyz.swipemenulistview.SwipeMenuItem (not served by
// any registry): one button of a swipe menu, with its background, width in px and icon.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class SwipeMenuItem {

	Drawable background;
	int width;
	int icon;

	public SwipeMenuItem(Context context) {
	}

	public void setBackground(Drawable background) {
		this.background = background;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}
}
