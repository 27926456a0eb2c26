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
import com.nhn.android.search.browser.b.DownloadWebListener;
import com.nhn.webkit.WebView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class WebContextMenuHelper {

    WebView webView = null;
    Activity activity = null;
    WebView.HitTestResult hitTestResult = null;
    DownloadWebListener owner = null;
    List<File> tempFiles;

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
     * Drops all references and deletes the temp files. Delete failures are ignored and the list is
     * kept, so a second call checks the same files again.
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
        // The menu is rebuilt from this hit every time. A hit with a null extra still gets a menu.
        hitTestResult = view.getHitTestResultEx();
        // hits whose extra starts with "naver" get no menu
        if (hitTestResult != null && (hitTestResult.getExtra() == null || !hitTestResult.getExtra().toLowerCase().startsWith("naver"))) {
            Logger.d("WEBTEST", "HitTestResult URL-->" + hitTestResult.getExtra());
            Logger.d("WEBTEST", "webview Original URL-->" + view.getOriginalUrl());
            // Types 5 and 8 get the link items plus the image items. Items keep distinct ids from
            // 0 to 8, with 5 unused, and the click listener receives these ids.
            if (hitTestResult.getType() == 5 || hitTestResult.getType() == 8) {
                menu.add(0, 0, 0, R.string.browser_copylink).setOnMenuItemClickListener(menuItemClickListener);
                menu.add(0, 1, 0, R.string.browser_sharelink).setOnMenuItemClickListener(menuItemClickListener);
                menu.add(0, 2, 0, R.string.browser_openinbrowser).setOnMenuItemClickListener(menuItemClickListener);
                menu.add(0, 3, 0, R.string.browser_saveimage).setOnMenuItemClickListener(menuItemClickListener);
                menu.add(0, 4, 0, R.string.browser_viewimage).setOnMenuItemClickListener(menuItemClickListener);
                // The QR item is added only on API level 19 and above.
                if (Build.VERSION.SDK_INT >= 19) {
                    menu.add(0, 6, 0, R.string.browser_findQRcode).setOnMenuItemClickListener(menuItemClickListener);
                }

                // getHost() is null for URLs without a host. The image source items appear only
                // for these three hosts.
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

}
