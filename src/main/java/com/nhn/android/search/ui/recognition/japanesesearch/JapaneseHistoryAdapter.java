/*
 * Backs the history list with a plain list of history items that the activity replaces through
 * setItems. getView inflates or reuses a row, decodes the thumbnail from its path the first time
 * it is needed, caches it on the item, and shows the title and a year.month.day date. A tap
 * URL-encodes the item's title into the translate URL and opens it in the in-app browser.
 * recycleItems releases every cached bitmap and empties the list.
 */
package com.nhn.android.search.ui.recognition.japanesesearch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nhn.android.login.R;
import com.nhn.android.search.browser.BrowserLauncher;
import com.nhn.android.search.preference.CheckableListAdapter;

import java.net.URLEncoder;
import java.sql.Date;
import java.util.ArrayList;

class JapaneseHistoryAdapter extends CheckableListAdapter {
	ArrayList<JapaneseHistoryActivity.JapaneseHistoryItem> items;

	@Override
	public int getCount() {
		// Before setItems is called there is no list, and the count is zero.
		return items != null ? items.size() : 0;
	}

	public JapaneseHistoryAdapter(Context context, boolean editalbe) {
		// Neither constructor argument reaches the base class, which gets null.
		super(null);
		setItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A picked entry opens its translation again, as saving it did.
				JapaneseHistoryActivity.JapaneseHistoryItem item = (JapaneseHistoryActivity.JapaneseHistoryItem) getItem(position);
				if (item != null) {
					BrowserLauncher.openInAppBrowser(parent.getContext(),
							String.format(JapaneseCameraFragment.TRANSLATE_URL, URLEncoder.encode(item.getTitle())));
				}
			}
		});
	}

	public void setItems(ArrayList<JapaneseHistoryActivity.JapaneseHistoryItem> items) {
		this.items = items;
	}

	public void recycleItems() {
		if (items == null)
			return;
		for (int i = 0; i < items.size(); i++) {
			JapaneseHistoryActivity.JapaneseHistoryItem item = items.get(i);
			if (item != null && item.getThumbnail() != null) {
				item.getThumbnail().recycle();
				item.setThumbnail(null);
			}
		}

		items.clear();
	}

	@Override
	public Object getItem(int position) {
		// Positions at or beyond the size give null, which the click handler ignores.
		return items != null && position < items.size() ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so callers must work by position.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			Context context = parent.getContext();
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.search_history_item, null);
		}

		// If the list is null, this call throws.
		JapaneseHistoryActivity.JapaneseHistoryItem item = items.get(position);
		if (item != null) {
			ImageView thumbnail = (ImageView) convertView.findViewById(R.id.thumbnail);
			TextView text = (TextView) convertView.findViewById(R.id.text);
			TextView time = (TextView) convertView.findViewById(R.id.time);
			Bitmap vThumbnail = item.getThumbnail();
			// A bitmap that failed to decode is tried again on each bind, because null is cached
			// on the item.
			if (vThumbnail == null) {
				String thumbnaiPath = item.getThumbnailPath();
				if (thumbnaiPath != null && thumbnaiPath.length() > 0)
					try {
						vThumbnail = BitmapFactory.decodeFile(thumbnaiPath);
						item.setThumbnail(vThumbnail);
					} catch (Throwable e) {
					}
			}

			thumbnail.setImageBitmap(vThumbnail);
			text.setText(item.getTitle());
			Date date = new Date(item.time);
			// java.sql.Date counts years from 1900 and months from zero. Adding 1900 and 1 gives
			// the calendar year and month, padded to 4, 2 and 2 digits.
			time.setText(String.format("%04d.%02d.%02d", date.getYear() + 1900, date.getMonth() + 1, date.getDate()));
		}

		// The filled row is passed to the base class, and the view it returns is what the list
		// shows.
		return super.getView(position, convertView, parent);
	}
}
