/*
 * Maps each supported social login provider to a lowercase label used when saving and restoring
 * the provider.
 */
package com.nhn.android.login.proguard;

public enum SocialProvider {

    FACEBOOK("facebook"),
    LINE("line"),
    WEIBO("weibo"),
    WECHAT("wechat"),
    NONE("none");

    private String label;

    SocialProvider(String label) {
        this.label = label;
    }

    /**
     * Matches case-insensitively, so "LINE" and "line" both give LINE. Null or an unknown label
     * gives NONE.
     */
    public static SocialProvider fromLabel(String label) {
        if (label != null) {
            for (SocialProvider provider : values()) {
                if (label.equalsIgnoreCase(provider.label)) {
                    return provider;
                }
            }
        }
        return NONE;
    }

    @Override
    public String toString() {
        return label;
    }
}
