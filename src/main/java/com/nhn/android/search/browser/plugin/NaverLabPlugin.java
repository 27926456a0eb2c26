package com.nhn.android.search.browser.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.nhn.android.search.DeviceUtils;
import com.nhn.android.search.lab.NaverLabActivity;
import com.nhn.webkit.WebBackForwardList;
import com.nhn.webkit.WebServicePlugin;
import com.nhn.webkit.WebView;

public class NaverLabPlugin extends WebServicePlugin {


    private Context context;

    public NaverLabPlugin(){}

    public NaverLabPlugin(Context context) {
        this.context = context;
    }

    @Override
    public int getPlugInCode() {
        return 1008;
    }

    private boolean isNaverLabUrl(String url) {

        url = url.replaceFirst(Uri.parse(url).getScheme(), "");

        String labUrl = "https://m.naver.com/lab".replaceFirst(Uri.parse("https://m.naver.com/lab").getScheme(), "");
        String labBetaUrl = "https://beta.m.naver.com/lab".replaceFirst(Uri.parse("https://beta.m.naver.com/lab").getScheme(), "");

        boolean endWith = labUrl.equals(url) || labBetaUrl.equals(url);
        boolean matchStart =
                TextUtils.indexOf(url, labUrl+"/") == 0 ||
                TextUtils.indexOf(url, labUrl+"?") == 0 ||
                TextUtils.indexOf(url, labUrl+"#") == 0 ||
                TextUtils.indexOf(url, labBetaUrl+"/") == 0 ||
                TextUtils.indexOf(url, labBetaUrl+"?") == 0 ||
                TextUtils.indexOf(url, labBetaUrl+"#") == 0;

        return endWith || matchStart;
    }

    @Override
    public boolean isMatchedURL(String url) {
        if (!DeviceUtils.isSupported()) {
            return false;
        }
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        // The custom scheme matches only at the very start of the string.
        if (TextUtils.indexOf(url, "naverapp://naverlab") == 0) {
            return true;
        }
        return isNaverLabUrl(url);
    }

    @Override
    public boolean processURL(WebView webView, String url, Object hostObject) {
        if (context == null) {
            context = webView.getContext();
        }
        if (TextUtils.indexOf(url, "naverapp://naverlab") == 0) { // webview 를 닫는 스키마, 현재 url 을 가져오는거 빼고는 후에 처리
            // From here on, the URL to open is the page the web view currently shows, not the
            // scheme URL.
            url = webView.getUrl();
            webView.stopLoading();

            if (webView.canGoBack()) {
                WebBackForwardList webBackForwardList =
                        webView.copyBackForwardListEx();
                int currentIndex = webBackForwardList.getCurrentIndex();
                int offset = -1;
                // Walks back while earlier history entries are also lab URLs; offset stops at the
                // first non-lab entry. Example: with current index 3, entries 2 and 1 matching and
                // entry 0 not, offset ends at -3, which lands on index 0.
                while (currentIndex + offset >= 0) {
                    if (!isMatchedURL(webBackForwardList.getItemAtIndex(currentIndex + offset).getUrl())) {
                        break;
                    }
                    offset--;
                }
                // When no earlier non-lab entry exists, the hosting activity is finished.
                if (currentIndex + offset < 0) {
                    if (context instanceof Activity) {
                        ((Activity) context).finish();
                    }
                }
                webView.goBackOrForward(offset);
            }
        } else { // 예외처리 현재의 url 이 문제가 되는지 확인
            // For any other URL, the activity closes if the web view has no current URL, or if it
            // shows a lab page with an empty history.
            String u = webView.getUrl();
            if (u == null) {
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
            } else if (isMatchedURL(u) && webView.copyBackForwardListEx().getSize() == 0) {
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }
        }
        // 새로운 액티비티를 띄우는 스키마가 사용되고 있다. 그에 해당하는 처리를 해준다.
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // A non-lab URL returns false here, including a custom-scheme request whose current page
        // is not a lab page.
        if (!isNaverLabUrl(url)) {
            return false;
        }
        Intent intent = new Intent(context, NaverLabActivity.class);
        intent.putExtra("extra_url", url);
        // CLEAR_TOP brings back an existing NaverLabActivity in the task and removes the
        // activities above it, instead of stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
        return true;
    }
}
