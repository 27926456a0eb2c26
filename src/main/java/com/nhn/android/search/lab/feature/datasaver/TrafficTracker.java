/*
 * Tallies data-saver traffic from response headers and turns the tallies into saved-byte figures
 * and stats log entries. Each counted response adds its served length and its
 * Origin-Content-Length to savedCounter (persisted in preferences), totalCounter (loaded from
 * StatsStore), mobileCounter (the session tally that persist hands to StatsStore) and, while Wi-Fi
 * is on, wifiCounter. A separate map groups served bytes by Content-Type for reportStats, which
 * logs and then clears it. reset reloads the persisted totals and zeroes the session counters,
 * while resetAll zeroes all snapshots and clears storage.
 */
package com.nhn.android.search.lab.feature.datasaver;

import com.nhn.android.search.R;
import com.nhn.android.search.preference.AppPreferences;
import com.nhn.android.search.ui.common.StatsLogger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public class TrafficTracker {

    /**
     * savedCounter and totalCounter are refilled from storage in reset, while mobileCounter and
     * wifiCounter start from zero there.
     */
    public TrafficSnapshot savedCounter = new TrafficSnapshot();
    public TrafficSnapshot totalCounter = new TrafficSnapshot();
    public TrafficSnapshot mobileCounter = new TrafficSnapshot();

    public TrafficSnapshot wifiCounter = new TrafficSnapshot();

    /**
     * Responses counted by recordResponse, overall and on Wi-Fi.
     */
    int responseCount = 0;
    int wifiResponseCount = 0;

    /**
     * Incremented by countSkipped, split by whether the network was mobile.
     */
    int skippedCount = 0;
    int wifiSkippedCount = 0;

    /**
     * Keyed by the raw Content-Type value, which is null when that header is absent; reportStats
     * skips the null key.
     */
    Map<String, TrafficEntry> entriesByType = new HashMap<String,TrafficEntry >();;

    /**
     * Returns -1 without the Origin-Content-Length header, 0 when the served length is missing or
     * not positive, and 1 after counting. Example: origin 1000 and content-length 400 add 1000 and
     * 400 to each snapshot, a saving of 600. A non-numeric value makes parseLong throw
     * NumberFormatException.
     */
    public int recordResponse(Map<String, String> headers, boolean wiFiOn) {

        String value = headers.get("Origin-Content-Length");
        if (value == null) {
            return -1;
        }
        long originalContentLength =  Long.parseLong(value);
        long localContentLength = getContentLength(headers);
        if (localContentLength > 0) {
            savedCounter.localBytes += localContentLength;
            savedCounter.originBytes += originalContentLength;

            totalCounter.localBytes += localContentLength;
            totalCounter.originBytes += originalContentLength;

            mobileCounter.localBytes += localContentLength;
            mobileCounter.originBytes += originalContentLength;
            responseCount ++;

            // wifiCounter and wifiResponseCount change only when wiFiOn is true.
            if (wiFiOn) {
                wifiCounter.localBytes += localContentLength;
                wifiCounter.originBytes += originalContentLength;
                wifiResponseCount ++;
            }

            // Only the running origin total of exactly 0, as after a first response whose origin
            // length is 0, triggers this.
            if (mobileCounter.originBytes == 0) {
                mobileCounter.originBytes = 1; // to prevent divide by zero error
            }
            return  1;
        }

        return 0;
    }

    /**
     * Tries the lowercase name, then the capitalized one; returns -1 when neither exists, and
     * other spellings are not matched.
     */
    public long getContentLength(Map<String, String> headers)
    {
        String value = headers.get("content-length");
        if (value == null) {
            value = headers.get("Content-Length");
        }
        long contentLength = -1;
        if (value !=null) {
            contentLength = Long.parseLong(value);
        }
        return contentLength;
    }

    /**
     * Each lowercased type goes to the first matching substring in the order html, javascript,
     * css, png, gif, so a type containing both html and css counts only as html; unmatched types
     * still add to the totals. Example: text/html with 500 bytes in 2 responses and image/jpeg
     * with 300 bytes in 1 give ht 500, htc 2, pds 800, pdc 3.
     */
    public String reportStats(StatsLogger statLog) {

        StringBuilder builder = new StringBuilder();
        Set<Map.Entry<String,TrafficEntry>> s = entriesByType.entrySet();
        long total = 0;
        long count = 0;
        long html = 0;
        long htmlCount = 0;
        long js = 0;
        long jsCount = 0;
        long css = 0;
        long cssCount = 0;
        long png = 0;
        long pngCount = 0;
        long gif = 0;
        long gifCount = 0;
        for (Map.Entry<String,TrafficEntry> entry : s) {
            if (entry.getKey() != null) {
                String contentType = entry.getKey().toLowerCase();
                long bytes = entry.getValue().bytes;
                long cnt = entry.getValue().count;
                if (contentType.indexOf("html") != -1) {
                    html+= bytes;
                    htmlCount+= cnt;
                } else if (contentType.indexOf("javascript") != -1) {
                    js += bytes;
                    jsCount+= cnt;
                } else if (contentType.indexOf("css") != -1) {
                    css += bytes;
                    cssCount+= cnt;
                } else if (contentType.indexOf("png") != -1) {
                    png += bytes;
                    pngCount+= cnt;
                } else if (contentType.indexOf("gif") != -1) {
                    gif += bytes;
                    gifCount+= cnt;
                }

                total += bytes;
                count += cnt;
            }
        }


        statLog.put("ht", html)
                .put("htc", htmlCount) // html count
                .put("js", js)
                .put("jsc", jsCount)
                .put("cs", css)
                .put("csc", cssCount)
                .put("pn", png)
                .put("pnc", pngCount)
                .put("gf", gif)
                .put("gfc", gifCount)
                .put("pds", total)   // 총 received size
                .put("pdc", count)     // 총 received count
                .put("est", mobileCounter.originBytes)
                .put("rx", mobileCounter.localBytes)
                .put("w.est", wifiCounter.originBytes)
                .put("w.rx", wifiCounter.localBytes)
                .put("irc", responseCount)
                .put("w.irc", wifiResponseCount)
                .put("isc", skippedCount)
                .put("w.isc", wifiSkippedCount);

        // Only the per-type map is cleared; snapshots and counts stay until reset or resetAll.
        entriesByType.clear();

        return builder.toString();
    }

    /**
     * The preference named for requests feeds originBytes and the one named for responses feeds
     * localBytes, matching how persist writes them.
     */
    public void reset()
    {
        savedCounter = new TrafficSnapshot();
        savedCounter.originBytes = AppPreferences.getLong(R.string.key_request_cumulative_origin);
        savedCounter.localBytes = AppPreferences.getLong(R.string.key_response_cumulative_origin);

        mobileCounter = new TrafficSnapshot();

        totalCounter = StatsStore.load();

        wifiCounter = new TrafficSnapshot();
        responseCount = 0;
        wifiResponseCount = 0;

        skippedCount = 0;
        wifiSkippedCount = 0;
    }

    public void countSkipped(boolean mobileNetwork)
    {
        if (mobileNetwork) {
            skippedCount++;
        } else {
            wifiSkippedCount++;
        }
    }

    /**
     * Saves mobileCounter, not totalCounter, to StatsStore, plus savedCounter's two totals to
     * preferences; reset reads these back.
     */
    void persist()
    {
        StatsStore.save(mobileCounter);

        AppPreferences.setValue(R.string.key_request_cumulative_origin, Long.valueOf(savedCounter.originBytes));
        AppPreferences.setValue(R.string.key_response_cumulative_origin, Long.valueOf(savedCounter.localBytes));
    }

    /**
     * True only when a Date or date header parses in the HTTP date layout, read in US locale and
     * GMT, and lies more than 10 seconds before now; a missing header or parse failure gives
     * false. Example: a date 11 seconds old is stale, one 5 seconds old is not.
     */
    boolean isStale(Map<String, String> headers) {
        String strDate = headers.get("date");
        if (strDate == null) {
            strDate = headers.get("Date");
        }

        if (strDate != null) {
            Date dtOrign;
            try {
                SimpleDateFormat formatter = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
                formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
                dtOrign = formatter.parse(strDate);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            Date dt = new Date(System.currentTimeMillis()-10*1000);
            if (dt.after(dtOrign)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Zeroes the snapshots in place, writes the zeroed saved totals to preferences and clears
     * StatsStore; response and skip counts and the per-type map keep their values.
     */
    void resetAll() {
        savedCounter.reset();
        totalCounter.reset();
        mobileCounter.reset();
        wifiCounter.reset();

        AppPreferences.setValue(R.string.key_request_cumulative_origin, Long.valueOf(savedCounter.originBytes));
        AppPreferences.setValue(R.string.key_response_cumulative_origin, Long.valueOf(savedCounter.localBytes));

        StatsStore.clear();
    }

    /**
     * Counts a response under its type only when a length header exists. Content-Type is tried
     * capitalized first but the length lowercase first.
     */
    public void recordContentType(Map<String, String> headers) {
        String contentType = headers.get("Content-Type");
        if ( contentType == null) {
            contentType =  headers.get("content-type");
        }
        String value = headers.get("content-length");
        if (value == null) {
            value = headers.get("Content-Length");
        }
        if (value != null ) {
            TrafficEntry entry = entriesByType.get(contentType);
            if (entry == null) {
                entry = new TrafficEntry();
                entry.contentType = contentType;
                entriesByType.put(contentType, entry);
            }
            entry.count++;
            entry.bytes += Long.parseLong(value);
        }
    }

    /**
     * Example: origin 1000 and local 400 give 60.0; local above origin gives a negative
     * percentage. The 1.0f factor forces float division.
     */
    public float getSavedPercent() {
        if (savedCounter == null) {
            return 0;
        }

        if (savedCounter.originBytes == 0) {
            return 0;
        }

        return 1.0f*(savedCounter.originBytes-savedCounter.localBytes)/savedCounter.originBytes * 100;
    }

    /**
     * Uses totalCounter, loaded from StatsStore, while getSavedBytes uses savedCounter, loaded
     * from preferences.
     */
    public long getTotalSavedBytes() {
        return totalCounter.originBytes - totalCounter.localBytes;
    }

    public long getSavedBytes() {
        return savedCounter.originBytes-savedCounter.localBytes;
    }

    public void clearEntries() {
        entriesByType.clear();
    }
}
