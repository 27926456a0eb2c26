package com.nhn.android.search.browser.plugin;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.widget.Toast;

import com.nhn.android.search.AppHelper;
import com.nhn.webkit.WebServicePlugin;
import com.nhn.webkit.WebView;

import java.net.URLDecoder;

public class ClipboardPlugin extends WebServicePlugin {
	
	
	public static String clipboardAction = "clipboard";

	public ClipboardPlugin(IWebServicePlugin parent) {
		this.mParent = parent;
	}
	

	@Override
	public int getPlugInCode() {
		return 1015;
	}


	@Override
	public boolean isMatchedURL(String url) {

		if (url.startsWith("naverapp://" + clipboardAction) == true)
			return true;
		else
			return false;
	}

    /**
     * Puts the text in a plain-text clip labelled WebData, which replaces the current primary
     * clip; it returns false instead of throwing if the clipboard service fails.
     */
    @SuppressLint("NewApi")
    public static boolean copyToClipboard(Context context, String copystr) {
        try {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText("WebData", copystr));
            return true;
        } catch (Exception e) {
            return false;
        }
    }
	@Override
	public boolean processURL(WebView webView, String url, Object paramsMap) {

		try {

			// check url
			Uri uri = Uri.parse(url);

			webView.getUrl();

			// getQueryParameter returns the decoded value; with no pasteStr nothing is copied, but
			// the link still counts as handled.
			String copystr = uri.getQueryParameter("pasteStr");

			if (copystr != null) {
                copyToClipboard(webView.getContext(), copystr);
                AppHelper.showToast("클립보드에 복사되었습니다.", Toast.LENGTH_SHORT);
			}

			return true;
		} catch (Throwable e) {
			e.printStackTrace();
			return false;
		}
	}
}
