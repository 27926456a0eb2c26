/*
 * Builds the long-press menu from the web view's hit test and picks items by hit type. Link and
 * image-link hits get open-link and copy-link items; plain image hits get a view-image item and,
 * when a download listener exists, a save-image item. Each item's click handler captures the hit's
 * extra string and acts on it. When the web view or the activity is missing, or the hit has no
 * extra, no items are added.
 */
package com.nhn.android.search.ui.home.contextmenu;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.widget.Toast;

import com.nhn.android.search.browser.BrowserLauncher;
import com.nhn.android.search.browser.download.DownloadWebListener;
import com.nhn.webkit.WebView;

/**
 * The long-press menu of a home web view: a link can be opened or copied, an image opened or
 * saved. Saving needs the download listener; without one the item is left out.
 */
public class HomeContextMenuHelper {

    // Hit test types of android.webkit.WebView.HitTestResult.
    private static final int IMAGE_TYPE = 5;
    private static final int SRC_ANCHOR_TYPE = 7;
    private static final int SRC_IMAGE_ANCHOR_TYPE = 8;

    private final WebView webView;
    private final Activity activity;
    private final Fragment fragment;
    private final DownloadWebListener downloadListener;

    public HomeContextMenuHelper(WebView webView, Activity activity, Fragment fragment, DownloadWebListener downloadListener) {
        this.webView = webView;
        this.activity = activity;
        this.fragment = fragment;
        this.downloadListener = downloadListener;
    }

    public void createMenu(ContextMenu menu) {
        // Without the web view there is no hit to read, and without the activity the items would
        // have nothing to open or copy with, so the menu is left empty.
        if (webView == null || activity == null) {
            return;
        }
        WebView.HitTestResult result = webView.getHitTestResultEx();
        // An empty extra leaves no url for any item to act on.
        if (result == null || TextUtils.isEmpty(result.getExtra())) {
            return;
        }
        // Declared final so the anonymous click listeners can capture it; the same string is shown
        // as the menu header.
        final String extra = result.getExtra();
        int type = result.getType();
        // A linked image (type 8) is handled as a link, so it gets the link items and no image
        // items.
        if (type == SRC_ANCHOR_TYPE || type == SRC_IMAGE_ANCHOR_TYPE) {
            menu.setHeaderTitle(extra);
            menu.add("링크 열기").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    BrowserLauncher.openInAppBrowser(activity, extra);
                    return true;
                }
            });
            menu.add("링크 복사").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    copy(extra);
                    return true;
                }
            });
        } else if (type == IMAGE_TYPE) {
            menu.setHeaderTitle(extra);
            menu.add("이미지 보기").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    BrowserLauncher.openInAppBrowser(activity, extra);
                    return true;
                }
            });
            if (downloadListener != null) {
                menu.add("이미지 저장").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        downloadListener.startDownload(extra, Uri.parse(extra).getLastPathSegment());
                        return true;
                    }
                });
            }
        }
    }

    private void copy(String text) {
        // The toast is shown only when the clipboard service was obtained, so a failed lookup is
        // silent.
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            // The label is null; the clip carries only the plain text.
            clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
            Toast.makeText(activity, "복사되었습니다.", Toast.LENGTH_SHORT).show();
        }
    }
}
