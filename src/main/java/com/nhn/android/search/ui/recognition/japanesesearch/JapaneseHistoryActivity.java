/*
 * Shows the saved Japanese-search history in the shared history screen and keeps that list in step
 * with JapaneseHistoryStore. isLoginRequired reads the whole store, turns the rows into items,
 * hands them to the adapter and enables the right button only when there is at least one item. The
 * handler does the same from a message. Deleting selected items or all items first removes the
 * rows from the store and queues their image files in deletePaths. Those files are removed only in
 * onDestroy, after the adapter has released its bitmaps.
 */
package com.nhn.android.search.ui.recognition.japanesesearch;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.nhn.android.apptoolkit.DbRow;
import com.nhn.android.search.history.common.HistoryBaseActivity;
import com.nhn.android.search.history.common.JapaneseHistoryStore;
import com.nhn.android.search.preference.CheckableListAdapter;
import com.nhn.android.search.stats.NClickTracker;
import com.nhn.android.search.ui.AlertDialogFactory;
import com.nhn.android.search.ui.common.AppStorage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class JapaneseHistoryActivity extends HistoryBaseActivity implements HistoryBaseActivity.OnEditModeChangeListener {
	JapaneseHistoryAdapter historyAdapter;

	ArrayList<String> deletePaths = new ArrayList<String>();

	/**
	 * The callback runs on the looper of the thread that builds the activity. Message 32 must
	 * carry the row maps in obj and rebinds the list from them. Message 33 reloads the list from
	 * the store instead.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 32:
				ArrayList<JapaneseHistoryItem> items = JapaneseHistoryItem.fromMaps((ArrayList<HashMap<String, String>>) msg.obj);

				historyAdapter.setItems(items);
				historyAdapter.notifyDataSetChanged();
				updateEmptyView(false);
				if (items != null && items.size() > 0)
					setRightButtonEnabled(true);
				else
					setRightButtonEnabled(false);

				break;
			case 33:
				isLoginRequired();
				break;
			}
			return false;
		}
	});

	/**
	 * Reloads every stored row and rebinds the adapter. If the store returns null, the list on
	 * screen stays as it was. It always returns false, and both delete paths pass that value back
	 * to the base class.
	 */
	@Override
	protected boolean isLoginRequired() {
		ArrayList<HashMap<String, String>> history = JapaneseHistoryStore.getInstance().getHistory(this);
		if (history != null) {
			ArrayList<JapaneseHistoryItem> items = JapaneseHistoryItem.fromMaps(history);
			historyAdapter.setItems(items);
			historyAdapter.notifyDataSetChanged();
			updateEmptyView(false);
			if (items != null && items.size() > 0)
				setRightButtonEnabled(true);
			else
				setRightButtonEnabled(false);

		}

		return false;
	}

	@Override
	protected boolean isEmptyAfterClear() {
		// The time of each checked item is the id the store deletes by. Null entries are skipped.
		// Empty or null thumbnail paths are not queued.
		ArrayList<?> checkedItems = historyAdapter.getCheckedItems();
		ArrayList<Long> ids = new ArrayList<Long>(checkedItems.size());
		for (Object checked : checkedItems) {
			if (checked != null) {
				ids.add(((JapaneseHistoryItem) checked).getTime());
				try {
					String f = ((JapaneseHistoryItem) checked).thumbnailPath;
					if (f != null && f.length() > 0) {
						deletePaths.add(f);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}

		// The rows are removed before the reload, so the reload shows only what remains.
		JapaneseHistoryStore.getInstance().deleteHistory(ids);

		return isLoginRequired();
	}

	@Override
	protected boolean isEmptyAfterDelete() {
		try {
			// Clearing everything queues every file in the search directory, not only the paths
			// the rows list. A missing directory queues no files, and the history is still deleted.
			File dir = AppStorage.getDataDir(this, AlertDialogFactory.JAPANESE_SEARCH_DIR);
			File[] contents = dir != null ? dir.listFiles() : null;
			if (contents != null) {
				for (File f : contents) {
					deletePaths.add(f.getAbsolutePath());
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// Null is passed here in place of an id list, and this call runs whether or not the file
		// listing above succeeded.
		JapaneseHistoryStore.getInstance().deleteHistory(null);

		return isLoginRequired();
	}

	@Override
	protected void toggleSelectAll() {
		// The click is reported from the selection state before super toggles it. Cancelling
		// therefore logs jps.cancel and entering edit mode logs jps.edit.
		if (historyAdapter.isSelectionMode()) {
			NClickTracker.getInstance().sendClick("jps.cancel");
		} else {
			NClickTracker.getInstance().sendClick("jps.edit");
		}
		super.toggleSelectAll();
	}

	@Override
	protected void onDeleteClick() {
		super.onDeleteClick();
		NClickTracker.getInstance().sendClick("jps.edel");
	}

	@Override
	protected void onEditClick() {
		super.onEditClick();
		NClickTracker.getInstance().sendClick("jps.eall");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The adapter is built before super.onCreate, so createAdapter already has a non-null
		// field to return when creation asks for it.
		historyAdapter = new JapaneseHistoryAdapter(this, true);
		setListener(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected CheckableListAdapter createAdapter() {
		return historyAdapter;
	}

	@Override
	public void onEditModeChanged(boolean isEdit) {

	}

	@Override
	public void onDestroy() {
		// Bitmaps are released first. Queued files are deleted only after that.
		historyAdapter.recycleItems();
		super.onDestroy();

		// 파일 삭제
		for (String f : deletePaths) {
			try {
				File file = new File(f);
				file.delete();
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * One history row. It owns its decoded thumbnail, which is loaded lazily by the adapter and
	 * released through setThumbnail or recycleItems.
	 */
	public static class JapaneseHistoryItem {
		public String title = "";
		public String thumbnailPath;
		public long time;

		Bitmap thumbnail;
		DbRow row = new DbRow();

		/**
		 * The list must not be null. An empty list gives an empty result. A row that fillFrom
		 * cannot parse aborts the whole conversion.
		 */
		public static ArrayList<JapaneseHistoryItem> fromMaps(ArrayList<HashMap<String, String>> items) {
			ArrayList<JapaneseHistoryItem> objs = new ArrayList<JapaneseHistoryItem>(items.size());

			for (HashMap<String, String> i : items) {
				JapaneseHistoryItem item = new JapaneseHistoryItem();
				item.fillFrom(i);
				objs.add(item);
			}

			return objs;
		}

		public String getTitle() {
			return title;
		}

		/**
		 * The previous bitmap is recycled before it is replaced. Passing null releases the
		 * thumbnail.
		 */
		public void setThumbnail(Bitmap thumbnail) {
			if (this.thumbnail != null)
				this.thumbnail.recycle();
			this.thumbnail = thumbnail;
		}

		/**
		 * The later reads win: time comes from "time" and the path from "thumbnailPath", and only
		 * the title keeps its data2 value. Long.parseLong throws NumberFormatException if either
		 * time key is missing or not numeric.
		 */
		public void fillFrom(HashMap<String, String> data) {
			time = Long.parseLong(data.get("data1"));
			title = data.get("data2");
			thumbnailPath = data.get("data3");
			time = Long.parseLong(data.get("time"));
			thumbnailPath = data.get("thumbnailPath");
		}

		public Bitmap getThumbnail() {
			return thumbnail;
		}

		public String getThumbnailPath() {
			return thumbnailPath;
		}

		public long getTime() {
			return time;
		}

		protected String timeString() {
			return Long.toString(time);
		}

		/**
		 * The time is written as decimal text under data1, the title under data2 and the path
		 * under thumbnailPath.
		 */
		public HashMap<String, String> toMap() {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("data1", timeString());
			map.put("data2", title);
			map.put("thumbnailPath", thumbnailPath);

			return map;
		}

		@Override
		protected void finalize() throws Throwable {
			if (thumbnail != null)
				;

			super.finalize();
		}
	}
}
