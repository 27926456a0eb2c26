/*
 * Builds the web view's long-press context menu from a hit test and carries out the chosen item.
 * buildContextMenu stores the hit result, and the shared click listener reads it. For the three
 * link items on an image link, the listener first asks the web view for the link address, which
 * comes back through the Handler; otherwise it passes the hit's extra straight to runItem. release
 * drops the references, after which clicks and handler messages do nothing, and deletes the files
 * in tempFiles.
 */
package com.nhn.android.search.browser.menu;

import android.app.Activity;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;

import com.nhn.android.log.Logger;
import com.nhn.android.search.R;
import com.nhn.android.search.browser.download.DownloadWebListener;
import com.nhn.webkit.WebView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class WebContextMenuHelper {

    WebView webView = null;
    Activity activity = null;
    /**
     * Result of the last buildContextMenu; the click listener uses it, so an item acts on the hit
     * its menu was built for.
     */
    WebView.HitTestResult hitTestResult = null;
    DownloadWebListener owner = null;
    List<File> tempFiles;

    /**
     * Bound to this helper so replies reach runItem with its current fields.
     */
    final Handler handler = new WebContextMenuHandler(this);

    MenuItem.OnMenuItemClickListener menuItemClickListener = new WebContextMenuItemClickListener(this);

    ProgressDialog progressDialog;

    public WebContextMenuHelper(WebView webView, Activity activity, DownloadWebListener listener) {
        this.webView = webView;
        this.activity = activity;
        this.owner = listener;
        this.tempFiles = new ArrayList<File>();
    }

    /**
     * Errors are caught file by file, so one failed delete does not stop the rest.
     */
    public void release() {
        webView = null;
        activity = null;
        hitTestResult = null;
        owner = null;

        for (File file : tempFiles) {
            try {
                if (file.exists()) {
                    file.delete();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * 컨텍스트 메뉴
     */
    public void buildContextMenu(WebView view, ContextMenu menu, View v, ContextMenu.ContextMenuInfo extra_info) {
        hitTestResult = view.getHitTestResultEx();
        // hits whose extra starts with "naver" get no menu
        if (hitTestResult != null && (hitTestResult.getExtra() == null || !hitTestResult.getExtra().toLowerCase().startsWith("naver"))) {
            Logger.d("WEBTEST", "HitTestResult URL-->" + hitTestResult.getExtra());
            Logger.d("WEBTEST", "webview Original URL-->" + view.getOriginalUrl());
            // Hit types 5 and 8 get items 0 to 2 plus image items 3 and 4, then 6 on API 19 and
            // up, and 7 and 8 on three listed hosts. Types 1 and 7 get only items 0 to 2, and id 5
            // is never added.
            if (hitTestResult.getType() == 5 || hitTestResult.getType() == 8) {
                menu.add(0, 0, 0, R.string.browser_copylink).setOnMenuItemClickListener(menuItemClickListener);
                menu.add(0, 1, 0, R.string.browser_sharelink).setOnMenuItemClickListener(menuItemClickListener);
                menu.add(0, 2, 0, R.string.browser_openinbrowser).setOnMenuItemClickListener(menuItemClickListener);
                menu.add(0, 3, 0, R.string.browser_saveimage).setOnMenuItemClickListener(menuItemClickListener);
                menu.add(0, 4, 0, R.string.browser_viewimage).setOnMenuItemClickListener(menuItemClickListener);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    menu.add(0, 6, 0, R.string.browser_findQRcode).setOnMenuItemClickListener(menuItemClickListener);
                }

                // Uses the page address, not the hit; a page without a host adds no image toggles.
                String host = Uri.parse(view.getUrl()).getHost();
                if (host != null && (host.equalsIgnoreCase("m.blog.portal.example") || host.equalsIgnoreCase("m.cast.portal.example") || host.equalsIgnoreCase("m.search.portal.example"))) {
                    menu.add(0, 7, 0, R.string.browser_blog_imageSrcOn).setOnMenuItemClickListener(menuItemClickListener);
                    menu.add(0, 8, 0, R.string.browser_blog_imageSrcOff).setOnMenuItemClickListener(menuItemClickListener);
                }
            } else if (hitTestResult.getType() == 1 || hitTestResult.getType() == 7) {
                menu.add(0, 0, 0, R.string.browser_copylink).setOnMenuItemClickListener(menuItemClickListener);
                menu.add(0, 1, 0, R.string.browser_sharelink).setOnMenuItemClickListener(menuItemClickListener);
                menu.add(0, 2, 0, R.string.browser_openinbrowser).setOnMenuItemClickListener(menuItemClickListener);
            }
        }
    }


    /**
     * Carries out one context menu item for the given address: 0 copy link, 1 share link, 2 open in
     * another browser, 3 save image, 4 view image, 6 find a QR code in the image, 7/8 show or hide
     * the page's original images.
     */
    static void runItem(WebContextMenuHelper helper, int itemId, String url) {
        Activity activity = helper.activity;
        // Also stops calls after release and handler messages that carry no url.
        if (activity == null || helper.webView == null || url == null) {
            return;
        }
        switch (itemId) {
        case 0: {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) activity.getSystemService(Activity.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(android.content.ClipData.newPlainText("URL", url));
            android.widget.Toast.makeText(activity, R.string.text_inappbrowser_url_copy, android.widget.Toast.LENGTH_SHORT).show();
            break;
        }
        case 1:
            com.nhn.android.search.browser.ShareHelper.shareLink(activity, null, url, null, false);
            break;
        case 2:
            try {
                com.nhn.android.search.browser.BrowserUtils.openUrlInBrowserWithFallback(url, activity);
            } catch (Exception e) {
                Logger.printStackTrace(e);
            }
            break;
        case 3:
            if (helper.owner != null) {
                // The cookie stored for the address is passed along with the download.
                helper.owner.startDownload(url, com.nhn.webkit.CookieManager.getInstance().getCookie(url));
            }
            break;
        case 4:
            // Opens the image address in the same web view.
            helper.webView.loadUrl(url);
            break;
        case 6: {
            android.content.Intent intent = new android.content.Intent(activity, com.nhn.android.search.ui.recognition.RecognitionActivity.class);
            intent.putExtra("extra_recog_type", 3);
            intent.setData(Uri.parse(url));
            activity.startActivity(intent);
            break;
        }
        case 7:
        case 8:
            // For each image with a data-src attribute, item 7 makes it visible and copies
            // data-src into src, while item 8 only hides it and leaves src as it is. Images
            // without data-src are untouched.
            helper.webView.loadUrl("javascript:(function(){var imgs=document.images;for(var i=0;i<imgs.length;i++){"
                    + "var o=imgs[i].getAttribute('data-src');if(o){imgs[i].style.visibility='" + (itemId == 7 ? "visible" : "hidden") + "';"
                    + (itemId == 7 ? "imgs[i].src=o;" : "") + "}}})()");
            break;
        default:
            break;
        }
    }

    /** Receives the link address of an image link (requestFocusNodeHref) for the item in msg.what. */
    static class WebContextMenuHandler extends Handler {
        private final WebContextMenuHelper helper;

        WebContextMenuHandler(WebContextMenuHelper helper) {
            this.helper = helper;
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            // msg.what is the item id given to obtainMessage; without message data or a "url"
            // entry the url is null and runItem returns.
            String url = msg.getData() != null ? msg.getData().getString("url") : null;
            runItem(helper, msg.what, url);
        }
    }

    static class WebContextMenuItemClickListener implements MenuItem.OnMenuItemClickListener {
        private final WebContextMenuHelper helper;

        WebContextMenuItemClickListener(WebContextMenuHelper helper) {
            this.helper = helper;
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            WebView.HitTestResult hit = helper.hitTestResult;
            if (hit == null || helper.webView == null) {
                return false;
            }
            int id = item.getItemId();
            // On an image link the extra is the image; the link itself is asked for separately.
            if (id <= 2 && hit.getType() == 8) {
                // The reply arrives later through handler, with what set to the item id.
                helper.webView.requestFocusNodeHref(helper.handler.obtainMessage(id));
            } else {
                // For the other items and hit types, the hit's extra is the address acted on.
                runItem(helper, id, hit.getExtra());
            }
            return true;
        }
    }
}
