package com.nhn.android.search.browser.plugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.nhn.android.log.Logger;
import com.nhn.android.search.R;
import com.nhn.android.search.appmanager.AppManagerActivity;
import com.nhn.android.search.ui.common.EffectActivity;
import com.nhn.webkit.WebServicePlugin;
import com.nhn.webkit.WebView;

public class AppManagerPlugin extends WebServicePlugin {
    WebView webView = null;
    public IWebServicePlugin hostPlugin = null;

    /**
     * Positive opens the store details page for this app's own package name. Negative dismisses
     * the dialog and finishes the activity, so declining the update also leaves the screen.
     */
    private DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            Activity activity = mParent.getParentActivity();
            switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + activity.getPackageName())));
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                dialog.dismiss();
                activity.finish();
                break;
            }
        }
    };
    /**
     * Cancelling the dialog, for example with the back key, finishes the activity just as the
     * negative button does.
     */
    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            Activity activity = mParent.getParentActivity();
            activity.finish();
        }
    };

	private void showUpdateDialog() {
		Activity activity = mParent.getParentActivity();
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.update_app_title);
		builder.setIconAttribute(android.R.attr.alertDialogIcon);
		builder.setMessage(activity.getText(R.string.update_app_desc));
		builder.setPositiveButton(R.string.ok, clickListener);
		builder.setNegativeButton(R.string.step_down, clickListener);
		builder.setOnCancelListener(cancelListener);
		builder.setOnKeyListener(EffectActivity.SearchKeyBlocker.getInstance());
		builder.show();
	}

    public AppManagerPlugin(IWebServicePlugin hostPlugin) {
        this.hostPlugin = hostPlugin;
    }

    /**
     * Returns true when the link may go on to the app manager. For example, version=26 shows the
     * update dialog and returns false, while version=25 or no version parameter returns true. A
     * non-numeric version makes Integer.valueOf throw; that is caught and returns false without
     * showing a dialog.
     */
    private boolean checkAppVersion(String url){
        try {
            Uri uri = Uri.parse(url);
            if (uri == null)
                return false;

            String version = uri.getQueryParameter("version");
            if (version != null) {
                if (Integer.valueOf(version) > 25) {
                    showUpdateDialog();
                    return false;
                }
            }

            return true;
        }catch (Exception e){
            Logger.printStackTrace(e);
            return false;
        }
    }

    @Override
    public boolean isMatchedURL(String url) {
        return (url != null && url.startsWith("searchapp://appmanager"));
    }

    @Override
    public boolean processURL(WebView view, String url, Object obj) {
        // Returns true only when AppManagerActivity was started; a rejected version or any
        // exception returns false.
        try {
            if (checkAppVersion(url)){
                Activity activity = hostPlugin.getParentActivity();
                Intent intent = new Intent(activity, AppManagerActivity.class);
                activity.startActivity(intent);
                return true;
            }
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
        return false;
    }

}
