package com.nhn.android.login.proguard;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nhn.android.login.R;

import java.util.ArrayList;

/**
 * Rows of the simple id list: the id (bold for the id signed in now), tappable when the list is
 * selectable, and a delete button when ids can be removed. Both views carry the id as tag.
 */
public class SimpleIdListAdapter extends BaseAdapter {
	private final Context context;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AccountSyncHelper item = items.get(position);
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());

		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setPadding(padding, padding, padding, padding);

		TextView idView = new TextView(context);
		idView.setText(item.getId());
		idView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		if (item.isCurrentId()) {
			idView.setTypeface(Typeface.DEFAULT_BOLD);
		}
		idView.setTag(item.getId());
		if (selectable) {
			idView.setOnClickListener(itemClickListener);
		}
		row.addView(idView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

		if (showCheck) {
			Button deleteButton = new Button(context);
			deleteButton.setText(R.string.nloginglobal_common_delete);
			deleteButton.setTag(item.getId());
			deleteButton.setOnClickListener(deleteClickListener);
			row.addView(deleteButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		return row;
	}
}
