package com.nhn.android.search.proto;

/**
 * What a home fragment asks of the part that owns its header or cover: closing the content that is
 * shown over the home page.
 */
public interface ContentHeaderHost {

    void dismissContent(boolean refresh);
}
