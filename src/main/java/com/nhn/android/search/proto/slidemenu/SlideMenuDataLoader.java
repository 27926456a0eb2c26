/*
 * Fetches the slide menu's service list as XML over HTTP on a worker thread, stores the raw body
 * in a cache file, and later parses that file into static lists shared by every instance.
 * loadFromServer only refreshes the file and reports a count through the callback on the main
 * thread. The in-memory items, default ids and favorite limit change only when loadFromCache
 * parses the file, so a new download reaches getItems only after a cache load. The shared fields
 * are replaced together under the class lock and are read back as copies.
 */
package com.nhn.android.search.proto.slidemenu;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Xml;

import com.nhn.android.data.ServerConfig;
import com.nhn.android.log.Logger;
import com.nhn.android.search.dao.main.slidemenu.member.SlideMenuItem;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads the slide menu's service list: from the all-services API into a cache file, and from that
 * file into memory. The last list read from the cache is kept for the favorites section.
 */
public class SlideMenuDataLoader {

    private static final String CACHE_FILE = "slidemenu_services.xml";

    public interface DataCallback {
        void onLoaded(int flag);
    }

    /**
     * Only ever replaced as a whole by loadFromCache, never changed in place, so the copies handed
     * out by the getters stay consistent.
     */
    private static List<SlideMenuItem> items = new ArrayList<SlideMenuItem>();
    private static List<String> defaultIds = new ArrayList<String>();
    /**
     * Value of meta/maxFavoriteCount; stays 0 until a cache load succeeds, and is 0 when the value
     * is not a number.
     */
    private static int maxCount = 0;

    /**
     * Static synchronized, so it locks the class object like the block in loadFromCache and never
     * sees a half-replaced set; callers get a copy they may change.
     */
    public static synchronized List<SlideMenuItem> getItems() {
        return new ArrayList<SlideMenuItem>(items);
    }

    public static synchronized List<String> getDefaultIds() {
        return new ArrayList<String>(defaultIds);
    }

    public static synchronized int getMaxCount() {
        return maxCount;
    }

    /**
     * The result of delete is ignored, so a missing file is not an error; afterwards loadFromCache
     * returns false until a new download is written.
     */
    public void clearCache(File cacheDir) {
        new File(cacheDir, CACHE_FILE).delete();
    }

