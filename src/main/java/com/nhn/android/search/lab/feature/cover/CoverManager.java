/*
 * Holds the app-wide cover list: covers loaded through CoverLoader from the cache file or the
 * server, a name map for lookup, the theme, and a persisted set of hidden cover keys. Both kinds
 * of load end in CoverManagerCallback, which rebuilds the list without hidden entries. For server
 * loads only, it also stamps the check time that refreshIfStale compares against a one-hour or
 * one-day interval. getCovers and getTheme read the cache file on demand when nothing is loaded,
 * while getCovers and findCover fall back to the built-in defaultCovers as long as the loaded list
 * is empty. DownloadTask saves theme images to disk on a background thread.
 */
package com.nhn.android.search.lab.feature.cover;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.nhn.android.search.R;
import com.nhn.android.search.lab.FeatureLabManager;
import com.nhn.android.search.lab.feature.cover.gallery.DefaultCover;
import com.nhn.android.search.preference.AppPreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class CoverManager {

    /**
     * Created during static initialisation, before the later static fields such as defaultCovers
     * and the intervals are assigned, so the constructor must not read them.
     */
    private static CoverManager instance = new CoverManager();
    /**
     * Keyed by resName and rebuilt together with covers, so the two are empty at the same times.
     */
    private Map<String, DefaultCover> coverMap;
    private DefaultCover[] covers;
    private boolean loaded;
    private String digest;
    /**
     * lastUpdateTime is the timestamp of the reply, while lastCheckTime is the wall-clock time of
     * the last successful server load and is persisted.
     */
    private long lastUpdateTime = 0L;
    private long lastCheckTime = 0L;
    // 갱신 체크 간격 (1시간, 하루)
    private static long shortIntervalMs = DateUtils.HOUR_IN_MILLIS;
    private static long longIntervalMs = DateUtils.DAY_IN_MILLIS;
    private CoverLoader.CoverTheme cachedTheme;
    private CoverLoadCallback loadCallback = new CoverManagerCallback(this);

    /**
     * Entry keys left out of every later load; the set is persisted across restarts.
     */
    private Set<String> hiddenCoverIds = new HashSet<>();

    private CoverManager() {
        // Restoring the last check time means the refresh interval counts from the last server
        // load even after a restart.
        lastCheckTime = AppPreferences.getLong(R.string.pref_key_cover_last_check_time);
        loadHiddenCovers();
    }

    private void loadHiddenCovers() {
        hiddenCoverIds.clear();
        Set<String> hiddenIds = AppPreferences.getStringSet(R.string.pref_key_cover_hidden_ids);
        if (hiddenIds != null) {
            hiddenCoverIds.addAll(hiddenIds);
        }
    }

    private void saveHiddenCovers() {
        AppPreferences.setStringSet(R.string.pref_key_cover_hidden_ids, hiddenCoverIds);
    }

    public static CoverManager getInstance() {
        return instance;
    }

    /**
     * Before any load, or when a load produced no covers, the built-in list is searched linearly.
     * After a load the map alone is used, so built-in names are found only if the loaded list
     * contains them.
     */
    public DefaultCover findCover(String resName) {
        if (!TextUtils.isEmpty(resName)) {
            if (coverMap == null || coverMap.isEmpty()) {
                for (DefaultCover cover : defaultCovers) {
                    if (resName.equals(cover.resName)) {
                        return cover;
                    }
                }
            } else {
                return coverMap.get(resName);
            }
        }
        return null;
    }

    /**
     * The interval depends on isCacheClear: true waits a day and false waits an hour. For example,
     * a check 90 minutes ago gives a diff of 5,400,000 ms, which is above 3,600,000, so a fetch
     * starts only when isCacheClear is false. Failed or empty fetches leave lastCheckTime
     * unchanged, so the next call tries again.
     */
    void refreshIfStale(Context context, File cacheDir, boolean isCacheClear) {
        if (cacheDir == null) {
            cacheDir = context.getCacheDir();
        }
        long diff = System.currentTimeMillis() - lastCheckTime;
        long defaultInterval = isCacheClear ? longIntervalMs : shortIntervalMs;
        if (diff > defaultInterval) {
            CoverLoader.fetchRemoteCovers(context, loadCallback, cacheDir);
        }
    }

    public void refresh(Context context, boolean isCacheClear) {
        refreshIfStale(context, null, isCacheClear);
    }

    public void downloadCovers(CoverLoader.CoverDetail ... details) {
        if (details == null || details.length == 0) {
            return;
        }
        // A null directory makes the task save into a covers folder under the cache directory of
        // the app.
        new DownloadTask(this, null).execute(details);
    }

    /**
     * Only saves when a new key was added. Covers already loaded stay visible until the next
     * onLoaded filters them out.
     */
    public void hideCovers(String ... ids) {
        boolean modified = false;
        for (String id : ids) {
            if (!hiddenCoverIds.contains(id)) {
                hiddenCoverIds.add(id);
                modified = true;
            }
        }
        if (modified) {
            saveHiddenCovers();
        }
    }

    /**
     * When nothing is loaded, this reads the cache file synchronously, and the callback may fill
     * covers before the second check. It never starts a server fetch.
     */
    public DefaultCover[] getCovers(Context context) {
        File cacheDir = context.getCacheDir();
        if (this.covers == null || this.covers.length == 0) {
            CoverLoader.loadDefaultCover(context, loadCallback, cacheDir);
        }
        if (this.covers == null || this.covers.length == 0) {
            return defaultCovers;
        }
        return this.covers;
    }

    /**
     * Returns null when no cache file has been loaded.
     */
    public CoverLoader.CoverTheme getTheme(Context context) {
        File cacheDir = context.getCacheDir();
        if (cachedTheme == null || cachedTheme.timestamp == 0L) {
            CoverLoader.loadDefaultCover(context, loadCallback, cacheDir);
        }
        return cachedTheme;
    }

    public String getDigest() {
        return digest;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    /**
     * True while the cover lab feature is on.
     */
    public boolean isCoverApplied() {
        return FeatureLabManager.getInstance().isTurnedOn("COVER");
    }

    boolean hasCachedData() {
        return this.covers != null && this.covers.length > 0 && this.cachedTheme != null;
    }

    /**
     * Built-in covers used by findCover and getCovers while no loaded list is available.
     */
    private static DefaultCover[] defaultCovers = {
            new DefaultCover("white_1205", "t_white_1205", null, null,
                    R.drawable.white_1205, R.drawable.t_white_1205, -263173, true),
            new DefaultCover("flower_0000", "t_flower_0000", null, null,
                    R.drawable.flower_0000, R.drawable.t_flower_0000, -1724488, false),
            new DefaultCover("reed_0000", "t_reed_0000",null, null,
                    R.drawable.reed_0000, R.drawable.t_reed_0000, -2445450, false),
            new DefaultCover("star_0000", "t_star_0000",null, null,
                    R.drawable.star_0000, R.drawable.t_star_0000, -11115831, false),
            new DefaultCover("eleph_0000", "t_eleph_0000",null, null,
                    R.drawable.eleph_0000, R.drawable.t_eleph_0000, -4358039, false),
            new DefaultCover("piano_0000", "t_piano_0000",null, null,
                    R.drawable.piano_0000, R.drawable.t_piano_0000, -2516476, false),
            new DefaultCover("hill_0000", "t_hill_0000",null, null,
                    R.drawable.hill_0000, R.drawable.t_hill_0000, -9129070, false),
            new DefaultCover("field_0000", "t_field_0000",null, null,
                    R.drawable.field_0000, R.drawable.t_field_0000, -5065407, false),
            new DefaultCover("astro_0000", "t_astro_0000",null, null,
                    R.drawable.astro_0000, R.drawable.t_astro_0000, -16742675, false),
            new DefaultCover("lion_0000", "t_lion_0000",null, null,
                    R.drawable.lion_0000, R.drawable.t_lion_0000, -2507719, false),
            new DefaultCover("swim_0000", "t_swim_0000", null, null,
                    R.drawable.swim_0000, R.drawable.t_swim_0000, -1194752, false),
            new DefaultCover("forest_0000", "t_forest_0000",null, null,
                    R.drawable.forest_0000, R.drawable.t_forest_0000, -16682922, false),
            new DefaultCover("space_0000", "t_space_0000",null, null,
                    R.drawable.space_0000, R.drawable.t_space_0000, -14579654, false),
            new DefaultCover("dolph_0000", "t_dolph_0000",null, null,
                    R.drawable.dolph_0000, R.drawable.t_dolph_0000, -15905165, false),
            new DefaultCover("lab_0000", "t_lab_0000",null, null,
                    R.drawable.lab_0000, R.drawable.t_lab_0000, -14579654, false)
    };

    /**
     * Takes a loaded list in: the covers that are not hidden, by key, and the theme. A list from
     * the server also records the check time and the login digest it was asked with.
     */
    private static class CoverManagerCallback implements CoverLoadCallback {
        private final CoverManager manager;

        CoverManagerCallback(CoverManager manager) {
            this.manager = manager;
        }

        @Override
        public void onLoaded(Context context, CoverLoader.CoverResponse response, boolean fromServer) {
            // A new list and map are built and then swapped in, so each load fully replaces the
            // previous covers.
            List<DefaultCover> list = new ArrayList<>();
            Map<String, DefaultCover> map = new HashMap<>();
            for (CoverLoader.CoverEntry entry : response.entries) {
                if (entry == null || entry.key == null || manager.hiddenCoverIds.contains(entry.key)) {
                    continue;
                }
                try {
                    DefaultCover cover = new DefaultCover(context, entry);
                    list.add(cover);
                    map.put(cover.resName, cover);
                } catch (IllegalArgumentException e) {
                    // an entry with a malformed colour is left out
                    e.printStackTrace();
                }
            }
            // If every entry was skipped, covers ends up empty, and getCovers and findCover go
            // back to the built-in list.
            manager.covers = list.toArray(new DefaultCover[list.size()]);
            manager.coverMap = map;
            manager.cachedTheme = response.theme;
            manager.lastUpdateTime = response.timestamp;
            manager.loaded = true;
            // Loads from the disk cache do not touch the check time, so they never delay a server
            // refresh.
            if (fromServer) {
                manager.digest = com.nhn.android.login.LoginManager.getInstance().getAGDigest();
                manager.lastCheckTime = System.currentTimeMillis();
                AppPreferences.putLong(R.string.pref_key_cover_last_check_time, manager.lastCheckTime);
            }
        }

        @Override
        public void onEmpty() {
            manager.loaded = true;
        }

        @Override
        public void onFailed() {
        }
    }

    /**
     * Downloads the images of the given theme covers into the cache directory of the app, one
     * file per cover key, and marks each one downloaded.
     */
    private static class DownloadTask extends AsyncTask<CoverLoader.CoverDetail, Void, Void> {
        private final CoverManager manager;
        private final File dir;

        DownloadTask(CoverManager manager, File dir) {
            this.manager = manager;
            this.dir = dir;
        }

        @Override
        protected Void doInBackground(CoverLoader.CoverDetail... details) {
            // Each image is written to a file named after the key of its cover, so a repeated
            // download overwrites the earlier file.
            File target = dir != null ? dir : new File(com.nhn.android.search.AppHelper.getContext().getCacheDir(), "covers");
            if (!target.exists()) {
                target.mkdirs();
            }
            for (CoverLoader.CoverDetail detail : details) {
                if (detail == null || TextUtils.isEmpty(detail.imageUrl)) {
                    continue;
                }
                HttpURLConnection conn = null;
                InputStream in = null;
                FileOutputStream out = null;
                File file = null;
                try {
                    conn = (HttpURLConnection) new URL(detail.imageUrl).openConnection();
                    in = conn.getInputStream();
                    file = new File(target, detail.key);
                    out = new FileOutputStream(file);
                    byte[] buf = new byte[8192];
                    int n;
                    // read returns -1 at the end of the stream, which ends the loop.
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                    }
                    // out is closed and set to null before the detail is marked, so the catch
                    // block can tell whether a partly written file is still open.
                    out.close();
                    out = null;
                    in.close();
                    detail.downloaded = true;
                } catch (Throwable t) {
                    t.printStackTrace();
                    // Only a file whose output was still open is deleted, which removes partial
                    // downloads.
                    if (out != null) {
                        closeQuietly(out);
                        out = null;
                        file.delete();
                    }
                } finally {
                    closeQuietly(in);
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
            return null;
        }

        private static void closeQuietly(java.io.Closeable c) {
            if (c != null) {
                try {
                    c.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
