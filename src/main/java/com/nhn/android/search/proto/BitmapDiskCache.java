/*
 * Shows URL images in ImageViews through two cache levels: a bounded in-memory map of decoded
 * bitmaps in front of files in cacheDir, both addressed by the key makeKey derives from the URL. A
 * memory hit is shown at once. A file hit is decoded on the calling thread and added to memory. A
 * miss shows the placeholder and, through the handler, queues an ImageSaveWorker on EventQueue.
 * preloadImages runs the same memory and file checks on an AsyncTask and queues workers with no
 * target view.
 */
package com.nhn.android.search.proto;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;

import com.nhn.android.log.Logger;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BitmapDiskCache {

	/** The memory map keeps at most this many bitmaps; the oldest entry goes first. */
	private static final int MAX_MEMORY_ENTRIES = 64;

	/**
	 * Insertion-ordered map built in the constructor; writes and the preload lookup are wrapped in
	 * synchronized blocks on the map itself.
	 */
	protected HashMap<String, Bitmap> memoryCache;

	protected Handler handler;

	protected Bitmap.CompressFormat compressFormat;

	protected int compressQuality;

	protected File cacheDir;

	public BitmapDiskCache(File cacheDir) {
		// new Handler() binds to the Looper of the constructing thread, so the constructor must
		// run on a thread that has one; loadBitmap posts its cache misses back to that thread.
		handler = new Handler();
		this.compressFormat = Bitmap.CompressFormat.PNG;
		this.compressQuality = 100;
		this.memoryCache = new LinkedHashMap<String, Bitmap>() {
			@Override
			protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
				// Checked after every put: when a 65th key is inserted, the entry inserted
				// earliest is dropped, because the map keeps insertion order rather than access
				// order.
				return size() > MAX_MEMORY_ENTRIES;
			}
		};

		this.cacheDir = cacheDir;
	}

	private void loadBitmap(String url, ImageView iv, int resId, Bitmap bitmap) {
		if (TextUtils.isEmpty(url) || iv == null) {
			return;
		}

		Logger.d("diskCache", "setBitmap. url = " + url + " ThreadID = " + Thread.currentThread().getId());

		String key = makeKey(url);


		Bitmap bitmapCache = memoryCache.get(key);

		if (bitmapCache != null) {

			Logger.d("diskCache", "setBitmap. inPool. key = " + key + " ThreadID = " + Thread.currentThread().getId());

			iv.setImageBitmap(bitmapCache);
			return;
		}

		// Placeholders apply only on a memory miss; a nonzero resId wins, otherwise a non-null
		// bitmap is shown, otherwise the view is left as it is.
		if (resId != 0) {
			iv.setImageResource(resId);
		} else if (bitmap != null) {
			iv.setImageBitmap(bitmap);
		}

		String filepath = getFilePath(url);
		if (filepath != null && (new File(filepath).exists())) {

			// Decoding runs on the caller's thread, and the result goes into memory under the same
			// key used for the lookup above.
			Bitmap fileBitmap = BitmapFactory.decodeFile(filepath);

			synchronized (memoryCache) {
				memoryCache.put(key, fileBitmap);
			}
			iv.setImageBitmap(fileBitmap);

			Logger.d("diskCache", "setBitmap. inFile. key = " + key + " ThreadID = " + Thread.currentThread().getId());

		} else {

			Logger.d("diskCache", "setBitmap. startSaveWorker. url = " + url + " ThreadID = " + Thread.currentThread().getId());

			handler.post(new Runnable() {
				public void run() {

					String filepath = getFilePath(url);
					File file = new File(filepath);
					ImageSaveWorker worker = new ImageSaveWorker(url, file.getPath(), iv);
					EventQueue.getInstance().post(worker);
				}
			});
		}
	}

	/**
	 * Returns null only when building the path throws, for example when cacheDir is null; callers
	 * check for null before using the path.
	 */
	private String getFilePath(String url) {

		String filePath = null;
		try {
			filePath = cacheDir.getPath() + "/" + makeKey(url);
		} catch (Throwable t) {

		}

		return filePath;
	}

	public void clearMemory() {
		synchronized (memoryCache) {
			memoryCache.clear();
		}
	}

	public void displayImage(String url, ImageView iv) {
		loadBitmap(url, iv, 0, null);
	}

	public void displayImage(String url, ImageView iv, int resId) {
		loadBitmap(url, iv, resId, null);
	}

	public void preloadImages(List<String> urlList) {
		new PreloadTask().execute(urlList);
	}

	/**
	 * The result reflects only the file delete: the memory entry is dropped either way, so true
	 * means a cache file existed and was removed.
	 */
	public boolean removeCache(String url) {

		String key = makeKey(url);
		Bitmap cached = memoryCache.get(key);
		boolean result = false;

		if (cached != null) {
			synchronized (memoryCache) {
				memoryCache.remove(key);
			}
		}

		String cacheFilePath = getFilePath(url);

		if (cacheFilePath != null) {
			File file = new File(cacheFilePath);
			result = file.delete();
		}

		return result;
	}

	protected String makeKey(String url) {

		String result = null;

		if (url == null) {
			result = null;
		} else {
			// Each half of the URL is hashed separately, and the two decimal hash strings are
			// joined. For "abcd" the halves are "ab" (hash 3105) and "cd" (hash 3169), giving
			// "31053169". An odd length puts the extra character in the second half.
			int halfLength = url.length() / 2;

			String prefix = String.valueOf(url.substring(0, halfLength).hashCode());
			String postFix = String.valueOf(url.substring(halfLength).hashCode());

			result = prefix + postFix;

		}
		return result;
	}

	class PreloadTask extends AsyncTask<List<String>, Void, Void> {

		protected Void doInBackground(List<String>... urlList) {

			// Only the first list passed to execute is read.
			List<String> list = urlList[0];
			for (String url : list) {

				String key = makeKey(url);
				Bitmap cached;
				synchronized (memoryCache) {
					cached = memoryCache.get(key);
				}

				if (cached != null) {
					continue;
				}

				// 히스토리를 클리어하고.
				EventQueue.getInstance().clearHistory(url);

				// Same location that getFilePath builds, so files fetched here are found by
				// loadBitmap later.
				File file = new File(cacheDir, key);

				if (!file.exists()) {
					// A null view means the worker has no ImageView to update.
					ImageSaveWorker worker = new ImageSaveWorker(url, file.getPath(), null);
					EventQueue.getInstance().post(worker);
				}
			}

			return null;
		}

	}

}
