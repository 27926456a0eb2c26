package com.nhn.android.search.lab.feature.cover;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.nhn.android.search.lab.feature.cover.gallery.DefaultCover;
import com.nhn.android.search.preference.AppPreferences;

import java.io.File;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A single instance is created when the class loads. Construction reads the last check time and
 * hidden cover ids from AppPreferences.
 */
public final class CoverManager {

    private static CoverManager instance = new CoverManager();
    private Map<String, DefaultCover> coverMap;
    private DefaultCover[] covers;
    private boolean loaded;
    private String digest;
    private long lastUpdateTime = 0L;
    private long lastCheckTime = 0L;
    // 갱신 체크 간격 (1시간, 하루)
    private static long shortIntervalMs = DateUtils.HOUR_IN_MILLIS;
    private static long longIntervalMs = DateUtils.DAY_IN_MILLIS;
    private CoverLoader.CoverTheme cachedTheme;
    private CoverLoadCallback loadCallback = new CoverManagerCallback(this);

    private Set<String> hiddenCoverIds = new HashSet<>();

    private CoverManager() {
        lastCheckTime = AppPreferences.getLong(2131166358);
        loadHiddenCovers();
    }

    /**
     * Copies the stored ids into this object's own set; a missing stored set leaves it empty.
     */
    private void loadHiddenCovers() {
        hiddenCoverIds.clear();
        Set<String> hiddenIds = AppPreferences.getStringSet(2131166361);
        if (hiddenIds != null) {
            hiddenCoverIds.addAll(hiddenIds);
        }
    }

    private void saveHiddenCovers() {
        AppPreferences.setStringSet(2131166361, hiddenCoverIds);
    }

    public static CoverManager getInstance() {
        return instance;
    }

    /**
     * Until coverMap has entries, the built-in defaultCovers are searched by resName; after that,
     * only the map is consulted. An empty or null name returns null.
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

    void refreshIfStale(Context context, File cacheDir, boolean isCacheClear) {
        // A null cacheDir falls back to the context's cache directory.
        if (cacheDir == null) {
            cacheDir = context.getCacheDir();
        }
        // With lastCheckTime 0, the difference is the full clock value, so a fetch happens. If the
        // last check was 90 minutes ago, it refetches only when isCacheClear is false.
        long diff = System.currentTimeMillis() - lastCheckTime;
        long defaultInterval = isCacheClear ? longIntervalMs : shortIntervalMs;
        if (diff > defaultInterval) {
            CoverLoader.fetchRemoteCovers(context, loadCallback, cacheDir);
        }
    }

    public void refresh(Context context, boolean isCacheClear) {
        refreshIfStale(context, null, isCacheClear);
    }

    /**
     * Does nothing for null or empty input.
     */
    public void downloadCovers(CoverLoader.CoverDetail ... details) {
        if (details == null || details.length == 0) {
            return;
        }
        new DownloadTask(this, null).execute(details);
    }

    /**
     * Preferences are written only when at least one id was new; ids already hidden are ignored.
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
     * May read the cached file synchronously through loadCallback, then checks covers again. If
     * covers is still empty, the built-in defaultCovers are returned.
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
     * Returns the field as it stands after the load attempt, which can still be null.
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

    boolean hasCachedData() {
        return this.covers != null && this.covers.length > 0 && this.cachedTheme != null;
    }

    /**
     * The built-in fallback for getCovers and findCover. Keep resName values unique, because
     * findCover returns the first match.
     */
    private static DefaultCover[] defaultCovers = {
            new DefaultCover("white_1205", "t_white_1205", null, null,
                    2130840004, 2130839863, -263173, true),
            new DefaultCover("flower_0000", "t_flower_0000", null, null,
                    2130838508, 2130839853, -1724488, false),
            new DefaultCover("reed_0000", "t_reed_0000",null, null,
                    2130839446, 2130839859, -2445450, false),
            new DefaultCover("star_0000", "t_star_0000",null, null,
                    2130839822, 2130839861, -11115831, false),
            new DefaultCover("eleph_0000", "t_eleph_0000",null, null,
                    2130838429, 2130839851, -4358039, false),
            new DefaultCover("piano_0000", "t_piano_0000",null, null,
                    2130839361, 2130839858, -2516476, false),
            new DefaultCover("hill_0000", "t_hill_0000",null, null,
                    2130838558, 2130839855, -9129070, false),
            new DefaultCover("field_0000", "t_field_0000",null, null,
                    2130838434, 2130839852, -5065407, false),
            new DefaultCover("astro_0000", "t_astro_0000",null, null,
                    2130837639, 2130839849, -16742675, false),
            new DefaultCover("lion_0000", "t_lion_0000",null, null,
                    2130839108, 2130839857, -2507719, false),
            new DefaultCover("swim_0000", "t_swim_0000", null, null,
                    2130839842, 2130839862, -1194752, false),
            new DefaultCover("forest_0000", "t_forest_0000",null, null,
                    2130838511, 2130839854, -16682922, false),
            new DefaultCover("space_0000", "t_space_0000",null, null,
                    2130839817, 2130839860, -14579654, false),
            new DefaultCover("dolph_0000", "t_dolph_0000",null, null,
                    2130838391, 2130839850, -15905165, false),
            new DefaultCover("lab_0000", "t_lab_0000",null, null,
                    2130838972, 2130839856, -14579654, false)
    };

}
