/*
 * Collects optional launch settings for a browser intent and writes them onto it in applyTo:
 * flags, a referrer URL extra, one named bundle and a map of extras. The setters only store
 * values; nothing reaches an intent until applyTo runs.
 */
package com.nhn.android.search.browser;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 웹뷰 인텐트 추가 옵션을 전달하기 위한 클래스.
 */
public class BrowserIntentOptions {
    /**
     * -1 means unset, so applyTo keeps the intent's flags; any other value replaces them entirely
     * through setFlags rather than adding to them.
     */
    public int flags = -1;
    public String refererUrl = null;

    private String bundleName = null;
    private Bundle bundle = null;
    private Map<String, Object> extras;

    public void applyTo(Intent intent) {
        if(intent == null) {
            return;
        }

        if(flags != -1) {
            intent.setFlags(flags);
        }

        if(!TextUtils.isEmpty(refererUrl)) {
            intent.putExtra("refererUrl", refererUrl);
        }

        // The bundle is put under its own name, and that name is put under "EXTRA_BUNDLE" so the
        // receiver can find the key.
        if(!TextUtils.isEmpty(bundleName)) {
            intent.putExtra("EXTRA_BUNDLE", bundleName);
            intent.putExtra(bundleName, bundle);
        }

        if(extras == null || extras.isEmpty()) {
            return;
        }

        Iterator iterator = extras.keySet().iterator();
        String key;
        Object value;

        while(iterator.hasNext()) {
            key = (String)iterator.next();
            value = extras.get(key);

            // Only String and Boolean values are copied; values of any other type are skipped.
            if(value instanceof String) {
                intent.putExtra(key, (String) value);
            }
            else if(value instanceof Boolean) {
                intent.putExtra(key, (boolean) (Boolean)value);
            }
        }
    }

    public void setBundle(String name, Bundle b) {
        // An empty name is ignored, which leaves any previously set bundle in place.
        if(!TextUtils.isEmpty(name)) {
            bundleName = name;
            bundle = b;
        }
    }

    public void putExtra(String key, String value) {
        if(extras == null) {
            extras = new HashMap<String, Object>();
        }
        extras.put(key, value);
    }
}
