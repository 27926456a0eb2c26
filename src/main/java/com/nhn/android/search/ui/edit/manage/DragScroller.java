/*
 * Auto-scrolls a ScrollView while a drag moves near the top or bottom edge of a target view. The
 * constructor registers a drag listener on the target that turns on dragActive when a drag starts.
 * On each location event it compares the pointer's y with 50dp bands at the target's top and
 * bottom and calls scrollUp or scrollDown. Each of those animates scrollY by up to 150dp toward a
 * limit taken from the target's position plus the ScrollBounds offsets. Ending or dropping the
 * drag clears every flag and removes any posted scroll tasks.
 */
package com.nhn.android.search.ui.edit.manage;

import android.animation.ObjectAnimator;
import android.view.DragEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ScrollView;

import com.nhn.android.baseui.ScreenInfo;

public class DragScroller {
    /**
     * Supplies extra pixel offsets for the scroll limits; only getTopOffset and getBottomOffset
     * are read here, and a null listener counts as offsets of zero.
     */
    public interface ScrollBounds {
        int getHeaderHeight();
        int getFooterHeight();
        int getTopOffset();
        int getBottomOffset();
    }

    ScrollView scrollView;
    View dragTarget;

    /**
     * Gates location handling: it is true only from ACTION_DRAG_STARTED until the drag ends or
     * drops.
     */
    boolean dragActive = false;
    /**
     * The scroll tasks check these flags before a step and again before reposting, so clearing a
     * flag stops that task's loop at its next run.
     */
    boolean scrollingUp = false;
    boolean scrollingDown = false;

    ScrollBounds listener;

    /**
     * Pixel sizes are converted once from dp by ScreenInfo.dp2px: a 150dp step per scroll and 50dp
     * trigger bands at each edge.
     */
    int scrollStep;
    int topEdge, bottomEdge;

    public DragScroller(ScrollView scrollView, View dragTarget, ScrollBounds listener) {
        this.scrollView = scrollView;
        this.dragTarget = dragTarget;
        this.listener = listener;

        scrollStep = ScreenInfo.dp2px(150);
        topEdge = ScreenInfo.dp2px(50);
        bottomEdge = ScreenInfo.dp2px(50);

        if (this.dragTarget != null) {
            this.dragTarget.setOnDragListener(new View.OnDragListener() {
                @Override
                public boolean onDrag(View view, DragEvent event) {
                    // Returning true for DRAG_STARTED keeps later location, drop and end events
                    // coming to this view for the rest of the drag.
                    if (event.getAction() == DragEvent.ACTION_DRAG_STARTED) {
                        dragActive = true;
                        return true;
                    } else if (event.getAction() == DragEvent.ACTION_DRAG_LOCATION) {
                        if (dragActive) {
                            if (event.getY() < topEdge) {
                                scrollingUp = true;
                                scrollUp();
                            } else if (event.getY() - (view.getBottom() - view.getTop()) > -bottomEdge) {
                                scrollingDown = true;
                                scrollDown();
                            } else {
                                // The pointer is in the middle band, so scrolling stops in both
                                // directions.
                                scrollingUp = scrollingDown = false;
                                cancelScroll();
                            }
                        }
                    } else if (event.getAction() == DragEvent.ACTION_DRAG_ENDED || event.getAction() == DragEvent.ACTION_DROP) {
                        // Both DROP and ENDED reset the state, so scrolling cannot continue after
                        // the drag finishes either way.
                        dragActive = false;

                        scrollingUp = scrollingDown = false;
                        cancelScroll();

                        return false;
                    }

                    return false;
                }
            });
        }
    }

    /**
     * Performs one step, then reposts itself on the target's queue while scrollingUp stays set and
     * the target isn't GONE. If either condition fails after the step, pending tasks are removed
     * instead.
     */
    Runnable scrollUpTask = new Runnable() {
        @Override
        public void run() {
            if (scrollingUp && dragTarget.getVisibility() != View.GONE) {
                scrollUp();
                if (scrollingUp && dragTarget.getVisibility() != View.GONE) {
                    dragTarget.post(this);
                } else {
                    cancelScroll();
                }
            }
        }
    };

    /**
     * Mirror of scrollUpTask for downward steps, driven by scrollingDown.
     */
    Runnable scrollDownTask = new Runnable() {
        @Override
        public void run() {
            if (scrollingDown && dragTarget.getVisibility() != View.GONE) {
                scrollDown();
                if (scrollingDown && dragTarget.getVisibility() != View.GONE) {
                    dragTarget.post(this);
                } else {
                    cancelScroll();
                }
            }
        }
    };

    /**
     * Removes both tasks from the target's queue. An animator that has already started still runs
     * to its end.
     */
    private void cancelScroll() {
        if (dragTarget != null) {
            dragTarget.removeCallbacks(scrollUpTask);
            dragTarget.removeCallbacks(scrollDownTask);
        }
    }

    public void scrollUp() {
        if (dragTarget != null) {
            int targetTop = dragTarget.getTop();
            // limitTop is the scroll position at which the target's top, shifted by the top
            // offset, reaches the top of the scroll view; scrolling up never passes it.
            int limitTop = targetTop + (listener == null ? 0 : listener.getTopOffset());

            if (scrollView != null && scrollView.getScrollY() > limitTop) {
                // Example: scrollStep 300, scrollY 400, limitTop 200. toLevel is 100, which is
                // clamped up to 200.
                int toLevel = scrollView.getScrollY() + (-1) * scrollStep;
                if (toLevel < limitTop) {
                    toLevel = limitTop;
                }

                // Animates scrollY through the ScrollView's setter over 300 ms at constant speed.
                // Each call starts a new animator from the current position.
                ObjectAnimator animator = ObjectAnimator.ofInt(scrollView, "scrollY", toLevel);
                animator.setDuration(300);
                animator.setInterpolator(new LinearInterpolator());
                animator.start();
            }
        }
    }

    public void scrollDown() {
        if (dragTarget != null) {
            int containerHeight = scrollView.getBottom() - scrollView.getTop();
            // This is the scroll position at which the target's bottom lines up with the scroll
            // view's bottom. Example: target bottom 3000 and container height 1000 give 2000, and
            // the bottom offset is then added.
            int targetBottom = dragTarget.getBottom() - containerHeight;
            int limitBottom = targetBottom + (listener == null ? 0 : listener.getBottomOffset());

            if (scrollView != null && scrollView.getScrollY() < limitBottom) {
                // Example: scrollY 1900, step 300, limitBottom 2000. toLevel is 2200, which is
                // clamped down to 2000.
                int toLevel = scrollView.getScrollY() + scrollStep;
                if (toLevel > limitBottom) {
                    toLevel = limitBottom;
                }

                ObjectAnimator animator = ObjectAnimator.ofInt(scrollView, "scrollY", toLevel);
                animator.setDuration(300);
                animator.setInterpolator(new LinearInterpolator());
                animator.start();
            }
        }
    }
}
