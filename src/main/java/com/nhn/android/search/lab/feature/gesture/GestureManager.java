/*
 * Keeps one shared manager that hooks GestureOverlayViews to a gesture library loaded from a raw
 * resource and passes recognized gestures by name to a GestureListener. attach loads the library
 * on first use, styles the view, replaces its listeners, records it in a shared list and sets its
 * enabled, visible and intercepting state from the lab feature flag and a stored stopped flag;
 * detach drops it from the list. When a stroke ends or is cancelled, a shared task posted after a
 * delay clears the listed overlays and re-applies that state, and starting a new stroke withdraws
 * the task. The stroke style is kept in AppPreferences as one semicolon-separated string that
 * saveStyle writes and loadStyle parses with defaults, and refreshStyles pushes it to every listed
 * view. The nested feature classes plug the gesture feature into the lab framework.
 */
package com.nhn.android.search.lab.feature.gesture;

import android.content.Context;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;

import com.nhn.android.baseui.ScreenInfo;
import com.nhn.android.search.R;
import com.nhn.android.search.lab.FeatureLabManager;
import com.nhn.android.search.preference.AppPreferences;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The constructor is private, so getInstance is the only way to get a manager, and it builds the
 * single instance lazily.
 */
public class GestureManager {
    /**
     * Read and written only under the class lock inside getInstance.
     */
    private static GestureManager instance = null;

    public static final int GESTURE_COLOR = Color.parseColor("#00c73c");
    public static final int GESTURE_UNCERTAIN_COLOR = Color.parseColor("#0d00c73c");
    /**
     * Views added by attach and removed by detach; pendingTask, hideGestures, showGestures and
     * refreshStyles walk this list.
     */
    private ArrayList<GestureOverlayView> overlayViews;
    /**
     * Wait in milliseconds between a stroke ending or being cancelled and pendingTask running.
     */
    private static int delayMillis = 1200;
    private static float gestureScale = 2.5F;
    public static String GESTURE_RESOURCE = "raw/naver_gesture";
    public static GestureManager.ITEMS selectedItem = null;
    private GestureLibrary library;
    /**
     * Created with the looper of the thread that first calls getInstance, so pendingTask runs on
     * that thread.
     */
    private Handler handler;
    /**
     * When true, pendingTask stops clearing at the next overlay and skips re-applying state.
     */
    private boolean suspended;
    /**
     * One Runnable shared by all overlays, so removeCallbacks in onGestureStarted withdraws a
     * waiting run no matter which overlay posted it.
     */
    private Runnable pendingTask;
    private GestureStyle style;


    private GestureManager() {
        this.overlayViews = new ArrayList();
        this.handler = new Handler();
        this.suspended = false;
        // Two passes: first the overlays are cleared with their fade-out, then each overlay's
        // state is set again from the current flags.
        this.pendingTask = new Runnable() {
            public void run() {
                if(GestureManager.this.overlayViews == null) {
                    return;
                }

                Iterator iterator = GestureManager.this.overlayViews.iterator();

                GestureOverlayView overlay;
                while(iterator.hasNext()) {
                    overlay = (GestureOverlayView)iterator.next();

                    // Checked before each overlay, so a suspension seen part way leaves the rest
                    // uncleared and, by the check below, also skips the second pass.
                    if(GestureManager.this.suspended) {
                        break;
                    }

                    overlay.clear(true);
                }

                if(!GestureManager.this.suspended) {
                    iterator = GestureManager.this.overlayViews.iterator();

                    while(iterator.hasNext()) {
                        overlay = (GestureOverlayView)iterator.next();
                        // With the feature off and not stopped, neither branch runs and the
                        // overlay keeps its current state.
                        if(GestureManager.this.isGestureEnabled()) {
                            overlay.setGestureVisible(true);
                            overlay.setEnabled(true);
                            overlay.setEventsInterceptionEnabled(true);
                        }

                        // Runs after the enabled branch, so a stopped overlay ends hidden and not
                        // intercepting even when the feature is on; it stays enabled.
                        if(GestureManager.this.isGestureStopped()) {
                            overlay.setGestureVisible(false);
                            overlay.setEventsInterceptionEnabled(false);
                        }
                    }
                }

            }
        };
        this.style = new GestureStyle();
    }

    public static GestureManager getInstance() {
        // Locking on the class keeps two threads from both seeing null and building two managers.
        synchronized(GestureManager.class) {
            if(instance == null) {
                instance = new GestureManager();
            }

            return instance;
        }
    }

    /**
     * Calls loadLibrary only while library is null, so the raw resource is normally read once per
     * manager.
     */
    public void ensureLibrary(Context context) {
        if(this.library == null) {
            this.loadLibrary(context);
        }

    }

