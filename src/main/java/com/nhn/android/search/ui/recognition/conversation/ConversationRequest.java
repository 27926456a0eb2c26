package com.nhn.android.search.ui.recognition.conversation;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * One event sent to the conversation server: its type, how the input was made, the input text
 * and an optional extra. Each request gets the next id of the current session; the session and
 * the device id are sent with every request.
 */
public class ConversationRequest {
    private static String sessionId = UUID.randomUUID().toString();
    private static String deviceId;
    private static long nextId = 1;

    public final long id;
    public final int type;
    public final int inputMode;
    public final String text;
    public final String extra;

    public ConversationRequest(int type) {
        this(type, 0, null);
    }

    public ConversationRequest(int type, int inputMode, String text) {
        this(nextId(), type, inputMode, text, null);
    }

    private ConversationRequest(long id, int type, int inputMode, String text, String extra) {
        this.id = id;
        this.type = type;
        this.inputMode = inputMode;
        this.text = text;
        this.extra = extra;
    }

    private static synchronized long nextId() {
        return nextId++;
    }

    /** Starts a new session; ids count from 1 again. */
    public static synchronized void resetSession() {
        sessionId = UUID.randomUUID().toString();
        nextId = 1;
    }

    public static synchronized void setDeviceId(String id) {
        deviceId = id;
    }

    /** The same request (same id) with the given input text. */
    public ConversationRequest withText(String newText) {
        return new ConversationRequest(id, type, inputMode, newText, extra);
    }

    public String toJson(boolean tts) {
        JSONObject json = new JSONObject();
        try {
            json.put("sessionId", sessionId);
            json.put("deviceId", deviceId);
            json.put("id", id);
            json.put("type", type);
            json.put("inputMode", inputMode);
            json.put("text", text);
            json.put("extra", extra);
            json.put("tts", tts);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
