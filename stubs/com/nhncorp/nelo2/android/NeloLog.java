// Stand-in for the Nelo log SDK's client (the log collector's library, not served here). It keeps
// the collector, project, version, user id and custom fields that init and the setters give it, and
// sends each error entry on a worker thread as one JSON object by HTTP POST to
// http://<collector>:<port>/_store, the collector its Nelo2Configuration names. Entries are also
// written to logcat; one that can't be sent is dropped.
package com.nhncorp.nelo2.android;

import android.app.Application;
import android.util.Log;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class NeloLog {
    static final String TAG = "NELO";

    static Nelo2Configuration sConfig;
    static String sUserId;
    static final Map<String, String> sCustomMessages = new LinkedHashMap<String, String>();
    static final ExecutorService sSender = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "NeloSender");
            thread.setDaemon(true);
            return thread;
        }
    });

    public static synchronized void init(Application application, String host, int port, String projectName, String version, String userId) {
        sConfig = new Nelo2Configuration(null);
        sConfig.setCollectorUrl(host);
        sConfig.setServerPort(port);
        sConfig.setProjectName(projectName);
        sConfig.setProjectVersion(version);
        sUserId = userId;
    }

    public static synchronized void setUserID(String userId) {
        sUserId = userId;
    }

    public static synchronized void putCustomMessage(String key, String value) {
        sCustomMessages.put(key, value);
    }

    public static synchronized void removeCustomMessage(String key) {
        sCustomMessages.remove(key);
    }

    public static synchronized void error(String errorCode, String message) {
        Log.e(TAG, "[" + (sConfig == null ? null : sConfig.projectName() + " " + sConfig.projectVersion()) + " user=" + sUserId + "] "
                + errorCode + ": " + message + " " + sCustomMessages);
        if (sConfig == null) {
            return;
        }
        final String store = "http://" + sConfig.collectorUrl() + ":" + sConfig.serverPort() + "/_store";
        final JSONObject entry = new JSONObject();
        try {
            for (Map.Entry<String, String> field : sCustomMessages.entrySet()) {
                entry.put(field.getKey(), field.getValue());
            }
            entry.put(Nelo2Constants.NELO_FIELD_PROJECT_NAME, sConfig.projectName());
            entry.put(Nelo2Constants.NELO_FIELD_PROJECT_VERSION, sConfig.projectVersion());
            entry.put(Nelo2Constants.NELO_FIELD_ERRORCODE, errorCode);
            entry.put(Nelo2Constants.NELO_FIELD_BODY, message);
            entry.put(Nelo2Constants.NELO_FIELD_LOGLEVEL, Nelo2LogLevel.ERROR.name());
            entry.put(Nelo2Constants.NELO_FIELD_USERID, sUserId);
        } catch (Exception e) {
            Log.w(TAG, "entry not built", e);
            return;
        }
        sSender.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(store).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                    OutputStream out = connection.getOutputStream();
                    out.write(entry.toString().getBytes(Nelo2Constants.DEFAULT_CHARSET));
                    out.close();
                    Log.d(TAG, "sent to " + store + ": " + connection.getResponseCode());
                    connection.disconnect();
                } catch (Exception e) {
                    Log.w(TAG, "not sent to " + store + ": " + e);
                }
            }
        });
    }
}