    /**
     * Reads the lab flag on each call rather than caching it, so a toggle takes effect at the next
     * check.
     */
    public boolean isGestureEnabled() {
        return FeatureLabManager.getInstance().isTurnedOn("GESTURE");
    }

    /**
     * Linear search of the enum by stored name, e.g. "pagedown" gives PAGE_DOWN; an unknown name,
     * or null, matches nothing and returns null.
     */
    public GestureManager.ITEMS findItemByName(String name) {
        ITEMS[] values = ITEMS.values();
        int count = values.length;

        for(int index = 0; index < count; ++index) {
            GestureManager.ITEMS item = values[index];
            if(item.getName().equals(name)) {
                return item;
            }
        }

        return null;
    }

    /**
     * A null context leaves library as it was. Each call replaces the library with a fresh one
     * from the raw resource, and an exception during creation or load is swallowed.
     */
    public void loadLibrary(Context context) {
        if(context != null) {
            try {
                this.library = GestureLibraries.fromRawResource(context, R.raw.naver_gesture);
                if(this.library != null) {
                    this.library.setOrientationStyle(8);
                    this.library.load();
                }
            } catch (Exception e) {
            }

        }
    }

    /**
     * Applies the stored stroke color, uncertain color and stroke width. The 80dp minimum stroke
     * length is converted to pixels, so it is the same physical length on every screen density.
     */
    public void applyStyle(GestureOverlayView overlay) {
        GestureStyle style = this.loadStyle();
        overlay.setGestureColor(style.getStrokeColor());
        overlay.setUncertainGestureColor(style.getUncertainColor());
        overlay.setGestureStrokeAngleThreshold(0.0F);
        overlay.setGestureStrokeSquarenessTreshold(0.5F);
        overlay.setGestureStrokeLengthThreshold(ScreenInfo.dp2px(80.0F));
        overlay.setGestureStrokeWidth(style.getStrokeWidth());
    }

    /**
     * Fields are joined with ";" in the order loadStyle reads them back, e.g. alpha 100, uncertain
     * alpha 13 and width 12 put 100 and 13 in the second and third places and "12.0" last, since a
     * float appends with its decimal part. Ends by refreshing every listed overlay so the new
     * style shows at once.
     */
    public void saveStyle(int colorResId, int alpha, int uncertainAlpha, int strokeColor, int uncertainColor, float strokeWidth) {
        StringBuilder b = new StringBuilder();
        b.append(colorResId).append(";");
        b.append(alpha).append(";");
        b.append(uncertainAlpha).append(";");
        b.append(strokeColor).append(";");
        b.append(uncertainColor).append(";");
        b.append(strokeWidth);
        AppPreferences.getInstance().put("KeyLabGestureStyle", b.toString());
        this.refreshStyles();
    }

    /**
     * Builds a new GestureStyle from the stored string on every call; nothing is cached.
     */
    public GestureStyle loadStyle() {
        GestureStyle style = new GestureStyle();
        String str = AppPreferences.getInstance().getString("KeyLabGestureStyle", null);

        try {
            // No string stored yet, so the defaults are used. Alpha values are percents, as the
            // settings screen's blendColor reads them.
            if(TextUtils.isEmpty(str)) {
                style.setColorResId(R.color.gesture_stroke_green);
                style.setAlpha(100);
                style.setUncertainAlpha(13);
                style.setStrokeColor(GESTURE_COLOR);
                style.setUncertainColor(GESTURE_UNCERTAIN_COLOR);
                style.setStrokeWidth(12.0F);
            } else {
                // split drops trailing empty fields, so a string ending in ";" with five values
                // yields five parts and fails the count check below.
                String[] f = str.split(";");
                // Any other field count sets nothing, leaving the new style for the isComplete
                // check to judge.
                if(f.length == 6) {
                    // A field that is not a number throws here; the Throwable is caught and the
                    // finally block decides whether defaults apply, even though earlier fields may
                    // already be set.
                    style.setColorResId(Integer.parseInt(f[0]));
                    style.setAlpha(Integer.parseInt(f[1]));
                    style.setUncertainAlpha(Integer.parseInt(f[2]));
                    style.setStrokeColor(Integer.parseInt(f[3]));
                    style.setUncertainColor(Integer.parseInt(f[4]));
                    style.setStrokeWidth(Float.parseFloat(f[5]));
                }

                // Defaults overwrite all six fields together, so stored and default values are
                // never mixed.
                if(!style.isComplete()) {
                    style.setColorResId(R.color.gesture_stroke_green);
                    style.setAlpha(100);
                    style.setUncertainAlpha(13);
                    style.setStrokeColor(GESTURE_COLOR);
                    style.setUncertainColor(GESTURE_UNCERTAIN_COLOR);
                    style.setStrokeWidth(12.0F);
                }
            }
        } catch (Throwable e) {
        } finally {
            // Any missing or malformed stored value falls back to the default style
            if(!style.isComplete()) {
                style.setColorResId(R.color.gesture_stroke_green);
                style.setAlpha(100);
                style.setUncertainAlpha(13);
                style.setStrokeColor(GESTURE_COLOR);
                style.setUncertainColor(GESTURE_UNCERTAIN_COLOR);
                style.setStrokeWidth(12.0F);
            }

        }

        return style;
    }

