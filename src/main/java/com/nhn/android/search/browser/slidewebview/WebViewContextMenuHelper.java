/*
 * Builds the long-press context menu for a web view and carries out the item the user picks.
 * populateContextMenu reads the hit test result, keeps it in a field and adds image or link items.
 * The shared listener later acts on that stored result, so a click is handled against the most
 * recent populateContextMenu call. Opening a link and saving or sharing an image go to the
 * DownloadWebListener, with the image URL carried in a Message from this helper's handler. Link
 * sharing, scrap and copying the image URL use intents and the clipboard.
 */
package com.nhn.android.search.browser.slidewebview;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuItem;
import android.view.View;

import com.nhn.android.log.Logger;
import com.nhn.android.search.R;
import com.nhn.android.search.browser.download.DownloadWebListener;
import com.nhn.webkit.WebView;

public class WebViewContextMenuHelper {
    /**
     * Used only by getCurrentUrl for the host check; the hit test uses the webview argument of
     * populateContextMenu instead.
     */
    WebView webView = null;
    Activity activity = null;
    /**
     * Written by populateContextMenu and read on every click; it stays null until the first menu
     * is built.
     */
    WebView.HitTestResult hitTestResult = null;
    /**
     * Image and link menus add the open and share link items with the same IDs, so the listener
     * handles them alike in both cases.
     */
    final static int MENU_ID_ATTACH_SAVE_IMAGE = 3;
    final static int MENU_ID_ATTACH_SHARE_IMAGE = 4;
    final static int MENU_ID_ATTACH_COPY_IMAGE_URL = 5;
    final static int MENU_ID_ATTACH_OPEN_LINK = 0;
    final static int MENU_ID_ATTACH_SHARE_LINK = 2;
    final static int MENU_ID_ATTACH_BLOG_SEARCH = 7;
    final static int MENU_ID_ATTACH_SCRAP = 8;

    DownloadWebListener callback = null;


    public WebViewContextMenuHelper(WebView webview, Activity activity, DownloadWebListener callback) {
        this.webView = webview;
        this.activity = activity;
        this.callback = callback;
    }

    private String getCurrentUrl() {
        String url = null;
        if (webView != null) {
            url = webView.getUrl();
            // Falls back to the original URL when getUrl gives null or empty; the result stays
            // null if no web view was given to the constructor.
            if (TextUtils.isEmpty(url)) url = webView.getOriginalUrl();
        }
        return url;
    }

