package com.nhn.android.search.browser.multiwebview;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Gestures on the card stack of a WebCardHolder: a touch picks the card under the finger, a drag
 * or fling moves the stack or swipes that card, a tap on its close button closes the page and a
 * tap elsewhere on it selects the page.
 */
class CardGestureListener extends GestureDetector.SimpleOnGestureListener {

    WebCardHolder holder = null;

    @Override
    public boolean onDown(MotionEvent e) {
        if (holder == null) {
            return false;
        }
        holder.hitTestCard(e);
        return true;
    }

    /**
     * The distances are old minus new position, so a drag down or right gives negative values,
     * which move the stack forward.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (holder == null || holder.hitIndex < 0) {
            return false;
        }
        holder.handleSwipe(holder.hitIndex, distanceX, distanceY, false);
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (holder == null || holder.hitIndex < 0 || e1 == null || e2 == null) {
            return false;
        }
        holder.handleFling(holder.hitIndex, e1.getX() - e2.getX(), e1.getY() - e2.getY(), velocityX, velocityY);
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (holder == null) {
            return false;
        }
        int index = holder.hitIndex;
        if (index < 0 || index >= holder.cardCount) {
            return false;
        }
        ScreenShotLayout card = holder.slots[index].card;
        if (card == null) {
            return false;
        }
        if (holder.isTouchOnCard(index, e)) {
            String name = card.cacheKey;
            holder.removeCard(card);
            if (holder.onOpenListener != null) {
                holder.onOpenListener.onPageClosed(name, true, null);
            }
        } else {
            holder.selectCard(index);
        }
        return true;
    }
}
