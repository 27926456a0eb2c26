package com.nhn.android.search.browser.language.dictionary;

/**
 * Position of the word a balloon points at, in view pixels: the word's left and right edges, the
 * x the pointer aims at, and the word's top and bottom.
 */
public class ToolTipData {
    public int startX;
    public int pointX;
    public int bottomY;
    public int topY;
    public int endX;

    private final ToolTipBalloon balloon;

    public ToolTipData(ToolTipBalloon balloon) {
        this.balloon = balloon;
    }

    public int getStartX() {
        return startX;
    }

    public int getPointX() {
        return pointX;
    }

    public int getBottomY() {
        return bottomY;
    }

    public int getTopY() {
        return topY;
    }

    public int getEndX() {
        return endX;
    }

    /**
     * Places a shown balloon again, e.g. after the screen turned.
     */
    public void refresh() {
        if (balloon != null && balloon.getVisibility() == android.view.View.VISIBLE) {
            balloon.show();
        }
    }
}
