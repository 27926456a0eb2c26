/*
 * Keeps the app's notice state in a process-wide singleton: the latest notice document, its
 * banners and configurations, and whether the newest notice has been read. init must run first,
 * since it supplies the Context and cache file that loadCache and markNoticeRead use. loadCache
 * then restores the last-read id from SharedPreferences and binds the cached document if one
 * exists, and requestNotice fetches a fresh one over HTTP, caching the response to the same file.
 * Binders get a listener built around this manager, and onNoticeLoaded applies a parsed document,
 * then informs the NoticeCallback and any queued CompleteConfiguration listeners.
 */
package com.nhn.android.search.notice;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.nhn.android.apptoolkit.databinder.DefaultDataBinder;
import com.nhn.android.network.HttpBaseSession;
import com.nhn.android.search.ConfigManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Vector;

public class NoticeManager {

    HttpBaseSession.RequestHandler requestHandler = null;

	Context context;

	/**
	 * Last applied document; null until the first load, which makes
	 * updateConfiguration(CompleteConfiguration) queue its listener instead of running it.
	 */
	NoticeDoc notice;

	long noticeTimestamp;

	static final String ASIDE_META_URL = ConfigManager.getInstance().getString(
			"asidemeta",
			"http://apis.portal.example/mobileapps/main/asidemeta.xml?caller=ANDROID");

    static NoticeManager instance = null;

	/**
	 * Id the user last marked read, restored from preferences by loadCache.
	 */
	String lastReadNoticeId = "";

	/**
	 * Id from the last applied document, or "" when it had none.
	 */
	String latestNoticeId = "";

	DefaultDataBinder dataBinder;

	DefaultDataBinder.DataBinderListener bindListener;
	
	Vector<NoticeBanner> banners = new Vector<NoticeBanner>();

	ArrayList<NoticeDoc.NoticeConfiguration> configurations = new ArrayList<NoticeDoc.NoticeConfiguration>();

	boolean fromCache = false;

	File cacheFile = null;

	public static NoticeManager getInstance() {
        if (instance == null) {
            instance = new NoticeManager();
        }

        return instance;
    }

    /**
     * Clears the current instance's lists and drops it, so the next getInstance builds a fresh
     * manager that needs init again.
     */
    public static void reset() {
        if (instance != null) {
            instance.clearLists();
            instance = null;
        }
    }

	protected NoticeManager() {
		bindListener = new BindListener(this);
	}

	/**
	 * remove matches by equals, which NoticeConfiguration does not override, so only the same
	 * object is replaced; re-adding it moves it to the end instead of duplicating it.
	 */
	public void updateConfiguration(NoticeDoc.NoticeConfiguration newConfig) {
		configurations.remove(newConfig);
		configurations.add(newConfig);
	}

	/**
	 * Each request gets a new binder carrying the session's request handler; the cache file, when
	 * set, receives the result so loadCache can bind it next time. Always returns true.
	 */
	public boolean requestNotice(int labRevision) {
		String asideMetaUrl = ASIDE_META_URL + "&labRevision=" + labRevision;

		dataBinder = new DefaultDataBinder();
        dataBinder.getDataProfile().setRequestHandler(requestHandler);
        if (cacheFile != null) {
			dataBinder.getDataProfile().setResultCacheFile(
					cacheFile.getAbsolutePath(), null, null);
		}
		dataBinder.open(asideMetaUrl, new NoticeDoc(), bindListener);
		return true;
	}

