/*
 * Keeps the user's list of home covers as one JSON array string in app preferences, and applies a
 * few cover-related UI settings. loadCovers reads the string and parseCovers turns it into
 * GalleryItem objects. Two removal passes then drop photo and package entries whose keys no longer
 * appear in CoverManager's current lists, and saveCovers writes the result back through
 * buildCoverJson. pickRandomCover builds on loadCovers to choose one cover to show.
 * migrateOldCover converts the older single-cover preference keys into this list once, guarded by
 * a migration flag. loadCovers, pickRandomCover and bindLongClickListeners do nothing useful
 * before KitKat.
 */
package com.nhn.android.search.lab.feature.cover;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.app.AlertDialog;
import android.support.v7.graphics.Palette;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.nhn.android.search.Constant;
import com.nhn.android.search.R;
import com.nhn.android.search.crashreport.CrashReporter;
import com.nhn.android.search.lab.LabStatLogger;
import com.nhn.android.search.lab.feature.cover.gallery.CoverPhoto;
import com.nhn.android.search.lab.feature.cover.gallery.DefaultCover;
import com.nhn.android.search.lab.feature.cover.gallery.GalleryItem;
import com.nhn.android.search.lab.feature.cover.gallery.PackageCoverGroup;
import com.nhn.android.search.lab.feature.cover.gallery.WeatherCover;
import com.nhn.android.search.preference.AppPreferences;
import com.nhn.android.search.proto.DominantColorExtractor;
import com.nhn.android.search.proto.recog.RecogMainActivity;
import com.nhn.android.search.proto.recog.SearchRecogPanelView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static and there are no fields, so each call rereads the stored preference
 * string rather than sharing cached state.
 */
public final class CoverManager2
{
    private static boolean isKitKatOrLater()
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * Tries Palette's dominant swatch first and falls back to DominantColorExtractor only when
     * Palette finds none. If the fallback throws, the result is 0, which as a color int is fully
     * transparent black.
     */
    public static int getDominantColor(Bitmap bitmap)
    {
        int color;
        Palette swatches;
        Palette.Swatch mDominantSwatch = null;
        swatches = Palette.from(bitmap).generate();
        mDominantSwatch = swatches.getDominantSwatch();
        if (mDominantSwatch == null) {
            try {
                color = new DominantColorExtractor().extractColor(bitmap, null);
            } catch (Throwable err) {
                color = 0;
                err.printStackTrace();
            }
        } else {
            color = mDominantSwatch.getRgb();
        }
        return color;
    }

    /**
     * Passes autoRefresh false, so reading the list never triggers a CoverManager refresh. The
     * result is null before KitKat or when nothing is stored.
     */
    public static List<GalleryItem> getCovers(Context context)
    {
        return loadCovers(context, false);
    }

    /**
     * note: 역직렬화(deserialize)
     */
    public static List<GalleryItem> parseCovers(Context context, String rawCovers)
    {
        // The list is created before the array is parsed, so even a failure on the outer array
        // returns a list, possibly empty, and never null.
        List<GalleryItem> covers = null;
        try {
            covers = new ArrayList<>();
            // A string that is not a JSON array throws here and lands in the outer catch, which
            // returns the still-empty list.
            JSONArray covers_json = new JSONArray(rawCovers);
            for (int i = 0; i < covers_json.length(); ++i) {
                GalleryItem cover = null;
                try {
                    // A JSONException or null result for one entry skips only that entry. The rest
                    // of the array is still read.
                    cover = GalleryItem.fromJson(context, covers_json.getJSONObject(i));
                }
                catch (JSONException err) {
                    err.printStackTrace();
                }
                if (cover != null) {
                    covers.add(cover);
                }
            }
            return covers;
        }
        catch(Throwable err) {
            err.printStackTrace();

            try {
                // Reports the whole raw string for diagnosis. A failure of the reporter itself is
                // swallowed so parsing never throws to the caller.
                CrashReporter.getInstance(context).report("parse raw", rawCovers, err);
            }
            catch (Throwable err2) {
                err2.printStackTrace();
            }

            // the covers parsed before the failure are still returned
            return covers;
        }
    }