    /**
     * A null view is ignored. The library is loaded with the view's own context before the
     * recognizing listener is added.
     */
    public void attach(GestureOverlayView view, GestureListener listener) {
        if(view != null) {
            this.ensureLibrary(view.getContext());
            this.applyStyle(view);
            // All earlier listeners are removed first, so attaching the same view again does not
            // stack duplicate callbacks.
            view.removeAllOnGesturePerformedListeners();
            view.removeAllOnGestureListeners();
            view.addOnGesturePerformedListener(new GestureManager.OverlayPerformedListener(listener));
            view.addOnGestureListener(new GestureManager.OverlayGestureListener());
            if(!this.isGestureEnabled()) {
                view.setEnabled(false);
            } else {
                view.setEnabled(true);
            }

            // No duplicate check: attaching the same view twice lists it twice, and one detach
            // removes only one entry.
            this.overlayViews.add(view);
            if(!this.isGestureEnabled()) {
                view.setGestureVisible(false);
                view.setEnabled(false);
                view.setEventsInterceptionEnabled(false);
            } else {
                view.setGestureVisible(true);
                view.setEnabled(true);
                view.setEventsInterceptionEnabled(true);
            }

            // This last block sets visibility and interception from the stopped flag alone: with
            // the feature off and not stopped the view ends disabled yet visible and intercepting;
            // with the feature on and stopped it ends enabled but hidden and not intercepting.
            if(this.isGestureStopped()) {
                view.setGestureVisible(false);
                view.setEventsInterceptionEnabled(false);
            } else {
                view.setGestureVisible(true);
                view.setEventsInterceptionEnabled(true);
            }
        }

    }

    /**
     * Does nothing while the feature is off. A true argument switches the overlay fully off; false
     * switches it on, after which the stopped flag hides it again and stops interception.
     */
    public void updateOverlay(GestureOverlayView overlay, boolean enabled) {
        if(overlay != null) {
            if(this.isGestureEnabled()) {
                if(enabled) {
                    overlay.setGestureVisible(false);
                    overlay.setEnabled(false);
                    overlay.setEventsInterceptionEnabled(false);
                } else {
                    overlay.setGestureVisible(true);
                    overlay.setEnabled(true);
                    overlay.setEventsInterceptionEnabled(true);
                    if(this.isGestureStopped()) {
                        overlay.setGestureVisible(false);
                        overlay.setEventsInterceptionEnabled(false);
                    }
                }

            }
        }
    }

    /**
     * Hides every listed overlay and stores the stopped flag, so later attach calls and
     * pendingTask keep overlays hidden; the enabled state is left alone.
     */
    public void hideGestures() {
        if(this.overlayViews != null) {
            Iterator iterator = this.overlayViews.iterator();

            while(iterator.hasNext()) {
                GestureOverlayView view = (GestureOverlayView)iterator.next();
                view.setGestureVisible(false);
                view.setEventsInterceptionEnabled(false);
            }
        }

        this.setGestureStopped(true);
    }

    /**
     * Turns visibility and interception on for every listed overlay without checking the feature
     * flag, then clears the stopped flag.
     */
    public void showGestures() {
        if(this.overlayViews != null) {
            Iterator iterator = this.overlayViews.iterator();

            while(iterator.hasNext()) {
                GestureOverlayView view = (GestureOverlayView)iterator.next();
                view.setGestureVisible(true);
                view.setEventsInterceptionEnabled(true);
            }
        }

        this.setGestureStopped(false);
    }

    /**
     * Read from AppPreferences on every call, false when never set.
     */
    public boolean isGestureStopped() {
        return AppPreferences.getInstance().getBoolean("KeyLabGestureStop", false);
    }

    public void setGestureStopped(boolean stopped) {
        AppPreferences.getInstance().put("KeyLabGestureStop", Boolean.valueOf(stopped));
    }

    /**
     * loadStyle runs once per listed view, so each view re-reads the stored string.
     */
    public void refreshStyles() {
        if(this.overlayViews != null) {
            Iterator iterator = this.overlayViews.iterator();

            while(iterator.hasNext()) {
                GestureOverlayView view = (GestureOverlayView)iterator.next();
                this.applyStyle(view);
            }
        }

    }

    /**
     * Removes the first matching entry; a view never attached, or null, changes nothing.
     */
    public void detach(GestureOverlayView overlay) {
        if(this.overlayViews != null && overlay != null) {
            this.overlayViews.remove(overlay);
        }

    }

