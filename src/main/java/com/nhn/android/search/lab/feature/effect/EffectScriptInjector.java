/*
 * Reads a bundled JavaScript asset into a string and runs it in the given web view through the
 * shared script helper. readAsset returns null when there is no context, when the path is null, or
 * when reading fails.
 */
package com.nhn.android.search.lab.feature.effect;

import android.content.Context;

import com.nhn.android.search.AppHelper;
import com.nhn.android.search.ui.common.CommonUtil;
import com.nhn.webkit.WebView;

import java.io.InputStream;

public class EffectScriptInjector {

    private String readAsset(String assetPath) {
        Context context = AppHelper.getContext();
        String retStr = null;
        InputStream handle = null;

        if (context == null || assetPath == null) {
            return retStr;
        }

        try {
            handle = context.getAssets().open(assetPath);
            // The buffer is sized from available() and filled by one read, then decoded with the
            // platform default charset.
            byte[] buffer = new byte[handle.available()];
            handle.read(buffer);
            handle.close();

            retStr = new String(buffer);
        } catch (Exception e) {
            return null;
        } finally {
            if (handle != null) {
                try {
                    handle.close();
                } catch (Exception e) {
                    // ignored
                }
            }
        }
        return retStr;
    }

    public void injectScript(WebView webView) {

        String scriptBodyEffect = this.readAsset("effectLike.min.js");
        CommonUtil.evaluateScript(webView, scriptBodyEffect);

    }

}