    /**
     * Starts the download in the background; the callback runs on the main thread with the number
     * of services, or -1 when the download failed. Returns false when no request could be made.
     */
    public boolean loadFromServer(final DataCallback callback, final File cacheDir) {
        final String url = ServerConfig.slideAllServiceApiUrl;
        if (TextUtils.isEmpty(url) || cacheDir == null) {
            return false;
        }
        // Bound to the main looper, so the callback runs on the UI thread whatever thread called
        // this method.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                int result = -1;
                try {
                    byte[] body = download(url);
                    // Parsing before writing keeps a body that is not valid XML out of the cache
                    // file; any exception skips the write and leaves the old file as it was.
                    Parsed parsed = parse(new java.io.ByteArrayInputStream(body));
                    FileOutputStream out = new FileOutputStream(new File(cacheDir, CACHE_FILE));
                    try {
                        out.write(body);
                    } finally {
                        out.close();
                    }
                    // The count is the number of parsed services that have a code: a valid list
                    // with none reports 0, while any failure reports -1.
                    result = parsed.items.size();
                } catch (Exception e) {
                    Logger.d("SlideMenuDataLoader", "service list failed: " + e);
                }
                final int flag = result;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onLoaded(flag);
                    }
                });
            }
        }, "SlideMenuDataLoader").start();
        // True means only that the request thread started; the outcome arrives later through the
        // callback.
        return true;
    }

    /**
     * Reads the cached list, keeps it for getItems and reports the number of services. Returns
     * false when there is no usable cache.
     */
    public boolean loadFromCache(DataCallback callback, File cacheDir) {
        File file = new File(cacheDir, CACHE_FILE);
        if (!file.exists()) {
            return false;
        }
        Parsed parsed;
        try {
            InputStream in = new FileInputStream(file);
            try {
                parsed = parse(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Logger.d("SlideMenuDataLoader", "cache unreadable: " + e);
            return false;
        }
        // An empty list counts as no cache, so the data loaded before stays in memory.
        if (parsed.items.isEmpty()) {
            return false;
        }
        synchronized (SlideMenuDataLoader.class) {
            items = parsed.items;
            defaultIds = parsed.defaultIds;
            maxCount = parsed.maxCount;
        }
        // Unlike loadFromServer, the callback runs synchronously on the caller's thread before
        // this returns true.
        callback.onLoaded(parsed.items.size());
        return true;
    }

    private static byte[] download(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Ten seconds each for connecting and for waiting on a read.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            // Any status other than 200 becomes an IOException, which loadFromServer turns into
            // the -1 result.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new java.io.IOException("HTTP " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            // The whole body is held in memory so it can be parsed and then written to the cache
            // unchanged.
            return out.toByteArray();
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Result of one parse, kept apart from the static fields so a failed or empty parse never
     * touches them.
     */
    private static class Parsed {
        List<SlideMenuItem> items = new ArrayList<SlideMenuItem>();
        List<String> defaultIds = new ArrayList<String>();
        int maxCount = 0;
    }

    /**
     * Reads /message/result: serviceList/service entries, defaultList/serviceCode entries and
     * meta/maxFavoriteCount.
     */
    private static Parsed parse(InputStream in) throws Exception {
        Parsed parsed = new Parsed();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, "UTF-8");
        // path holds the names of the open elements; joined with "/" it is compared with absolute
        // element paths such as message/result/meta/maxFavoriteCount.
        List<String> path = new ArrayList<String>();
        SlideMenuItem item = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                path.add(parser.getName());
                String joined = TextUtils.join("/", path);
                if (joined.equals("message/result/serviceList/service")) {
                    item = new SlideMenuItem();
                } else if (item != null && path.size() == 5) {
                    String text = parser.nextText();
                    path.remove(path.size() - 1);
                    applyField(item, parser.getName(), text);
                } else if (joined.equals("message/result/defaultList/serviceCode")) {
                    // Same pattern: nextText consumes the END_TAG, so the pop is done by hand; ids
                    // are trimmed.
                    parsed.defaultIds.add(parser.nextText().trim());
                    path.remove(path.size() - 1);
                } else if (joined.equals("message/result/meta/maxFavoriteCount")) {
                    try {
                        parsed.maxCount = Integer.parseInt(parser.nextText().trim());
                    } catch (NumberFormatException e) {
                        parsed.maxCount = 0;
                    }
                    path.remove(path.size() - 1);
                }
            } else if (event == XmlPullParser.END_TAG) {
                // At the service's END_TAG the path still holds four names, because the pop comes
                // below. A service without a code is dropped; type is 1 without a package and 2
                // with one, so code "mail" with a package set gives type 2.
                if (item != null && path.size() == 4 && "service".equals(parser.getName())) {
                    if (!TextUtils.isEmpty(item.id)) {
                        item.type = TextUtils.isEmpty(item.packageName) ? 1 : 2;
                        parsed.items.add(item);
                    }
                    item = null;
                }
                if (!path.isEmpty()) {
                    path.remove(path.size() - 1);
                }
            }
        }
        return parsed;
    }

    private static void applyField(SlideMenuItem item, String name, String value) {
        // Values are trimmed; element names other than the six below are ignored.
        value = value == null ? null : value.trim();
        if ("code".equals(name)) {
            item.id = value;
        } else if ("name".equals(name)) {
            item.title = value;
        } else if ("url".equals(name)) {
            item.url = value;
        } else if ("imgUrl".equals(name)) {
            item.imageUrl = value;
        } else if ("runANDROID".equals(name)) {
            item.intentUrl = value;
        } else if ("package".equals(name)) {
            item.packageName = value;
        }
    }
}
