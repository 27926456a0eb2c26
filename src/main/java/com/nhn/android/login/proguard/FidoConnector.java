/*
 * Builds JSON requests for a FIDO UAF registration, authentication, deregistration and
 * error-report exchange, and POSTs each one over HTTPS through the single private sendRequest
 * helper. Each public method puts a device context (device ID, sometimes model and serverData)
 * into an inner JSON object, serializes it to a string, and stores that string under "context" in
 * the outer request. sendRequest sends the body as application/fido+uaf, adds the stored cookies
 * for the URL, and saves any Set-Cookie values back to the CookieManager singleton. Every call
 * returns a TaskResult holding the status code, the response text, or an error code with a
 * pipe-separated diagnostic string. All calls block the caller except reportError, which sends on
 * an AsyncTask and drops the result.
 */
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
    /**
     * Used only to look up the unique device ID that goes into each request context.
     */
    private Activity activity;

    public FidoConnector(Activity activity) {
        this.activity = activity;
    }

    /**
     * Runs one blocking POST and always returns a TaskResult, never throwing. Failures are stored
     * with setError, and the data is set even when a failure occurs. The stage variable records
     * the step in progress, and each error detail starts with it. For example, a read timeout
     * while waiting for the status gives "get|class java.net.SocketTimeoutException|..." with the
     * exception's message and cause.
     */
    private TaskResult sendRequest(String url, String body) {
        TaskResult taskResult = new TaskResult(url);
        // Collects the response body. After a failure it holds only the lines read so far, or
        // nothing, and setData at the end still stores that.
        StringBuffer stringBuffer = new StringBuffer("");
        String stage = "est";
        HttpsURLConnection httpsURLConnection = null;
        BufferedOutputStream bufferedOutputStream = null;
        // Runs before the connection opens so the property is in place for it. It has an effect
        // only on old API levels.
        disableKeepAlive();
        try {
            // If the URL is not https, this cast fails with ClassCastException, which the final
            // generic Exception branch catches.
            httpsURLConnection = (HttpsURLConnection) new URL(url).openConnection();
            Logger.debug("FIDO|FidoConnector", "[req]strUrl:" + url);
            httpsURLConnection.setDefaultUseCaches(false);
            httpsURLConnection.setUseCaches(false);
            httpsURLConnection.setRequestMethod("POST");
            httpsURLConnection.setRequestProperty("User-Agent", DeviceInfo.getUserAgent());
            httpsURLConnection.setRequestProperty("Content-Type", "application/fido+uaf");
            httpsURLConnection.setRequestProperty("Cookie", getCookie(url));
            httpsURLConnection.setReadTimeout(NetworkConfig.readTimeout);
            httpsURLConnection.setConnectTimeout(NetworkConfig.connectTimeout);
            httpsURLConnection.setDoInput(true);
            httpsURLConnection.setDoOutput(true);
            stage = "write";
            bufferedOutputStream = new BufferedOutputStream(httpsURLConnection.getOutputStream());
            BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(bufferedOutputStream, "utf-8"));
            // A null body still sends a POST, just with an empty body.
            if (body != null) {
                bufferedWriter.write(body);
            }
            bufferedWriter.flush();
            bufferedWriter.close();
            bufferedOutputStream.close();
            // already closed, later failures leave nothing to close
            bufferedOutputStream = null;
            stage = "get";
            // Reading the status code sends the request and waits for the reply. A read timeout
            // here is reported under the "get" stage.
            int responseCode = httpsURLConnection.getResponseCode();
            taskResult.setCode(responseCode);
            Logger.debug("FIDO|FidoConnector", "status code:" + responseCode);
            stage = "getheader";
            Map<String, List<String>> headerFields = httpsURLConnection.getHeaderFields();
            // Header names are compared without regard to case, and each Set-Cookie value is
            // stored on its own. The null key some implementations use for the status line never
            // matches, because equalsIgnoreCase(null) is false.
            for (String headerName : headerFields.keySet()) {
                for (String headerValue : headerFields.get(headerName)) {
                    if ("Set-Cookie".equalsIgnoreCase(headerName)) {
                        setCookie(url, headerValue);
                    }
                }
            }
            stage = "getbody";
            // For error statuses, HttpURLConnection throws IOException from getInputStream. The
            // result then carries both the status code and an EXCEPTION_IO error, with an empty
            // body.
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpsURLConnection.getInputStream()));
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    break;
                }
                // readLine drops line terminators, so a body spread over several lines is joined
                // with no separator.
                stringBuffer.append(readLine);
            }
            stage = "fin";
            bufferedReader.close();
        } catch (SSLPeerUnverifiedException e) {
            taskResult.setError(e, NetworkResultCode.EXCEPTION_SSL_PEER_UNVERIFIED, stage + "|" + e.getClass() + "|" + e.getMessage() + "|" + e.getCause() + "|" + describeSession(httpsURLConnection));
            e.printStackTrace();
        } catch (SSLProtocolException e) {
            taskResult.setError(e, NetworkResultCode.EXCEPTION_SSL_PROTOCOL, stage + "|" + e.getClass() + "|" + e.getMessage() + "|" + e.getCause() + "|" + describeSession(httpsURLConnection));
            e.printStackTrace();
        } catch (SSLKeyException e) {
            taskResult.setError(e, NetworkResultCode.EXCEPTION_SSL_KEY, stage + "|" + e.getClass() + "|" + e.getMessage() + "|" + e.getCause() + "|" + describeSession(httpsURLConnection));
            e.printStackTrace();
        } catch (SSLHandshakeException e) {
            taskResult.setError(e, NetworkResultCode.EXCEPTION_SSL_HANDSHAKE, stage + "|" + e.getClass() + "|" + e.getMessage() + "|" + e.getCause() + "|" + describeSession(httpsURLConnection));
            e.printStackTrace();
        } catch (SSLException e) {
            taskResult.setError(e, NetworkResultCode.EXCEPTION_SSL, stage + "|" + e.getClass() + "|" + e.getMessage() + "|" + e.getCause() + "|" + describeSession(httpsURLConnection));
            e.printStackTrace();
        } catch (SocketTimeoutException e) {
            taskResult.setError(e, NetworkResultCode.EXCEPTION_CONNECTION_TIMEOUT, stage + "|" + e.getClass() + "|" + e.getMessage() + "|" + e.getCause());
            e.printStackTrace();
        } catch (SocketException e) {
            taskResult.setError(e, NetworkResultCode.EXCEPTION_CONNECTION, stage + "|" + e.getClass() + "|" + e.getMessage() + "|" + e.getCause());
            e.printStackTrace();
        } catch (IOException e) {
            taskResult.setError(e, NetworkResultCode.EXCEPTION_IO, stage + "|" + e.getClass() + "|" + e.getMessage() + "|" + e.getCause());
            e.printStackTrace();
        } catch (Exception e) {
            taskResult.setError(e, NetworkResultCode.EXCEPTION, stage + "|" + e.getClass() + "|" + e.getMessage() + "|" + e.getCause());
            e.printStackTrace();
        } finally {
            // This is still non-null only when writing the body failed before the stream was
            // closed.
            if (bufferedOutputStream != null) {
                try {
                    bufferedOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (httpsURLConnection != null) {
                // Disconnect runs on success and on every failure path once a connection object
                // exists.
                httpsURLConnection.disconnect();
            }
        }
        taskResult.setData(stringBuffer.toString());
        return taskResult;
    }

    private String getCookie(String url) {
        return CookieManager.getInstance().getCookie(url);
    }

    private void disableKeepAlive() {
        // Below API level 8 (FROYO), this sets the process-wide http.keepAlive system property to
        // false, so connections are not kept for reuse. The property is global, so it affects
        // every HTTP client in the process.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            System.setProperty("http.keepAlive", "false");
        }
    }

    private void setCookie(String url, String cookie) {
        CookieManager cookieManager = CookieManager.getInstance();
        Logger.debug("FIDO|FidoConnector", "[setcookie] url:" + url);
        cookieManager.setCookie(url, cookie);
    }

    /**
     * Builds a best-effort TLS description for error messages, for example "cipher:X,principal:Y".
     * Each part is tried on its own, so a getter that throws drops only its own part. This covers
     * a null connection, a session not yet set up, or a null principal. If both parts fail, the
     * result is an empty string.
     */
    private String describeSession(HttpsURLConnection httpsURLConnection) {
        StringBuilder sb = new StringBuilder("");
        try {
            sb.append("cipher:" + httpsURLConnection.getCipherSuite().toString());
        } catch (Exception e) {
        }
        try {
            sb.append(",principal:" + httpsURLConnection.getLocalPrincipal().toString());
        } catch (Exception e) {
        }
        return sb.toString();
    }

    public TaskResult startAuth() {
        // With null serverData, isEmpty is true, so the request carries no serverData.
        return startAuthWithData(null);
    }

    /**
     * Sends the authenticator's uafResponse with device ID and model to the
     * registration-completion endpoint. If a JSONException occurs while building the request,
     * nothing is sent and ERROR_INPUT_PARAMETER is returned instead.
     */
    public TaskResult finishRegistration(String uafResponse) {
        JSONObject request = new JSONObject();
        try {
            request.accumulate("uafResponse", uafResponse);
            JSONObject deviceContext = new JSONObject();
            deviceContext.accumulate("deviceID", DeviceInfo.getUniqueDeviceId(this.activity));
            deviceContext.accumulate("model", DeviceInfo.getDeviceModel());
            // The context goes in as a JSON string, not a nested object, so the server gets an
            // escaped string value. The other request builders do the same.
            request.accumulate("context", deviceContext.toString());
            return sendRequest("https://fido.example/user2/naf/reg", request.toString());
        } catch (JSONException e) {
            TaskResult taskResult = new TaskResult("https://fido.example/user2/naf/auth");
            taskResult.setError(e, NetworkResultCode.ERROR_INPUT_PARAMETER, e.getClass() + "|" + e.getMessage() + "|" + e.getCause());
            return taskResult;
        }
    }

    /**
     * Sends a deregistration uafResponse with device ID and model. serverData is attached only
     * when it is not null. An empty string is still sent, unlike startAuthWithData, which also
     * skips empty values.
     */
    public TaskResult deregister(String uafResponse, String serverData) {
        JSONObject request = new JSONObject();
        try {
            request.accumulate("uafResponse", uafResponse);
            JSONObject deviceContext = new JSONObject();
            deviceContext.accumulate("deviceID", DeviceInfo.getUniqueDeviceId(this.activity));
            deviceContext.accumulate("model", DeviceInfo.getDeviceModel());
            if (serverData != null) {
                deviceContext.accumulate("serverData", serverData);
            }
            request.accumulate("context", deviceContext.toString());
            Logger.debug("FIDO|FidoConnector", "send url:https://fido.example/user2/naf/deReg");
            return sendRequest("https://fido.example/user2/naf/deReg", request.toString());
        } catch (JSONException e) {
            TaskResult taskResult = new TaskResult("https://fido.example/user2/naf/auth");
            taskResult.setError(e, NetworkResultCode.ERROR_INPUT_PARAMETER, e.getClass() + "|" + e.getMessage() + "|" + e.getCause());
            return taskResult;
        }
    }

    /**
     * Fire-and-forget error report. The outer object repeats the device ID and error code, and the
     * inner context carries the model, fingerprint flag, messages, operation and result code. The
     * method returns before the request completes, and a JSONException during building means
     * nothing is sent and nothing is reported.
     */
    public void reportError(String model, Boolean hasFinger, short errorCode, String message, String uafMessage, String operation, int resultCode) {
        // Declared final because the anonymous AsyncTask below reads it from its background
        // thread.
        final JSONObject request = new JSONObject();
        try {
            JSONObject deviceContext = new JSONObject();
            deviceContext.accumulate("model", model);
            deviceContext.accumulate("hasFinger", hasFinger);
            deviceContext.accumulate("errCd", Short.valueOf(errorCode));
            deviceContext.accumulate("msg", message);
            deviceContext.accumulate("uafMsg", uafMessage);
            deviceContext.accumulate("op", operation);
            deviceContext.accumulate("resultCode", Integer.valueOf(resultCode));
            request.accumulate("deviceID", DeviceInfo.getUniqueDeviceId(this.activity));
            request.accumulate("errorCode", Short.valueOf(errorCode));
            request.accumulate("context", deviceContext.toString());
            Logger.debug("FIDO|FidoConnector", "send url :https://fido.example/user2/naf/onError");
            AsyncTask<Void, Void, Void> errorReportTask = new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    // The TaskResult is discarded, so a failed report is not seen by the caller.
                    sendRequest("https://fido.example/user2/naf/onError", request.toString());
                    return null;
                }
            };
            // From Honeycomb on, plain execute() runs tasks one at a time on a shared background
            // thread. Using THREAD_POOL_EXECUTOR lets this report run without waiting behind other
            // queued AsyncTasks.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                errorReportTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            } else {
                errorReportTask.execute(new Void[0]);
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Asks the init endpoint to start registration, sending only the device ID in the context. op
     * "Reg" is what distinguishes this request from startAuthWithData, which posts to the same
     * endpoint with op "Auth".
     */
    public TaskResult startRegistration() {
        JSONObject request = new JSONObject();
        JSONObject deviceContext = new JSONObject();
        try {
            request.accumulate("op", "Reg");
            deviceContext.accumulate("deviceID", DeviceInfo.getUniqueDeviceId(this.activity));
            request.accumulate("context", deviceContext.toString());
            return sendRequest("https://fido.example/user2/naf/init", request.toString());
        } catch (JSONException e) {
            TaskResult taskResult = new TaskResult("https://fido.example/user2/naf/auth");
            taskResult.setError(e, NetworkResultCode.ERROR_INPUT_PARAMETER, e.getClass() + "|" + e.getMessage() + "|" + e.getCause());
            return taskResult;
        }
    }

    /**
     * Starts authentication at the init endpoint. TextUtils.isEmpty treats both null and "" as
     * absent, so serverData is added only when it has content.
     */
    public TaskResult startAuthWithData(String serverData) {
        JSONObject request = new JSONObject();
        try {
            request.accumulate("op", "Auth");
            JSONObject deviceContext = new JSONObject();
            deviceContext.accumulate("deviceID", DeviceInfo.getUniqueDeviceId(this.activity));
            if (!TextUtils.isEmpty(serverData)) {
                deviceContext.accumulate("serverData", serverData);
            }
            request.accumulate("context", deviceContext.toString());
            Logger.debug("FIDO|FidoConnector", "send url :https://fido.example/user2/naf/init");
            return sendRequest("https://fido.example/user2/naf/init", request.toString());
        } catch (JSONException e) {
            TaskResult taskResult = new TaskResult("https://fido.example/user2/naf/auth");
            taskResult.setError(e, NetworkResultCode.ERROR_INPUT_PARAMETER, e.getClass() + "|" + e.getMessage() + "|" + e.getCause());
            return taskResult;
        }
    }

    /**
     * Sends the signed uafResponse with device ID and model to the authentication endpoint. As in
     * deregister, serverData is added whenever it is non-null, even when empty.
     */
    public TaskResult finishAuth(String uafResponse, String serverData) {
        JSONObject request = new JSONObject();
        try {
            request.accumulate("uafResponse", uafResponse);
            JSONObject deviceContext = new JSONObject();
            deviceContext.accumulate("deviceID", DeviceInfo.getUniqueDeviceId(this.activity));
            deviceContext.accumulate("model", DeviceInfo.getDeviceModel());
            if (serverData != null) {
                deviceContext.accumulate("serverData", serverData);
            }
            request.accumulate("context", deviceContext.toString());
            Logger.debug("FIDO|FidoConnector", "send url :https://fido.example/user2/naf/auth");
            return sendRequest("https://fido.example/user2/naf/auth", request.toString());
        } catch (JSONException e) {
            TaskResult taskResult = new TaskResult("https://fido.example/user2/naf/auth");
            taskResult.setError(e, NetworkResultCode.ERROR_INPUT_PARAMETER, e.getClass() + "|" + e.getMessage() + "|" + e.getCause());
            return taskResult;
        }
    }
}
