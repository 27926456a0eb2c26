/*
 * Records one in-app browsing session: URL, network type, foreground and background counts, bytes
 * used by the app and the device, and time spent; the @Expose fields are marked for Gson. A
 * two-slot state array controls the order. startBrowsing puts START in slot 0 and takes byte
 * baselines; finishBrowsing puts FINISH in slot 1 and starts the clock; saveEndTime needs both
 * before computing totals. A nested tracker sums time and app bytes between markBgStart and
 * calculateBgDuration, and saveEndTime subtracts them. reset returns everything to the initial
 * state so startBrowsing can begin again.
 */
package com.nhn.android.search.stats.cufeed;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.nhn.android.log.Logger;
import com.nhn.android.search.AppHelper;
import com.nhn.webkit.WebView;

public class InappBrowsingInfo {
    /**
     * Set when the first page finishes, not when browsing starts, so durationMillis counts from
     * the first completed load.
     */
    @Expose
    long startTime;
    @Expose
    long endTime;

    @Expose
    String url;
    @Expose
    int foregroundCount;
    @Expose
    int backgroundCount;
    @Expose
    String networkType;
    @Expose
    long spentBytesByApp;
    @Expose
    long spentBytesByDevice;
    /**
     * End time minus startTime minus total background time, in milliseconds.
     */
    @Expose
    long durationMillis;


    /**
     * Counter readings from startBrowsing; saveEndTime subtracts them from its own readings.
     */
    long startAppRxBytes;
    long startAppTxBytes;
    long startDeviceRxBytes;
    long startDeviceTxBytes;


    BackgroundTimeTracker bgTimeTracker;

    public InappBrowsingInfo() {
        bgTimeTracker = new BackgroundTimeTracker(this);
    }

    /**
     * Slot 0 holds START once browsing has started and slot 1 holds FINISH once a page has
     * finished; both null means idle. This array uses the outer STATE, not the tracker's.
     */
    private STATE states[] = new STATE[2];

    /**
     * Accumulates background intervals: each startBackground/endBackground pair adds its elapsed
     * milliseconds and the app's rx plus tx bytes to the running totals.
     */
    class BackgroundTimeTracker {
        enum STATE {
            BG_START, BG_END;
        }

        /**
         * Only slot 0 decides anything; slot 1 is always set back to null.
         */
        STATE states[] = new STATE[2];

        //백그라운드 시간 총합
        long backgroundMillis;
        //백그라운드에서의 데이터 총사용량
        long backgroundBytes;

        //최근 백그라운드 시작시간
        long bgStartMillis;
        long bgStartAppRxBytes;
        long bgStartAppTxBytes;



        private InappBrowsingInfo rootObj;

        BackgroundTimeTracker(InappBrowsingInfo rootObj) {
            this.rootObj=rootObj;
        }

        public void startBackground() {
            // A second start while already in the background is ignored, so the first start time
            // is kept.
            if (states[0] == STATE.BG_START && states[1] == null) {
                return;
            }

            states[0] = STATE.BG_START;
            states[1] = null;

            bgStartMillis = System.currentTimeMillis();
            // If the package lookup fails, the byte baselines keep their previous values.
            try {
                PackageInfo pInfo = AppHelper.getContext().getPackageManager().getPackageInfo(AppHelper.getContext().getPackageName(), PackageManager.GET_META_DATA);

                //network usage
                bgStartAppRxBytes = TrafficStats.getUidRxBytes(pInfo.applicationInfo.uid);
                bgStartAppTxBytes = TrafficStats.getUidTxBytes(pInfo.applicationInfo.uid);
            } catch (Throwable ignore) {
            }
        }

