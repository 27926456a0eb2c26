/*
 * Connects to the separately installed CashBee module service over AIDL and turns every outcome
 * into a JSON result string for one registered CashBeeCallback. The constructor starts binding and
 * checks installation, and onServiceConnected later stores the IRemoteService and registers
 * mCallback for replies. requestCashBee answers some request codes locally (rebind, installs, NFC,
 * SIM) and forwards the rest through sendRequest. sendRequest first re-checks validationType and
 * throws ValidationException when the module is missing or unbound. Module replies arrive
 * asynchronously on mCallback, which either handles URL-bearing replies itself or wraps them with
 * buildResponseJson and passes them on with currentRequest. setCallback must precede a request for
 * its result to be delivered, and release unbinds and drops the callback.
 */
package com.nhn.android.search.cachbee;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.ebcard.cashbeemodule.service.aidl.IRemoteService;
import com.ebcard.cashbeemodule.service.aidl.RemoteServiceCallback;
import com.ebcard.cashbeemodule.service.aidl.RequestInfo;
import com.ebcard.cashbeemodule.service.aidl.ResponseInfo;
import com.naver.android.common.keystore.KS;
import com.nhn.android.log.Logger;
import com.nhn.android.search.browser.plugin.RsaEncryptor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as a CashBeeListener through update(), which owners reach via asListener().
 */
public class CashBeeManager implements CashBeeListener {

    private static final String logTag = CashBeeManager.class.getSimpleName();

    private Context context = null;
    /**
     * Package name used by request code 51; while it is null that code reports -107.
     */
    private String usimName = null;
    private boolean bound = false;
    /**
     * Request being served; every notify method and mCallback pass it to the callback, and
     * clearCallback nulls it.
     */
    private CashBeeRequest currentRequest = null;
    private RsaEncryptor pluginListener = null;
    /**
     * Set in onServiceConnected and nulled on disconnect or unbind; a null value makes
     * updateValidation(2) report NOT_BIND_CASHBEE.
     */
    private IRemoteService service = null;
    /**
     * Tied to the looper of the constructing thread; used to post the delayed rebind result.
     */
    private Handler handler = new Handler(Looper.myLooper());
    /**
     * Starts as VALIDE and is recomputed by updateValidation before each forwarded request.
     */
    private VALIDATION_TYPE validationType = VALIDATION_TYPE.VALIDE;
    private CashBeeCallback callback = null;

    /**
     * Static, so it is shared by all instances and both bridges; the bridges refuse new requests
     * while it is true and set it to requestCashBee's return value, and the constructor and
     * release reset it.
     */
    public static boolean requestInProgress = false;

    /**
     * VALIDE means bound and available; the other two values choose which error requestCashBee
     * reports when sendRequest throws.
     */
    static enum VALIDATION_TYPE {

        VALIDE, NOT_INSTALL_CASHBEE, NOT_BIND_CASHBEE,
    }

    /**
     * Thrown by sendRequest when validation fails; requestCashBee catches it and reads
     * validationType to choose between a not-installed error and a rebind attempt.
     */
    private class ValidationException extends Exception {

        public ValidationException(String detailMessage) {
            super(detailMessage);
        }
    }

    public CashBeeListener asListener() {
        return this;
    }

    public CashBeeManager(Context context) {

        this.context = context;

        KS.loadLibrary();

        try {
            // Binding completes asynchronously, so service stays null until onServiceConnected
            // runs; a bind failure here is only logged.
            doBindService();
        } catch (Exception e) {
            Logger.e(logTag, "Exception : ", e);
        }


        // Mode 1 can only downgrade to NOT_INSTALL_CASHBEE; the binding state is checked later by
        // mode 2.
        updateValidation(1);
        requestInProgress = false;
    }

    /**
     * Success results carry response code 1, empty data and the message N_Success.
     */
    private void notifySuccess(int reqCode) {
        String result = buildResponse(reqCode, 1, "", "N_Success");
        if (callback != null) {
            callback.onResult(result, currentRequest);
        }
    }

    public void setCallback(CashBeeCallback callback) {
        this.callback = callback;
    }

    /**
     * Error codes used by the notify methods: -100 not installed, -101 not bound, -102 rebinding,
     * -103 JSON failure, -104 RemoteException, -105 unusable module data, -106 anything else. Only
     * this one puts the module package name in responseData.
     */
    private void notifyNotInstalled(int reqCode) {
        String result = buildResponse(reqCode, -100,
                CashBeeConstants.PACKAGE_NAME, "N_Error Cashbee-Module is not installed");
        // Reads the field once so a clearCallback on another thread between the null check and the
        // call cannot leave it null.
        final CashBeeCallback cb = callback;
        if (cb != null) {
            cb.onResult(result, currentRequest);
        }
    }

