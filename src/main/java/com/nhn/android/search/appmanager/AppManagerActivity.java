/*
 * Shows installed apps and deleted apps as two tabs that share one ListView, swapping between an
 * AppListAdapter and a DeletedAppAdapter backed by a DeletedAppTableManager. Switching tabs swaps
 * the adapter, sort controls and titles, and a list whose data changed while hidden is flagged
 * stale and reloaded when its tab is next shown. The uninstall button remembers the item and
 * starts the system uninstall screen. onResume then checks whether the package is gone, refreshes
 * the visible list and records the app in the deleted table in the background. Each resume also
 * reloads the deleted list, and the packages it reports are queued for removal from the installed
 * list.
 */
package com.nhn.android.search.appmanager;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nhn.android.guitookit.AutoViewMapper;
import com.nhn.android.guitookit.DefineView;
import com.nhn.android.search.R;
import com.nhn.android.search.stats.NClickTracker;
import com.nhn.android.widget.StackedViewActivity;

import java.util.List;

public class AppManagerActivity extends StackedViewActivity implements OnClickListener
{
    /**
     * Created in onCreate before initDeletedAdapter, which calls hasTable on it, so that order
     * must hold.
     */
    DeletedAppTableManager deletedAppTable = null;
    /**
     * Staleness flags: refreshList sets the flag of the list it did not reload, and showListTab
     * reloads a flagged list when its tab is opened.
     */
    boolean isInstalledListStale = false;
    boolean isDeletedListStale = false;
    /**
     * Packages reported by the deleted-list load, waiting to be removed from the installed list;
     * while non-null, refreshList removes just these instead of reloading everything.
     */
    List<String> pendingPackages = null;
    /**
     * Item whose uninstall screen was started; onResume checks whether its package still exists
     * and then clears it.
     */
    AppItem pendingUninstall = null;
    IconLoadTask iconLoadTask = null;
    ListView listView = null;

    static final int ACTIVE_BG_COLOR = Color.rgb(249, 249, 249);
    static final int INACTIVE_BG_COLOR = Color.rgb(240, 240, 242);
    static final int ACTIVE_TEXT_COLOR = Color.rgb(51, 51, 51);
    static final int INACTIVE_TEXT_COLOR = Color.rgb(136, 136, 136);
    static final int LIST_BG_COLOR = Color.rgb(238, 238, 238);
    static final int DIVIDER_COLOR = Color.rgb(222, 222, 222);

    @DefineView(id = R.id.appmgr_emptyview)
    LinearLayout emptyView;

    @DefineView(id = R.id.appmgr_text_title)
    TextView titleView;
    @DefineView(id = R.id.appmgr_text_subtitle)
    TextView subtitleView;

    String titleText, subtitleText, deletedTitleText, deletedSubtitleText;

    @DefineView(id = R.id.appmgr_loading)
    ProgressBar loadingProgress;

    /**
     * Posts to the UI thread so callers on any thread can use it; isFinishing is checked both
     * before posting and when the runnable runs, because the activity may finish in between.
     */
    private void setLoadingVisible(final boolean visible)
    {
        if (isFinishing())
            return;

        runOnUiThread(new Runnable() {
            public void run()
            {
                if (isFinishing())
                    return;

                if (visible)
                    loadingProgress.setVisibility(View.VISIBLE);
                else
                    loadingProgress.setVisibility(View.GONE);
            }
        });

    }

    AppListAdapter appAdapter = null;
    DeletedAppAdapter deletedAdapter = null;

    /**
     * The view tag holds a package name here; the resulting dialog offers to open the app's market
     * page.
     */
    OnClickListener detailClickListener = new OnClickListener() {
        public void onClick(View v)
        {
            if (isFinishing())
                return;

            String packageName = (String) v.getTag();
            showDeleteDialog(packageName);
            NClickTracker.getInstance().sendClick("mya.alist");
        }
    };

    OnClickListener launchClickListener = new OnClickListener() {
        public void onClick(View v)
        {
            if (isFinishing())
                return;

            String packageName = (String) v.getTag();
            PackageManager manager = getPackageManager();
            // Returns null for a package with no launchable activity, in which case the tap does
            // nothing.
            Intent launchIntent = manager.getLaunchIntentForPackage(packageName);
            if (launchIntent == null)
                return;
            startActivity(launchIntent);
            NClickTracker.getInstance().sendClick("mya.open");
        }
    };

