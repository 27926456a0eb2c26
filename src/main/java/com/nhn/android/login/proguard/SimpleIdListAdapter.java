/*
 * Builds one row per id, each a horizontal LinearLayout holding a single TextView that fills the
 * row's width. The same item listener is set on every row, and the row's tag holds the id that was
 * tapped. Rows are built fresh on every call and never reused.
 */
package com.nhn.android.login.proguard;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of the simple id list: the id, always tappable, and, where ids are managed (showCheck),
 * removed by a long tap (the list asks first). A selectable list marks the id signed in now in
 * bold. The row carries the id as tag.
 */
public class SimpleIdListAdapter extends BaseAdapter {
	private final Context context;
	/**
	 * The caller's list is held as it is, not copied, so later changes to it show up the next time
	 * rows are drawn.
	 */
	private final ArrayList<AccountSyncHelper> items;
	private final boolean selectable;
	private final boolean showCheck;
	private final View.OnClickListener itemClickListener;
	private final View.OnClickListener deleteClickListener;

	public SimpleIdListAdapter(Context context, ArrayList<AccountSyncHelper> items, boolean selectable, boolean showCheck,
			boolean refresh, View.OnClickListener itemClickListener, View.OnClickListener deleteClickListener) {
		this.context = context;
		this.items = items;
		this.selectable = selectable;
		this.showCheck = showCheck;
		this.itemClickListener = itemClickListener;
		this.deleteClickListener = deleteClickListener;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the row id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AccountSyncHelper item = items.get(position);
		// Converts 12dp to pixels, for example 24 pixels on a screen with density 2.0.
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());

		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setPadding(padding, padding, padding, padding);

		TextView idView = new TextView(context);
		idView.setText(item.getId());
		idView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		if (selectable && item.isCurrentId()) {
			idView.setTypeface(Typeface.DEFAULT_BOLD);
		}
		idView.setTag(item.getId());
		idView.setOnClickListener(itemClickListener);
		if (showCheck) {
			idView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// Returning true consumes the long tap, so no click follows it.
					deleteClickListener.onClick(v);
					return true;
				}
			});
		}
		// A width of 0 with weight 1 lets the id fill the space across the row.
		row.addView(idView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		return row;
	}
}