    /**
     * Each factory call returns a new object; the nested classes reach the manager through
     * getInstance.
     */
    public GestureManager.GestureFeatureHandler createFeatureHandler() {
        return new GestureManager.GestureFeatureHandler();
    }

    public GestureManager.GestureFeatureController createFeatureController() {
        return new GestureManager.GestureFeatureController();
    }

    public GestureManager.GestureFeatureReporter createFeatureReporter() {
        return new GestureManager.GestureFeatureReporter();
    }

    /**
     * The gestures of the gesture library, by the name each is stored under.
     */
    public enum ITEMS {
        BACK("back"),
        FOWARD("forward"),
        PAGE_UP("pageup"),
        PAGE_DOWN("pagedown"),
        GO_HOME("home"),
        GESTURE_OPENPAGE("openpage"),
        GESTURE_INPUT_URL("inputurl"),
        GESTURE_SEARCH("search"),
        TODO("todo"),
        LQB("lqb");

        /**
         * Holds the library entry name; the built-in name() still returns the constant, e.g.
         * PAGE_DOWN gives "pagedown" from getName but "PAGE_DOWN" from name().
         */
        private final String name;

        ITEMS(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Recognizes a finished stroke against the library and hands the best match with a score
     * above 2.0 to the listener by name.
     */
    class OverlayPerformedListener implements GestureOverlayView.OnGesturePerformedListener {
        /**
         * May be null, in which case recognized gestures are dropped.
         */
        private final GestureListener listener;

        OverlayPerformedListener(GestureListener listener) {
            this.listener = listener;
        }

        @Override
        public void onGesturePerformed(GestureOverlayView overlay, android.gesture.Gesture gesture) {
            // Reads the manager's current library at recognition time, so a library loaded after
            // attach is still used.
            if (library == null || listener == null) {
                return;
            }
            ArrayList<android.gesture.Prediction> predictions = library.recognize(gesture);
            // Predictions come back best first, so only the first is tested, and a score of
            // exactly 2.0 is not passed on. The name is the library entry name, which
            // findItemByName maps to an ITEMS value.
            if (predictions != null && !predictions.isEmpty() && predictions.get(0).score > 2.0) {
                listener.onGesture(predictions.get(0).name);
            }
        }
    }

    /**
     * Hides the stroke a moment after it ends, by posting the pending task.
     */
    class OverlayGestureListener implements GestureOverlayView.OnGestureListener {
        @Override
        public void onGestureStarted(GestureOverlayView overlay, android.view.MotionEvent event) {
            // Withdraws a clear still waiting from an earlier stroke, so the overlay is not wiped
            // while the user draws.
            handler.removeCallbacks(pendingTask);
        }

        @Override
        public void onGesture(GestureOverlayView overlay, android.view.MotionEvent event) {
        }

        @Override
        public void onGestureEnded(GestureOverlayView overlay, android.view.MotionEvent event) {
            // Starts the wait again; because onGestureStarted removed the previous post, a run of
            // quick strokes gets one clear, delayMillis after the last.
            handler.postDelayed(pendingTask, delayMillis);
        }

        @Override
        public void onGestureCancelled(GestureOverlayView overlay, android.view.MotionEvent event) {
            // A cancelled stroke is cleared the same way as a finished one.
            handler.postDelayed(pendingTask, delayMillis);
        }
    }

    /**
     * Presenter of the gesture feature: its setting screen is the stroke style editor.
     */
    public static class GestureFeatureHandler extends com.nhn.android.search.lab.feature.FeatureBase.FeatureHandler {
        @Override
        public android.content.Intent createIntent(android.app.Activity activity, String detailInfo) {
            return new android.content.Intent(activity, GestureStyleSettingActivity.class);
        }

        @Override
        public void onResult(Context context, String detailInfo, boolean enabled, android.content.Intent data) {
            // Runs whatever the result, including a close without saving, and reapplies the stored
            // style to every listed overlay.
            GestureManager.getInstance().refreshStyles();
        }
    }

    /**
     * Controller of the gesture feature: turning it off also clears the stopped state, so the
     * overlays show again when it is turned back on.
     */
    public static class GestureFeatureController extends com.nhn.android.search.lab.feature.FeatureBase.FeatureController {
        @Override
        public void setEnabled(boolean isEnable) {
            // Turning the feature on changes nothing here.
            if (!isEnable) {
                GestureManager.getInstance().setGestureStopped(false);
            }
        }
    }

    /**
     * Reporter of the gesture feature: "s" while the overlays are stopped, "o" otherwise.
     */
    public static class GestureFeatureReporter extends com.nhn.android.search.lab.feature.FeatureBase.FeatureReporter {
        @Override
        protected String getShortString() {
            return GestureManager.getInstance().isGestureStopped() ? "s" : "o";
        }
    }
}
