/*
 * Keeps a history of visited URLs and a separate list of saved sites in two tables, and runs
 * history writes on a background HandlerThread. Callers post numbered tasks through postTask or
 * postUrlTask, and the worker callback sends each one to recordVisit, saveTitle, saveFavicon,
 * saveTouchIconUrl, deleteByUrl or cleanupDatabase. Every table access synchronizes on the
 * singleton, so direct calls from other threads never overlap worker writes. Those direct calls
 * include reading cursors, saving sites and reordering them. Static helpers read single columns
 * from a positioned cursor and pick a display color from a favicon.
 */
package com.nhn.android.search.history.cache;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.Gravity;
import android.widget.TextView;

import com.nhn.android.search.R;
import com.nhn.android.search.lab.FeatureLabManager;
import com.nhn.android.search.preference.AppPreferences;
import com.nhn.android.search.history.SearchHistoryItem;
import com.nhn.android.search.proto.DominantColorExtractor;
import com.nhn.android.search.shortcut.FavoriteSiteView.FavoriteItem;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

public class HistoryDatabaseManager {
	private HistoryTable historyTable;
	private HistoryIndexTable indexTable;
	/**
	 * Created lazily on the first getInstance call and shared afterwards; release clears it so the
	 * next call builds a fresh manager.
	 */
	private static HistoryDatabaseManager instance = null;
	/**
	 * Counts visits since the last successful age-based cleanup and is shared by all instances;
	 * recordVisit resets it to 1 after a cleanup deletes rows.
	 */
	private static int writeCount = 0;

	/**
	 * Runs on the worker thread, so tasks run one at a time in the order they were posted.
	 */
	private Handler.Callback workerCallback = new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
            // Codes 0-3 carry a SearchHistoryItem (0 visit, 1 title, 2 favicon, 3 touch icon URL) and 4 and 6 carry a URL string
            // (4 visit, 6 delete). 5 has no payload. Items missing a required field are ignored.
            switch (msg.what) {
                case 0:
                    SearchHistoryItem visitItem = (SearchHistoryItem) msg.obj;

                    if (visitItem != null && visitItem.getKeyword() != null)
                        recordVisit(visitItem.getKeyword(), System.currentTimeMillis());

                    break;
                // Favicons are compressed on the worker, so a bitmap recycled after posting is
                // skipped instead of being compressed.
                case 2:
                    SearchHistoryItem faviconItem = (SearchHistoryItem) msg.obj;

                    if (faviconItem != null && faviconItem.getKeyword() != null && faviconItem.getThumbnail() != null && !faviconItem.getThumbnail().isRecycled())
                        saveFavicon(faviconItem.getKeyword(), faviconItem.getThumbnail());

                    break;
                case 3:
                    SearchHistoryItem touchIconItem = (SearchHistoryItem) msg.obj;

                    if (touchIconItem != null && touchIconItem.getKeyword() != null && touchIconItem.getExtraInfo() != null)
                        saveTouchIconUrl(touchIconItem.getKeyword(), touchIconItem.getExtraInfo());

                    break;
                case 1:
                    SearchHistoryItem titleItem = (SearchHistoryItem) msg.obj;

                    if (titleItem != null && titleItem.getKeyword() != null && titleItem.getTitle() != null)
                        saveTitle(titleItem.getKeyword(), titleItem.getTitle());

                    break;
                // History settings are checked here, at run time, because postUrlTask does not
                // check them when it queues the task.
                case 4:
                    String visitUrl = (String) msg.obj;

                    if (visitUrl != null && isHistoryEnabled())
                        recordVisit(visitUrl, System.currentTimeMillis());

                    break;
                case 6:
                    String deleteUrl = (String) msg.obj;

                    if (deleteUrl != null) {
                        deleteByUrl(deleteUrl);
                    }

                    break;
                // Opens both tables, or reopens the history table when it asks for it; a visit is
                // the only other task that opens a table.
                case 5:
                    cleanupDatabase();

                    break;
            }

