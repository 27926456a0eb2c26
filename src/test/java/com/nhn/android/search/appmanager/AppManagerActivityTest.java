package com.nhn.android.search.appmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nhn.android.search.R;
import com.nhn.android.search.ui.pages.SchemeProcessActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** The "my apps" screen the quick menu, the app-manager web plug-in and the scheme open. */
@RunWith(RobolectricTestRunner.class)
public class AppManagerActivityTest {

    /**
     * The label goes into both name and nonLocalizedLabel; flags decide whether the package counts
     * as a system app, which the list leaves out.
     */
    private static void install(String packageName, String label, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.name = label;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * Polls up to 300 times, 10 ms apart, for the adapter to reach count rows. It then sleeps and
     * drains once more, so work posted after the last change also runs. It never fails itself; a
     * count that is never reached shows up in the caller's assertions.
     */
    private static void waitFor(ListView list, int count) throws InterruptedException {
        for (int i = 0; i < 300 && list.getAdapter().getCount() != count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds every row fresh through getView with no recycled view, so labels follow the adapter's
     * data in order, independent of what the ListView has laid out.
     */
    private static List<String> labels(ListView list) {
        List<String> labels = new ArrayList<String>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            labels.add(((TextView) row.findViewById(R.id.appmanager_list_item_app_name)).getText().toString());
        }
        return labels;
    }

    /** Installed apps are listed (system apps left out), counted, and sorted by name on request. */
    @Test
    public void listsInstalledAppsAndSortsByName() throws Exception {
        install("com.example.memo", "메모", 0);
        install("com.example.alpha", "Alpha", 0);
        install("com.example.system", "System", ApplicationInfo.FLAG_SYSTEM);
        // The expected count comes from the same utility the screen uses, so other packages in the
        // environment do not break the test; it must include at least the two user apps.
        int own = AppManagerUtils.getInstalledApps(RuntimeEnvironment.getApplication()).size();
        assertTrue(own >= 2);

        AppManagerActivity activity = Robolectric.buildActivity(AppManagerActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.appmgr_listview);
        waitFor(list, own);
        assertEquals(own, list.getAdapter().getCount());
        List<String> shown = labels(list);
        assertTrue(shown.contains("메모"));
        assertTrue(shown.contains("Alpha"));
        assertTrue(!shown.contains("System"));
        // The count text is the number preceded by one space, for example " 2".
        assertEquals(" " + own, ((TextView) activity.findViewById(R.id.appmgr_text_count)).getText().toString());
        assertEquals(activity.getString(R.string.appmgr_installed_title),
                ((TextView) activity.findViewById(R.id.appmgr_text_title)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.appmgr_loading).getVisibility());

        // The name sort finishes asynchronously; about 100 rounds of 10 ms give it time before the
        // rows are read again.
        activity.findViewById(R.id.appmgt_checkbox_name).performClick();
        for (int i = 0; i < 100; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shown = labels(list);
        // After sorting by name, Alpha must come before the Hangul label.
        assertTrue(shown.indexOf("Alpha") < shown.indexOf("메모"));

        // the deleted-apps tab swaps the titles and the sort bar
        activity.findViewById(R.id.appmgr_btn_deleted).performClick();
        assertEquals(activity.getString(R.string.appmgr_deleted_title),
                ((TextView) activity.findViewById(R.id.appmgr_text_title)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.appmgr_installed_sort).getVisibility());
    }

    /** The row of the list, as laid out on the screen, whose name view reads that label. */
    private static View row(ListView list, int nameId, String label) {
        // Measuring and laying out at 480 by 1600 pixels makes the list create child rows; without
        // a layout, getChildCount is zero and no row could match.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(nameId);
            if (name != null && label.equals(name.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        // Reached only when no laid-out row's name view reads the label.
        throw new AssertionError("no row " + label);
    }

    /**
     * Opened from naversearchapp://appmanager, an installed app's run button says it runs the app;
     * once the app is uninstalled from its row, its row on the deleted-apps tab offers to reinstall it.
     */
    @Test
    public void runUninstallAndReinstallButtonsSayWhatTheyDo() throws Exception {
        install("com.example.memo", "메모", 0);
        install("com.example.alpha", "Alpha", 0);
        // Alpha gets an 8 by 8 bitmap icon from the package manager for its row.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setApplicationIcon("com.example.alpha",
                new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        // The screen is built from the intent SchemeProcessActivity starts for this URI, so it
        // receives whatever the scheme passes along.
        SchemeProcessActivity scheme = Robolectric.buildActivity(SchemeProcessActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("naversearchapp://appmanager"))).setup().get();
        ActivityController<AppManagerActivity> screen = Robolectric.buildActivity(AppManagerActivity.class,
                shadowOf(scheme).getNextStartedActivity()).setup();
        ListView list = (ListView) screen.get().findViewById(R.id.appmgr_listview);
        waitFor(list, AppManagerUtils.getInstalledApps(RuntimeEnvironment.getApplication()).size());
        View alpha = row(list, R.id.appmanager_list_item_app_name, "Alpha");
        // An installed app's run button shows the Korean label for running it.
        assertEquals("실행", ((Button) alpha.findViewById(R.id.appmanager_list_item_execute_button)).getText().toString());

        Button uninstall = (Button) alpha.findViewById(R.id.appmanager_list_item_setting_button);
        assertEquals("삭제", uninstall.getText().toString());
        // The click only records an ACTION_DELETE intent. The shadow package manager removes
        // nothing on its own, so the test removes the package itself.
        uninstall.performClick();
        assertEquals(Intent.ACTION_DELETE, shadowOf(screen.get()).getNextStartedActivity().getAction());
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage("com.example.alpha");
        // Pausing and resuming gives the screen a resume in which to see the package is gone.
        screen.pause().resume();
        // recorded as deleted: the delete-all row appears
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end
                && screen.get().findViewById(R.id.appmgr_deleteall).getVisibility() != View.VISIBLE; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The deleted tab lists only Alpha; that row's name uses a different id than the installed
        // rows do.
        screen.get().findViewById(R.id.appmgr_btn_deleted).performClick();
        waitFor(list, 1);
        View deleted = row(list, R.id.app_name, "Alpha");
        // A deleted app's button reads the Korean label for installing it again.
        assertEquals("다시 설치", ((Button) deleted.findViewById(R.id.launch_button)).getText().toString());
    }
}
