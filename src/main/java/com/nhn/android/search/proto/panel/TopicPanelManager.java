/*
 * Holds one lazily created process-wide instance; its select-mode flag starts off and is set and
 * cleared by the enable and disable calls.
 */
package com.nhn.android.search.proto.panel;

/**
 * Process-wide state of the topic panels: whether select mode is on.
 */
public class TopicPanelManager {

    private static TopicPanelManager instance;

    private boolean selectMode;

    /**
     * Synchronized, so first calls from two threads still make only one instance.
     */
    public static synchronized TopicPanelManager getInstance() {
        if (instance == null) {
            instance = new TopicPanelManager();
        }
        return instance;
    }

    public void enableSelectMode() {
        selectMode = true;
    }

    public void disableSelectMode() {
        selectMode = false;
    }

    public boolean isSelectMode() {
        return selectMode;
    }
}