    private void notifyNotBound(int reqCode) {
        String result = buildResponse(reqCode, -101, "",
                "N_Error Cashbee-Module is not bind");
        if (callback != null) {
            callback.onResult(result, currentRequest);
        }
    }

    private void notifyRebind(int reqCode) {
        String result = buildResponse(reqCode, -102, "",
                "N_Error Cashbee-Module is re bind");
        if (callback != null) {
            callback.onResult(result, currentRequest);
        }
    }

    private void notifyDataError(int reqCode) {
        String result = buildResponse(reqCode, -103, "",
                "N_Error Data parsing");
        final CashBeeCallback cb = callback;
        if (cb != null) {
            cb.onResult(result, currentRequest);
        }
    }

    private void notifyBadData(int reqCode) {
        String result = buildResponse(reqCode, -105, "",
                "N_Error Cashbee Data");
        final CashBeeCallback cb = callback;
        if (cb != null) {
            cb.onResult(result, currentRequest);
        }
    }

    private void notifyUnknownError(int reqCode) {
        String result = buildResponse(reqCode, -106, "",
                "N_Error Un-Known");
        final CashBeeCallback cb = callback;
        if (cb != null) {
            cb.onResult(result, currentRequest);
        }
    }

    private void notifyRemoteError(int reqCode) {
        String result = buildResponse(reqCode, -104, "",
                "N_Error Remote in Cashbee-Module");
        if (callback != null) {
            callback.onResult(result, currentRequest);
        }
    }

    /**
     * Used for locally decided outcomes with their own codes; a null message becomes an empty
     * responseMsg instead of an omitted key.
     */
    private void notifyResult(int reqCode, int resCode, String msg) {
        if (msg == null) {
            msg = "";
        }

        String result = buildResponse(reqCode, resCode, "", msg);
        if (callback != null) {
            callback.onResult(result, currentRequest);
        }
    }

    /**
     * Re-validates before every forwarded call so a lost binding surfaces as ValidationException
     * rather than a call on a null service.
     */
    private void sendRequest(int reqCode, String param) throws Exception {
        updateValidation(2);
        if (validationType != VALIDATION_TYPE.VALIDE) {
            throw new ValidationException("cashbee validation exception");
        }

        if (param == null) {
            // The module receives JSON text in every case; null becomes an empty object.
            param = "{}";
        }

        RequestInfo request = new RequestInfo(reqCode, param);
        // Returns without waiting for a reply, which comes later through mCallback.handleResponse.
        service.sendRequest(request);
    }


    /**
     * Unbinds before nulling context because doUnbindService needs context to call unbindService.
     */
    public void release() {
        doUnbindService();
        context = null;
        requestInProgress = false;
        clearCallback();
    }

    /**
     * After this, results from the notify methods and late module replies are dropped, since each
     * delivery checks callback for null.
     */
    public void clearCallback() {
        if (currentRequest != null) {
            currentRequest = null;
        }
        callback = null;
    }


    @Override
    public void update() {
        // Mode 3 is the full re-check and the only mode that can move back from
        // NOT_INSTALL_CASHBEE to VALIDE.
        updateValidation(3);
    }

    public void sendKeepAlive() throws Exception {
        // Request code 997 goes to the module with an empty JSON object and passes the same
        // validation as any forwarded request.
        sendRequest(997, null);
    }

    private boolean doBindService() throws Exception {
        Logger.i(logTag, "doBindService()...");
        // Bind explicitly to the service of the CashBee module.
        Intent intent = new Intent();
        intent.setClassName(CashBeeConstants.PACKAGE_NAME, CashBeeConstants.SERVICE_CLASS_NAME);

        // BIND_AUTO_CREATE starts the service if needed; true only means the bind was accepted,
        // not that onServiceConnected has run.
        return context.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }


