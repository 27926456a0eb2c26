package com.naver.voicewriter.component;

/**
 * A recognition language by name (a RecognitionLanguage constant name, e.g. "KOREAN").
 */
public class Language {
    private final String name;

    public Language(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
