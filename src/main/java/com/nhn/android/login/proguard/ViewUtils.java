/*
 * Provides conversion from dp to pixels and sizing a ListView to fit every row.
 */
package com.nhn.android.login.proguard;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ViewUtils {
	/**
	 * Rounds to the nearest pixel. For example, 16 dp at density 1.5 gives 24 px.
	 */
	public static int dpToPx(Context context, float dp) {
		float density = context.getResources().getDisplayMetrics().density;
		return Math.round(dp * density);
	}
	
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		if(listAdapter == null) {
			return;
		}

		int totalHeight = 0;
		for(int i=0; i<listAdapter.getCount(); i++) {
			// Passing null as convertView creates a new row view on each call.
			View listItem = listAdapter.getView(i, null, listView);
			// A measure spec of 0 is UNSPECIFIED, so each row reports its natural height.
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
		// Only the gaps between rows get dividers: three 50 px rows with a 2 px divider give 154.
		// Zero rows give 0.
		layoutParams.height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() -1));
		listView.setLayoutParams(layoutParams);
	}
}
