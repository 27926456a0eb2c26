package com.nhn.android.search.lab.feature.mysection;

/**
 * A preset of the setting screen's grid, parsed from the "mySecUrlList" configuration: the title
 * and URL it fills in, and the click code sent when it is tapped. Padding cells hold no URL.
 */
public class MySectionItem {
    public String title;
    public String nclickCode;
    public String url;
}
