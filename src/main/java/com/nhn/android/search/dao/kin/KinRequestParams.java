/*
 * Ordered list of form parameters for a kin question in which each name holds at most one value.
 * addParam removes earlier entries with that name and appends the new pair at the end. Helpers map
 * the question text, attachments and audio info onto fixed parameter names.
 */
package com.nhn.android.search.dao.kin;

import com.nhn.android.baseapi.NameValuePair;

import java.util.ArrayList;
import java.util.List;

public class KinRequestParams {
    protected List<NameValuePair> params = new ArrayList<NameValuePair>(16);

    public KinRequestParams() {
        // Every new instance starts with this fixed serviceId entry.
        addParam("serviceId", "W4JrpBiIbHg=");
    }

    public void clear() {
        params.clear();
    }

    /**
     * Goes through addParam, so a second call replaces the earlier attachFile value.
     */
    public void addAttachFile(String entry) {
        addParam("attachFile", entry);
    }

    public void addParam(String name, String value) {
        // Matches are collected first and removed afterwards, because removing inside the for-each
        // loop would throw ConcurrentModificationException.
        List<NameValuePair> targets = new ArrayList<NameValuePair>();
        for (NameValuePair p : params) {
            if (p.getName().equals(name)) {
                targets.add(p);
            }
        }

        for (NameValuePair p : targets) {
            params.remove(p);
        }
        params.add(new NameValuePair(name, value));
    }

    public void setQuestion(String dirId, String title, String content) {
        addParam("dirId", dirId);
        addParam("title", title);
        // A null content leaves any earlier contents in place.
        if (content != null) {
            addParam("contents", content);
        }
    }

    public void setAudio(String audioFileInfos, boolean aacEncoded, boolean musicSearch) {
        addParam("audioFileInfos", audioFileInfos);
        addParam("audioEncodingFlag", aacEncoded ? "Y" : "N");
        if (musicSearch) {
            addParam("isMusicSearch", "SEARCH");
        } else {
            addParam("isMusicSearch", "RECORDING");
        }
    }
}