            // Returns true for every code, including the 100 sent when the worker starts, which
            // matches no case and does nothing.
            return true;
		}
	};

	/**
	 * Bound to the worker thread's looper; it is rebuilt together with the thread when either is
	 * missing or dead.
	 */
	private Handler workerHandler;

	private HandlerThread workerThread;

	private HistoryDatabaseManager() {
		historyTable = new HistoryTable();
		indexTable = new HistoryIndexTable();
	}

	public static HistoryDatabaseManager getInstance() {
		if (instance == null) {
			instance = new HistoryDatabaseManager();
		}

		return instance;
	}

	/**
	 * These column readers return null, or -1 for numbers, when the cursor is null or not on a
	 * row, so callers need not check the position first.
	 */
	public static String getUrl(Cursor cursor) {
		String result = null;
		int columnIndex;

		if (cursor != null && !cursor.isBeforeFirst() && !cursor.isAfterLast()) {
			columnIndex = cursor.getColumnIndex("url");
			result = cursor.getString(columnIndex);
		}

		return result;
	}

	public static byte[] getFavicon(Cursor cursor) {
		byte[] result = null;

		if (cursor != null && !cursor.isBeforeFirst() && !cursor.isAfterLast()) {
			int columnIndex = cursor.getColumnIndex("favicon");
			result = cursor.getBlob(columnIndex);
		}

		return result;
	}

	public static String getTitle(Cursor cursor) {
		String result = null;
		int columnIndex;

		if (cursor != null && !cursor.isBeforeFirst() && !cursor.isAfterLast()) {
			columnIndex = cursor.getColumnIndex("title");
			result = cursor.getString(columnIndex);
		}

		return result;
	}

	public static long getLastVisitedDate(Cursor cursor) {
		long result = -1;
		int columnIndex;

		if (cursor != null && !cursor.isBeforeFirst() && !cursor.isAfterLast()) {
			columnIndex = cursor.getColumnIndex("last_visited_date");
			result = cursor.getLong(columnIndex);
		}

		return result;
	}

	public static String getTouchIconUrl(Cursor cursor) {
		String result = null;
		int columnIndex;

		if (cursor != null && !cursor.isBeforeFirst() && !cursor.isAfterLast()) {
			columnIndex = cursor.getColumnIndex("touch_icon_url");
			result = cursor.getString(columnIndex);
		}

		return result;
	}

	/**
	 * Reads the column named dominent_color, spelled as in the table, which saveSite and
	 * insertSites also write.
	 */
	public static int getDominantColor(Cursor cursor) {
		int result = -1;
		int columnIndex;

		if (cursor != null && !cursor.isBeforeFirst() && !cursor.isAfterLast()) {
			columnIndex = cursor.getColumnIndex("dominent_color");
			result = cursor.getInt(columnIndex);
		}

		return result;
	}

    public static int getOrderNum(Cursor cursor) {
        int result = -1;
        int columnIndex;

        if (cursor != null && !cursor.isBeforeFirst() && !cursor.isAfterLast()) {
            columnIndex = cursor.getColumnIndex("order_num");
            result = cursor.getInt(columnIndex);
        }

        return result;
    }

	/**
	 * Starts from a fallback color and keeps the extracted one only if it is fully opaque (alpha
	 * 255) and saturated enough. Because -1 is both the extractor's failure value and opaque
	 * white, a pure white result also keeps the fallback.
	 */
	public static int extractDominantColor(Bitmap bitmap) {
		int result = 0xFFE0E0E0;

		if (bitmap != null && !bitmap.isRecycled()) {
			DominantColorExtractor extractor = new DominantColorExtractor();

			int dominantColor = extractor.extract(bitmap, -1);

			if (dominantColor != -1) {
				int alpha = Color.alpha(dominantColor);

				if (alpha == 255) {
					float[] hsv = new float[3];

					Color.colorToHSV(dominantColor, hsv);

					// saturation이 0.3보다 큰 경우에만 채택
					if (hsv[1] > 0.3) {
						result = dominantColor;
					}
				}
			}
		}

		return result;
	}

	public static void showConfirmDialog(Activity activity, DialogInterface.OnClickListener listener) {
		// A finishing activity cannot show a dialog, so nothing is built.
		if (activity.isFinishing()) {
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		builder.setMessage(R.string.recent_delete_recent_message);
		builder.setNegativeButton(R.string.setting_cancel, null);
		builder.setPositiveButton(R.string.setting_ok, listener);

		AlertDialog confirmDialog = builder.show();
		// The message view is found only after show(), because the dialog builds its views at that
		// point.
		TextView textView = (TextView) confirmDialog.findViewById(android.R.id.message);
		if (textView != null) {
			textView.setGravity(Gravity.CENTER);
		}
	}

	/**
	 * Updates the visit time of an existing row, or inserts a new row with equal created and
	 * last-visited times, opening the table first if needed.
	 */
	private void recordVisit(String url, long now) {
		synchronized (HistoryDatabaseManager.this) {
			if (!historyTable.isOpen()) {
				historyTable.open();
			}

			// Single quotes are doubled so the url can sit inside a quoted SQL literal;
			// String.valueOf turns a null url into the text null.
			String selection = String.format("%s = '%s'", "url", String.valueOf(url).replace("'", "''"));

			boolean updated = historyTable.update("last_visited_date", now, selection);

			// 없으면 신규 추가
			if (!updated) {
				ContentValues values = new ContentValues();

				values.put("url", url);
				values.put("created_date", now);
				values.put("last_visited_date", now);

				historyTable.insert(values);
			}

			// 50개의 레코드마다 2주가 지난 데이터를 삭제
			if (writeCount % 50 == 0) {
				long oldestValidTimeMillis = now - 1209600000L; // 14 * 24 * 60 * 60 * 1000;
				boolean deleted = deleteOlderThan(oldestValidTimeMillis);

				if (deleted) {
					writeCount = 1;
				}
			} else {
				writeCount++;
			}
		}
	}

	/**
	 * Only updates an existing row, so the favicon is stored only after a visit has recorded the
	 * url. If the table is not open yet, it returns without writing.
	 */
	private void saveFavicon(String url, Bitmap bitmap) {
		synchronized (HistoryDatabaseManager.this) {
			if (!historyTable.isOpen()) {
				return;
			}

			if (bitmap == null || bitmap.isRecycled() || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
				return;
			}

			byte[] byteImage = null;
			ByteArrayOutputStream dest = null;
			int predictSize = 0;

			try {
				// The buffer is sized for 4 bytes per pixel: a 16x16 icon reserves 1024 bytes, so
				// PNG output usually fits without growing.
				predictSize = (bitmap.getWidth() * bitmap.getHeight() * 4);
				dest = new ByteArrayOutputStream(predictSize);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, dest);
				byteImage = dest.toByteArray();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (dest != null) {
					try {
						dest.close();
					} catch (IOException ignored) {
					}
				}
			}

			// A failed compression leaves byteImage null, and the row keeps its old favicon.
			if (byteImage != null) {
				String selection = String.format("%s = '%s'", "url", String.valueOf(url).replace("'", "''"));
				historyTable.update("favicon", byteImage, selection);
			}
		}
	}

	private void saveTitle(String url, String title) {
		synchronized (HistoryDatabaseManager.this) {
			if (!historyTable.isOpen()) {
				return;
			}

			String selection = String.format("%s = '%s'", "url", String.valueOf(url).replace("'", "''"));
			historyTable.update("title", title, selection);
		}
	}

	/**
	 * Writes the icon URL to both tables, so a saved site with the same url gets the same icon.
	 */
	private void saveTouchIconUrl(String url, String iconUrl) {
		synchronized (HistoryDatabaseManager.this) {
			if (!historyTable.isOpen()) {
				return;
			}

			String selection = String.format("%s = '%s'", "url", String.valueOf(url).replace("'", "''"));

			historyTable.update("touch_icon_url", iconUrl, selection);
			indexTable.update("touch_icon_url", iconUrl, selection);
		}
	}

	private boolean deleteOlderThan(long oldestValidTimeMillis) {
		synchronized (HistoryDatabaseManager.this) {
			// The cutoff is formatted as a bare number because last_visited_date holds epoch
			// milliseconds.
			String selection = String.format("%s < %d", "last_visited_date", oldestValidTimeMillis);

			boolean deleted = historyTable.delete(selection);

			return deleted;
		}
	}

	private void cleanupDatabase() {
		synchronized (HistoryDatabaseManager.this) {
			if (historyTable.isOpen()) {
				if (historyTable.needsReopen()) historyTable.reopen();
			} else {
				historyTable.open();
			}

			if (!indexTable.isOpen()) {
				indexTable.open();
			}
		}
	}

	/**
	 * History is recorded only when the saving preference is on and the SECRET lab feature is off.
	 */
	private boolean isHistoryEnabled() {
		return (AppPreferences.getInstance().isSaveHistoryEnabled() && !FeatureLabManager.getInstance().isTurnedOn("SECRET")) ? true : false;
	}

	/**
	 * Copies each site's url, title, icon URL and color into one batch and returns the count
	 * reported by insertAll.
	 */
	public int insertSites(List<FavoriteItem> sites) {
		synchronized (HistoryDatabaseManager.this) {
			ContentValues[] valuesList = new ContentValues[sites.size()];

			for (int i = 0; i < sites.size(); i++) {
				valuesList[i] = new ContentValues();
				valuesList[i].put("url", sites.get(i).url);
				valuesList[i].put("title", sites.get(i).title);
				valuesList[i].put("touch_icon_url", sites.get(i).touchIconUrl);
				valuesList[i].put("dominent_color", sites.get(i).dominantColor);
			}

			return indexTable.insertAll(valuesList);
		}
	}

	public void postTask(int task, SearchHistoryItem item) {
		// Visit, favicon, touch icon and title tasks are dropped silently when history saving is
		// off or the SECRET lab feature is on. postUrlTask has no such check, so deletes and
		// cleanup still run; its visit task checks when it runs.
		if (isHistoryEnabled()) {
			if (task != 0 && task != 1
					&& task != 2
					&& task != 3) {
				throw new IllegalArgumentException();
			}

			// The worker is rebuilt when the handler is missing or the thread has stopped. That
			// happens on first use and after release.
			if (workerHandler == null || (workerThread != null && !workerThread.isAlive())
					|| workerThread == null) {
				workerThread = new HandlerThread("HistoryDatabaseWorker");
				workerThread.start();
				workerHandler = new Handler(workerThread.getLooper(), workerCallback);
				workerHandler.sendEmptyMessage(100);
			}

			// The item goes across as the message object, so the worker reads its fields only when
			// the task runs.
			workerHandler.obtainMessage(task, item).sendToTarget();
		}
	}

	/**
	 * Codes outside 4, 5 and 6 throw before any thread is started.
	 */
	public void postUrlTask(int task, String url) {
		if (task != 4 && task != 5
				&& task != 6) {
			throw new IllegalArgumentException();
		}

		if (workerHandler == null || (workerThread != null && !workerThread.isAlive()) || workerThread == null) {
			workerThread = new HandlerThread("HistoryDatabaseWorker");
			workerThread.start();
			workerHandler = new Handler(workerThread.getLooper(), workerCallback);
			workerHandler.sendEmptyMessage(100);
		}

		workerHandler.obtainMessage(task, url).sendToTarget();
	}

	public void clearAll() {
		synchronized (HistoryDatabaseManager.this) {
			historyTable.deleteAll();
		}
	}

	public boolean deleteByUrl(String url) {
		synchronized (HistoryDatabaseManager.this) {
			String selection = String.format("%s = '%s'", "url", String.valueOf(url).replace("'", "''"));

			return historyTable.delete(selection);
		}
	}

	public boolean deleteFromSecondaryStore(String url) {
		synchronized (HistoryDatabaseManager.this) {
			String selection = String.format("%s = '%s'", "url", String.valueOf(url).replace("'", "''"));

			return indexTable.delete(selection);
		}
	}

	/**
	 * Derives the stored color from the favicon, falling back when it is missing or too dull, and
	 * passes true to save.
	 */
	public boolean saveSite(String url, String title, String touchIconUrl, Bitmap favicon) {
		synchronized (HistoryDatabaseManager.this) {
			ContentValues values = new ContentValues();

			values.put("url", url);
			values.put("title", title);
			values.put("touch_icon_url", touchIconUrl);
			values.put("dominent_color", extractDominantColor(favicon));

			return indexTable.save(url, values, true);
		}
	}

	/**
	 * Gives the sites new descending order numbers that start at the largest current one, so list
	 * order becomes display order. Example: current orders 3, 7, 5 give 7, 6, 5 in list position.
	 * The items in memory are updated to match the database.
	 */
	public boolean updateOrder(List<FavoriteItem> sites) {
		synchronized (HistoryDatabaseManager.this) {
			int minOrder = Integer.MAX_VALUE;
			int maxOrder = Integer.MIN_VALUE;

			for (FavoriteItem site : sites) {
				if (site.getOrderNum() < minOrder)
					minOrder = site.getOrderNum();
				if (site.getOrderNum() > maxOrder)
					maxOrder = site.getOrderNum();
			}

			ContentValues[] valuesList = new ContentValues[sites.size()];

			for (int i = 0; i < sites.size(); i++) {
				valuesList[i] = new ContentValues();
				valuesList[i].put("url", sites.get(i).url);
				valuesList[i].put("order_num", maxOrder - i);

				sites.get(i).setOrderNum(maxOrder - i);
			}

			return indexTable.updateAll(valuesList);
		}
	}

	/**
	 * Reports 0 until the history table has been opened by a visit or by cleanup.
	 */
	public int getHistoryCount() {
		synchronized (HistoryDatabaseManager.this) {
			if (historyTable.isOpen()) {
				return historyTable.getCount();
			}

			return 0;
		}
	}

	/**
	 * Returns null while the history table is closed; callers must check before reading.
	 */
	public Cursor getHistoryCursor() {
		synchronized (HistoryDatabaseManager.this) {
			Cursor cursor = null;

			if (historyTable.isOpen()) {
				if (historyTable.needsReopen()) {
					historyTable.reopen();
				}

				cursor = historyTable.query();
			}

			return cursor;
		}
	}

	/**
	 * Unlike the history cursor, this opens the index table on demand, or refreshes it when it is
	 * already open.
	 */
	public Cursor getIndexCursor() {
		synchronized (HistoryDatabaseManager.this) {
			if (!indexTable.isOpen()) {
				indexTable.open();
			} else {
				indexTable.refresh();
			}

			Cursor cursor = indexTable.query();

			return cursor;
		}
	}

	/**
	 * Stops the worker thread and drops references; the next getInstance builds a new manager with new tables.
	 */
	public void release() {
        if (workerHandler != null) {
			workerHandler = null;
        }

		if (workerThread != null) {
			// Quitting the looper drops messages still in its queue, so tasks posted before
			// release may never run.
			workerThread.quit();
			workerThread = null;
		}

		synchronized (HistoryDatabaseManager.this) {
			if (historyTable != null) {
				historyTable = null;
			}
		}

		if (instance != null) {
			instance = null;
		}
	}
}