    /**
     * Unlike the other row listeners, the tag here is the whole AppItem, kept so onResume can
     * record its name and icon if the uninstall completes.
     */
    OnClickListener uninstallClickListener = new OnClickListener() {
        public void onClick(View v)
        {
            if (isFinishing())
                return;

            AppItem appItem = (AppItem) v.getTag();
            pendingUninstall = appItem;

            // For example, package name com.example.app gives the URI package:com.example.app.
            Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + appItem.packageName));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(intent);
            NClickTracker.getInstance().sendClick("mya.del");
        }
    };

    /**
     * Used by rows of the deleted list; it leads to the install dialog and then the market page.
     */
    OnClickListener installClickListener = new OnClickListener() {
        public void onClick(View v)
        {
            if (isFinishing())
                return;

            String packageName = (String) v.getTag();
            showAppActionDialog(packageName, true);
            NClickTracker.getInstance().sendClick("mya.install");
        }
    };

    AppListAdapter.AdapterListener appListListener = new AppListAdapter.AdapterListener() {

        @Override
        public void onListReady()
        {
            // If the user switched to the deleted tab while loading, the ready signal is ignored
            // so the deleted titles stay.
            if (listView.getAdapter() != appAdapter)
                return;

                 updateTitles(true);
                 // The empty view is attached only once loading ends, so it does not flash while
                 // the list is still empty during loading.
                 listView.setEmptyView(emptyView);

        }

        // May be called from a worker thread, so the count and storage updates are posted to the
        // UI thread.
        @Override
        public void onItemCountChanged(final int count, final AppListAdapter adapter)
        {
            if (isFinishing())
                return;

            runOnUiThread(new Runnable() {
                public void run()
                {
                    if (isFinishing())
                        return;

                    countText.setText(" " + count);
                    updateStorageSummary(adapter);
                }
            });
        }
    };

    /**
     * Makes the three sort boxes act like radio buttons; sortBy returns whether the list should
     * jump back to its first row.
     */
    OnClickListener appSortClickListener = new OnClickListener() {
        public void onClick(View v)
        {
            if (isFinishing())
                return;

            boolean selectToTop = false;
            int id = v.getId();
            switch (id) {

            case R.id.appmgt_checkbox_recent:
                recentSortBox.setChecked(true);
                sizeSortBox.setChecked(false);
                nameSortBox.setChecked(false);
                selectToTop = appAdapter != null ? appAdapter.sortBy(AppListAdapter.AppSortOrder.InstalledOrder) : false;
                NClickTracker.getInstance().sendClick("mya.rcnt");
                break;
            case R.id.appmgt_checkbox_size:
                recentSortBox.setChecked(false);
                sizeSortBox.setChecked(true);
                nameSortBox.setChecked(false);
                selectToTop = appAdapter != null ? appAdapter.sortBy(AppListAdapter.AppSortOrder.SizeOrder) : false;
                NClickTracker.getInstance().sendClick("mya.strg");
                break;
            case R.id.appmgt_checkbox_name:
                recentSortBox.setChecked(false);
                sizeSortBox.setChecked(false);
                nameSortBox.setChecked(true);
                selectToTop = appAdapter != null ? appAdapter.sortBy(AppListAdapter.AppSortOrder.KoreanAlphabet) : false;
                NClickTracker.getInstance().sendClick("mya.abc");
            }
            if (selectToTop)
                listView.setSelectionAfterHeaderView();
        }
    };

    /**
     * Handles the two deleted-list sort boxes and the delete-all row; only the sort cases can
     * scroll the list to the top.
     */
    OnClickListener deletedSortClickListener = new OnClickListener() {
        public void onClick(View v)
        {
            if (isFinishing())
                return;

            boolean selectToTop = false;
            int id = v.getId();
            switch (id) {

            case R.id.appmgt_checkbox_recent_delete:
                recentDeletedBox.setChecked(true);
                nameDeletedBox.setChecked(false);
                selectToTop = deletedAdapter != null ? deletedAdapter
                        .setSortOrder(DeletedAppTableManager.DeletedAppSortOrder.DeletedOrder) : false;
                NClickTracker.getInstance().sendClick("mya.rcntdel");
                break;
            case R.id.appmgt_checkbox_name_delete:
                recentDeletedBox.setChecked(false);
                nameDeletedBox.setChecked(true);
                selectToTop = deletedAdapter != null ? deletedAdapter
                        .setSortOrder(DeletedAppTableManager.DeletedAppSortOrder.KoreanAlphabet) : false;
                NClickTracker.getInstance().sendClick("mya.abcdel");
                break;
            case R.id.appmgt_deleteall:
                if (isFinishing())
                    return;

                AlertDialog.Builder deleteDlg = new AlertDialog.Builder(AppManagerActivity.this);
                deleteDlg.setTitle(R.string.appmgr_delete_all_title);
                deleteDlg.setMessage(R.string.appmgr_delete_all_message);
                deleteDlg.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // After clearAll the table count is zero, so updateDeleteAllVisibility
                        // hides the delete-all row.
                        if (deletedAdapter != null) {
                            deletedAdapter.clearAll();
                            updateDeleteAllVisibility();
                        }
                    }
                });
                deleteDlg.setNegativeButton(R.string.cancel, null);
                deleteDlg.show();
                NClickTracker.getInstance().sendClick("mya.delall");
            }
            if (selectToTop)
                listView.setSelectionAfterHeaderView();
        }
    };

    // Reloads the given list and marks the other one to be reloaded when its tab is shown
    private void refreshList(ListAdapter adapter)
    {
        // Passing null while deletedAdapter is also null skips this branch and takes the next one,
        // which tries to create the deleted adapter.
        if (adapter == appAdapter) {
            // Removing only the queued packages avoids a full reload; the queue is cleared so the
            // next refresh reloads normally.
            if (pendingPackages != null) {
                appAdapter.removePackages(pendingPackages);
                pendingPackages = null;
            } else {
                appAdapter.reload();
            }
            isInstalledListStale = false;
            isDeletedListStale = true;
        } else if (adapter == deletedAdapter) {
            // The adapter may still be null if the table did not exist earlier, so creation is
            // retried here.
            if (deletedAdapter == null)
                initDeletedAdapter();
            else
                deletedAdapter.refresh();
            isDeletedListStale = false;
            isInstalledListStale = true;
        }
    }

    /**
     * Saves an uninstalled app's name, package and icon bitmap into the deleted table off the UI
     * thread, then updates the delete-all row on the UI thread.
     */
    public class IconLoadTask extends AsyncTask<AppItem, Void, Void>
    {
        private Bitmap extractBitmap(Drawable drawable)
        {
            // Only BitmapDrawable icons yield a bitmap; any other drawable gives null.
            if (drawable != null && drawable instanceof BitmapDrawable)
                return ((BitmapDrawable) drawable).getBitmap();
            return null;
        }

        @Override
        protected Void doInBackground(AppItem... appItems)
        {
            // Only the first item is processed; extra arguments are ignored.
            if (isFinishing() || appItems == null || appItems.length <= 0)
                return null;
            AppItem appItem = appItems[0];
            Bitmap iconBitmap = extractBitmap(appItem.icon);

            // Without a bitmap the app is not recorded in the deleted table at all.
            if (iconBitmap != null)
                deletedAppTable.insertDeletedApp(appItem.name, appItem.packageName, iconBitmap);
            return null;

        }

        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);
            updateDeleteAllVisibility();
        }
    }

    @DefineView(id = R.id.appmgr_text_count)
    TextView countText;
    @DefineView(id = R.id.appmgr_progress)
    ProgressBar storageProgress;
    @DefineView(id = R.id.appmgr_text_used)
    TextView usedSizeText;
    @DefineView(id = R.id.appmgr_text_left)
    TextView freeSizeText;
    @DefineView(id = R.id.appmgr_text_total)
    TextView totalSizeText;

    /**
     * The bar's maximum is the total, the primary progress shows the left value and the secondary
     * progress shows the used value.
     */
    private void updateStorageBar(int total, int left, int used)
    {
        storageProgress.setMax(total);
        storageProgress.setProgress(left);
        storageProgress.setSecondaryProgress(used);
    }

    private String formatSize(int size)
    {
        // Divides by 1024 before formatting; for example 2048 becomes 2.0.
        return AppManagerUtils.formatSize((float) size / 1024.0f);
    }

    private void updateStorageSummary(AppListAdapter adapter)
    {
        // The float total is truncated to int wherever it is used below, so 1200.7 counts as 1200.
        float totalAppSize = adapter.getTotalSize();

        // Index 0 sets the bar's maximum, index 1 is shown as the total, and index 2 is the left
        // value that the app total is subtracted from.
        int[] sizes = AppManagerUtils.getStorageSizes();
        updateStorageBar(sizes[0], sizes[2], (int) totalAppSize);

        totalSizeText.setText(String.format(getString(R.string.appmgr_total_size2), formatSize(sizes[1])));
        usedSizeText.setText(String.format(getString(R.string.appmgr_used_size2), formatSize((int) totalAppSize)));
        // For example, sizes[2] of 5000 and an app total of 1200 give a free value of 3800.
        int freeSize = sizes[2] - (int) totalAppSize;
        freeSizeText.setText(String.format(getString(R.string.appmgr_left_size2), formatSize(freeSize)));
    }

    private void openMarket(String packageName)
    {
        // Null or empty package names are ignored, so no intent is started.
        if (TextUtils.isEmpty(packageName))
            return;

        // The market URI is sent as an implicit intent; if no activity can handle it,
        // startActivity throws and a toast reports that no app info is available.
        try {
            Uri uri = Uri.parse("market://details?id=" + packageName);
            Intent intent = new Intent();
            intent.setData(uri);
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(this, R.string.appmgr_appinfo_empty, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds one confirmation dialog for both installing and deleting, differing only in the
     * message; OK opens the market page for the package. It is posted to the UI thread and skipped
     * if the activity is finishing.
     */
    private void showAppActionDialog(final String applicationPackage, final boolean isInstall)
    {
        runOnUiThread(new Runnable() {
            public void run()
            {
                if (isFinishing())
                    return;

                AlertDialog.Builder appDeleteDialog = new AlertDialog.Builder(AppManagerActivity.this);
                appDeleteDialog.setTitle(R.string.appmgr_alert_title);
                if (isInstall)
                    appDeleteDialog.setMessage(R.string.appmgr_install_message);
                else
                    appDeleteDialog.setMessage(R.string.appmgr_delete_appmessage);
                appDeleteDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        if (isFinishing())
                            return;

                        openMarket(applicationPackage);
                    }
                });
                appDeleteDialog.setNegativeButton(R.string.cancel, null);
                appDeleteDialog.show();
            }
        });
    }

    @DefineView(id = R.id.appmgr_btn_installed)
    Button installedTabButton;
    @DefineView(id = R.id.appmgr_btn_installed_underline)
    View installedIndicator;
    @DefineView(id = R.id.appmgr_btn_deleted)
    Button deletedTabButton;
    @DefineView(id = R.id.appmgr_btn_deleted_underline)
    View deletedIndicator;
    @DefineView(id = R.id.appmgr_installed_sort)
    ViewGroup installedContainer;
    @DefineView(id = R.id.appmgt_checkbox_recent)
    AppmngrCheckBox recentSortBox;
    @DefineView(id = R.id.appmgt_checkbox_size)
    AppmngrCheckBox sizeSortBox;
    @DefineView(id = R.id.appmgt_checkbox_name)
    AppmngrCheckBox nameSortBox;

    @DefineView(id = R.id.appmgr_deleted_sort)
    ViewGroup deletedContainer = null;
    @DefineView(id = R.id.appmgt_checkbox_recent_delete)
    AppmngrCheckBox recentDeletedBox = null;
    @DefineView(id = R.id.appmgt_checkbox_name_delete)
    AppmngrCheckBox nameDeletedBox;

    @DefineView(id = R.id.appmgr_deleteall)
    ViewGroup deleteAllContainer;

    /**
     * Changes only colors: the active tab's underline takes the list background so it blends into
     * the list, while the inactive one shows the divider color.
     */
    private void switchTab(boolean isInstalledTab)
    {
        if (isInstalledTab) {
            installedTabButton.setBackgroundColor(ACTIVE_BG_COLOR);
            installedTabButton.setTextColor(ACTIVE_TEXT_COLOR);
            installedIndicator.setBackgroundColor(LIST_BG_COLOR);

            deletedTabButton.setBackgroundColor(INACTIVE_BG_COLOR);
            deletedTabButton.setTextColor(INACTIVE_TEXT_COLOR);
            deletedIndicator.setBackgroundColor(DIVIDER_COLOR);
        } else {
            deletedTabButton.setBackgroundColor(ACTIVE_BG_COLOR);
            deletedTabButton.setTextColor(ACTIVE_TEXT_COLOR);
            deletedIndicator.setBackgroundColor(LIST_BG_COLOR);

            installedTabButton.setBackgroundColor(INACTIVE_BG_COLOR);
            installedTabButton.setTextColor(INACTIVE_TEXT_COLOR);
            installedIndicator.setBackgroundColor(DIVIDER_COLOR);
        }
    }

    private void showDeleteDialog(String applicationPackage)
    {
        showAppActionDialog(applicationPackage, false);
    }

    /**
     * Does nothing until onCreate has assigned listView; a stale list is reloaded before it is
     * shown.
     */
    private void showListTab(boolean isInstalled)
    {
        if (listView != null) {
            if (isInstalled) {
                if (isInstalledListStale) {
                    isInstalledListStale = false;
                    refreshList(appAdapter);
                }
                showInstalledList();
            } else {
                if (isDeletedListStale) {
                    isDeletedListStale = false;
                    refreshList(deletedAdapter);
                }
                showDeletedList();
            }
        }
    }

    private void showInstalledList()
    {
         updateTitles(true);
         // setAdapter is called only on a real change, so tapping the active tab again keeps the
         // current list and its scroll position.
         if (listView.getAdapter() != appAdapter) {
             listView.setAdapter(appAdapter);
             installedContainer.setVisibility(View.VISIBLE);
             deletedContainer.setVisibility(View.GONE);
         }
    }

    private void updateTitles(final boolean isInstalled)
    {
        if(isInstalled){
            titleView.setText(titleText);
            subtitleView.setText(subtitleText);
        } else {
            titleView.setText(deletedTitleText);
            subtitleView.setText(deletedSubtitleText);
        }
    }

    private void showDeletedList()
    {

        updateTitles(false);

        // If the table still does not exist, deletedAdapter stays null and the check below sets a
        // null adapter, leaving the list empty.
        if (deletedAdapter == null)
            initDeletedAdapter();
        if (listView.getAdapter() != deletedAdapter) {
            listView.setAdapter(deletedAdapter);
            deletedContainer.setVisibility(View.VISIBLE);
            installedContainer.setVisibility(View.GONE);
        }

    }

    /**
     * The adapter is created only when the table exists; otherwise it stays null and later calls
     * to showDeletedList or refreshList retry.
     */
    private void initDeletedAdapter()
    {
        if (deletedAppTable.hasTable())
            deletedAdapter = new DeletedAppAdapter(getApplicationContext(), deletedAppTable, installClickListener);
        updateDeleteAllVisibility();
    }

    private void updateDeleteAllVisibility()
    {
        // The delete-all row is shown only when the table holds at least one row; a null table
        // hides it.
        if (deletedAppTable != null && deletedAppTable.getCount() > 0)
            deleteAllContainer.setVisibility(View.VISIBLE);
        else
            deleteAllContainer.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view)
    {
        // Colors are switched first, then the list content; both tab buttons route here through
        // onCreate.
        switch (view.getId()) {
        case R.id.appmgr_btn_installed:
            switchTab(true);
            showListTab(true);
            NClickTracker.getInstance().sendClick("mya.my");
            break;
        case R.id.appmgr_btn_deleted:
            switchTab(false);
            showListTab(false);
            NClickTracker.getInstance().sendClick("mya.dellist");
        }
    }

    private void setupHeader()
    {
        StackedViewActivity.TitleBarLayout titleBarLayout = new StackedViewActivity.TitleBarLayout(this);
        titleBarLayout.setTitleText(getString(R.string.appmanager_title), 13);

        titleBarLayout.setLeftButton(true, new OnClickListener() {

            @Override
            public void onClick(View v)
            {
                finish();
                NClickTracker.getInstance().sendClick("mya.back");
            }
        });
        // Inflates the layout and fills this activity's @DefineView fields, so those fields are
        // null until this runs.
        View layout = AutoViewMapper.inflateViewMaps(this, this, R.layout.appmanager_layout);
        addEntry("AppManagerLayout", titleBarLayout, layout, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The order matters: setupHeader fills the view fields used below, the title strings are
        // loaded before the adapter can call onListReady, and deletedAppTable exists before
        // initDeletedAdapter.
        super.onCreate(savedInstanceState);

        setupHeader();
        titleText = getString(R.string.appmgr_installed_title);
        subtitleText = getString(R.string.appmgr_installed_subtitle);
        deletedTitleText = getString(R.string.appmgr_deleted_title);
        deletedSubtitleText = getString(R.string.appmgr_deleted_subtitle);
        installedTabButton.setOnClickListener(this);
        deletedTabButton.setOnClickListener(this);
        recentSortBox.setOnClickListener(appSortClickListener);
        sizeSortBox.setOnClickListener(appSortClickListener);
        nameSortBox.setOnClickListener(appSortClickListener);
        recentDeletedBox.setOnClickListener(deletedSortClickListener);
        nameDeletedBox.setOnClickListener(deletedSortClickListener);
        deleteAllContainer.setOnClickListener(deletedSortClickListener);

        listView = (ListView) findViewById(R.id.appmgr_listview);
        setLoadingVisible(true);
        // The adapter receives the progress bar and the three row listeners, and reports back
        // through appListListener.
        appAdapter = new AppListAdapter(getApplicationContext(), appListListener, detailClickListener, launchClickListener, uninstallClickListener, loadingProgress);
        listView.setAdapter(appAdapter);

        deletedAppTable = new DeletedAppTableManager();
        initDeletedAdapter();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // References are nulled so that the sort listeners' null checks skip adapters that were
        // released.
        if (appAdapter != null) {
            appAdapter.destroy();
            appAdapter = null;
        }
        if (deletedAdapter != null) {
            deletedAdapter.cancelLoad();
            deletedAdapter = null;
        }
        if (iconLoadTask != null) {
            iconLoadTask.cancel(true);
            iconLoadTask = null;
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // A non-null pending item means the uninstall screen was opened before this resume.
        if (pendingUninstall != null) {
            AppItem appItem = pendingUninstall;

            // the package is gone, so the uninstall went through
            if (AppManagerUtils.getPackageInfo(getApplicationContext(), appItem.packageName) == null) {
                // Refreshes whichever list is on screen, and refreshList marks the other one
                // stale.
                refreshList(listView.getAdapter());
                iconLoadTask = new IconLoadTask();
                // Runs after the refresh so the deleted table gets the app's name and icon in the
                // background.
                iconLoadTask.execute(appItem);
            }
            // Cleared whether or not the package was removed, so a cancelled uninstall is not
            // checked again.
            pendingUninstall = null;
        }
        if (deletedAdapter != null) {
            // The deleted list is reloaded on each resume, and the listener receives the package
            // names it reports.
            deletedAdapter.startLoad(new DeletedAppAdapter.ResultListener() {
                @Override
                public void onResult(List<String> deletedPackages)
                {
                    isInstalledListStale = true;
                    // Packages are accumulated because several loads may report before the
                    // installed list is refreshed.
                    if (pendingPackages != null)
                        pendingPackages.addAll(deletedPackages);
                    else
                        pendingPackages = deletedPackages;

                    // The installed list is refreshed now only if it is on screen; otherwise the
                    // stale flag refreshes it at the next tab switch.
                    if (listView.getAdapter() == appAdapter)
                        refreshList(appAdapter);
                    updateDeleteAllVisibility();
                }
            });
        }

        if (appAdapter != null)
            appAdapter.removeUninstalledApps();
    }
}
