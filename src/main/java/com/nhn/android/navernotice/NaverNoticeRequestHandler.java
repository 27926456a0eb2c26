/*
 * Downloads the notice XML on a new thread for each call, parses it with a stack of per-element
 * maps, and posts the outcome to the main looper, where NaverNoticeManager receives the list and
 * then the completion call. fetch and parse are static and also serve the new-notice counter,
 * which shares the manager's static request headers.
 */
package com.nhn.android.navernotice;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fetches the notice list XML on a worker thread and hands the notices to the manager on the main
 * thread. Each element that holds a seq child is one notice; its child elements (seq, type, title,
 * content, body, linkURL, required, updateVersion, updateVersionName, expsStartDate, expsEndDate,
 * expsStartTime, expsEndTime, osVersion, appStoreYN, closeOPT, provide) fill NaverNoticeData.
 */
class NaverNoticeRequestHandler {

    void requestNaverNotice(final String url, Context context, final NaverNoticeManager manager) {
        // The handler is created on the calling thread but bound to the main looper, so the
        // manager's callbacks run on the UI thread whichever thread calls this.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<NaverNoticeData> list = null;
                try {
                    // Any network or parse failure leaves list null, and the exception is only
                    // printed.
                    list = fetch(url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final List<NaverNoticeData> result = list;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // On failure the manager keeps no list and only completes.
                        if (result != null) {
                            manager.noticeAction(result);
                        }
                        // This runs exactly once per request, after noticeAction when the fetch
                        // succeeded.
                        manager.onPostExecute();
                    }
                });
            }
        }, "NaverNoticeRequest").start();
    }

    /**
     * GETs url with the app's n-clicks user agent and referer and parses the notices.
     */
    static List<NaverNoticeData> fetch(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Connecting and reading each give up after 10 seconds, so a stalled server cannot
            // hold the worker thread for long.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // The n-clicks values are read from the manager at request time; when they are unset,
            // no Referer is sent and the connection's default User-Agent stays.
            if (NaverNoticeManager.sNClicksUserAgent != null) {
                conn.setRequestProperty("User-Agent", NaverNoticeManager.sNClicksUserAgent);
            }
            if (NaverNoticeManager.sNClicksReferer != null) {
                conn.setRequestProperty("Referer", NaverNoticeManager.sNClicksReferer);
            }
            // getInputStream throws for 4xx and 5xx statuses, so an error response reaches the
            // caller as an exception rather than as an empty list.
            InputStream in = conn.getInputStream();
            try {
                return parse(in);
            } finally {
                in.close();
            }
        } finally {
            // Disconnecting in finally releases the connection even when parsing throws.
            conn.disconnect();
        }
    }

    /**
     * Each start tag pushes an empty map. At its end tag, a map that holds seq becomes a notice,
     * and a map with no children is a leaf whose trimmed text goes into its parent under the tag
     * name. Example: <item><seq>7</seq><title> Hi </title></item> gives one notice with seq "7"
     * and title "Hi".
     */
    static List<NaverNoticeData> parse(InputStream in) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        // A null encoding lets the parser take the encoding from the XML declaration.
        parser.setInput(in, null);
        List<NaverNoticeData> list = new ArrayList<NaverNoticeData>();
        List<Map<String, String>> stack = new ArrayList<Map<String, String>>();
        StringBuilder text = new StringBuilder();
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                stack.add(new HashMap<String, String>());
                // Text is reset here and at every end tag, so a leaf's value is only the text
                // between its own tags, and an empty element gives "".
                text.setLength(0);
            } else if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            } else if (event == XmlPullParser.END_TAG) {
                // A wrapper element without seq is dropped. A seq-bearing element nested in
                // another notice becomes a notice of its own and adds nothing to the outer one.
                Map<String, String> element = stack.remove(stack.size() - 1);
                if (element.containsKey("seq")) {
                    list.add(toNotice(element));
                } else if (element.isEmpty() && !stack.isEmpty()) {
                    stack.get(stack.size() - 1).put(parser.getName(), text.toString().trim());
                }
                text.setLength(0);
            }
        }
        return list;
    }

    /**
     * Children that are absent leave their fields null; the closeOPT element fills the closeOp
     * field.
     */
    private static NaverNoticeData toNotice(Map<String, String> fields) {
        NaverNoticeData data = new NaverNoticeData();
        data.setSeq(fields.get("seq"));
        data.setType(fields.get("type"));
        data.setTitle(fields.get("title"));
        data.setContent(fields.get("content"));
        data.setBody(fields.get("body"));
        data.setLinkURL(fields.get("linkURL"));
        data.setRequired(fields.get("required"));
        data.setUpdateVersion(fields.get("updateVersion"));
        data.setUpdateVersionName(fields.get("updateVersionName"));
        data.setExpsStartDate(fields.get("expsStartDate"));
        data.setExpsEndDate(fields.get("expsEndDate"));
        data.setExpsStartTime(fields.get("expsStartTime"));
        data.setExpsEndTime(fields.get("expsEndTime"));
        data.setOsVersion(fields.get("osVersion"));
        data.setAppStoreYN(fields.get("appStoreYN"));
        data.setCloseOp(fields.get("closeOPT"));
        data.setProvide(fields.get("provide"));
        return data;
    }
}
