package com.naver.voicewriter.common;

import android.widget.TextView;

import com.naver.voicewriter.AppResources.ColorRes;
import com.naver.voicewriter.component.Language;

/**
 * Settings of the voice comment screen, shared by the whole process. The app switches it to the
 * development server (and debug output) through setDevServer.
 */
public final class AppConfig {
    private static final AppConfig INSTANCE = new AppConfig();

    private boolean devServer = false;
    private Language language = new Language("KOREAN");
    private boolean autoTranslation = false;
    private boolean textToSpeech = false;
    private int type = 0;
    private String speaker;
    private short speed;

    private AppConfig() {
    }

    public static AppConfig getInstance() {
        return INSTANCE;
    }

    public void setDevServer(boolean devServer) {
        this.devServer = devServer;
    }

    /**
     * Debug output (stack traces) is on while the development server is used.
     */
    public boolean isDebugMode() {
        return devServer;
    }

    /**
     * Gives a text view the screen's status text color.
     */
    public void applyTextColor(TextView view) {
        view.setTextColor(view.getResources().getColor(ColorRes.text_status));
    }

    public void setLanguage(String name) {
        language = new Language(name);
    }

    public Language getLanguage() {
        return language;
    }

    public boolean isAutoTranslation() {
        return autoTranslation;
    }

    public boolean isTextToSpeech() {
        return textToSpeech;
    }

    public int getType() {
        return type;
    }

    public void setSpeaker(String speaker) {
        this.speaker = speaker;
    }

    public void setSpeed(short speed) {
        this.speed = speed;
    }
}
