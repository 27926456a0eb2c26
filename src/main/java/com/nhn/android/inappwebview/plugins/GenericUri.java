package com.nhn.android.inappwebview.plugins;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

/**
 * A URI split the generic way, scheme ":" hier-part ["?" query] ["#" fragment], without the
 * checks of android.net.Uri, so that "sms:010-1234-5678?body=hi" keeps its number as the
 * hier-part. Query values stay encoded.
 */
public class GenericUri {
    private String mHierPart;
    private List<Pair<String, String>> mQueryList;

    public GenericUri(String uri) {
        String rest = uri;
        int hash = rest.indexOf('#');
        if (hash >= 0) {
            rest = rest.substring(0, hash);
        }
        int colon = rest.indexOf(':');
        if (colon >= 0) {
            rest = rest.substring(colon + 1);
        }
        String query = null;
        int question = rest.indexOf('?');
        if (question >= 0) {
            query = rest.substring(question + 1);
            rest = rest.substring(0, question);
        }
        mHierPart = rest.length() > 0 ? rest : null;
        if (query != null) {
            mQueryList = new ArrayList<Pair<String, String>>();
            for (String param : query.split("&")) {
                if (param.length() == 0) {
                    continue;
                }
                int eq = param.indexOf('=');
                if (eq >= 0) {
                    mQueryList.add(new Pair<String, String>(param.substring(0, eq), param.substring(eq + 1)));
                } else {
                    mQueryList.add(new Pair<String, String>(param, ""));
                }
            }
        }
    }

    /**
     * The part between the scheme and the query, or null when empty.
     */
    public String getHierPart() {
        return mHierPart;
    }

    /**
     * The query's name/value pairs in order, or null when the URI has no query.
     */
    public List<Pair<String, String>> getQueryList() {
        return mQueryList;
    }
}