        public void endBackground() {
            // Ending without a matching start does nothing, so each interval is counted once.
            if (states[0] != STATE.BG_START) {
                return;
            }

            states[0] = STATE.BG_END;
            states[1] = null;

            try {
                long endBgMillis = System.currentTimeMillis();

                long endBgAppRxBytes = 0;
                long endBgAppTxBytes = 0;
                PackageInfo pInfo = AppHelper.getContext().getPackageManager()
                        .getPackageInfo(AppHelper.getContext().getPackageName(), PackageManager.GET_META_DATA);
                endBgAppRxBytes = TrafficStats.getUidRxBytes(pInfo.applicationInfo.uid);
                endBgAppTxBytes = TrafficStats.getUidTxBytes(pInfo.applicationInfo.uid);


                // For example, an interval from 10,000 to 25,000 ms with 800 bytes received and
                // 200 sent adds 15,000 ms and 1,000 bytes.
                backgroundMillis += (endBgMillis - bgStartMillis);
                backgroundBytes += (endBgAppRxBytes - bgStartAppRxBytes) + (endBgAppTxBytes - bgStartAppTxBytes);
            } catch (Throwable t) {
            }
        }


    }


    enum STATE {
        START, FINISH;
    }

    private void countActivity(Activity activity) {
        int orientation = NetworkUtils.getActivityOrientation(activity);
        countByType(orientation);
    }

    /**
     * Codes 0 and 2 count as foreground and 1 and 3 as background; any other value is ignored.
     * countActivity passes the value from NetworkUtils.getActivityOrientation through this same
     * mapping.
     */
    private void countByType(int cmdId) {
        switch (cmdId) {
            case 0:
                foregroundCount++;
                break;
            case 1:
                backgroundCount++;
                break;
            case 2:
                foregroundCount++;
                break;
            case 3:
                backgroundCount++;
                break;
        }
    }

    private boolean isStarted() {
        return (states != null && states[0] == STATE.START);
    }

    private boolean isFinished() {
        return (states != null && states[1] == STATE.FINISH);
    }

    /**
     * Closes an open background interval, but only once browsing has started; otherwise it only
     * logs.
     */
    public void calculateBgDuration() {
        if (isStarted()) {
            bgTimeTracker.endBackground();
            Logger.d("CufeedBrowsingLogMananger", "calculateBgDuration");
        } else {
            Logger.d("CufeedBrowsingLogMananger", "calculateBgDuration fail, state=" + states
                    [0] + " " + states[1]);
        }

    }

    public void recordEvent(int cmdId) {
        //foreground, background 갯수 세기
        countByType(cmdId);
    }

    public void startBrowsing(Activity activity, WebView wv, String url) {

        // Only an idle object starts. It records the view's current URL rather than the url
        // argument, the network type, one count for the activity and the four byte baselines.
        if (states[0] == null && states[1] == null) {
            states[0] = STATE.START;
            this.url = wv.getUrl();
            networkType = NetworkUtils.getNetworkTypeName(AppHelper.getContext());
            //foreground, background 카운트 올리기
            if (activity != null) {
                countActivity(activity);
            }


            // 데이터 사용량 기록 시작
            try {
                PackageInfo pInfo = AppHelper.getContext().getPackageManager().getPackageInfo(AppHelper.getContext().getPackageName(), PackageManager.GET_META_DATA);
                //network usage
                startAppRxBytes = TrafficStats.getUidRxBytes(pInfo.applicationInfo.uid);
                startAppTxBytes = TrafficStats.getUidTxBytes(pInfo.applicationInfo.uid);
                startDeviceRxBytes = TrafficStats.getTotalRxBytes();
                startDeviceTxBytes = TrafficStats.getTotalTxBytes();
                Logger.d("CufeedBrowsingLogMananger", "START, url=" + wv.getUrl() + ", deviceRx=" + startDeviceRxBytes);
            } catch (Throwable t) {
            }
        } else if (states[0] == STATE.START && states[1] == null) {
            // Started but not yet finished: only the URL is refreshed, and the baselines stay.
            Logger.d("CufeedBrowsingLogMananger", "ALREAY START, update only url=" +
                    wv.getUrl());
            this.url = wv.getUrl();
        } else {
            // Once finished, later starts are refused until reset.
            Logger.d("CufeedBrowsingLogMananger", "DONT START, state=" + states[0] + " " +
                    states[1] + ",url=" + wv.getUrl());
        }
        //time 기록 안함.

    }

