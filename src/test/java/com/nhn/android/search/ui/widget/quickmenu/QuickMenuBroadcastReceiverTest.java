/*
 * Robolectric tests for the quick menu, covering the broadcast receiver, the service and the
 * floating widget. Each test drives the code through a receiver call, a service controller or
 * direct widget calls. It then checks the shadow application's queued service and activity starts,
 * the preferences, the alarm manager, or the views added to the shadow window manager. The view
 * helpers build on each other: shown walks every window breadth-first for visible views of a type,
 * openMenu taps the handle using it, and menuItem and tap click what it finds. The restart test
 * resets QuickMenuRegistry so the second widget can only learn its panels from the saved
 * preference.
 */
package com.nhn.android.search.ui.widget.quickmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.nhn.android.search.R;
import com.nhn.android.search.proto.MainActivity;
import com.nhn.android.search.preference.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QuickMenuBroadcastReceiverTest {

    /**
     * The Robolectric application is used as the context for the receiver, the widget and every
     * shadow lookup.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * A fresh receiver is made for each call, so anything seen across two calls must live in
     * preferences or static state.
     */
    private void receive(String action) {
        new QuickMenuBroadcastReceiver().onReceive(app, new Intent(action));
    }

    @Test
    public void bootStartsQuickMenuOnlyWhenItIsTurnedOn() {
        // With the preference off, no start is queued, and getNextStartedService returns null.
        AppPreferences.put(R.string.pref_key_use_quickmenu, false);
        receive(Intent.ACTION_BOOT_COMPLETED);
        assertNull(shadowOf(app).getNextStartedService());

        AppPreferences.put(R.string.pref_key_use_quickmenu, true);
        receive(Intent.ACTION_BOOT_COMPLETED);
        // getNextStartedService pops the queue, so this sees the start caused by the second boot
        // only.
        assertEquals(QuickMenuService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void bubbleRequestWhileLoggedOutClearsTheBubble() {
        // No login state is set up, so the receiver answers with a set-bubble start whose counts
        // are 0. The -1 defaults tell a missing extra apart from a real zero.
        receive("com.nhn.android.search.ui.widget.quickmenu.ACTION_REQUEST_BUBBLE_COUNT");
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals("com.nhn.android.search.ui.widget.quickmenu.ACTION_SET_BUBBLE", service.getAction());
        assertEquals(0, service.getIntExtra("extra_set_bubble_mail", -1));
        assertEquals(0, service.getIntExtra("extra_set_bubble_notify", -1));

        // Setting the flag to true first makes the assertFalse prove that the update action
        // cleared it.
        AppPreferences.put(R.string.key_always_float, true);
        receive("com.nhn.android.search.ui.widget.quickmenu.ACTION_UPDATE_ONOFF_PREF");
        assertFalse(AppPreferences.getBoolean(R.string.key_always_float));
    }

    @Test
    public void serviceChecksTheForegroundAppUntilDestroyed() {
        // The start intent carries a mail count of 2. startCommand(0, 1) passes flags 0 and start
        // id 1 after create.
        ServiceController<QuickMenuService> controller = Robolectric.buildService(QuickMenuService.class,
                new Intent("com.nhn.android.search.ui.widget.quickmenu.ACTION_SET_BUBBLE")
                        .putExtra("extra_set_bubble_mail", 2)).create().startCommand(0, 1);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // peekNextScheduledAlarm does not remove the alarm, so the same one is read again on the
        // next line.
        assertNotNull(shadowOf(alarms).peekNextScheduledAlarm());
        assertEquals("check_foreground_activity",
                shadowOf(shadowOf(alarms).peekNextScheduledAlarm().operation).getSavedIntent().getAction());
        // Destroying the service must cancel the foreground-check alarm; otherwise the peek below
        // would still find it.
        controller.destroy();
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
    }

    /**
     * Walks up from the view while the parent is still a View, stopping at the root. Any INVISIBLE
     * or GONE ancestor makes the view count as hidden.
     */
    private static boolean visible(View view) {
        for (Object v = view; v instanceof View; v = ((View) v).getParent()) {
            if (((View) v).getVisibility() != View.VISIBLE) {
                return false;
            }
        }
        return true;
    }

    /** Every visible view of that type in the quick menu's windows. */
    private <T extends View> List<T> shown(Class<T> type) {
        // Copies the shadow's window list so removing from the queue leaves the shadow untouched.
        // Windows are the starting points of a breadth-first walk.
        List<View> views = new ArrayList<View>(((ShadowWindowManagerImpl) Shadow.extract(
                app.getSystemService(Context.WINDOW_SERVICE))).getViews());
        List<T> found = new ArrayList<T>();
        while (!views.isEmpty()) {
            View view = views.remove(0);
            // A matching view is still descended into below, so nested matches are found too.
            if (type.isInstance(view) && visible(view)) {
                found.add(type.cast(view));
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    views.add(((ViewGroup) view).getChildAt(i));
                }
            }
        }
        return found;
    }

    /** Taps the floating handle until the menu opens (the very first tap shows a guide instead). */
    private void openMenu() {
        // Tries at most two taps and stops as soon as any menu item is visible.
        for (int i = 0; i < 2 && shown(QuickMenuItemView.class).isEmpty(); i++) {
            // get(0) throws if no widget window is shown, so attachHandle must have run first.
            View handle = shown(QuickMenuWidget.class).get(0).findViewById(R.id.handle_button);
            // A down and an up at the same point (10, 10) and time 0, with no move between them.
            handle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
            handle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        }
    }

    /**
     * Returns the first visible item whose data has this menu id, or null when none matches.
     */
    private QuickMenuItemView menuItem(String id) {
        for (QuickMenuItemView item : shown(QuickMenuItemView.class)) {
            if (id.equals(item.getData().getMenuId())) {
                return item;
            }
        }
        return null;
    }

    /**
     * Clicks the first visible view of the type with exactly this text. Because Button extends
     * TextView, a TextView search can also hit buttons.
     */
    private void tap(Class<? extends TextView> type, String text) {
        for (TextView view : shown(type)) {
            if (text.equals(view.getText().toString())) {
                view.performClick();
                return;
            }
        }
        throw new AssertionError("no " + text);
    }

    /**
     * The submenu of the floating handle (as QuickMenuService attaches it) offers the home panels:
     * two put in the menu (one tapped twice stays out) are saved, shown after a restart of the
     * service's widget, and open their panel.
     */
    @Test
    public void homePanelsPutInQuickMenuAreKeptAfterRestart() {
        // Overlay permission is granted so the widget can add its windows.
        ShadowSettings.setCanDrawOverlays(true);
        QuickMenuWidget widget = new QuickMenuWidget(app);
        widget.attachHandle();
        openMenu();
        menuItem("Setting").performClick();
        // Shopping is tapped twice, so it ends up unselected: the save must hold SPORTS and NEWS
        // only.
        tap(TextView.class, "Sports");
        tap(TextView.class, "Shopping");
        tap(TextView.class, "News");
        tap(TextView.class, "Shopping");
        tap(Button.class, app.getString(android.R.string.ok));
        // The empty default keeps a missing value from throwing; the contains checks then fail
        // with the string as their message.
        String saved = PreferenceManager.getDefaultSharedPreferences(app).getString("floating_widget_preference", "");
        assertTrue(saved, saved.contains("#SPORTS") && saved.contains("#NEWS") && !saved.contains("SHOPPING"));
        // Removing the view and resetting the registry means the new widget below can only get its
        // items from the saved preference.
        widget.removeCurrentView();
        QuickMenuRegistry.reset();

        new QuickMenuWidget(app).attachHandle();
        openMenu();
        assertNotNull(menuItem("#NEWS"));
        menuItem("#SPORTS").performClick();
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The saved item id #SPORTS opens the panel id SPORTS, without the #.
        assertEquals("SPORTS", main.getStringExtra("extra_panel_id"));
    }
}
