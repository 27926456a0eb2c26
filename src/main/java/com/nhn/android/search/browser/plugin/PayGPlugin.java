/*
 * Serves payment pages with encrypted device data, SDK integrity checks and a contact pick, and
 * answers each request by calling a page-side JavaScript function. processURL acts only when the
 * web view's current page is on pay.portal.example or one of its subdomains. It reads the cmd
 * query parameter and dispatches on it. Encrypted results are sent back at once. "phoneNumbers"
 * instead goes through a permission request and a contact picker, whose result comes back in
 * fireActivityResult. callbackName, the PayG instance and its init result are fields shared
 * between these calls, and finish frees the SDK.
 */
package com.nhn.android.search.browser.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.naver.android.common.keystore.KS;
import com.navercorp.mobile.payg.PayG;
import com.nhn.android.search.AppHelper;
import com.nhn.android.search.crashreport.CrashReporter;
import com.nhn.android.search.ui.common.CommonUtil;
import com.nhn.android.system.DeviceID;
import com.nhn.android.system.NetworkInfo;
import com.nhn.android.system.RuntimePermissions;
import com.nhn.webkit.WebServicePlugin;
import com.nhn.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayGPlugin extends WebServicePlugin {

    /**
     * This is set on each processURL call and read later by fireActivityResult, so a newer request
     * changes where a pending contact result is delivered.
     */
    String callbackName = null;
    PayG payg = null;
    /**
     * -1000 means the SDK is not initialized or its initialization threw; initPayG sets it again
     * on failure.
     */
    int paygResult = -1000;

    public PayGPlugin(IWebServicePlugin parent) {
        mParent = parent;
    }

    @Override
    public boolean isMatchedURL(String url) {
        return isMatch(1023, KS.matchCode(1023, url));
    }

    @Override
    public int getPlugInCode() {
        return 1018;
    }

    @Override
    public boolean processURL(WebView webview, String url, Object plugInParam) {
        try {
            Uri uri = Uri.parse(url);
            String host = "";

            String pageUrl = webview.getUrl();
            // Without a current page URL, the request is swallowed: true is returned, but nothing
            // runs and no callback is called.
            if (pageUrl == null) {
                return true;
            }

            host = Uri.parse(pageUrl).getHost();

            // The page host must equal pay.portal.example or end with ".pay.portal.example". For
            // example, "m.pay.portal.example" passes, while "xpay.portal.example" fails because of
            // the required leading dot. A rejected host is also swallowed with true.
            if (host == null || (host.equals("pay.portal.example") == false
                    && host.endsWith(".pay.portal.example") == false))
            {
                return true;
            }

            String cmd = uri.getQueryParameter("cmd");
            String callbackFn = uri.getQueryParameter("callbackFn");
            // The callback name is derived from cmd, not taken from the callbackFn parameter. A
            // differing callbackFn is only reported through CrashReporter and is still not used.
            callbackName = getNPYCallBackFn(cmd);

            if(!TextUtils.isEmpty(callbackFn) && callbackFn.equals(callbackName) == false) {
                CrashReporter.getInstance(AppHelper.getContext()).reportIssue("SCHEME_ISSUE_CALLBACK_URL = " + url + "\nCALLER_URL = " + webview.getOriginalUrl());
            }

            JSONObject jObj = new JSONObject();

            // A missing cmd makes equals throw, and the Throwable handler then returns false.
            if ( cmd.equals("deviceInfo") ) {
                Context context = AppHelper.getContext();
                String devID = DeviceID.getDeviceId(context);
                String MacAdddress = NetworkInfo.getWIFIMacAdddress(context);
                String returnString = "";

                // Each of the three values is encrypted separately with the same encryptor. They
                // are sent as a JSON object literal argument, so the call takes the form
                // callback({"key1":...,"key2":...,"key3":...}).
                RsaEncryptor enc = new RsaEncryptor(
                        "010001",
                        "b4041422feb58749e6c266fd797d5bf7d336a2b4c176a310b973fb2fab471c"
                        + "8213bdf4ba87f4d56a86112563aa8469a51b31295c7d08c16b047883a70c454a"
                        + "7423e50b44e67e0b8449f028f0a453c547b5778e7a969e0367a981d37b55e9c0"
                        + "6e66500890234a33b0fa004b9a50e9bea19d56ed5fa31db6810351ac753c596ad5"
                );

                jObj.put("key1", enc.encrypt(devID));
                jObj.put("key2", enc.encrypt(MacAdddress));
                jObj.put("key3", enc.encrypt(DeviceID.getUniqueDeviceId(AppHelper.getContext())));
                returnString = jObj.toString();
                CommonUtil.evaluateScript(webview, String.format("javascript:%s(%s)", callbackName, returnString));
            } else if ( cmd.equals("integrityCheck") ) {
                String returnType = "success";
                int initResult = -1;

                // A fresh SDK instance is created and initialized on every integrity check.
                initPayG();

                //무결성 검증 - PaygCheck() 호출전 SDK 초기화 체크로직을 수행한다.
                if ( paygResult != 0 ) {
                    // Only a successful init, 0, runs PaygCheck. An init error other than -1000
                    // leaves initResult at -1, so every non-zero init result ends as "fail".
                    if (paygResult == -1000 ) {
                        initResult = paygResult;
                    }
                } else {
                    initResult = payg.PaygCheck(mParent.getParentActivity());
                }

                // Only a result of 0 counts as success.
                if (initResult == 0 ) {
                    returnType = "success";
                } else {
                    returnType = "fail";
                }

                RsaEncryptor enc = new RsaEncryptor(
                        "010001",
                        "b4041422feb58749e6c266fd797d5bf7d336a2b4c176a310b973fb2fab471c"
                        + "8213bdf4ba87f4d56a86112563aa8469a51b31295c7d08c16b047883a70c454a"
                        + "7423e50b44e67e0b8449f028f0a453c547b5778e7a969e0367a981d37b55e9c0"
                        + "6e66500890234a33b0fa004b9a50e9bea19d56ed5fa31db6810351ac753c596ad5"
                );

                String result = enc.encrypt(returnType);

                // The encrypted string is wrapped in single quotes so it is passed as a JavaScript
                // string argument.
                CommonUtil.evaluateScript(webview, String.format("javascript:%s('%s');", callbackName, result));
            } else if ( cmd.equals("checkTouchIDStatus") ) {
                // Both checkTouchIDStatus and an unknown cmd show a "feature not supported" toast
                // and call no callback.
                AppHelper.showToast("지원되지 않는 기능입니다.", 0);
            } else if ( cmd.equals("phoneNumbers")){
                requestContacts();
            } else {
                AppHelper.showToast("지원되지 않는 기능입니다.", 0);
            }

        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Handles only request code 1023, which comes from the contact picker; resultCode is not
     * checked. A pick that returns no data sends "{}".
     */
    @Override
    public boolean fireActivityResult(WebView view, int requestCode, int resultCode, Intent data) {
        boolean bRet = false;
        switch (requestCode) {
            case 1023:
                bRet = true;

                try {

                    String jsonData = data == null ? "{}" : contactsToJson((Activity)view.getContext(), data);
                    CommonUtil.evaluateScript(view, "javascript:" + callbackName + "(" + jsonData + ")");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
        return bRet;
    }

    /**
     * The phone picker opens only after the contacts permission is granted. If it is denied,
     * nothing is sent back to the page.
     */
    void requestContacts(){
        if (mParent != null){
            RuntimePermissions.requestContacts(mParent.getParentActivity(), new RuntimePermissions.RuntimePermissionCallback() {
                @Override
                public void onPermissionResult(boolean success) {
                    if (success){
                        Activity activity = mParent.getParentActivity();
                        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                        activity.startActivityForResult(intent, 1023);
                    }
                }
            });
        }
    }

    /**
     * Builds an object such as {"numberList":[...],"name":"..."} from the picked rows. For each
     * row that has a phone, every number under its contact ID is gathered. A contact without a
     * phone yields "{}". With several rows, name keeps the last row's value and accumulate merges
     * the lists under numberList.
     */
    String contactsToJson(Activity activity, Intent intent) {
        Uri contactData = intent.getData();
        Cursor cur = activity.getContentResolver().query(contactData, null, null, null, null);
        JSONObject jObj = new JSONObject();

        while (cur.moveToNext()) {
            String name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            String id = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
            String hasPhone = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));

            // Either "true" or "1" counts as having a phone number.
            if (Boolean.parseBoolean(hasPhone) || hasPhone.equalsIgnoreCase("1")) {
                Cursor phoneCursor = activity.getContentResolver().query(
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
                JSONArray numberList = new JSONArray();

                while (phoneCursor.moveToNext()) {
                    String number = phoneCursor.getString(phoneCursor.getColumnIndex(
                            ContactsContract.CommonDataKinds.Phone.NUMBER));
                    numberList.put(number);
                }

                try {
                    jObj.accumulate("numberList", numberList);
                    jObj.put("name", name);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                phoneCursor.close();
            }
        }
        cur.close();

        return jObj.toString();
    }

    @Override
    public void finish() {
        // Freeing the SDK and setting the field to null means the next integrity check starts with
        // a new instance.
        if (payg != null) {
            payg.PaygFree();
            payg = null;
        }
    }

    void initPayG() {
        // "0.0.0" is sent as the app version when the package lookup fails.
        String appVersion = "0.0.0";
        try {
            appVersion = AppHelper.getContext().getPackageManager().getPackageInfo(AppHelper.getContext().getPackageName(), 0).versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        try {
            payg = new PayG();
            paygResult = payg.PaygInit(mParent.getParentActivity(), "kr", appVersion, "NULL", "NULL");
        } catch (Throwable e) {
            paygResult = -1000;
            e.printStackTrace();
        }
    }
}
