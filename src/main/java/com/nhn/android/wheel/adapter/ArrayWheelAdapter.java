package com.nhn.android.wheel.adapter;

import android.content.Context;

import java.util.List;

/**
 * The rows of a WheelView: one per list item, shown by its toString().
 */
public class ArrayWheelAdapter<T> {

	private final Context context;
	private final List<T> items;

	public ArrayWheelAdapter(Context context, List<T> items) {
		this.context = context;
		this.items = items;
	}

	public Context getContext() {
		return context;
	}

	public int getItemsCount() {
		return items == null ? 0 : items.size();
	}

	/**
	 * The row's text, or null for an index outside the list.
	 */
	public CharSequence getItemText(int index) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		T item = items.get(index);
		return item == null ? "" : item.toString();
	}
}
