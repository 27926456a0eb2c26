package com.nhn.android.search.appmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nhn.android.search.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The "my apps" screen the quick menu, the app-manager web plug-in and the scheme open. */
@RunWith(RobolectricTestRunner.class)
public class AppManagerActivityTest {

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

    private static void waitFor(ListView list, int count) throws InterruptedException {
        for (int i = 0; i < 300 && list.getAdapter().getCount() != count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
    }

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
        assertEquals(" " + own, ((TextView) activity.findViewById(R.id.appmgr_text_count)).getText().toString());
        assertEquals(activity.getString(R.string.appmgr_installed_title),
                ((TextView) activity.findViewById(R.id.appmgr_text_title)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.appmgr_loading).getVisibility());

        activity.findViewById(R.id.appmgt_checkbox_name).performClick();
        for (int i = 0; i < 100; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shown = labels(list);
        assertTrue(shown.indexOf("Alpha") < shown.indexOf("메모"));

        // the deleted-apps tab swaps the titles and the sort bar
        activity.findViewById(R.id.appmgr_btn_deleted).performClick();
        assertEquals(activity.getString(R.string.appmgr_deleted_title),
                ((TextView) activity.findViewById(R.id.appmgr_text_title)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.appmgr_installed_sort).getVisibility());
    }
}
