package com.nhn.android.search;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nhn.android.search.ui.pages.SearchHomePage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The README's start command: the app in Robolectric. The Application comes from the manifest; the
 * launcher intent opens SearchHomePage, and every screen it leads to is opened through the intent the
 * code sent, and printed. It runs twice: a first run, then the next run in the same install.
 * Run with: mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        System.out.println("=== first run ===");
        launch();
        System.out.println("=== next run ===");
        launch();
    }

    /** Starts the launcher activity and follows the screens it opens; returns the last one. */
    static Activity launch() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), SearchHomePage.class.getName());
        Activity activity = open(intent);
        for (int i = 0; i < 5; i++) {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null || next.getComponent() == null) {
                break;
            }
            activity = open(next);
        }
        return activity;
    }

    @SuppressWarnings("unchecked")
    static Activity open(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        System.out.println("--- " + type.getSimpleName() + (activity.isFinishing() ? " (finished)" : "") + " ---");
        print(activity.getWindow().getDecorView(), "");
        return activity;
    }

    /** Prints the visible texts and controls of a view tree. */
    static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String what = null;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            what = ((TextView) view).getText().toString().replace('\n', ' ');
        } else if (view instanceof ImageView && view.getContentDescription() != null) {
            what = "(" + view.getContentDescription() + ")";
        } else if (view.isClickable() && !(view instanceof ViewGroup)) {
            what = "";
        }
        if (what != null) {
            System.out.println(indent + "[" + view.getClass().getSimpleName() + idName(view) + "] " + what);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }

    static String idName(View view) {
        try {
            return view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }
}