    /**
     * CufeedBrowsingLogger에서 onPageFinished때 부름.
     */
    public boolean finishBrowsing(WebView wv) {

        // The first finish after a start sets FINISH and startTime; later finishes only refresh
        // url. Without a start it returns false.
        if (isStarted() && states[1] != STATE.FINISH) {
            Logger.d("CufeedBrowsingLogMananger", "FINISH, url=" + wv.getUrl());
            states[1] = STATE.FINISH;

            //시간기록
            startTime = System.currentTimeMillis();
            //마지막 받은 주소이다.
            url = wv.getUrl();
            return true;
        } else if (isStarted() && states[1] == STATE.FINISH) {
            //update last url
            url = wv.getUrl();
            Logger.d("CufeedBrowsingLogMananger", "FINISH update url=" + wv.getUrl());
        } else {
            Logger.d("CufeedBrowsingLogMananger", "DONT FINISH, state=" + states[0] + " " +
                    states[1] + ", url=" + url + ", webview'url="+ wv.getUrl());
            return false;
        }
        return true;
    }

    /**
     * Background marks are ignored until browsing has started.
     */
    public void markBgStart() {
        if (isStarted()) {
            bgTimeTracker.startBackground();
            Logger.d("CufeedBrowsingLogMananger", "markBgStart");
        } else {
            Logger.d("CufeedBrowsingLogMananger", "DONT markBgStart , state=" + states[0] + " " + states[1]);
        }
    }

    public boolean saveEndTime() {
        // Requires started, finished and a non-empty url; otherwise nothing is computed and it
        // returns false.
        if (isStarted() && isFinished() && !TextUtils.isEmpty(url)) {
            //network usage 측정
            try {

                PackageInfo pInfo = AppHelper.getContext().getPackageManager().getPackageInfo(AppHelper.getContext().getPackageName(), PackageManager.GET_META_DATA);
                long appRxEnd = TrafficStats.getUidRxBytes(pInfo.applicationInfo.uid);
                long appTxEnd = TrafficStats.getUidTxBytes(pInfo.applicationInfo.uid);
                long deviceRxEnd = TrafficStats.getTotalRxBytes();
                long deviceTxEnd = TrafficStats.getTotalTxBytes();

                // App bytes are rx plus tx growth since start, minus background bytes. For
                // example, rx 5000→9000 and tx 1000→2000 with 1500 background bytes give 3500.
                // Device bytes include other apps and are not reduced.
                spentBytesByApp = (appRxEnd - startAppRxBytes) +
                        (appTxEnd - startAppTxBytes);
                spentBytesByApp -= bgTimeTracker.backgroundBytes;

                spentBytesByDevice = (deviceRxEnd - startDeviceRxBytes) +
                        (deviceTxEnd - startDeviceTxBytes);

            } catch (Throwable t) {
            }

            // If the lookup throws, the byte fields keep their earlier values, but the time fields
            // are still set.
            endTime = System.currentTimeMillis();

            // For example, startTime 10,000, endTime 70,000 and 20,000 ms in the background give
            // 40,000 ms, logged as 40.00.
            durationMillis = (endTime - startTime)-bgTimeTracker.backgroundMillis;
            Logger.d("CufeedBrowsingLogMananger", "SAVE ENDTIME, duration=" + String.format
                    ("%#.2f", durationMillis / 1000f) + ", " +
                    String.format("spentByteByApp=%#.2fKB", spentBytesByApp / 1000f) +
                    ", " + String.format("spentByteByDevice=%#.2fKB", spentBytesByDevice / 1000f) + ", url="
                    + url);
            return true;
        } else {
            Logger.d("CufeedBrowsingLogMananger", "DONT SAVE ENDTIME, state=" + states[0] + " " + states[1] + ", url=" + url);
            return false;
        }
    }

    /**
     * Clears every field and creates a fresh tracker, so background totals from the previous
     * session do not carry over.
     */
    public void reset() {
        states = new STATE[2];
        startTime = endTime = 0;
        url = null;
        networkType = null;
        foregroundCount = backgroundCount = 0;

        startAppRxBytes = startAppTxBytes = startDeviceRxBytes = startDeviceTxBytes = 0;
        spentBytesByApp = spentBytesByDevice = durationMillis = 0;

        bgTimeTracker = new BackgroundTimeTracker(this);
    }
}
