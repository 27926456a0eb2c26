package com.nhn.android.search.lab.feature.mysection;

/**
 * A custom section as the first version of the feature stored it in preferences, before sections
 * became home panels. A keyword section keeps its keyword; its URL is built when it becomes a
 * panel.
 */
public class MenuItemData {
    private final String url;
    private final String title;
    private final String keyword;
    private final boolean usePadding;

    public MenuItemData(String url, String title, String keyword, boolean usePadding) {
        this.url = url;
        this.title = title;
        this.keyword = keyword;
        this.usePadding = usePadding;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getKeyword() {
        return keyword;
    }

    /**
     * The padding flag, passed on to the panel as its use-padding attribute.
     */
    public boolean usesPadding() {
        return usePadding;
    }
}
