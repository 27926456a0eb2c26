package com.nhn.android.search.ui.recognition.conversation;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The conversation server's answer to one request: a JSON object whose "result" holds what the
 * page shows, what is read aloud and what is opened afterwards.
 */
public class ConversationResponse {

    /**
     * Null when the body is not JSON or has no result.
     */
    public static Result parse(String body) {
        try {
            JSONObject result = new JSONObject(body).optJSONObject("result");
            return result != null ? new Result(result) : null;
        } catch (Throwable t) {
            t.printStackTrace();
            return null;
        }
    }

    public static class Result {
        /** Answer for the page (handed to completeAnalysis). */
        public final String query;
        /** Encrypted TTS token of the answer, or the plain TTS URL when there is none. */
        public final String tts;
        public final String ttsUrl;
        /** What to open once the answer is read: a URL, an app, or a page when the app is missing. */
        public final String url;
        public final String packageName;
        public final String playUrl;
        /** Encrypted TTS tokens of contents read one after another. */
        public final List<String> reads = new ArrayList<String>();

        Result(JSONObject json) {
            query = json.optString("query", "");
            tts = json.optString("tts", null);
            ttsUrl = json.optString("ttsUrl", null);
            url = json.optString("url", null);
            packageName = json.optString("packageName", null);
            playUrl = json.optString("playUrl", null);
            JSONArray array = json.optJSONArray("reads");
            for (int i = 0; array != null && i < array.length(); i++) {
                reads.add(array.optString(i));
            }
        }
    }
}
