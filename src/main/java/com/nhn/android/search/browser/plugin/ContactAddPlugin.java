/*
 * Reads contact details from elements of the current page and passes them to the page's
 * androidContactAdder object. One script per element copies its innerHTML, or the src for the
 * image, into a window.android_obj_<id> global. A final script then passes those globals to
 * addContact. The globals must be set before the call script reads them, and any exception shows a
 * not-found dialog on the parent activity.
 */
package com.nhn.android.search.browser.plugin;

import android.app.Activity;
import android.app.Dialog;

import com.nhn.android.search.R;
import com.nhn.android.search.ui.AlertDialogFactory;
import com.nhn.android.search.ui.common.CommonUtil;
import com.nhn.webkit.UrlHelper;
import com.nhn.webkit.WebServicePlugin;
import com.nhn.webkit.WebView;

public class ContactAddPlugin extends WebServicePlugin {

    /**
     * Element ids read from the page. Their order is also the argument order of addContact, with
     * contact_image appended last.
     */
    public static final String[] contactFields = {
            "contact_name",
            "contact_company",
            "contact_cell",
            "contact_phone",
            "contact_fax",
            "contact_email",
            "contact_url",
            "contact_zip",
            "contact_address",
            "contact_memo",
    };



    public IWebServicePlugin parentPlugin = null;

    public ContactAddPlugin(IWebServicePlugin parent) {
        parentPlugin = parent;
    }

    /**
     * For contact_name this builds a script that sets window.android_obj_contact_name to the
     * element's innerHTML when the element exists and to null when it does not, so a value left
     * from an earlier run never reaches addContact.
     */
    private void injectFieldValue(WebView webView, String fieldId, String propName) {
        String obj = "document.getElementById('" + fieldId + "')";
        String fieldVar = "window.android_obj_" + fieldId;
        CommonUtil.evaluateScript(webView,
                String.format("javascript:if (%s != null) {%s=%s.%s;} else {%s=null;}", obj, fieldVar, obj, propName, fieldVar));
    }

    @Override
    public int getPlugInCode() {
        return PLUGIN_NAVER_CODE_CONTACT;
    }

    @Override
    public boolean isMatchedURL(String url) {
        return UrlHelper.isNaverCodeAddContact(url);
    }

    @Override
    public boolean processURL(WebView webView, String url, Object extraData) {
        try {
            for (String fieldId : contactFields) {
                injectFieldValue(webView, fieldId, "innerHTML");
            }
            injectFieldValue(webView, "contact_image", "src");

            final StringBuilder builder = new StringBuilder("javascript:window.androidContactAdder.addContact(");

            for (int i = 0; i < contactFields.length; i++) {
                String fieldId = contactFields[i];
                builder.append("window.").append("android_obj_").append(fieldId).append(',');
            }
            // Closes the argument list with the image global, giving eleven arguments: the ten
            // fields, then the image.
            builder.append("window.").append("android_obj_").append("contact_image").append(')');
            CommonUtil.evaluateScript(webView, builder.toString());

        } catch (Throwable t) {
            Activity activity = parentPlugin.getParentActivity();
            Dialog dialog = AlertDialogFactory.create(activity, android.R.drawable.ic_dialog_info, activity.getString(R.string.naver_code), activity.getString(R.string.naver_code_notfound), null);
            dialog.show();

        }
        // Returns true even after a failure, so the URL is always consumed.
        return true;
    }

}
