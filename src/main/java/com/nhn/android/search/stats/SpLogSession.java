/*
 * Tracks one page session at a time and reports it over HTTP as queued query strings. setUrl or
 * startSession opens a session defined by its start time and url. setUrl also arms a two-second
 * timer whose end report closes the session. startSession and resumeSession instead post a
 * half-second timer that sends a report with the collected counts and the one-shot cookie value.
 * Both timers append parameter strings to pendingUrls, and SendTask sends them one at a time from
 * the head, removing each only on success; the timers run on the Handler created with the
 * singleton.
 */
package com.nhn.android.search.stats;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.nhn.android.search.ConfigManager;
import com.nhn.android.search.preference.AppPreferences;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class SpLogSession {
    /**
     * Read once when the class loads; the config value for splog replaces the built-in default
     * host.
     */
    private static final String logHost = ConfigManager.getInstance().getString("splog", "sp.portal.example");
    /**
     * Created on the first getInstance. The Handler field binds to the Looper of the thread that
     * constructs the instance, so that first call must come from a thread with a Looper.
     */
    private static volatile SpLogSession instance = null;

    /**
     * FIFO of query strings waiting to be sent; the head is the one in flight or the next to
     * retry.
     */
    private final ArrayList<String> pendingUrls = new ArrayList<String>();
    private String deviceId = null;
    private String lcsbCookieData = null;
    /**
     * Session start in epoch milliseconds; a value of 0 or a null url means no active session.
     */
    private long startTime = 0;
    /**
     * Set when a count report is scheduled, and sent in seconds as that report's end time.
     */
    private long lastEventTime = 0;
    private String referrer = null;
    private String url = null;
    /**
     * Counts sent as the c parameter through SpLogCodec; every report and every new session clears
     * it.
     */
    private final HashMap<Integer, Integer> counts = new HashMap<Integer, Integer>();
    /**
     * Non-null only while a request runs, which keeps at most one send in flight.
     */
    private SendTask sendTask = null;
    private boolean locked = false;

    private final Runnable sendRunnable = new SendTimerTask(this);
    private final Runnable delayRunnable = new DelayTask(this);

    /**
     * True while endRunnable is posted and has neither run nor been cancelled.
     */
    private boolean pendingSend;
    private final Handler handler = new android.os.Handler();
    private final Runnable endRunnable = new EndSessionTask(this);

    private SpLogSession() {

    }

    public static SpLogSession getInstance() {
        if (instance == null) {
            instance = new SpLogSession();
        }
        return instance;
    }

    /**
     * Joins t, u and r into a query string in that order, without encoding the values.
     */
    private String buildParams(int t, String u, String r) {
        StringBuilder buf = new StringBuilder();
        buf.append("t=");
        buf.append(t);
        buf.append("&u=");
        buf.append(u);
        buf.append("&r=");
        buf.append(r);

        return buf.toString();
    }

    /**
     * Returns false and changes nothing when no session is active. Otherwise it cancels the
     * pending end report and returns true, which resumeSession and clearCounts use as their
     * go-ahead.
     */
    private boolean cancelPendingSend() {
        if (!hasActiveSession()) {
            return false;
        }

        cancelEndSession();
        return true;
    }

    /**
     * Prefixes params with the http scheme, logHost, the path sp and the fixed query v=t1.
     */
    private String buildSpUrl(String params) {
        StringBuilder buf = new StringBuilder();
        buf.append("http://");
        buf.append(logHost);
        buf.append('/');
        buf.append('s');
        buf.append('p');
        buf.append('?');
        buf.append('v');
        buf.append('=');
        buf.append("t1");
        buf.append('&');
        buf.append(params);

        return buf.toString();
    }

    /**
     * Sends only the head, and only when nothing is in flight; the rest wait for onPostExecute.
     */
    private void sendNextPending() {
        if (sendTask == null && pendingUrls.size() > 0) {
            sendUrl(pendingUrls.get(0));
        }
    }

    private void scheduleSend() {
        // Posts only when counts are empty and a session is active. Removing the earlier post
        // first means repeated calls within 500 ms collapse into one report.
        if (counts.size() == 0 && hasActiveSession()) {
            lastEventTime = Calendar.getInstance().getTime().getTime();

            // after small delay, send report.
            handler.removeCallbacks(sendRunnable);
            handler.postDelayed(sendRunnable, 500);
        }
    }

    /**
     * params is a query string, not a full URL. deviceId must be set by now, or checkNotNull
     * throws NullPointerException on the calling thread.
     */
    private void sendUrl(String params) {
        String url = buildSpUrl(params);
        checkNotNull(deviceId);

        sendTask = new SendTask();
        sendTask.execute(url);
    }

    private String encode(String str) {
        // Null becomes an empty value; UTF-8 form encoding turns spaces into plus signs.
        if (str == null) {
            return "";
        }
        try {
            return URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
    }

    private boolean hasActiveSession() {
        return startTime > 0 && url != null;
    }

    private String buildClientUrl(String path) {
        StringBuilder buf = new StringBuilder();
        buf.append("client://portal-app.example/");
        buf.append(path);

        return buf.toString();
    }

    /**
     * Leaves url and referrer in place; setUrl overwrites url right after.
     */
    private void resetSession() {
        cancelEndSession();

        startTime = 0;
        lastEventTime = 0;
        counts.clear();

    }

    /**
     * Cancels any earlier end report before posting, so only the latest url's timer is ever
     * pending.
     */
    private void scheduleEndSession() {
        // 현재 예약한 세션 제거.
        cancelEndSession();

        // 다음 전송 예약.
        pendingSend = true;
        handler.postDelayed(endRunnable, 2000);
    }

    private void cancelEndSession() {
        // 만일 지금이 예약되어 있다면 취소.
        if (pendingSend) {
            pendingSend = false;
            handler.removeCallbacks(endRunnable);
        }
    }

    /**
     * Does nothing unless a session is active. It then keeps the session open by cancelling its
     * end report, fills in missing identifiers and schedules a count report, which is posted only
     * if counts are empty.
     */
    public void resumeSession(Context ctx) {
        if (!cancelPendingSend()) {
            return;
        }

        if (deviceId == null) {
            setDeviceId(VisitLogger.getDeviceId(ctx));
        }

        if (lcsbCookieData == null) {
            lcsbCookieData = AppPreferences.getInstance().getString("keyLCSBCookieData", null);
        }

        // 전송 예약.
        scheduleSend();
    }

    /**
     * Unlike setUrl, this takes the caller's timestamp and referrer, and it arms only the count
     * report, not an end report.
     */
    public void startSession(Context ctx, String url, String referrer, long timestamp) {
        // 현재 전송되기로 예약된게 있으면 취소.
        cancelPendingSend();

        // 시작시점의 count를 갱신함.
        counts.clear();

        startTime = timestamp;
        this.url = url;
        this.referrer = referrer;

        if (deviceId == null) {
            setDeviceId(VisitLogger.getDeviceId(ctx));
        }

        if (lcsbCookieData == null) {
            lcsbCookieData = AppPreferences.getInstance().getString("keyLCSBCookieData", null);
        }

        // 전송 예약.
        scheduleSend();
    }

    /*****************************************
     * Inner classes..
     ******************************************/

    private class DelayTask implements Runnable {
        private final SpLogSession session;
        public String url;

        public DelayTask(SpLogSession session) {
            this.session = session;
        }

        @Override
        public void run() {
            assert url != null;

            session.pendingUrls.add(url);
            session.sendNextPending();
            url = null;
        }
    }

    private class SendTimerTask implements Runnable {
        private final SpLogSession session;

        public SendTimerTask(SpLogSession session) {
            this.session = session;
        }

        /**
         * Builds the count report: s and e are the start and last-event times in seconds, ni is
         * the device id and c is the encoded counts.
         */
        @Override
        public void run() {
            assert hasActiveSession();

            String scookie = "";

            // The stored cookie value goes out with one report only. It is cleared in memory and
            // in preferences as soon as it is used, so later reports carry an empty scookie.
            if (lcsbCookieData != null) {
                scookie = lcsbCookieData;
                lcsbCookieData = null;
                AppPreferences.getInstance().setString("keyLCSBCookieData", null);
            }

            String params = new StringBuilder().
                append("u=").
                append(encode(url)).
                append("&r=").
                append(encode(referrer)).
                append("&s=").
                append(Long.toString(startTime / 1000)).
                append("&e=").
                append(Long.toString(lastEventTime / 1000)).
                append("&ni=").
                append(deviceId).
                append("&scookie=").
                append(scookie).
                append("&c=").
                append(encode(SpLogCodec.buildCounts(counts))).
                append("").toString();

            pendingUrls.add(params);
            // Cleared once queued, so the next report starts counting from zero.
            counts.clear();

            // start to send.
            sendNextPending();
        }
    }

    private class SendTask extends AsyncTask<String, Void, Boolean> {
        private HttpResponse response;
        private HttpContext context;
        private BasicCookieStore cookieStore;

        /**
         * Each request gets a fresh client and an empty cookie store, so no cookies carry over
         * between reports. A protocol or IO error returns false, and the connection manager is
         * shut down in every case.
         */
        @Override
        protected Boolean doInBackground(String... params) {
            HttpGet get = new HttpGet(params[0]);
            DefaultHttpClient client = new DefaultHttpClient();

            cookieStore = new BasicCookieStore();
            context = new BasicHttpContext();
            context.setAttribute(ClientContext.COOKIE_STORE, cookieStore);

            try {
                response = client.execute(get, context);
                if (response.getEntity() != null) {
                    response.getEntity().consumeContent();
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                return false;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            } finally {
                client.getConnectionManager().shutdown();
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            assert sendTask != null;
            assert pendingUrls.size() > 0;

            super.onPostExecute(success);

            // On failure the head stays queued, and it is sent again when a later report calls
            // sendNextPending.
            if (success) {
                pendingUrls.remove(0);
            }

            // Cleared before sendNextPending, which refuses to start while sendTask is set.
            sendTask = null;

            // send next packet.
            if (success) {
                sendNextPending();
            }
        }
    }

    private class EndSessionTask implements Runnable {
        private final SpLogSession session;

        public EndSessionTask(SpLogSession session) {
            this.session = session;
        }

        /**
         * Closes the session. The end report carries the url, the referrer, the url as a client
         * address in si, the start and current times in seconds, the device id and the idr flag.
         */
        @Override
        public void run() {
            assert !SpLogSession.this.locked;
            assert SpLogSession.this.pendingSend;

            // Cleared first so that setUrl and cancelEndSession see no end report pending.
            SpLogSession.this.pendingSend = false;

            String params = new StringBuilder().
                append("u=").
                append(encode(SpLogSession.this.url)).
                append("&r=").
                append(encode(SpLogSession.this.referrer)).
                append("&si=").
                append(encode(buildClientUrl(SpLogSession.this.url))).
                append("&s=").
                append(Long.toString(SpLogSession.this.startTime / 1000)).
                append("&e=").
                append(Long.toString(System.currentTimeMillis() / 1000)).
                append("&ni=").
                append(deviceId).
                append('&').
                append("idr=1").
                append("").toString();

            // 현재 활성화 중인 태스크가 없다면 바로 전송.
            if (SpLogSession.this.sendTask == null) {
                // A head left queued by a failed send goes out first.
                pendingUrls.add(params);
                sendNextPending();
            } else {
                // While a request is in flight the report just waits; onPostExecute picks it up
                // after a successful send.
                pendingUrls.add(params);
            }

            // 끝냄.
            SpLogSession.this.url = null;
            SpLogSession.this.startTime = 0;
            SpLogSession.this.counts.clear();
        }
    }

    /*****************************************
     * Internal methods
     ******************************************/

    public void checkNotNull(Object o) {
        if (o == null)
            throw new NullPointerException();
    }

    /*****************************************
     * APIs
     ******************************************/

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * With sameReferrer, the current url becomes the referrer before it is replaced. An empty url
     * still leaves the referrer changed but the session as it was.
     */
    public void sendPage(String url, boolean sameReferrer) {
        // 로깅을 시작함.
        if (sameReferrer) {
            setReferrer(this.url);
        }

        setUrl(url);
    }

    /**
     * Acts only during an active session. It also cancels that session's pending end report, which
     * setUrl re-arms on the next url.
     */
    public void clearCounts() {
        // 현재 예약한 세션 제거.
        if (!cancelPendingSend()) {
            return;
        }

        counts.clear();
    }

    public void setReferrer(String referrer) {
        // Empty values and a locked session are ignored.
        if (locked || TextUtils.isEmpty(referrer))
            return;

        this.referrer = referrer;
    }

    public void setUrl(String url) {
        if (locked || TextUtils.isEmpty(url))
            return;

        // A new session starts when none is active, when an end report is still pending, or when
        // the url differs. Example: two setUrl calls with the same url within two seconds restart
        // the session and push the end report back another two seconds. Once the end report has
        // run, the same url starts a fresh session because url was cleared.
        if (!hasActiveSession() || pendingSend || !this.url.equals(url)) {
            resetSession();

            startTime = Calendar.getInstance().getTime().getTime();
            this.url = url;

            scheduleEndSession();
        }
    }
}
