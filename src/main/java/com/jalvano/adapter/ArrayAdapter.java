/*
 * Adapts a plain string array to a list with one name per row, reusing the recycled row view and
 * filling its tv_name text.
 */
package com.jalvano.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalvano.activity.R;

/**
 * 省份、城市列表的适配器，每行显示一个名称
 */
public class ArrayAdapter extends BaseAdapter {
	private String[] items;
	private LayoutInflater inflater;

	public ArrayAdapter(Context context, String[] items) {
		this.items = items;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null array shows as an empty list, so getItem and getView are not asked for any
		// position.
		return items == null ? 0 : items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated with no parent, so the item layout's root layout parameters are not taken
			// from a container.
			convertView = inflater.inflate(R.layout.listview_simple_item, null);
		}
		((TextView) convertView.findViewById(R.id.tv_name)).setText(items[position]);
		return convertView;
	}
}