	/**
	 * A failure building the cache path is printed and leaves cacheFile null; the context and
	 * handler are still stored and true is returned.
	 */
	public boolean init(Context context, HttpBaseSession.RequestHandler requestHandler) {
		try {
			File dir = context.getCacheDir();
			cacheFile = new File(dir.getAbsolutePath(), "notice-cache.dat");
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		this.context = context;
        this.requestHandler = requestHandler;

		return true;
	}

	/**
	 * Marks the load as coming from cache and binds the stored document, which is then applied
	 * like a network result.
	 */
	public void loadCache() {
		lastReadNoticeId = getPreference(context, "noticeId", "");

		if (cacheFile.exists()) {
			fromCache = true;
			dataBinder = new DefaultDataBinder();
			dataBinder.open(cacheFile, new NoticeDoc(), bindListener);
		}
	}

    public void clearLists() {
        if (configurations != null) {
            configurations.clear();
        }
        if (banners != null) {
            banners.clear();
        }
    }

	public static String getPreference(Context context, String key,
			String defaultValue) {
		SharedPreferences pref = context.getSharedPreferences("serviceMotice",
				Context.MODE_PRIVATE);
		return pref.getString(key, defaultValue);
	}

	public static void savePreference(Context context, String key,
			String noticeId) {
		SharedPreferences pref = context.getSharedPreferences("serviceMotice",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(key, noticeId);
		editor.commit();
	}

	/**
	 * Example: a latest id of "" gives false; a last-read of "" with a latest of "7" gives true;
	 * both "7" gives false.
	 */
	public boolean hasNewNotice() {
		if (TextUtils.isEmpty(latestNoticeId) == true) {
			return false;
		}

		if (TextUtils.isEmpty(lastReadNoticeId) == true
				&& latestNoticeId.length() > 0) {
			return true;
		}

		return lastReadNoticeId.equals(latestNoticeId) == false;
	}

	public NoticeDoc getNotice() {
		return notice;
	}

	/**
	 * Persists the latest id, so hasNewNotice stays false across restarts until a different id
	 * arrives.
	 */
	public void markNoticeRead() {
		savePreference(context, "noticeId", latestNoticeId);
		lastReadNoticeId = latestNoticeId;
	}

	/**
	 * Called once the notice document is loaded (by updateConfiguration's caller).
	 */
	public interface CompleteConfiguration {
		void onComplete();
	}

	ArrayList<CompleteConfiguration> completeListeners = new ArrayList<CompleteConfiguration>();

	/**
	 * Told each time a notice document is loaded.
	 */
	public interface NoticeCallback {
		void onNoticeLoaded();
	}

	NoticeCallback callback;

	public void setCallback(NoticeCallback callback) {
		this.callback = callback;
	}

	/**
	 * Runs the listener now if a notice is already loaded, else when it arrives.
	 */
	public void updateConfiguration(CompleteConfiguration listener) {
		if (notice != null) {
			listener.onComplete();
		} else {
			completeListeners.add(listener);
		}
	}

	/**
	 * notice is set first, so getNotice already returns the new document inside the callbacks.
	 * Banners are replaced wholesale, while configurations are merged into the existing list.
	 */
	void onNoticeLoaded(NoticeDoc doc) {
		notice = doc;
		noticeTimestamp = doc.timestamp;
		latestNoticeId = doc.recentNoticeId == null ? "" : doc.recentNoticeId;
		banners.clear();
		if (doc.bannerList != null) {
			banners.addAll(doc.bannerList);
		}
		if (doc.configurations != null) {
			for (NoticeDoc.NoticeConfiguration config : doc.configurations) {
				updateConfiguration(config);
			}
		}
		if (callback != null) {
			callback.onNoticeLoaded();
		}
		// Listeners run from a copy after the queue is emptied, so each queued listener runs once,
		// and a listener that registers again runs at once because notice is now set.
		ArrayList<CompleteConfiguration> listeners = new ArrayList<CompleteConfiguration>(completeListeners);
		completeListeners.clear();
		for (CompleteConfiguration listener : listeners) {
			listener.onComplete();
		}
	}

	/**
	 * Both banner getters use only the first banner and return null when there is none.
	 */
	public String getBannerUrl() {
		return banners.isEmpty() ? null : banners.get(0).url;
	}

	public String getBannerImageUrl() {
		return banners.isEmpty() ? null : banners.get(0).imageUrl;
	}

	/**
	 * Falls back to a fixed notice page when no document is loaded or it has no URL.
	 */
	public String getNoticeUrl() {
		if (notice != null && TextUtils.isEmpty(notice.noticeUrl) == false) {
			return notice.noticeUrl;
		}

		return "https://m.portal.example/notice?caller=ANDROID";
	}
}
