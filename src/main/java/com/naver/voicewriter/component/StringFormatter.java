package com.naver.voicewriter.component;

/**
 * Text clean-up for recognized speech.
 */
final class StringFormatter {
    private StringFormatter() {
    }

    /**
     * Drops punctuation marks, e.g. "Hello, world!" gives "Hello world". Null stays null.
     */
    static String removePunctuation(String text) {
        if (text == null) {
            return null;
        }
        return text.replaceAll("\\p{P}", "");
    }
}
