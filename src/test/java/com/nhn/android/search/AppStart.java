package com.nhn.android.search;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nhn.android.search.proto.tutorial.TutorialActivity;
import com.nhn.android.search.proto.tutorial.TutorialRecommendItemView;
import com.nhn.android.search.ui.pages.SearchHomePage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The README's start command: the app in Robolectric, against the server stand-in (StubServer)
 * with the data below, which config.xml and the HTTP proxy point the app at before it starts. The
 * Application comes from the manifest; the launcher intent opens SearchHomePage, and every screen
 * it leads to is opened through the intent the code sent, and printed, as are the requests the
 * stand-in answered. It runs twice: a first run, where the tutorial's topic choice switches SPORTS
 * off and WEATHER on, then the next run in the same install.
 * Run with: mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppStart.Start.class)
public class AppStart {

    /** The topics the user switches in the tutorial. */
    static final String[] CHOICE = { "SPORTS", "WEATHER" };

    /** The app with the stand-in's data: home topics, rank keywords, a notice, services, a logo. */
    public static class Start extends StubServerApplication {
        @Override
        protected void attachBaseContext(Context base) {
            super.attachBaseContext(base);
            Settings.Secure.putString(base.getContentResolver(), Settings.Secure.ANDROID_ID, "5a17e5c0ffee0001");
            server.setMenus(System.currentTimeMillis(), "NEWS", "ENT", "SPORTS", "WEATHER", "SHOPPING", "CARS");
            server.setKeywords("spring rain", "cherry blossoms", "opening game");
            server.addNotice("7", "1", "Welcome", "Topics now follow your choice.", null);
            server.addService("MAIL", "Mail", null, true);
            server.addService("MAP", "Map", "com.example.map", false);
            server.addLogo(0x2DB400, System.currentTimeMillis() - 3600000, System.currentTimeMillis() + 86400000);
            server.setAppVersion(900, "9.0.0", false);
        }
    }

    @Test
    public void start() throws Exception {
        System.out.println("=== first run ===");
        launch();
        System.out.println("=== next run ===");
        launch();
    }

    /** Starts the launcher activity and follows the screens it opens; returns the last one. */
    static Activity launch() throws Exception {
        // Frames follow the clock, so endless animations (the tutorial's pulse) run only while idling.
        ShadowChoreographer.setPaused(true);
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), SearchHomePage.class.getName());
        Activity activity = open(intent);
        for (int i = 0; i < 5; i++) {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null || next.getComponent() == null) {
                break;
            }
            activity = open(next);
            if (activity instanceof TutorialActivity) {
                finishTutorial(activity);
            }
        }
        return activity;
    }

    /**
     * Goes through the tutorial as a user does: the start tap, the topic choice (CHOICE switched,
     * or the skip of its error scene), the confirm button, then declines the location popup; the
     * tutorial then starts the home screen.
     */
    static void finishTutorial(Activity tutorial) {
        press(tutorial, "tutoStartTab");
        chooseTopics(tutorial);
    }

    /** The tutorial after its start tap: the topic choice, the confirm button, the location popup. */
    static void chooseTopics(Activity tutorial) {
        View error = tutorial.findViewById(tutorial.getResources().getIdentifier("tutoErrorsScene", "id", tutorial.getPackageName()));
        if (error.getVisibility() != View.VISIBLE) {
            for (String topic : CHOICE) {
                System.out.println("(press topic " + topic + ")");
                topic(tutorial.getWindow().getDecorView(), topic).performClick();
            }
        }
        press(tutorial, error.getVisibility() == View.VISIBLE ? "tutoErrorButtonSkip" : "tutoRecommendLoadingBar2");
        press(tutorial, "confirmNext");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof AlertDialog && dialog.isShowing()) {
            print(dialog.getWindow().getDecorView(), "  ");
            Button no = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE);
            System.out.println("(press " + no.getText() + ")");
            no.performClick();
            idle(1);
        }
    }

    /** The tutorial's topic item with that title, or null. */
    static TutorialRecommendItemView topic(View view, String title) {
        if (view instanceof TutorialRecommendItemView && title.contentEquals(((TextView) view).getText())) {
            return (TutorialRecommendItemView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TutorialRecommendItemView found = topic(((ViewGroup) view).getChildAt(i), title);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Clicks the view with that id name and prints the screen after it. */
    static void press(Activity activity, String idName) {
        View view = activity.findViewById(activity.getResources().getIdentifier(idName, "id", activity.getPackageName()));
        System.out.println("(press #" + idName + ")");
        view.performClick();
        idle(2);
        print(activity.getWindow().getDecorView(), "");
    }

    /** Lets that much time pass frame by frame, so chained animations run on. */
    static void idle(int seconds) {
        for (int i = 0; i < seconds * 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    static Dialog shownDialog;

    @SuppressWarnings("unchecked")
    static Activity open(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        idle(2);
        System.out.println("--- " + type.getSimpleName() + (activity.isFinishing() ? " (finished)" : "") + " ---");
        print(activity.getWindow().getDecorView(), "");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog != shownDialog) {
            shownDialog = dialog;
            System.out.println("  (dialog)");
            print(dialog.getWindow().getDecorView(), "  ");
        }
        return activity;
    }

    /** Prints the visible texts and controls of a view tree. */
    static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE || view.getAlpha() == 0) {
            return;
        }
        String what = null;
        if (view instanceof WebView) {
            what = "(page " + ((WebView) view).getUrl() + ")";
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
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
