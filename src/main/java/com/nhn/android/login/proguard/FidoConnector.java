package com.nhn.android.login.proguard;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.nhn.android.login.logger.Logger;
import com.nhn.webkit.CookieManager;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLKeyException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLProtocolException;

import org.json.JSONException;
import org.json.JSONObject;

public class FidoConnector {
    private Activity activity;

    public FidoConnector(Activity activity) {
        this.activity = activity;
    }

    private TaskResult sendRequest(String str, String str2) {
        TaskResult taskResult = new TaskResult(str);
        StringBuffer stringBuffer = new StringBuffer("");
        // The stage marker is prefixed to every error detail, so a failure report shows how far
        // the request got: "est" for setup, then "write", "get", "getheader", "getbody" and "fin".
        String str4 = "est";
        HttpsURLConnection httpsURLConnection = null;
        BufferedOutputStream bufferedOutputStream = null;
        // Turns keep-alive off process-wide, and only below SDK 8; newer devices keep the default.
        disableKeepAlive();
        try {
            httpsURLConnection = (HttpsURLConnection) new URL(str).openConnection();
            Logger.debug("FIDO|FidoConnector", "[req]strUrl:" + str);
            httpsURLConnection.setDefaultUseCaches(false);
            httpsURLConnection.setUseCaches(false);
            httpsURLConnection.setRequestMethod("POST");
            httpsURLConnection.setRequestProperty("User-Agent", DeviceInfo.getUserAgent());
            httpsURLConnection.setRequestProperty("Content-Type", "application/fido+uaf");
            httpsURLConnection.setRequestProperty("Cookie", getCookie(str));
            httpsURLConnection.setReadTimeout(NetworkConfig.readTimeout);
            httpsURLConnection.setConnectTimeout(NetworkConfig.connectTimeout);
            httpsURLConnection.setDoInput(true);
            httpsURLConnection.setDoOutput(true);
            str4 = "write";
            // getOutputStream connects, so every request property and timeout has to be set above
            // this line.
            bufferedOutputStream = new BufferedOutputStream(httpsURLConnection.getOutputStream());
            BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(bufferedOutputStream, "utf-8"));
            // A null body still sends a POST, just with an empty body.
            if (str2 != null) {
                bufferedWriter.write(str2);
            }
            bufferedWriter.flush();
            bufferedWriter.close();
            bufferedOutputStream.close();
            // already closed, later failures leave nothing to close
            bufferedOutputStream = null;
            str4 = "get";
            // The code is stored before the body is read, so a result can carry a status code and
            // also an error from a later stage.
            int responseCode = httpsURLConnection.getResponseCode();
            taskResult.setCode(responseCode);
            Logger.debug("FIDO|FidoConnector", "status code:" + responseCode);
            str4 = "getheader";
            Map<String, List<String>> headerFields = httpsURLConnection.getHeaderFields();
            // Header names are matched case-insensitively, and each Set-Cookie value is stored on
            // its own. The status-line entry has a null key, which equalsIgnoreCase rejects.
            for (String str5 : headerFields.keySet()) {
                for (String str6 : headerFields.get(str5)) {
                    if ("Set-Cookie".equalsIgnoreCase(str5)) {
                        setCookie(str, str6);
                    }
                }
            }
            str4 = "getbody";
            // HttpURLConnection throws IOException here for error statuses, so those surface as
            // EXCEPTION_IO at stage "getbody", with the code already set.
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpsURLConnection.getInputStream()));
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    break;
                }
                // readLine drops line terminators, so a multi-line body is joined with no
                // separators.
                stringBuffer.append(readLine);
            }
            str4 = "fin";
            bufferedReader.close();
        } catch (SSLPeerUnverifiedException e) {
            taskResult.setError(e, NetworkResultCode.EXCEPTION_SSL_PEER_UNVERIFIED, str4 + "|" + e.getClass() + "|" + e.getMessage() + "|" + e.getCause() + "|" + describeSession(httpsURLConnection));
            e.printStackTrace();
        } catch (SSLProtocolException e2) {
            taskResult.setError(e2, NetworkResultCode.EXCEPTION_SSL_PROTOCOL, str4 + "|" + e2.getClass() + "|" + e2.getMessage() + "|" + e2.getCause() + "|" + describeSession(httpsURLConnection));
            e2.printStackTrace();
        } catch (SSLKeyException e3) {
            taskResult.setError(e3, NetworkResultCode.EXCEPTION_SSL_KEY, str4 + "|" + e3.getClass() + "|" + e3.getMessage() + "|" + e3.getCause() + "|" + describeSession(httpsURLConnection));
            e3.printStackTrace();
        } catch (SSLHandshakeException e4) {
            taskResult.setError(e4, NetworkResultCode.EXCEPTION_SSL_HANDSHAKE, str4 + "|" + e4.getClass() + "|" + e4.getMessage() + "|" + e4.getCause() + "|" + describeSession(httpsURLConnection));
            e4.printStackTrace();
        } catch (SSLException e5) {
            taskResult.setError(e5, NetworkResultCode.EXCEPTION_SSL, str4 + "|" + e5.getClass() + "|" + e5.getMessage() + "|" + e5.getCause() + "|" + describeSession(httpsURLConnection));
            e5.printStackTrace();
        } catch (SocketTimeoutException e6) {
            taskResult.setError(e6, NetworkResultCode.EXCEPTION_CONNECTION_TIMEOUT, str4 + "|" + e6.getClass() + "|" + e6.getMessage() + "|" + e6.getCause());
            e6.printStackTrace();
        } catch (SocketException e7) {
            taskResult.setError(e7, NetworkResultCode.EXCEPTION_CONNECTION, str4 + "|" + e7.getClass() + "|" + e7.getMessage() + "|" + e7.getCause());
            e7.printStackTrace();
        } catch (IOException e8) {
            taskResult.setError(e8, NetworkResultCode.EXCEPTION_IO, str4 + "|" + e8.getClass() + "|" + e8.getMessage() + "|" + e8.getCause());
            e8.printStackTrace();
        } catch (Exception e9) {
            taskResult.setError(e9, NetworkResultCode.EXCEPTION, str4 + "|" + e9.getClass() + "|" + e9.getMessage() + "|" + e9.getCause());
            e9.printStackTrace();
        } finally {
            // Still non-null only when a failure happened between opening and closing the request
            // stream.
            if (bufferedOutputStream != null) {
                try {
                    bufferedOutputStream.close();
                } catch (IOException e10) {
                    e10.printStackTrace();
                }
            }
            if (httpsURLConnection != null) {
                httpsURLConnection.disconnect();
            }
        }
        // Data is set on every path, so a failed request returns an empty or partial body
        // alongside its error.
        taskResult.setData(stringBuffer.toString());
        return taskResult;
    }

    private String getCookie(String str) {
        return CookieManager.getInstance().getCookie(str);
    }

    private void disableKeepAlive() {
        if (Build.VERSION.SDK_INT < 8) {
            System.setProperty("http.keepAlive", "false");
        }
    }

    private void setCookie(String str, String str2) {
        CookieManager instance = CookieManager.getInstance();
        Logger.debug("FIDO|FidoConnector", "[setcookie] url:" + str);
        instance.setCookie(str, str2);
    }

    /**
     * Each getter has its own try, so a failure in one still keeps the other. Before a session
     * exists, or with a null principal, the part is left out; this can return an empty string.
     */
    private String describeSession(HttpsURLConnection httpsURLConnection) {
        StringBuilder sb = new StringBuilder("");
        try {
            sb.append("cipher:" + httpsURLConnection.getCipherSuite().toString());
        } catch (Exception e) {
        }
        try {
            sb.append(",principal:" + httpsURLConnection.getLocalPrincipal().toString());
        } catch (Exception e2) {
        }
        return sb.toString();
    }

    /**
     * Same as startAuthWithData with no server data.
     */
    public TaskResult startAuth() {
        return startAuthWithData(null);
    }

    /**
     * These public calls run sendRequest on the calling thread and block for the whole round trip,
     * so call them off the UI thread.
     */
    public TaskResult finishRegistration(String str) {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.accumulate("uafResponse", str);
            JSONObject jSONObject2 = new JSONObject();
            jSONObject2.accumulate("deviceID", DeviceInfo.getUniqueDeviceId(this.activity));
            jSONObject2.accumulate("model", DeviceInfo.getDeviceModel());
            // The nested context is sent as a JSON string, not as an object, so the server must
            // decode it a second time.
            jSONObject.accumulate("context", jSONObject2.toString());
            return sendRequest("https://fido.example/user2/naf/reg", jSONObject.toString());
        } catch (JSONException e) {
            TaskResult taskResult = new TaskResult("https://fido.example/user2/naf/auth");
            taskResult.setError(e, NetworkResultCode.ERROR_INPUT_PARAMETER, e.getClass() + "|" + e.getMessage() + "|" + e.getCause());
            return taskResult;
        }
    }

    public TaskResult deregister(String str, String str2) {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.accumulate("uafResponse", str);
            JSONObject jSONObject2 = new JSONObject();
            jSONObject2.accumulate("deviceID", DeviceInfo.getUniqueDeviceId(this.activity));
            jSONObject2.accumulate("model", DeviceInfo.getDeviceModel());
            // Only null is skipped here, so an empty string is still sent; startAuthWithData also
            // skips empty strings.
            if (str2 != null) {
                jSONObject2.accumulate("serverData", str2);
            }
            jSONObject.accumulate("context", jSONObject2.toString());
            Logger.debug("FIDO|FidoConnector", "send url:https://fido.example/user2/naf/deReg");
            return sendRequest("https://fido.example/user2/naf/deReg", jSONObject.toString());
        } catch (JSONException e) {
            TaskResult taskResult = new TaskResult("https://fido.example/user2/naf/auth");
            taskResult.setError(e, NetworkResultCode.ERROR_INPUT_PARAMETER, e.getClass() + "|" + e.getMessage() + "|" + e.getCause());
            return taskResult;
        }
    }

    /**
     * Fire-and-forget: the TaskResult is discarded, and if JSON building fails nothing is sent and
     * no error reaches the caller.
     */
    public void reportError(String str, Boolean bool, short s, String str2, String str3, String str4, int i) {
        final JSONObject jSONObject = new JSONObject();
        try {
            JSONObject jSONObject2 = new JSONObject();
            jSONObject2.accumulate("model", str);
            jSONObject2.accumulate("hasFinger", bool);
            jSONObject2.accumulate("errCd", Short.valueOf(s));
            jSONObject2.accumulate("msg", str2);
            jSONObject2.accumulate("uafMsg", str3);
            jSONObject2.accumulate("op", str4);
            jSONObject2.accumulate("resultCode", Integer.valueOf(i));
            jSONObject.accumulate("deviceID", DeviceInfo.getUniqueDeviceId(this.activity));
            // The error code goes out twice, once at top level and once inside context as errCd.
            jSONObject.accumulate("errorCode", Short.valueOf(s));
            jSONObject.accumulate("context", jSONObject2.toString());
            Logger.debug("FIDO|FidoConnector", "send url :https://fido.example/user2/naf/onError");
            AsyncTask<Void, Void, Void> errorReportTask = new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voidArr) {
                    sendRequest("https://fido.example/user2/naf/onError", jSONObject.toString());
                    return null;
                }
            };
            // From SDK 11, execute runs tasks one at a time, so the thread pool keeps this report
            // from queueing behind other AsyncTasks. Before 11, execute already runs them in
            // parallel.
            if (Build.VERSION.SDK_INT >= 11) {
                errorReportTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            } else {
                errorReportTask.execute(new Void[0]);
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Registration and authentication share the init URL and are told apart by "op". This request
     * carries no model field.
     */
    public TaskResult startRegistration() {
        JSONObject jSONObject = new JSONObject();
        JSONObject jSONObject2 = new JSONObject();
        try {
            jSONObject.accumulate("op", "Reg");
            jSONObject2.accumulate("deviceID", DeviceInfo.getUniqueDeviceId(this.activity));
            jSONObject.accumulate("context", jSONObject2.toString());
            return sendRequest("https://fido.example/user2/naf/init", jSONObject.toString());
        } catch (JSONException e) {
            TaskResult taskResult = new TaskResult("https://fido.example/user2/naf/auth");
            taskResult.setError(e, NetworkResultCode.ERROR_INPUT_PARAMETER, e.getClass() + "|" + e.getMessage() + "|" + e.getCause());
            return taskResult;
        }
    }

    public TaskResult startAuthWithData(String str) {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.accumulate("op", "Auth");
            JSONObject jSONObject2 = new JSONObject();
            jSONObject2.accumulate("deviceID", DeviceInfo.getUniqueDeviceId(this.activity));
            if (!TextUtils.isEmpty(str)) {
                jSONObject2.accumulate("serverData", str);
            }
            jSONObject.accumulate("context", jSONObject2.toString());
            Logger.debug("FIDO|FidoConnector", "send url :https://fido.example/user2/naf/init");
            return sendRequest("https://fido.example/user2/naf/init", jSONObject.toString());
        } catch (JSONException e) {
            TaskResult taskResult = new TaskResult("https://fido.example/user2/naf/auth");
            taskResult.setError(e, NetworkResultCode.ERROR_INPUT_PARAMETER, e.getClass() + "|" + e.getMessage() + "|" + e.getCause());
            return taskResult;
        }
    }

    public TaskResult finishAuth(String str, String str2) {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.accumulate("uafResponse", str);
            JSONObject jSONObject2 = new JSONObject();
            jSONObject2.accumulate("deviceID", DeviceInfo.getUniqueDeviceId(this.activity));
            jSONObject2.accumulate("model", DeviceInfo.getDeviceModel());
            if (str2 != null) {
                jSONObject2.accumulate("serverData", str2);
            }
            jSONObject.accumulate("context", jSONObject2.toString());
            Logger.debug("FIDO|FidoConnector", "send url :https://fido.example/user2/naf/auth");
            return sendRequest("https://fido.example/user2/naf/auth", jSONObject.toString());
        } catch (JSONException e) {
            TaskResult taskResult = new TaskResult("https://fido.example/user2/naf/auth");
            taskResult.setError(e, NetworkResultCode.ERROR_INPUT_PARAMETER, e.getClass() + "|" + e.getMessage() + "|" + e.getCause());
            return taskResult;
        }
    }
}
