package com.nhn.android.search.proto.slidemenu.favorite.data;

import com.nhn.android.search.dao.main.slidemenu.member.SlideMenuItem;

/**
 * One cell of the favorites grid: the service it opens, with the title and icon it shows.
 */
public class FavoriteItem {

    public String title;
    public String imageUrl;
    public SlideMenuItem menuItem;

    public void bind(SlideMenuItem item) {
        this.menuItem = item;
        if (item != null) {
            this.title = item.title;
            this.imageUrl = item.imageUrl;
        }
    }
}