    public static List<GalleryItem> loadCovers(Context context, boolean autoRefresh)
    {
        if (!isKitKatOrLater()) {
            return null;
        }

        // An empty or missing string leaves covers null, which is returned as is and passed to
        // refresh as true.
        String rawCovers = AppPreferences.getString(R.string.pref_key_lab_cover_gallery);
        List<GalleryItem> covers = null;
        try {
            if (!TextUtils.isEmpty(rawCovers))
            {
                covers = parseCovers(context, rawCovers);
                // Only a non-empty parsed list is checked against current covers. The list is
                // pruned in place, so the caller gets the pruned version.
                if (covers != null && !covers.isEmpty())
                {
                    DefaultCover[] galleryCovers = CoverManager.getInstance().getCovers(context);
                    CoverLoader.CoverTheme pocketCovers = CoverManager.getInstance().getTheme(context);
                    // The gallery check always runs, while the pocket check runs only when a theme
                    // with details is loaded. Both run before the single save, so one write stores
                    // every removal.
                    boolean isUpdated = (removeStaleGalleryCovers(covers, galleryCovers) == true);
                    if (pocketCovers != null && pocketCovers.details != null) {
                        if (removeStalePocketCovers(covers, pocketCovers.details) == true) {
                            isUpdated = true;
                        }
                    }
                    if (isUpdated == true) {
                        saveCovers(context, covers);
                    }
                }
            }
            return covers;
        }
        finally {
            if (autoRefresh == true) {
                CoverManager.getInstance().refresh(context, covers == null);
            }
        }
    }

    /**
     * Merges PackageCoverGroup entries that share a srcName: the first one kept gains each later
     * one as a child, and later duplicates are removed. Example: [A(x), B, C(x)] becomes [A(x)
     * with child C, B]. The input list itself is modified and returned.
     */
    static List<GalleryItem> mergeDuplicates(List<GalleryItem> covers)
    {
        Map<String, PackageCoverGroup> groups = new HashMap<>();
        boolean removed = false;
        for (int i = 0; i < covers.size(); ++i) {
            if (!(covers.get(i) instanceof PackageCoverGroup))
            {
                continue;
            }
            PackageCoverGroup pk = (PackageCoverGroup)covers.get(i);
            if (groups.containsKey(pk.srcName) == true) {
                removed = true;
                // Duplicates are marked null instead of removed so the forward index loop does not
                // shift. They are removed afterwards in reverse order.
                covers.set(i, null);
                groups.get(pk.srcName).addChild(pk);
            }
            else {
                groups.put(pk.srcName, pk);
            }
        }
        if (removed == true) {
            for (int i = covers.size() - 1; i >= 0; --i) {
                if (covers.get(i) == null) {
                    covers.remove(i);
                }
            }
        }
        return covers;
    }

    public static void clearCovers()
    {
        // Stores an empty string, which loadCovers treats the same as having no list.
        AppPreferences.put(R.string.pref_key_lab_cover_gallery, "");
    }

    /**
     * note: 직렬화(serialize)
     */
    public static void saveCovers(Context context, List<GalleryItem> covers)
    {
        // buildCoverJson yields null for an empty list or when no item serializes, and that null
        // is what gets stored.
        String rawCovers = buildCoverJson(context, covers);
        AppPreferences.put(R.string.pref_key_lab_cover_gallery, rawCovers);
        // Logging runs after the write. Its mergeDuplicates call rearranges the caller's list in
        // place, but that change is not saved.
        logCovers(covers);
    }

    /**
     * note: 직렬화(serialize)
     */
    public static void saveCovers(Context context, GalleryItem... galleryOrPocket)
    {
        // Unlike the list overload, this one does no statistics logging.
        String rawCovers = buildCoverJson(context, galleryOrPocket);
        AppPreferences.put(R.string.pref_key_lab_cover_gallery, rawCovers);
    }

    public static void showLimitDialog(Context context)
    {
        // Shows a fixed message with a close button whose null listener just dismisses the dialog.
        // No count is checked here.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("홈커버는 최대 10개 까지\n등록할 수 있습니다.");
        builder.setNegativeButton("닫기", null);
        builder.show();
    }