    private void doUnbindService() {
        Logger.i(logTag, "doUnbindService()...");
        // Detach our existing connection.
        if (service != null) {
            try {
                // Unregisters before unbinding so the module stops calling mCallback; a failure is
                // logged and unbinding still proceeds.
                service.unregisterCallback(mCallback);
            } catch (RemoteException e) {
                Logger.e(logTag, "RemoteException , ", e);
            } catch (Exception e) {
                Logger.e(logTag, "Exception : ", e);
            }
        }

        try {
            if (context != null) {
                // unbindService throws IllegalArgumentException when the connection is not
                // registered, for example on a second release; it is caught and logged.
                context.unbindService(mConnection);
            }
        } catch (Exception e) {
            Logger.e(logTag, "Exception : ", e);
        }

        // Cleared in every case so the next updateValidation(2) reports NOT_BIND_CASHBEE.
        bound = false;
        service = null;
    }

    /**
     * Mode 1 (construction) checks installation only. Mode 2 (before each forwarded request and on
     * connect) checks binding but keeps a NOT_INSTALL_CASHBEE verdict. Mode 3 (update) recomputes
     * both. Any other value changes nothing.
     */
    private void updateValidation(int type) {
        switch (type) {
            case 1:
                if (!CashBeeInstallHelper.isCashBeeInstalled(context)) {
                    validationType = VALIDATION_TYPE.NOT_INSTALL_CASHBEE;
                }

                break;

            case 2:
                if (validationType != VALIDATION_TYPE.NOT_INSTALL_CASHBEE) {
                    // A live binding alone is not enough; isCashBeeAvailable must also pass.
                    if (bound && service != null && CashBeeInstallHelper.isCashBeeAvailable(context)) {
                        validationType = VALIDATION_TYPE.VALIDE;
                    } else {
                        validationType = VALIDATION_TYPE.NOT_BIND_CASHBEE;
                    }
                }
                break;

            case 3:
                if (CashBeeInstallHelper.isCashBeeInstalled(context)) {
                    if (bound && service != null && CashBeeInstallHelper.isCashBeeAvailable(context)) {
                        validationType = VALIDATION_TYPE.VALIDE;
                    } else {
                        validationType = VALIDATION_TYPE.NOT_BIND_CASHBEE;
                    }

                } else {
                    validationType = VALIDATION_TYPE.NOT_INSTALL_CASHBEE;
                }
                break;
        }
    }

    /**
     * Returns true when it has already told the callback, so mCallback skips the generic
     * forwarding; all other code pairs return false.
     */
    private boolean handleResponse(ResponseInfo response) {
        boolean result = false;
        int reqCode = response.getRequestCode();
        int resCode = response.getResponseCode();
        switch (resCode) {
            case 1:
                switch (reqCode) {
                    // For these three request codes a success reply must carry JSON with an http
                    // or https url, and the url goes to onMessage instead of onResult.
                    case 2002:
                    case 2012:
                    case 2013:
                        result = true;
                        try {
                            String strResData = response.getResponseData();
                            if (!TextUtils.isEmpty(strResData)) {
                                JSONObject requestData = new JSONObject(strResData);
                                String url = requestData.getString("url");
                                final CashBeeCallback cb = callback;
                                if ((URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url)) && cb != null) {
                                    cb.onMessage(url);
                                    // Returning here skips notifyBadData; every other path through
                                    // this block reports an error code.
                                    return result;
                                }
                            }
                            // Reached for empty data, a url that is not http or https, or a
                            // missing callback, giving -105.
                            notifyBadData(reqCode);
                        } catch (JSONException e) {
                            // getString throws when url is absent, so such a reply reports -103.
                            notifyDataError(reqCode);
                            Logger.e(logTag, "JSONException : ", e);
                        } catch (Exception e) {
                            notifyUnknownError(reqCode);
                            Logger.e(logTag, "Exception : ", e);
                        }
                        break;
                }
                break;

            // Response code -9 from the module maps to the local not-installed result -100.
            case -9:
                notifyNotInstalled(reqCode);
                result = true;
                break;
        }

