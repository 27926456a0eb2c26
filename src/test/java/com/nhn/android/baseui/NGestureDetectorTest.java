/*
 * Checks that the gesture detector closes a gesture on ACTION_CANCEL and opens a new one on the
 * next down. It runs under Robolectric and writes each listener callback into one string, in call
 * order.
 */
package com.nhn.android.baseui;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Touches as a gesture panel of the camera screens passes them on. */
@RunWith(RobolectricTestRunner.class)
public class NGestureDetectorTest {

    static MotionEvent event(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both the current uptime, and meta state is 0, so only the
        // action and the position differ from one call to the next.
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    @Test
    public void aCancelledTouchEndsTheGestureAndTheNextTouchStartsAFreshOne() {
        final StringBuilder calls = new StringBuilder();
        NGestureDetector detector = new NGestureDetector(RuntimeEnvironment.getApplication(),
                new NGestureDetector.OnGestureListener() {
                    public boolean onGesture(float x, float y, float scale, float rotation) {
                        calls.append("move ");
                        return true;
                    }

                    public boolean onGestureBegin(float x, float y) {
                        calls.append("begin ");
                        return true;
                    }

                    public void onGestureEnd() {
                        calls.append("end ");
                    }
                });

        // The first gesture is cancelled rather than lifted, so the second gesture shows whether
        // the detector resets after a cancel.
        detector.onTouchEvent(event(MotionEvent.ACTION_DOWN, 10, 10));
        detector.onTouchEvent(event(MotionEvent.ACTION_CANCEL, 10, 10));
        detector.onTouchEvent(event(MotionEvent.ACTION_DOWN, 20, 20));
        detector.onTouchEvent(event(MotionEvent.ACTION_MOVE, 25, 20));
        detector.onTouchEvent(event(MotionEvent.ACTION_UP, 25, 20));

        // Traced: the first down gives begin, the cancel gives end, the second down begins again,
        // the 5-pixel move gives one move and the up ends it; every word carries a trailing space.
        assertEquals("begin end begin move end ", calls.toString());
    }
}
