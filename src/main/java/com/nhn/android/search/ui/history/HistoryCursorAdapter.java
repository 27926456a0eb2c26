/*
 * A CursorAdapter for app history rows that binds cursor columns to the title, package list,
 * thumbnail and date views, with a checkbox per row in delete mode. Selection lives in
 * checkedList, one Boolean per row sized from the cursor count at construction, plus a running
 * checkedCount that setChecked keeps in step. toggleChecked and setCheckedState both go through
 * setChecked. bindView reads checkedList at the cursor position to set each checkbox.
 */
package com.nhn.android.search.ui.history;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.nhn.android.log.Logger;
import com.nhn.android.search.R;

import java.util.ArrayList;
import java.util.Date;

public class HistoryCursorAdapter extends CursorAdapter {
	private String mLabel;
	/**
	 * Indexed by cursor position. setChecked and toggleChecked index it directly, so a position at
	 * or above the construction-time count throws, while isChecked logs the problem and returns
	 * false.
	 */
	private ArrayList<Boolean> checkedList = new ArrayList<Boolean>();
	private int checkedCount = 0;
	public boolean deleteMode = false;

	/**
	 * Keeps the list length and resets every flag and the counter.
	 */
	public void clearChecked() {
		int count = checkedList.size();
		for (int i = 0; i < count; i++) {
			checkedList.set(i, false);
		}
		checkedCount = 0;
	}

	/**
	 * Flips the stored flag and returns the new state.
	 */
	public boolean toggleChecked(int position) {

		boolean value = true;

		if (!checkedList.get(position)) {
			value = true;
		} else {
			value = false;
		}

		return setChecked(position, value);
	}

	/**
	 * Only real transitions change checkedCount, so setting a row to the state it already has
	 * leaves the count alone, and the clamps keep it between 0 and the list size. Example: with
	 * rows [false, true] and a count of 1, setChecked(0, true) gives [true, true] and a count of
	 * 2, and repeating the call leaves 2.
	 */
	public boolean setChecked(int position, boolean isChecked) {
		if (checkedList.get(position) && !isChecked) {
			checkedList.set(position, false);
			checkedCount--;

			if (checkedCount < 0) {
				checkedCount = 0;
			}
		}

		if (!checkedList.get(position) && isChecked) {
			checkedList.set(position, true);
			checkedCount++;

			if (checkedCount > checkedList.size()) {
				checkedCount = checkedList.size();
			}
		}

		return checkedList.get(position);
	}

	public int getCheckedCount() {
		return this.checkedCount;
	}

	public boolean isChecked(int position) {
		boolean bChecked = false;
		// A position at or above the list size logs an error and reads as unchecked instead of
		// throwing.
		if (checkedList != null && checkedList.size() > position) {
			bChecked = checkedList.get(position);
		} else {
			Logger.e("getDeleteCheck", "mDeleteCheckList != null && mDeleteCheckList.size() > index ERROR");
		}

		return bChecked;
	}

	public boolean setCheckedState(int position, boolean isChecked) {
		boolean success = false;

		success = setChecked(position, isChecked);

		return success;
	}

	/**
	 * The cursor must be non-null here, because its count sizes checkedList.
	 */
	public HistoryCursorAdapter(Context context, Cursor cursor) {
		super(context, cursor);
		int nCount = cursor.getCount();
		for (int i = 0; i < nCount; i++) {
			checkedList.add(false);
		}
		mLabel = context.getString(R.string.history_app);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		TextView title = (TextView) view.findViewById(R.id.textView_title);
		// Columns are read by index: 1 is the title, 2 the package list, 4 the thumbnail file path
		// and 5 the time in milliseconds. Column 3 is not read here.
		title.setText(cursor.getString(1));

		// Package names are stored joined by the "#NHN#" marker and shown comma-separated, so
		// a#NHN#b becomes a,b.
		String packageList = cursor.getString(2).replace("#NHN#", ",");
		TextView packageName = (TextView) view.findViewById(R.id.textView_packageName);
		packageName.setText(String.format("%s : %s", mLabel, packageList));

		// decodeFile returns null for a missing or unreadable file. That case selects the default
		// image with CENTER_INSIDE instead of a cropped thumbnail.
		Bitmap thumbnail = BitmapFactory.decodeFile(cursor.getString(4));

		ImageView thumbnailImage = (ImageView) view.findViewById(R.id.imageView_thumbnail);
		if (thumbnail != null) {
			thumbnailImage.setScaleType(ScaleType.CENTER_CROP);
			thumbnailImage.setImageBitmap(thumbnail);
		} else {
			thumbnailImage.setScaleType(ScaleType.CENTER_INSIDE);
			thumbnailImage.setImageResource(R.drawable.thumbnail_default);
        }

		Date date = new Date();
		date.setTime(cursor.getLong(5));
		if (date != null) {
			TextView dateView = ((TextView) view.findViewById(R.id.textView_date));
			// getYear counts from 1900 and getMonth from 0, hence the +1900 and +1 corrections.
			dateView.setText(String.format("%04d.%02d.%02d", date.getYear() + 1900, date.getMonth() + 1, date.getDate()));
        }

		CheckBox cb = (CheckBox) view.findViewById(R.id.barcodeitem_check);

		if (deleteMode) {
			cb.setVisibility(View.VISIBLE);
			// The checkbox state comes from checkedList at the cursor's current position and is
			// reapplied on every bind, so recycled rows never keep a stale check.
			cb.setChecked(checkedList.get(cursor.getPosition()));
		} else {
			cb.setVisibility(View.GONE);
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// Inflated against the parent without being attached, so the row's own layout params
		// apply. bindView then fills it.
		return LayoutInflater.from(context).inflate(R.layout.show_history_list_item, parent, false);
	}
}
