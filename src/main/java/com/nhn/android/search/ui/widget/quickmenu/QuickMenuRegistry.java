/*
 * Finds quick menu items in three static caches that are built on first use: rows from the
 * home_menu_tbl35 database table, two fixed base items, and a fixed map of default service items.
 * findItem sends names that start with "#" to the database rows. Every other name is checked
 * against the base items first, then the defaults. Database rows flow from loadVisibleItems
 * through runQuery into loadItems, which filters them and fills cachedItems. reset closes the
 * database manager and drops every cache, so later lookups rebuild them, using the resources of
 * whatever context is passed next.
 */
package com.nhn.android.search.ui.widget.quickmenu;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.nhn.android.apptoolkit.DbManager;
import com.nhn.android.search.R;
import com.nhn.android.search.dao.ServiceUrls;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class QuickMenuRegistry {

    /**
     * Database rows keyed by row id, in sequence order. This stays null until a query gets a
     * cursor, so callers must handle null.
     */
    private static LinkedHashMap<String, QuickMenuRow> cachedItems = null;

    /**
     * Default service items keyed by item id, in the order they are inserted.
     */
    private static LinkedHashMap<String, QuickMenuItem> defaultItems = null;

    private static List<QuickMenuItem> menuItems = null;

    /**
     * Example: "#abc" is looked up only in the database rows, never in the defaults. "Mail" misses
     * the base list and is found in the default map. Any unknown name gives null.
     */
    public static QuickMenuItem findItem(Context context, String itemName) {
        if (itemName == null) {
            return null;
        }

        if (itemName.startsWith("#")) {
            LinkedHashMap<String, QuickMenuRow> rows = getVisibleItems(context);
            return rows == null ? null : rows.get(itemName);
        }

        // Base items are searched before defaults, so an id that appears in both resolves to the
        // base item.
        for(QuickMenuItem item: getBaseItems(context)) {
            if (item.getId().equals(itemName)) {
                return item;
            }
        }

        return getDefaultItems(context).get(itemName);
    }

    /**
     * The list is built once, so its labels come from the resources of the first context passed
     * in, until reset clears it.
     */
    public static List<QuickMenuItem> getBaseItems(Context context) {
        if (menuItems == null) {
            menuItems = new ArrayList<QuickMenuItem>();
            menuItems.add(new QuickMenuItem("Search",        context.getResources().getString(R.string.quickmenu_item_search),    R.drawable.quickmenu_icon_search,        true, null, "search"));
            menuItems.add(new QuickMenuItem("Setting",       context.getResources().getString(R.string.quickmenu_item_setting),   R.drawable.quickmenu_icon_setting,       true, null, null));
        }
        return menuItems;
    }

    /**
     * After the manager is closed, runQuery reopens it through its IllegalStateException fallback
     * when the next load happens.
     */
    public static void reset() {
        DbManager manager = DbManager.getInstance();
        if (manager != null) {
            manager.close();
        }

        cachedItems = null;

        // Clearing before dropping the reference also empties any map a caller got earlier from
        // getDefaultItems.
        if (defaultItems != null) {
            defaultItems.clear();
            defaultItems = null;
        }

        menuItems = null;
    }

    /**
     * Returns row codes, not ids, in sequence order. The list is new on each call and is empty
     * when the rows could not be loaded.
     */
    public static List<String> getItemNames(Context context) {
        LinkedHashMap<String, QuickMenuRow> items = getVisibleItems(context);

        List<String> results = new ArrayList<String>();
        if (items == null) {
            return results;
        }
        for(Map.Entry<String, QuickMenuRow> entry : items.entrySet()) {
            results.add(entry.getValue().getCode());
        }

        return results;
    }

    /**
     * Each call retries the database load while cachedItems is still null, so a failed read is not
     * remembered.
     */
    public static LinkedHashMap<String, QuickMenuRow> getVisibleItems(Context context) {
        if (cachedItems == null) {
            loadVisibleItems(context);
        }
        return cachedItems;
    }

    /**
     * Rows whose code is TODAY are left out, and the rest are ordered by ascending sequence, which
     * the LinkedHashMap in loadItems keeps. Because this is public and always re-queries, calling
     * it directly refreshes the cache whenever a cursor is obtained.
     */
    public static void loadVisibleItems(Context ctx) {
        StringBuilder sql = new StringBuilder("SELECT * FROM home_menu_tbl35");
        sql.append(String.format(" where code <> ('%s') ", "TODAY"));
        sql.append(" ORDER BY ").append("sequence ASC");

        runQuery(sql.toString(), ctx);
    }

    public static LinkedHashMap<String, QuickMenuItem> getDefaultItems(Context context) {
        if (defaultItems == null) {
            defaultItems = buildDefaultItems(context);
        }
        return defaultItems;
    }

    /**
     * Writes the field directly as well as returning it. Seventeen items are added: fourteen with
     * a web URL, including "Me", whose URL comes from ServiceUrls, and three with a null URL.
     * Every one passes false where the base items pass true.
     */
    private static LinkedHashMap<String, QuickMenuItem> buildDefaultItems(Context context) {
        defaultItems = new LinkedHashMap<String, QuickMenuItem>();

        Resources res = context.getResources();

        defaultItems.put("Notify",       new QuickMenuItem("Notify",          res.getString(R.string.quickmenu_item_notify),   R.drawable.quickmenu_icon_notify,        false,  "http://m.me.portal.example/noti.nhn",   "noti"));
        defaultItems.put("Mail",         new QuickMenuItem("Mail",            res.getString(R.string.quickmenu_item_mail),     R.drawable.quickmenu_icon_mail,          false,	"http://m.mail.portal.example",      "mail" ));
        defaultItems.put("Note",         new QuickMenuItem("Note",            res.getString(R.string.quickmenu_item_note),     R.drawable.quickmenu_icon_note,          false,  "http://m.note.portal.example",      "note" ));
        defaultItems.put("Me",           new QuickMenuItem("Me",              res.getString(R.string.quickmenu_item_me),   	R.drawable.quickmenu_icon_me,            false,	ServiceUrls.pushApiUrl,           "me"   ));
        defaultItems.put("Cafe",         new QuickMenuItem("Cafe",            res.getString(R.string.quickmenu_item_cafe),   	R.drawable.quickmenu_icon_cafe,          false,	"https://m.cafe.portal.example",     "cafe" ));
        defaultItems.put("Blog",         new QuickMenuItem("Blog",            res.getString(R.string.quickmenu_item_blog),   	R.drawable.quickmenu_icon_blog,     	 false,	"http://m.blog.portal.example", 	    "blog" ));
        defaultItems.put("Bookmark",     new QuickMenuItem("Bookmark",        res.getString(R.string.quickmenu_item_bookmark), R.drawable.quickmenu_icon_bookmark,  	 false, "http://m.bookmark.portal.example/mobile/index.nhn", "bmk" ));
        defaultItems.put("Ndrive",       new QuickMenuItem("Ndrive",          res.getString(R.string.quickmenu_item_ndrive),   R.drawable.quickmenu_icon_ndrive,    false,  "http://m.cloud.portal.example",     "ndrive" ));
        defaultItems.put("Weather",      new QuickMenuItem("Weather",         res.getString(R.string.quickmenu_item_weather),  R.drawable.quickmenu_icon_weather,   false,  "http://m.weather.portal.example", "wthr" ));
        defaultItems.put("Stock",        new QuickMenuItem("Stock",           res.getString(R.string.quickmenu_item_stock),    R.drawable.quickmenu_icon_stock,     false,  "http://m.stock.portal.example",     "stock" ));
        defaultItems.put("Webtoon",      new QuickMenuItem("Webtoon",         res.getString(R.string.quickmenu_item_webtoon),  R.drawable.quickmenu_icon_webtoon,   false,  "http://m.comic.portal.example",    "wt" ));
        defaultItems.put("Realty",       new QuickMenuItem("Realty",          res.getString(R.string.quickmenu_item_realty),   R.drawable.quickmenu_icon_realty,    false,  "http://m.land.portal.example",      "land" ));
        defaultItems.put("Dic",          new QuickMenuItem("Dic",             res.getString(R.string.quickmenu_item_dic),      R.drawable.quickmenu_icon_dic,       false,  "http://m.dic.portal.example",       "dic" ));
        defaultItems.put("Kin",          new QuickMenuItem("Kin",             res.getString(R.string.quickmenu_item_kin),      R.drawable.quickmenu_icon_kin,       false,  "http://m.kin.portal.example",       "kin" ));

        defaultItems.put("MusicRecog",   new QuickMenuItem("MusicRecog",      res.getString(R.string.quickmenu_item_musicrecog),    R.drawable.quickmenu_icon_musicrecog,     false,  null,                           "music" ));
        defaultItems.put("RecApps",      new QuickMenuItem("RecApps",         res.getString(R.string.quickmenu_item_recapps), R.drawable.quickmenu_icon_recapps,      false,  null,                           "rcnt"  ));
        defaultItems.put("AppMgr",       new QuickMenuItem("AppMgr",          res.getString(R.string.quickmenu_item_appmgr),  R.drawable.quickmenu_icon_appmgr,   false,  null,                           "amng"  ));

        return defaultItems;
    }


    /**
     * A column missing from the query gives index -1, which the reads below turn into null, or
     * false for visible.
     */
    private static void loadItems(Context context, Cursor cursor) {
        if (cursor == null) return;

        LinkedHashMap<String, QuickMenuRow> retItems = new LinkedHashMap<String, QuickMenuRow>();

        int column_code = cursor.getColumnIndex("code");
        int column_visible = cursor.getColumnIndex("visible");
        int column_title = cursor.getColumnIndex("title");
        int column_nliskcode = cursor.getColumnIndex("nclickCode");
        int column_iconUrl = cursor.getColumnIndex("quickmenuIconUrl");
        int column_timestamp = cursor.getColumnIndex("timestamp");
        int column_mAttribute = cursor.getColumnIndex("mAttribute");

        // 사용자 클릭한 최신 아이템의 timestamp
        long lastUsedItemTimestamp = context.getSharedPreferences("null",
                Context.MODE_MULTI_PROCESS).getLong(
                context.getResources().getResourceEntryName(
                        R.string.key_quickmenu_last_used_timestamp),
                0L);

        // The timestamp defaults to 0 when it was never stored, and 0 turns off the age filter
        // further down.
        while (cursor.moveToNext()) {
            int mAttribute = cursor.getInt(column_mAttribute);

            // Rows with mAttribute 16 or 32 are skipped before any other field is read.
            if(mAttribute == 16 || mAttribute == 32){
                continue;
            }

            String code = column_code < 0 ? null : cursor.getString(column_code);
            String title = column_title < 0 ? null : cursor.getString(column_title);
            String iconUrl = column_iconUrl < 0 ? null : cursor.getString(column_iconUrl);
            // Any positive value counts as visible. Rows are kept whatever this flag says; it is
            // only stored on the row.
            boolean visible = column_visible < 0 ? false : cursor.getInt(column_visible) > 0;
            String nclickCode = column_nliskcode < 0 ? null : cursor.getString(column_nliskcode);

            QuickMenuRow item = new QuickMenuRow(code, title, iconUrl, visible, nclickCode);

            // The bundled icon is chosen before the row is stored, so cached rows already carry
            // it.
            applyIcon(item);

            boolean updated = false;
            // A row is dropped when it is older than the last-used time. Example: with a last-used
            // time of 1000, a row stamped 900 is left out, while rows stamped 1000 or 1200 are
            // kept. If no time is stored or the table has no timestamp column, every row is kept.
            if (lastUsedItemTimestamp > 0 && column_timestamp >= 0) {
                long timestamp = cursor.getLong(column_timestamp);
                updated = timestamp < lastUsedItemTimestamp;
            }

            // Rows with a null id are skipped. A later row with the same id replaces the value but
            // keeps the first row's position in the order.
            if (updated == false && item.getId() != null) {
                retItems.put(item.getId(), item);
            }
        }

        // The map is assigned only after the loop ends, so readers never see it half-filled.
        cachedItems = retItems;
    }

    /**
     * Only rows without an icon URL get a bundled section drawable, matched on the exact,
     * case-sensitive code. "NEWS" maps to quickmenu_section_news, but "news" matches nothing and
     * the row's icon resource stays as it was.
     */
    private static void applyIcon(QuickMenuRow item) {
        if (item.getIconUrl() != null) return;

        String code = item.getCode();
        if (code == null) return;

        int id = 0;

        if (code.equals("NEWS") ) {                  id = R.drawable.quickmenu_section_news;        }
        else if (code.equals("ENT") ) {        id = R.drawable.quickmenu_section_ent;         }
        else if (code.equals("SPORTS") ) {           id = R.drawable.quickmenu_section_sports;      }
        else if (code.equals("BBOOM") ) {            id = R.drawable.quickmenu_section_bboom;        }
        else if (code.equals("LIVING") ) {           id = R.drawable.quickmenu_section_living;      }
        else if (code.equals("SHOPPING") ) {          id = R.drawable.quickmenu_section_shopping;    }
        else if (code.equals("BEAUTY") ) {           id = R.drawable.quickmenu_section_beauty;      }
        else if (code.equals("VIDEO") ) {            id = R.drawable.quickmenu_section_video;       }
        else if (code.equals("CULTURE") ) {      id = R.drawable.quickmenu_section_culture;     }
        else if (code.equals("CARGAME") ) {         id = R.drawable.quickmenu_section_cargame;     }
        else if (code.equals("PICK") ) {        id = R.drawable.quickmenu_section_pick;        }
        else if (code.equals("GAMEAPP")) {               id = R.drawable.quickmenu_section_gameapp;     }
        else if (code.equals("FINANCE") ) {          id = R.drawable.quickmenu_section_finance;     }
        else if (code.equals("MOMKIDS") ) {         id = R.drawable.quickmenu_section_momkids;     }
        else if (code.equals("MUSIC") ) {            id = R.drawable.quickmenu_section_music;       }
        else if (code.equals("JOB") ) {              id = R.drawable.quickmenu_section_job;         }
        else if (code.equals("HEALTH") ) {           id = R.drawable.quickmenu_section_health;      }
        else if (code.equals("MYFEED") ) {          id = R.drawable.quickmenu_section_myfeed;      }

        if (id != 0) {
            item.setIconResId(id);
        }
    }

    /**
     * If neither getDB nor the open fallback returns a database, nothing is loaded and cachedItems
     * stays as it was.
     */
    private static void runQuery(String sql, Context context) {
        if (TextUtils.isEmpty(sql)) {
            return;
        }

        DbManager mgr = DbManager.getInstance();
        SQLiteDatabase db;
        try
        {
            db = mgr.getDB(false);
        }
        catch (IllegalStateException e)
        {
            db = mgr.open(context).getDB(false);
        }

        if (db != null) {
            // The cursor is closed only after loadItems has copied its rows into the new map.
            Cursor cursor = db.rawQuery(sql, null);
            if (cursor != null) {
                loadItems(context, cursor);
                cursor.close();
            }
        }
    }
}
