/*
 * Lets a matched web page pick one phone number from the contacts and receive it through a
 * JavaScript callback. processURL records the callback name and asks for the contacts permission.
 * Once the permission is granted, a phone picker is started with request code 1015.
 * fireActivityResult then looks up the picked number and passes it to the callback as a quoted
 * string. callbackName is the only state shared between the request and the result, and a newer
 * request replaces it.
 */
package com.nhn.android.search.browser.plugin;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.widget.Toast;

import com.naver.android.common.keystore.KS;
import com.nhn.android.search.AppHelper;
import com.nhn.android.search.crashreport.CrashReporter;
import com.nhn.android.search.ui.common.CommonUtil;
import com.nhn.android.system.RuntimePermissions;
import com.nhn.webkit.WebServicePlugin;
import com.nhn.webkit.WebView;

import org.json.JSONObject;

public class PhoneNumberPlugin extends WebServicePlugin {

    String callbackName = null;

    public PhoneNumberPlugin(IWebServicePlugin parent) {
        mParent = parent;
    }

    @Override
    public boolean isMatchedURL(String url) {
        return isMatch(1015, KS.matchCode(1015, url));
    }

    @Override
    public int getPlugInCode() {
        return 1015;
    }

    @Override
    public boolean processURL(WebView webview, String url, Object plugInParam) {
        try {
            Uri uri = Uri.parse(url);
            String callbackFn = uri.getQueryParameter("callback");
            // The callback name comes from the plugin code and the URL host. A different
            // "callback" parameter is only reported, never used.
            callbackName = getCallBackFn(1015, uri.getHost());

            if(!TextUtils.isEmpty(callbackFn) && callbackFn.equals(callbackName) == false) {
                CrashReporter.getInstance(AppHelper.getContext()).reportIssue("SCHEME_ISSUE_CALLBACK_URL = " + url + "\nCALLER_URL = " + webview.getOriginalUrl());
            }

            // Returns true as soon as the permission has been requested. If it is denied, the page
            // gets no callback.
            requestContactPermission();

        } catch ( Throwable e ){
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public boolean fireActivityResult(WebView view, int requestCode, int resultCode, Intent data) {
        boolean bRet = false;
        switch (requestCode) {
            case 1015:
                bRet = true;

                try {
                    // A pick that returns no data sends an empty string. JSONObject.quote turns
                    // the number into an escaped JavaScript string literal, so quotes or
                    // backslashes in it can't break the script.
                    String phoneNo = data == null ? "" : pickPhoneNumber((Activity)view.getContext(), data);
                    CommonUtil.evaluateScript(view, "javascript:" + callbackName + "(" + JSONObject.quote(String.valueOf(phoneNo)) + ")");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
        return bRet;
    }


    void requestContactPermission(){
        RuntimePermissions.requestContacts(mParent.getParentActivity(), new RuntimePermissions.RuntimePermissionCallback() {
            @Override
            public void onPermissionResult(boolean success) {
                if (success){
                    final Activity self = mParent.getParentActivity();

                    Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                    self.startActivityForResult(intent, 1015);
                }
            }
        });
    }

    /**
     * Reads the picked row's _ID and looks it up in the phone table by that same _ID. It returns
     * the first number found, closing both cursors before returning. If no row has a number, a
     * toast says no phone number is registered and "" is returned.
     */
    String pickPhoneNumber(Activity activity, Intent intent) {
        Uri contactData = intent.getData();
        Cursor cur = activity.getContentResolver().query(contactData, null, null, null, null);

        while (cur.moveToNext()) {
            String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
            String hasPhone = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));

            // Either "true" or "1" counts as having a phone number.
            if (Boolean.parseBoolean(hasPhone) || hasPhone.equalsIgnoreCase("1")) {
                Cursor phoneCursor = activity.getContentResolver().query(
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                        ContactsContract.CommonDataKinds.Phone._ID + " = ?", new String[]{id}, null);

                if (phoneCursor.moveToNext()) {
                    String number = phoneCursor.getString(phoneCursor.getColumnIndex(
                            ContactsContract.CommonDataKinds.Phone.NUMBER));

                    phoneCursor.close();
                    cur.close();
                    return number;
                } else {
                    phoneCursor.close();
                }
            }
        }
        cur.close();

        Toast.makeText(activity, "전화번호가 등록되어 있지 않습니다.", Toast.LENGTH_SHORT).show();
        return "";
    }
}