        return result;
    }

    /**
     * Example: buildResponse(60, -121, "", "N_ERROR Off NFC") yields
     * {"requestCode":60,"responseCode":-121,"responseData":"","responseMsg":"N_ERROR Off NFC"}. A
     * null resData or resMsg leaves that key out, and a failure returns null.
     */
    public String buildResponse(int reqCode, int resCode, String resData, String resMsg) {
        JSONObject responseJson = new JSONObject();
        String response;
        try {
            responseJson.put("requestCode", reqCode);
            responseJson.put("responseCode", resCode);
            if (resData != null) {
                responseJson.put("responseData", resData);
            }
            if (resMsg != null) {
                responseJson.put("responseMsg", resMsg);
            }

            response = responseJson.toString();

        } catch (Exception e) {
            Logger.e(logTag, "Exception : ", e);
            response = null;
        }

        return response;
    }

    /**
     * Unlike buildResponse, this embeds module data as a nested JSON object when it parses and as
     * the raw string otherwise; data {"a":1} becomes "responseData":{"a":1}, while data abc stays
     * "responseData":"abc".
     */
    private String buildResponseJson(ResponseInfo response) {
        // Stays -1 if reading the response throws before the code is fetched, so the error result
        // then carries -1.
        int reqCode = -1;
        String responseJson = null;

        try {
            reqCode = response.getRequestCode();
            int resCode = response.getResponseCode();
            String resData = response.getResponseData();
            String resMsg = response.getResponseMessage();

            JSONObject parseJson = null;
            if (!TextUtils.isEmpty(resData)) {
                try {
                    parseJson = new JSONObject(resData);
                } catch (Exception e) {
                    parseJson = null;
                }
            }

            JSONObject result = new JSONObject();
            result.put("requestCode", reqCode);
            result.put("responseCode", resCode);

            if (parseJson != null) {
                result.put("responseData", parseJson);
            } else {
                // JSONObject.put with a null value removes the key, so null data leaves
                // responseData out.
                result.put("responseData", resData);
            }

            if (resMsg != null) {
                result.put("responseMsg", resMsg);
            }

            responseJson = result.toString();

        } catch (JSONException e) {
            notifyDataError(reqCode);
            Logger.e(logTag, "JSONException : ", e);
        } catch (Exception e) {
            notifyUnknownError(reqCode);
            Logger.e(logTag, "Exception : ", e);
        }

        return responseJson;
    }

    /**
     * Runs on a binder thread without the requestCashBee lock, which is why it copies callback
     * into a local before checking it.
     */
    private RemoteServiceCallback mCallback = new RemoteServiceCallback.Stub() {
        @Override
        public void handleResponse(final ResponseInfo response) throws android.os.RemoteException {
            boolean isHandle = CashBeeManager.this.handleResponse(response);
            final CashBeeCallback cb = callback;
            if (!isHandle && cb != null) {
                String result = CashBeeManager.this.buildResponseJson(response);
                cb.onResult(result, currentRequest);
            }
        }
    };

    /**
     * These callbacks run on the main thread some time after bindService returns.
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder resService) {
            Logger.i(logTag, "onServiceConnected(): "
                    + name.getClassName());
            service = IRemoteService.Stub.asInterface(resService);
            bound = true;
            try {
                // Registers for replies before validating, so once validation reports VALIDE the
                // module can already answer; a RemoteException here is only logged and leaves
                // bound true.
                service.registerCallback(mCallback);
                updateValidation(2);
            } catch (RemoteException e) {
                Logger.e(logTag, "RemoteException , ", e);
            } catch (Exception e) {
                Logger.e(logTag, "Exception : ", e);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // This is called when the connection with the service has been
            // unexpectedly disconnected -- that is, its process crashed.
            bound = false;
            // With service null, the next forwarded request fails validation and requestCashBee
            // starts a rebind.
            service = null;
        }
    };

    /**
     * Synchronized so concurrent requests cannot interleave their changes to currentRequest and
     * the binding. Returns true when the request was taken on, including locally answered codes
     * and a started rebind. When it returns false, an error result has been sent first and the
     * callback is then cleared.
     */
    public boolean requestCashBee(CashBeeRequest request) {
        synchronized (this) {
            boolean apiRequestStatus = false;
            final int reqCode = request.getRequestCode();
            String reqParam = request.getRequestParam();
            Logger.d(logTag, "requestCashBee reqCode : " + reqCode);
            // Stored before dispatch so every notify call below passes this request to the
            // callback.
            currentRequest = request;

            try {
                switch (reqCode) {
                    case 11:
                        // Code 11 drops the binding and binds again. Because binding completes
                        // asynchronously, service is normally still null when sendKeepAlive runs.
                        // The keep-alive then usually ends in the NOT_BIND_CASHBEE branch below
                        // and reports -102.
                        doUnbindService();

                        if (!doBindService()) {
                            // bindService refusing the bind yields response code -1.
                            notifyResult(reqCode, -1, "N_ERROR");
                        } else {
                            sendKeepAlive();
                        }
                        break;

                    case 50:
                        // Code 50 asks for the module package to be installed when missing and
                        // reports success right after the call either way.
                        if (!CashBeeInstallHelper.isCashBeeInstalled(context)) {
                            CashBeeInstallHelper.installPackage(context, CashBeeConstants.PACKAGE_NAME);
                        }
                        notifySuccess(reqCode);
                        break;

                    case 51:
                        // Code 51 does the same for the package named by usimName.
                        if (usimName != null) {
                            if (!CashBeeInstallHelper.isPackageInstalled(context, usimName)) {
                                CashBeeInstallHelper.installPackage(context, usimName);
                            }
                            notifySuccess(reqCode);
                        } else {
                            notifyResult(reqCode, -107, "N_ERROR Install Usim manager");
                        }
                        break;

                    case 60:
                        // Code 60 reports -120 when NFC is unsupported, -121 when it is off, and
                        // success otherwise.
                        if (context != null) {
                            if (!CashBeeInstallHelper.isNfcSupported(context)) {
                                notifyResult(reqCode, -120, "N_ERROR Support NFC");
                            } else if (!CashBeeInstallHelper.isNfcEnabled(context)) {
                                notifyResult(reqCode, -121, "N_ERROR Off NFC");
                            } else {
                                notifySuccess(reqCode);
                            }
                        }
                        break;

                    case 61:
                        if (context != null) {
                            // Code 61 opens the system NFC settings screen and reports success at
                            // once; the user's choice is not awaited.
                            Intent intent = new Intent(Settings.ACTION_NFC_SETTINGS);
                            context.startActivity(intent);
                            notifySuccess(reqCode);
                        }
                        break;

                    case 70:
                        if (context != null) {
                            // Code 70 maps SIM states: READY is success, ABSENT is -130, PIN, PUK
                            // or network lock is -132, and any other state is -131.
                            int simState = CashBeeInstallHelper.getSimState(context);

                            switch (simState) {
                                case TelephonyManager.SIM_STATE_READY:
                                    notifySuccess(reqCode);
                                    break;

                                case TelephonyManager.SIM_STATE_ABSENT:
                                    notifyResult(reqCode, -130, "N_ERROR Sim Absent");
                                    break;

                                case TelephonyManager.SIM_STATE_PUK_REQUIRED:
                                case TelephonyManager.SIM_STATE_PIN_REQUIRED:
                                case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
                                    notifyResult(reqCode, -132, "N_ERROR Sim Locked");
                                    break;

                                default:
                                    notifyResult(reqCode, -131, "N_ERROR Sim Unknown");
                            }
                        }
                        break;

                    case 997:
                        // Code 997 is the keep-alive that is forwarded to the module.
                        sendKeepAlive();
                        break;

                    default:
                        // Any other code goes to the module unchanged, and its reply arrives
                        // through mCallback.
                        sendRequest(reqCode, reqParam);
                }
                // Reached by every path that did not throw, including local error results such as
                // -120, so true means handled rather than successful.
                apiRequestStatus = true;
            } catch (JSONException e) {
                notifyDataError(reqCode);
                Logger.e(logTag, "JSONException : ", e);
            } catch (RemoteException e) {
                notifyRemoteError(reqCode);
                Logger.e(logTag, "RemoteException : ", e);
            } catch (ValidationException e) {
                // validationType was set by sendRequest's updateValidation(2) just before the
                // throw.
                switch (validationType) {
                    case NOT_INSTALL_CASHBEE:
                        notifyNotInstalled(reqCode);
                        break;

                    case NOT_BIND_CASHBEE:
                        try {
                            // A new bind is started and the request is not resent. The caller gets
                            // -102 about 1000 ms later on handler's looper, and the method returns
                            // true.
                            if (doBindService()) {
                                if (handler != null) {
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            notifyRebind(reqCode);
                                        }
                                    }, 1000);
                                }
                                apiRequestStatus = true;
                            } else {
                                // A refused bind, or one that throws, gives -101.
                                notifyNotBound(reqCode);
                            }
                        } catch (Exception exception) {
                            notifyNotBound(reqCode);
                            Logger.e(logTag, "Exception : ", exception);
                        }
                        break;


                    default:
                        notifyUnknownError(reqCode);
                        break;
                }
            } catch (Exception e) {
                // Any exception not caught above reports -106.
                notifyUnknownError(reqCode);
                Logger.e(logTag, "Exception : ", e);
            }
            Logger.d(logTag, "requestCashBee apiRequestStatus : " + apiRequestStatus);

            if (!apiRequestStatus) {
                // A rejected request keeps no callback, so a later module reply for it is not
                // delivered.
                clearCallback();
            }

            return apiRequestStatus;
        }
    }


}
