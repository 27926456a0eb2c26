/*
 * Keeps a per-day count of searches both in memory and in a private SharedPreferences file, keyed
 * by the date as yyyyMMdd. init opens the file and loads every stored entry into a SparseArray.
 * incrementToday writes the new count to the store and to the array, then drops entries older than
 * twelve months. getCountsJson serialises either a recent window from the array or everything from
 * the store with Gson. Until init has run, incrementToday does nothing and getCountsJson returns
 * null; all state is static and shared by every caller.
 */
package com.nhn.android.search.stats;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.util.SparseArray;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchCountLog {

    private static SharedPreferences prefs;
    /**
     * Dates as yyyyMMdd integers mapped to counts. The numbers sort in calendar order because each
     * part has a fixed width, which lets the window and pruning checks compare plain ints.
     */
    private static SparseArray<Integer> countsByDate;
    /**
     * Null until init succeeds; incrementToday and getAllCountsJson test it before use.
     */
    private static PrefsStore store;

    /**
     * 날자별 카운트를 포함하는 JSON을 반환 (당일포함해서 dayCount일 전까지, dayCount가 음수이면 전체)
     *
     * @return 날자별 카운트를 포함하는 JSON, Map<String(날자yyyyMMdd),Integer(카운트)>
     */
    public static String getCountsJson(int dayCount) {
        try {
            // A negative dayCount means all days; that path reads the store, so its keys come back
            // as strings.
            if(dayCount < 0) {
                return getAllCountsJson();
            }

            Calendar calendar = Calendar.getInstance();
            // Example: dayCount 7 moves the calendar back seven days, and every key on or after
            // that day, today included, is kept; dayCount 0 keeps only today.
            calendar.add(Calendar.DATE, -1*dayCount);
            int minimumDate = Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(calendar.getTime()));

            // Map<Integer, Integer> : 날자별 카운트
            Map<Integer, Integer> countsByDateMap = new HashMap<Integer, Integer>();
            if(countsByDate != null) {
                for(int i=0; i<countsByDate.size(); i++) {
                    if(countsByDate.keyAt(i) >= minimumDate) {
                        countsByDateMap.put(countsByDate.keyAt(i), countsByDate.valueAt(i));
                    }
                }
                // A window with no entries yields null rather than an empty JSON object.
                if(countsByDateMap.size() > 0) {
                    return new com.google.gson.GsonBuilder().create().toJson(countsByDateMap);
                }
            }
            return null;

        } catch (Throwable e) {
            // Any failure, such as a format or Gson error, is logged and reported as null.
            e.printStackTrace();
            return null;
        }
    }

    public static void incrementToday() {
        try {
            if (store != null) {
                long timeMilliSec = System.currentTimeMillis();
                String todayStr = new SimpleDateFormat("yyyyMMdd").format(new Date(timeMilliSec));
                int todayInt = Integer.parseInt(todayStr);
                // A day with no entry starts from 0.
                int todayCount = countsByDate.get(todayInt, 0);

                // prefs 갱신
                store.putCount(todayStr, todayCount+1);

                // 메모리상 카운트 갱신
                countsByDate.put(todayInt, todayCount+1);

                // 12개월 지난 SearchCountLog 삭제
                pruneOldCounts();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void init(ContextWrapper aContext) {
        try {
            // MODE_PRIVATE limits the file to this app; calling init again rebuilds the array from
            // the file.
            prefs = aContext.getSharedPreferences("searchingLog", Context.MODE_PRIVATE);
            store = new PrefsStore(prefs);
            loadCounts();

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts from a new empty array. A key that isn't a number makes parseInt throw, which stops
     * the load with only the earlier keys in place; init catches the exception.
     */
    private static void loadCounts() {

        countsByDate = new SparseArray<Integer>();

        if (store != null) {
            Map<String, Integer> countsStr = (Map<String, Integer>)store.getAll();
            if (countsStr != null) {
                for (String key : countsStr.keySet()) {
                    int keyInt = Integer.parseInt(key);
                    countsByDate.put(keyInt, countsStr.get(key));
                }
            }
        }
    }

    /**
     * Removes every day before the date twelve calendar months back, from both the store and the
     * array.
     */
    private static void pruneOldCounts() {

        // Keys are gathered first and removed afterwards, because removing from the SparseArray
        // inside the index loop would shift later entries and skip some of them.
        List<String> wipedDates = new ArrayList<String>();
        List<Integer> wipedDatesInt = new ArrayList<Integer>();

        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, -12);
        int minimunDate = Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(calendar.getTime()));

        if (countsByDate != null && store != null) {
            for(int i=0; i<countsByDate.size(); i++) {
                if(countsByDate.keyAt(i) < minimunDate) {
                    wipedDates.add(new Integer(countsByDate.keyAt(i)).toString());
                    wipedDatesInt.add(countsByDate.keyAt(i));
                }
            }
            for(String key : wipedDates) {
                store.remove(key);
            }
            for(int key : wipedDatesInt) {
                countsByDate.remove(key);
            }
        }
    }

    /**
     * Returns every stored day as a JSON object with string keys, bypassing the window and the
     * array; null when init has not created the store.
     */
    private static String getAllCountsJson() {
        if (store != null) {
            Map<String, Integer> countsStr = (Map<String, Integer>)store.getAll();
            if (countsStr != null) {
                return new com.google.gson.GsonBuilder().create().toJson(countsStr);
            }
        }
        return null;
    }
}