    public void populateContextMenu(com.nhn.webkit.WebView webview, ContextMenu menu, View v, ContextMenuInfo menuInfo) {
        // Hit test on the view that was long-pressed, kept for the click listener.
        hitTestResult = webview.getHitTestResultEx();

        Logger.d("WEBTEST", "HitTestResult URL-->" + hitTestResult.getExtra());
        Logger.d("WEBTEST", "webview Original URL-->" + webview.getOriginalUrl());

        // 5: image, 8: image inside a link
        if (hitTestResult.getType() == 5 ||
                hitTestResult.getType() == 8) {
            // Menu options for an image.
            menu.add(0, MENU_ID_ATTACH_OPEN_LINK, 0,
                    R.string.openlink_menu_text).setOnMenuItemClickListener(
                    menuItemClickListener);

            menu.add(0, MENU_ID_ATTACH_SHARE_LINK, 0,
                    R.string.sharelink_menu_text).setOnMenuItemClickListener(
                    menuItemClickListener);

            menu.add(0, MENU_ID_ATTACH_SAVE_IMAGE, 0,
                    R.string.saveimage_menu_text).setOnMenuItemClickListener(
                    menuItemClickListener);
            menu.add(0, MENU_ID_ATTACH_SHARE_IMAGE, 0,
                    R.string.shareimage_menu_text).setOnMenuItemClickListener(
                    menuItemClickListener);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // KITKAT 부터 이미지를 복사한다.
                menu.add(0, MENU_ID_ATTACH_COPY_IMAGE_URL, 0,
                        R.string.copyimage_menu_text).setOnMenuItemClickListener(
                        menuItemClickListener);
            }
            String strCurrentUrl = getCurrentUrl();
            // The two extra items appear only when the page URL is non-empty and its host matches
            // one of the three listed hosts, compared without regard to case.
            if (TextUtils.isEmpty(strCurrentUrl) == false) {
                Uri uri = Uri.parse(strCurrentUrl);
                String host = uri.getHost();
                // getHost returns null for a URI without an authority part, so the null check must
                // come before the comparisons.
                if (host != null && (host.equalsIgnoreCase("m.blog.naver.com") ||
                        host.equalsIgnoreCase("m.navercast.naver.com") ||
                        host.equalsIgnoreCase("m.search.naver.com"))) {

                    menu.add(0, MENU_ID_ATTACH_BLOG_SEARCH, 0,
                            R.string.get_blog_list).setOnMenuItemClickListener(
                            menuItemClickListener);

                    menu.add(0, MENU_ID_ATTACH_SCRAP, 0,
                            R.string.sb_bookmark_scrap).setOnMenuItemClickListener(
                            menuItemClickListener);

                }
            }
        } else if (hitTestResult.getType() == 1 ||
                hitTestResult.getType() == 7) {
            // Menu options for a hyperlink (1: anchor, 7: src anchor).
            menu.add(0, MENU_ID_ATTACH_OPEN_LINK, 0,
                    R.string.openlink_menu_text).setOnMenuItemClickListener(
                    menuItemClickListener);
            menu.add(0, MENU_ID_ATTACH_SHARE_LINK, 0,
                    R.string.sharelink_menu_text).setOnMenuItemClickListener(
                    menuItemClickListener);
        }

    }

    /**
     * This listener class listen for the user clicking one of the context
     * menu item.
     */

    MenuItem.OnMenuItemClickListener menuItemClickListener = new MenuItem.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // Each case reads the stored hit test extra, which holds the link or image URL
            // pressed.
            switch (item.getItemId()) {
                case MENU_ID_ATTACH_OPEN_LINK:
                    callback.loadUrl(hitTestResult.getExtra());
                    break;

                case MENU_ID_ATTACH_SHARE_LINK:
                    // Send an intent to the share activity for URL.
                    Intent sendUrlIntent = new Intent(android.content.Intent.ACTION_SEND);
                    sendUrlIntent.setType("text/plain");
                    sendUrlIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getResources().getString(
                            R.string.send_url_intent_subject));
                    // The link URL goes in both the template and the text extras, so receivers
                    // reading either field get it.
                    sendUrlIntent.putExtra(Intent.EXTRA_TEMPLATE, hitTestResult.getExtra());
                    sendUrlIntent.putExtra(Intent.EXTRA_TEXT, hitTestResult.getExtra());
                    // createChooser shows the app picker each time rather than going straight to a
                    // default app.
                    activity.startActivity(Intent.createChooser(sendUrlIntent,
                            activity.getResources().getString(
                                    R.string.send_url_intent_announce)));
                    break;

                case MENU_ID_ATTACH_SAVE_IMAGE:
                    // Hand the image url to the callback as a message.
                    Message msg = handler.obtainMessage();
                    msg.obj = hitTestResult.getExtra();
                    callback.saveImage(msg);
                    break;

                case MENU_ID_ATTACH_SHARE_IMAGE:
                    Message msgShare = handler.obtainMessage();
                    msgShare.obj = hitTestResult.getExtra();
                    callback.shareImageFromUrl(msgShare);
                    break;

                case MENU_ID_ATTACH_COPY_IMAGE_URL:
                    // Copy the image url to the clipboard.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("Image url", hitTestResult.getExtra());
                        clipboard.setPrimaryClip(clip);
                    }
                    break;

                case MENU_ID_ATTACH_SCRAP:
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_TEXT, "");
                    intent.setType("text/plain");
                    // Opens a chooser titled with the scrap string for a plain-text send.
                    activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.sb_bookmark_scrap)));

                    break;
            }
            // Returns true for every item, including IDs with no case here, which marks the click
            // as consumed.
            return true;
        }
    };

    /**
     * Built without a Looper argument, it binds to the creating thread's Looper, so the helper
     * must be constructed on a thread that has one, such as the main thread, or this constructor
     * throws.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

        }
    };
}