    public static void showHomeMoveDialog(final Context context)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.main_home);
        // The context must be a RecogMainActivity, because the positive click casts it before
        // sending the home-move broadcast.
        builder.setPositiveButton("홈으로 이동", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                RecogMainActivity main = (RecogMainActivity) context;
                if (main != null) {
                    main.sendBroadcast(new Intent().setAction(Constant.ACTION_HOME_MOVE));
                }
            }
        });
        builder.setNegativeButton("닫기", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        builder.show();
    }

    public static void bindLongClickListeners(View root)
    {
        if (!isKitKatOrLater()) {
            return;
        }

        // One listener is shared by all five views. It consumes a long click only on a selected
        // view, changing its background and logging it. Unselected views return false so default
        // long-click handling still runs.
        View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v)
            {
                if (v.isSelected())
                {
                    v.setBackgroundResource(R.drawable.shape_bookmark_todo_bg_touch_effect);
                    LabStatLogger.logCoverLongClick();
                    return true;
                }
                return false;
            }
        };

        // Each view is optional. A view missing from root is skipped rather than failing.
        View panel = root.findViewById(R.id.camera_panel);
        if (panel != null) {
            panel.setOnLongClickListener(onLongClickListener);
        }
        View food = root.findViewById(R.id.home_cover_menu_food);
        if (food != null) {
            food.setOnLongClickListener(onLongClickListener);
        }
        View place = root.findViewById(R.id.home_cover_menu_place);
        if (place != null) {
            place.setOnLongClickListener(onLongClickListener);
        }
        View clothes = root.findViewById(R.id.recog_mode_clothes);
        if (clothes != null) {
            clothes.setOnLongClickListener(onLongClickListener);
        }
        View hanja = root.findViewById(R.id.recog_mode_hanja);
        if (hanja != null) {
            hanja.setOnLongClickListener(onLongClickListener);
        }
    }

    public static void applyTheme(View root, SearchRecogPanelView panel, boolean isWhiteTheme)
    {
        // root must contain all four views, because their findViewById results are used without
        // null checks.
        if (isWhiteTheme)
        {
            // The white theme uses a transparent background selector with white icons. The other
            // branch clears the background with id 0 and uses the black variants.
            panel.setBGDrawableId(R.drawable.selector_search_recog_bg_transparent);
            ((ImageView)root.findViewById(R.id.home_cover_menu_camera)).setImageResource(R.drawable.btn_lab_search_camera_white);
            root.findViewById(R.id.folding_menu_long).setBackgroundResource(R.drawable.btn_lab_search_long_white);
            ((ImageView)root.findViewById(R.id.folding_menu_handle)).setImageResource(R.drawable.icon_lab_search_handle_arrow);
            ((ImageView)root.findViewById(R.id.folding_menu_arrow)).setImageResource(R.drawable.icon_lab_search_handle2_arrow);
        }
        else {
            panel.setBGDrawableId(0);
            ((ImageView)root.findViewById(R.id.home_cover_menu_camera)).setImageResource(R.drawable.btn_lab_search_camera_black);
            root.findViewById(R.id.folding_menu_long).setBackgroundResource(R.drawable.btn_lab_search_long_black);
            ((ImageView)root.findViewById(R.id.folding_menu_handle)).setImageResource(R.drawable.icon_lab_search_handle_arrow_b);
            ((ImageView)root.findViewById(R.id.folding_menu_arrow)).setImageResource(R.drawable.icon_lab_search_handle2_arrow_b);
        }
    }

    public static int getCoverCount(Context context)
    {
        // Goes through loadCovers, so counting can also prune and rewrite the stored list. It
        // returns 0 before KitKat or when nothing is stored.
        List<GalleryItem> galleryItems = getCovers(context);
        return galleryItems == null ? 0 : galleryItems.size();
    }

    public static void setWeatherCoverEnabled(boolean enable)
    {
        AppPreferences.getInstance().put("keyLabCoverWeather", Boolean.valueOf(enable));
    }

    /**
     * Treats a color as light when its HSL lightness is at least 0.9. Example: white (lightness
     * 1.0) gives true, and mid gray 0x808080 (about 0.5) gives false.
     */
    public static boolean isLightColor(int color)
    {
        float hsl[] = new float[3];
        ColorUtils.colorToHSL(color, hsl);
        return hsl[2] >= 0.9;
    }

    public static boolean isWeatherCoverEnabled()
    {
        boolean enabled = AppPreferences.getInstance().getBoolean("keyLabCoverWeather", false);
        // Reading has a lasting side effect: if weather is no longer available, the stored flag is
        // switched off before false is returned.
        if (enabled && AppPreferences.getInstance().isWeatherAvailable() == false) {
            setWeatherCoverEnabled(false);
            enabled = false;
        }
        return enabled;
    }

    /**
     * note: 직렬화(serialize)
     */
    public static String buildCoverJson(Context context, List<GalleryItem> covers)
    {
        // Returns null when the list is null or empty, or when no item produced JSON, so callers
        // store null rather than "[]".
        String recentCovers = null;
        if (covers != null && !covers.isEmpty()) {
            JSONArray covers_json = new JSONArray();
            for (int i = 0; i < covers.size(); ++i) {
                try {
                    GalleryItem cover = covers.get(i);
                    // Each item gets its position in the input list, counting positions of items
                    // that were skipped.
                    JSONObject cover_json = cover.toJson(context, i);
                    if (cover_json != null) {
                        covers_json.put(cover_json);
                    }
                }
                catch (Throwable err) {
                    err.printStackTrace();

                    try {
                        CrashReporter.getInstance(context).report("build raw", null, err);
                    }
                    catch (Throwable err2) {
                        err2.printStackTrace();
                    }
                }
            }
            if (covers_json.length() != 0) {
                recentCovers = covers_json.toString();
            }
        }
        return recentCovers;
    }

    /**
     * note: 직렬화(serialize)
     */
    public static String buildCoverJson(Context context, GalleryItem... galleryOrPocket)
    {
        String recentCovers = null;
        // A null or empty array gives null. Otherwise the array is wrapped with Arrays.asList and
        // serialized by the list overload.
        if (galleryOrPocket != null && galleryOrPocket.length != 0) {
            recentCovers = buildCoverJson(context, Arrays.asList(galleryOrPocket));
        }
        return recentCovers;
    }

    private static void logCovers(List<GalleryItem> covers)
    {
        StringBuilder dePackages = null, pkPackages = null, theme = null;

        // The special-logo flag is read here only to be included in the statistics call.
        boolean showSpecialLogo = AppPreferences.getInstance().getBoolean("keyLabCoverShowSpecialLogo", false);
        if (covers != null && !covers.isEmpty()) {
            // Merging first makes duplicate package groups count as one entry in both the
            // description list and the size sent to the logger.
            covers = mergeDuplicates(covers);
        }
        dePackages = new StringBuilder();
        pkPackages = new StringBuilder();
        theme = new StringBuilder();

        for (GalleryItem cover : covers)
        {
            // Joins every cover's description with semicolons. Example: descriptions "de" and "ga"
            // give "de;ga;".
            theme.append(cover.description);
            theme.append(";");

            if (cover instanceof CoverPhoto && (TextUtils.isEmpty(cover.description) == false)) {
                // Only CoverPhoto items described "de" or "pk" add their srcName to the matching
                // package list. Other descriptions add nothing there.
                switch (cover.description) {
                    case "de":
                        dePackages.append(((CoverPhoto) cover).srcName);
                        dePackages.append(";");
                        break;

                    case "pk":
                        pkPackages.append(((CoverPhoto) cover).srcName);
                        pkPackages.append(";");
                        break;
                }
            }
        }
        LabStatLogger.logCoverSettings(
                theme.toString(), dePackages.toString(), pkPackages.toString(), covers.size(), showSpecialLogo);
    }

    public static GalleryItem pickRandomCover(Context context)
    {
        if (!isKitKatOrLater()) {
            return null;
        }

        Random r = new Random();
        // autoRefresh is true here, so choosing a cover also asks CoverManager to refresh, after
        // any pruning has run.
        List<GalleryItem> covers = loadCovers(context, true);
        if (covers != null && !covers.isEmpty()) {
            if (!AppPreferences.getInstance().isWeatherAvailable()) {
                // The loop keeps the index of the last WeatherCover, so at most one weather entry
                // is removed and saved per call.
                int weather = -1;
                for (int i = 0; i < covers.size(); ++i) {
                    if (covers.get(i) instanceof WeatherCover) {
                        weather = i;
                    }
                }
                if (weather >= 0) {
                    covers.remove(weather);
                    saveCovers(context, covers);
                }
            }
            // nextInt(Integer.MAX_VALUE) % size gives an index in [0, size). Example: size 3 and a
            // draw of 10 give index 1. The emptiness check covers a list that held only the
            // weather cover.
            return covers.isEmpty() ? null : covers.get(r.nextInt(Integer.MAX_VALUE) % covers.size());
        }
        return null;
    }

    /**
     * Builds the set of current resName values, then removes each "de" CoverPhoto whose non-empty
     * srcName is not in the set and deletes its image file. Entries with an empty srcName are
     * always kept. An empty array removes every "de" photo that has a srcName.
     */
    public static boolean removeStaleGalleryCovers(List<GalleryItem> covers, DefaultCover[] galleryCovers)
    {
        Set<String> packageKeys = new HashSet<>();
        boolean isUpdated = false;

        for (DefaultCover pocketCover : galleryCovers) {
            packageKeys.add(pocketCover.resName);
        }
        // Walking backwards keeps remove(i) from shifting entries that have not been visited yet.
        for (int i = covers.size() - 1; i >= 0; --i) {
            if (covers.get(i) instanceof CoverPhoto)
            {
                CoverPhoto photo = (CoverPhoto)covers.get(i);
                if ("de".equals(photo.description) == true) {
                    if (TextUtils.isEmpty(photo.srcName) == false && packageKeys.contains(photo.srcName) == false) {
                        covers.remove(i);
                        isUpdated = true;
                        // A failed file delete is only printed. The entry stays removed and still
                        // counts as an update.
                        try {
                            File image = new File(photo.path);
                            if (image != null && image.exists() == true) {
                                image.delete();
                            }
                        }
                        catch (Throwable err) {
                            err.printStackTrace();
                        }
                    }
                }
            }
        }
        return isUpdated;
    }

    /**
     * Works like the gallery pass, but for PackageCoverGroup entries described "pk". Their srcName
     * is matched against CoverDetail.key values, and each unmatched group's image file is deleted.
     */
    public static boolean removeStalePocketCovers(List<GalleryItem> covers, List<CoverLoader.CoverDetail> pocketCovers)
    {
        Set<String> packageKeys = new HashSet<>();
        boolean isUpdated = false;

        for (CoverLoader.CoverDetail pocketCover : pocketCovers) {
            packageKeys.add(pocketCover.key);
        }
        for (int i = covers.size() - 1; i >= 0; --i) {
            if (covers.get(i) instanceof PackageCoverGroup)
            {
                PackageCoverGroup group = (PackageCoverGroup)covers.get(i);
                if ("pk".equals(group.description) == true) {
                    if (TextUtils.isEmpty(group.srcName) == false && packageKeys.contains(group.srcName) == false) {
                        covers.remove(i);
                        isUpdated = true;
                        try {
                            File image = new File(group.path);
                            if (image != null && image.exists() == true) {
                                image.delete();
                            }
                        }
                        catch (Throwable err) {
                            err.printStackTrace();
                        }
                    }
                }
            }
        }
        return isUpdated;
    }

    public static boolean needsMigration() {
        // Stays true until migrateOldCover sets the flag, whatever that call's outcome.
        return AppPreferences.getBoolean(R.string.pref_key_lab_cover_migration2) == false;
    }

    /**
     * note: 직렬화(serialize)
     */
    public static void migrateOldCover(Context context)
    {
        try {
            GalleryItem defaultCover = null;

            // An enabled weather cover takes priority over an old image path. Note that
            // isWeatherCoverEnabled may itself clear the flag when weather is unavailable.
            if (isWeatherCoverEnabled())
            {
                defaultCover = new WeatherCover();

                AppPreferences.getInstance().remove("keyLabCoverWeather");
            }
            else if (AppPreferences.getInstance().contains("keyLabCoverImagePath"))
            {
                String photo = AppPreferences.getInstance().getString("keyLabCoverImagePath", null);

                // The old key is removed even when its value is empty, so the old path is read at
                // most once.
                AppPreferences.getInstance().remove("keyLabCoverImagePath");

                if (TextUtils.isEmpty(photo) == false)
                {
                    defaultCover = new CoverPhoto(photo, 0, "ga", null, false);
                }
            }
            if (defaultCover != null) {
                // Saves a one-item list through the varargs overload, which replaces any list
                // already stored and skips logging.
                saveCovers(context, defaultCover);
            }
        } catch (Throwable err) {
            err.printStackTrace();
            try {
                CrashReporter.getInstance(context).report("migrate old", null, err);
            }
            catch (Throwable err2) {
                err2.printStackTrace();
            }
        } finally {
            // Set in finally, so a failed migration is not retried on the next launch.
            AppPreferences.put(R.string.pref_key_lab_cover_migration2, Boolean.valueOf(true));
        }
    }
}
