package com.nhn.android.search.dao.main.slidemenu.member;

/**
 * One service of the slide menu's service list. type 1 opens url, type 2 launches packageName.
 */
public class SlideMenuItem {

    public String id;

    public String title;

    public String url;

    public String imageUrl;

    public String intentUrl;

    public String packageName;

    public int type;
}
