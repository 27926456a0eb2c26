/*
 * Extends the toolkit's JSON HTTP connector for push-service calls. RequestParam collects
 * name/value pairs and joins them into a query string. openWithParam appends that string to
 * mRequestURL, registers the listener either with the app's message window or directly in
 * mHandler, and passes the full URL through MACManager when encryption is on before opening. close
 * undoes the message-window registration, so open and close should be paired while useMsgWindow
 * keeps the same value. toDbRow turns a JSON response object into a DbRow.
 */
package com.nhn.android.search.dao.pushserivce;

import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;
import android.text.TextUtils;
import android.util.Pair;

import com.naver.api.security.client.MACManager;
import com.nhn.android.apptoolkit.AppCoreService;
import com.nhn.android.apptoolkit.DbRow;
import com.nhn.android.apptoolkit.HttpJsonDataConnector;
import com.nhn.android.apptoolkit.JSONDataConnectorListener;
import com.nhn.android.baseapi.NameValuePair;
import com.nhn.android.network.UserAgent;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushServiceBaseConnector extends HttpJsonDataConnector {

    public static class RequestParam extends Vector<NameValuePair> {

        public void addParam(String key, String value) {
            add(new NameValuePair(key, value));
        }

        /**
         * Values are joined verbatim, without URL-encoding; for example, pairs (a,1) and (b,2)
         * give a=1&b=2. Values must therefore arrive already encoded, as PushConfigRequestBuilder
         * supplies them.
         */
        public String encode() {
            StringBuilder encoded = new StringBuilder();
            for (int idx = 0; idx < size(); idx++) {
                if (idx > 0) {
                    encoded.append("&");
                }
                encoded.append(elementAt(idx).mName).append("=").append(elementAt(idx).mValue);
            }
            return encoded.toString();
        }
    }

    public static String baseUrl = "http://apis.portal.example";
    public static String mobileAppsUrl = baseUrl + "/mobileapps/me";
    public String customUrl = null;
    public boolean useMsgWindow = true;
    private boolean useEncryption = true;

    /**
     * Returns null for a null object or on any JSONException. An object with no keys yields an
     * empty row, because the loop checks for names() returning null.
     */
    public static DbRow toDbRow(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        DbRow row = new DbRow();
        JSONArray keys = jsonObject.names();
        String key;
        try {
            for (int i = 0; keys != null && i < keys.length(); i++) {
                key = keys.getString(i);
                row.add(key, jsonObject.getString(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            row = null;
        }

        return row;
    }

    public void addUserAgent(Context context) {
        if (context == null) {
            return;
        }

        String userAgent = UserAgent.get();

        // When no agent exists yet, one is built from the app version. If that version is the
        // "x.x" fallback, the stored agent is cleared afterwards, but the value already read is
        // still added to this request's headers.
        if (TextUtils.isEmpty(userAgent)) {
            String version = getAppVersion(context);
            UserAgent.create("search", version);
            userAgent = UserAgent.get();
            if ("x.x".equalsIgnoreCase(version)) {
                UserAgent.clearUserAgent();
            }
        }

        mHeaderList.add(new Pair<String, String>("User-agent", userAgent));
    }

    public boolean openWithParam(RequestParam param, JSONDataConnectorListener handler) {
        mRequestURL += "?";
        mRequestURL += param.encode();
        if (useMsgWindow) {
            AppCoreService.getInstance().registerToMsgWnd(this, handler);
        } else {
            mHandler = handler;
        }

        // signs the request URL before sending
        if (useEncryption) {
            // Signing runs after the query is appended, so MACManager receives the URL with all
            // its parameters. If signing throws, false is returned and the request is not opened.
            try {
                mRequestURL = MACManager.getEncryptUrl(mRequestURL);
            } catch (Exception exception) {
                exception.printStackTrace();
                return false;
            }
        }

        return super.open(handler);
    }

    /**
     * Returns the package's versionName, or "x.x" when the package cannot be found.
     */
    public String getAppVersion(Context context) {

        String version = "x.x";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;

        } catch (NameNotFoundException e) {
            // falls back to "x.x"
        }

        return version;
    }

    @Override
    public void close() {
        super.close();
        if (useMsgWindow) {
            AppCoreService.getInstance().unregisterToMsgWnd(this);
        }

    }

    @Override
    public boolean open(JSONDataConnectorListener handler) {
        if (useMsgWindow) {
            AppCoreService.getInstance().registerToMsgWnd(this, handler);
        } else {
            mHandler = handler;
        }
        return super.open(handler);
    }
}
