/*
 * A two-tab app list view (all apps, and an installed subset) whose data lives in the activity's
 * download list and whose rows are shown through the AppDownloaderAdapter held in cache. A fresh
 * fetch runs from requestAppList to connectionHandler.onResult and then through startLoadTask to
 * AppListLoadTask. The task calls loadAppInfoList, which refills the activity's list, and
 * onTargetPostExecute pushes the result into the adapter and signals the activity's MainHandler.
 * Tab clicks go through selectTab and start a load with a null connection, so they reuse the
 * cached list and skip the fetch. loadTask, currentTabIndex and the shared items list are state
 * common to both paths, and setMediator must run before any of them because nearly every method
 * casts mediator to AppDownloaderActivity.
 */
package com.nhn.android.search.appdownloader2.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.nhn.android.apptoolkit.AppCoreService;
import com.nhn.android.apptoolkit.ListConnection;
import com.nhn.android.apptoolkit.ListConnectionHandler;
import com.nhn.android.search.AppHelper;
import com.nhn.android.search.R;
import com.nhn.android.search.appdownloader2.AppDownloaderActivity;
import com.nhn.android.search.appdownloader2.appinfo.AppInfo;
import com.nhn.android.search.appdownloader2.appinfo.AppInfoConnection;
import com.nhn.android.search.appdownloader2.list.AppDownloadHelper;
import com.nhn.android.search.appdownloader2.list.AppDownloaderAdapter;
import com.nhn.android.search.appdownloader2.list.AppListLayout;
import com.nhn.android.search.appdownloader2.list.MainHandler;
import com.nhn.android.search.stats.NClickTracker;
import com.nhn.android.search.ui.common.WeakAsyncTask;
import com.nhn.android.system.RuntimePermissions;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class AppDownloadMainView extends AppListLayout implements OnClickListener {

    private Resources resources;

    public int pageOffset = 0;
    public int pageLimit = 0;

    private String loadingText;
    private String allTabDescription;
    private String installedTabDescription;

    /**
     * Stays -1 until setMediator copies the activity's button type.
     */
    private int buttonType = -1;
    /**
     * Tab 0 is the all tab and tab 1 is the installed tab; -1 until initViews or setMediator sets
     * it.
     */
    private int currentTabIndex = -1;
    /**
     * Connection made by the latest requestAppList; connectionHandler.onResult closes it and sets
     * it back to null.
     */
    private AppInfoConnection appInfoConnection = null;

    /**
     * At most one task is tracked here, and it is only replaced inside synchronized(this).
     */
    private AppDownloadMainView.AppListLoadTask loadTask = null;
    /**
     * Each row pairs a tab index with its button view id, and the row number equals the tab index,
     * so indexOfTabId(n) returns n for 0 and 1.
     */
    private int[][] tabButtonIds = { { 0, R.id.appdownloader_tab_all_button },
            { 1, R.id.appdownloader_tab_installed_button } };

    public AppDownloadMainView(Context context, AttributeSet attrs) {
        super(context, attrs);

        resources = getResources();

        loadingText = resources.getString(R.string.appdownloader_loading_text);
        allTabDescription = resources.getString(R.string.appdownloader_all_tab_description);
        installedTabDescription = resources.getString(R.string.appdownloader_installed_tab_description);
    }

    /**
     * The index is stored before reloadTab and the styling so both read the new tab. Each case
     * loads with a null connection, so the cached list is reused; tab 1's restyle is posted
     * through runOnUiThread.
     */
    private void selectTab(int index) {
        setCurrentTabIndex(index);
        ((AppDownloaderActivity) this.mediator).getInstallHelper().reloadTab(currentTabIndex);
        switch (index) {
            case 0:
                setTabButtonStyle(currentTabIndex);
                startLoadTask(index, null);
                break;
            case 1:
                startLoadTask(index, null);
                mediator.runOnUiThread(new Runnable() {
                    public void run() {
                        setTabButtonStyle(currentTabIndex);
                    }
                });
                break;
        }
    }

    /**
     * Linear search over the first column; returns -1 when no row matches.
     */
    private int indexOfTabId(int tabId) {
        for (int i = 0; i < tabButtonIds.length; i++) {
            if (tabButtonIds[i][0] == tabId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Called from setMediator; the array is sized by the table's two rows.
     */
    private void initTabButtons() {
        this.buttons = new Button[tabButtonIds.length];
        this.buttons[0] = (Button) findViewById(R.id.appdownloader_tab_all_button);
        this.buttons[0].setOnClickListener(this);
        this.buttons[1] = (Button) findViewById(R.id.appdownloader_tab_installed_button);
        this.buttons[1].setOnClickListener(this);
    }

    /**
     * Returns the activity's list object itself, so changes made by the caller reach the activity.
     */
    private ArrayList<AppInfo> getAppInfoItem() {
        ArrayList<AppInfo> downloadList = ((AppDownloaderActivity) this.mediator).getDownloadList();
        return downloadList;
    }

    /**
     * Tab 1 highlights the header layout and right icon, and tab 0 the footer layout and left
     * icon. The active button gets #333333 text and an extra content-description suffix, while the
     * other gets #aaaaaa; any other index, such as -1, changes nothing.
     */
    private void setTabButtonStyle(int tabIndex) {
        if (tabIndex == 1) {
            headerLayout.setBackgroundResource(R.drawable.bg_app_main_tab_on);
            footerLayout.setBackgroundResource(0);
            leftIcon.setBackgroundResource(R.drawable.bt_ico_appdc_blind);
            rightIcon.setBackgroundResource(R.drawable.bt_ico_appdc_on);
            this.buttons[0] = (Button) findViewById(tabButtonIds[0][1]);
            this.buttons[0].setTextColor(Color.parseColor("#aaaaaa"));

            this.buttons[1] = (Button) findViewById(tabButtonIds[1][1]);
            this.buttons[1].setTextColor(Color.parseColor("#333333"));
            findViewById(R.id.appdownloader_tab_all_button).setContentDescription(allTabDescription);
            findViewById(R.id.appdownloader_tab_installed_button).setContentDescription(
                    installedTabDescription + resources.getString(R.string.appdownloader_set_on_content_description));

        } else if (tabIndex == 0) {
            footerLayout.setBackgroundResource(R.drawable.bg_app_main_tab_on);
            headerLayout.setBackgroundResource(0);
            leftIcon.setBackgroundResource(R.drawable.bt_ico_appdc_on);
            rightIcon.setBackgroundResource(R.drawable.bt_ico_appdc_blind);
            this.buttons[0] = (Button) findViewById(tabButtonIds[0][1]);
            this.buttons[0].setTextColor(Color.parseColor("#333333"));

            this.buttons[1] = (Button) findViewById(tabButtonIds[1][1]);
            this.buttons[1].setTextColor(Color.parseColor("#aaaaaa"));
            findViewById(R.id.appdownloader_tab_all_button).setContentDescription(
                    allTabDescription + resources.getString(R.string.appdownloader_set_on_content_description));
            findViewById(R.id.appdownloader_tab_installed_button).setContentDescription(installedTabDescription);
        }
    }

    /**
     * With no connection, the activity's cached list is returned unchanged. With one, the sorted
     * list replaces the activity list's contents, and tab 1 then gets the filtered shared items
     * while tab 0 gets the activity list object itself.
     */
    public ArrayList<AppInfo> loadAppInfoList(AppInfoConnection connection) {
        ArrayList<AppInfo> resultList;

        if (connection == null) {
            resultList = getAppInfoItem();
        } else {
            resultList = connection.getSortedAppInfoList(this.mediator);
            // Clearing is skipped for an empty list, but the list must exist because the loop
            // below adds to it.
            if (((AppDownloaderActivity) this.mediator).getDownloadList() != null
                    && ((AppDownloaderActivity) this.mediator).getDownloadList().size() > 0) {
                ((AppDownloaderActivity) this.mediator).getDownloadList().clear();
            }
            for (int i = 0; i < resultList.size(); i++) {
                ((AppDownloaderActivity) this.mediator).getDownloadList().add(resultList.get(i));
            }
            // Filtering has to follow the copy because filterAppInfoItems reads the activity's
            // list.
            if (currentTabIndex == 1) {
                resultList = filterAppInfoItems(null);
            } else {
                resultList = ((AppDownloaderActivity) this.mediator).getDownloadList();
            }
        }
        return resultList;

    }

    /**
     * The header and footer are clickable tab areas as well as the buttons; updateCurrentTabIndex
     * sets tab 0 here, and setMediator later overwrites it.
     */
    @Override
    public void initViews() {
        super.initViews();

        footerLayout.setOnClickListener(this);
        headerLayout.setOnClickListener(this);

        updateCurrentTabIndex();

    }

    /**
     * The list fetch is started before the adapter is replaced; the return value of requestAppList is
     * ignored.
     */
    public void setupAdapter(int tabIndex, AppDownloaderActivity activity) {
        requestAppList(tabIndex);
        cache = new AppDownloaderAdapter(activity, tabIndex);
        listView.setVisibility(View.VISIBLE);
        listView.setAdapter(cache);
    }

    /**
     * A RUNNING task is cancelled and replaced. A task that is still PENDING passes neither check,
     * so no new task starts in that case.
     */
    public void startLoadTask(int tabIndex, AppInfoConnection connection) {
        synchronized (this) {
            if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
                loadTask.cancel(true);
                loadTask = null;
            }
            if (loadTask == null || loadTask.getStatus() == AsyncTask.Status.FINISHED) {
                loadTask = new AppDownloadMainView.AppListLoadTask((Activity) mediator, connection, progressBarRef);
                loadTask.execute(tabIndex);
            }
        }
    }

    // Shows the progress bar and requests the app list; the result arrives in connectionHandler.
    @Override
    public boolean requestAppList(int tabIndex) {
        // The bar is shown only when it is GONE; INVISIBLE is left as is.
        if (progressBarRef != null && progressBarRef.get().getVisibility() == View.GONE) {
            progressBarRef.get().setVisibility(View.VISIBLE);
        }

        MainHandler handler = ((AppDownloaderActivity) this.mediator).getInstallHelper();

        // Message 301 is sent with false here, and onTargetPostExecute sends it again with true once
        // the load ends.
        handler.sendMessage(handler.obtainMessage(301, false));

        // The database is initialised before the connection that fills the list is created.
        AppHelper.initDb(mediator.getApplicationContext());

        appInfoConnection = new AppInfoConnection();
        appInfoConnection.initialize();
        // The connection is registered before the request so its result reaches connectionHandler.
        AppCoreService.getInstance().registerToMsgWnd(appInfoConnection, connectionHandler);
        appInfoConnection.requestAppInfo(mediator);
        // onResult reads this fetch mode back to choose which tab the load runs for.
        appInfoConnection.setFetchMode(tabIndex);
        // Always returns false.
        return false;
    }

    /**
     * The shared items list is cleared and refilled, and that same object is returned, so earlier
     * return values change as well. Statuses 16, 64 installed, 64 not installed and 32 keep three
     * items.
     */
    public ArrayList<AppInfo> filterAppInfoItems(AppInfoConnection connection) {
        ArrayList<AppInfo> appInfoList = ((AppDownloaderActivity) mediator).getDownloadList();
        if (items.size() > 0) {
            items.clear();
        }
        int size = appInfoList.size();
        if (appInfoList != null && size > 0) {
            int length = appInfoList.size();
            for (int i = 0; i < length; i++) {
                if (appInfoList.get(i).getStatus() == 32
                        || appInfoList.get(i).getStatus() == 16) {
                    items.add(appInfoList.get(i));
                }
                if (appInfoList.get(i).getStatus() == 64
                        && appInfoList.get(i).isInstalled()) {
                    items.add(appInfoList.get(i));
                }
            }
        }
        return items;
    }

    /**
     * Same cancel-and-restart rule as startLoadTask, but always with a null connection and the
     * stored tab index.
     */
    public void reloadCurrentTab() {
        synchronized (this) {
            if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
                loadTask.cancel(true);
                loadTask = null;
            }
            if (loadTask == null || loadTask.getStatus() == AsyncTask.Status.FINISHED) {
                loadTask = new AppDownloadMainView.AppListLoadTask((Activity) mediator, null, progressBarRef);
                loadTask.execute(currentTabIndex);
            }
        }
    }

    /**
     * Only request code 200 starts a load, using the connection's fetch mode as the tab.
     */
    final ListConnectionHandler connectionHandler = new ListConnectionHandler() {

        @Override
        public void onResult(int requestCode, ListConnection connection) {
            if (requestCode == 200) {
                try {
                    AppCoreService.getInstance().unregisterToMsgWnd(connection);
                    int nCurAppSelectMode = 0;
                    // This local variable shadows the field only inside the try block; the check
                    // below refers to the field.
                    AppInfoConnection appInfoConnection = (AppInfoConnection) connection;
                    nCurAppSelectMode = appInfoConnection.getFetchMode();
                    startLoadTask(nCurAppSelectMode, appInfoConnection);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The field is closed and cleared for every request code, including 200.
            if (appInfoConnection != null) {
                appInfoConnection.close();
                appInfoConnection = null;
            }

        }

        @Override
        public void onProgress(int rate, Object obj) {
        }

    };

    /**
     * Runs on a weak reference to the activity; the first execute parameter is the tab index.
     */
    private class AppListLoadTask extends WeakAsyncTask<Integer, Void, ArrayList<AppInfo>, Activity> {

        private int requestMode = 0;

        private WeakReference<ProgressBar> progressBar;
        private AppInfoConnection connection = null;

        public AppListLoadTask(Activity activity, AppInfoConnection connection, WeakReference<ProgressBar> progressBar) {
            super(activity);
            this.progressBar = progressBar;
            this.connection = connection;
        }

        @Override
        protected ArrayList<AppInfo> runInBackground(Activity activity, Integer... params) {
            ArrayList<AppInfo> resultList;
            requestMode = params[0];

            // Tab 1 without a fresh connection only re-filters the cached list. Every other case
            // goes through loadAppInfoList, which returns the cached list for tab 0 when the
            // connection is null.
            if (requestMode == 1 && connection == null) {
                resultList = filterAppInfoItems(null);
            } else {
                resultList = loadAppInfoList(connection);
            }

            return resultList;
        }

        @Override
        protected void onTargetPreExecute(Activity activity) {
            if (progressBar != null && progressBar.get().getVisibility() == View.GONE) {
                progressBar.get().setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onTargetPostExecute(Activity activity, ArrayList<AppInfo> result) {

            // Hides the bar only if it is VISIBLE, mirroring onTargetPreExecute.
            if (progressBar != null && progressBar.get().getVisibility() == View.VISIBLE) {
                progressBar.get().setVisibility(View.GONE);
            }
            final MainHandler handler = ((AppDownloaderActivity) mediator).getInstallHelper();

            if (result != null) {
                int resultIntValue = result.size();
                // The message text changes only after a fresh fetch: part2 for a non-empty result
                // and part1 for an empty one.
                if (connection != null) {
                    messageView.setText(resultIntValue > 0 ? R.string.appdownloader_list_last_null_part2
                            : R.string.appdownloader_list_last_null_part1);
                }
                // The message is shown only when the result is empty.
                if (resultIntValue == 0) {
                    messageView.setVisibility(View.VISIBLE);
                } else {
                    messageView.setVisibility(View.GONE);
                }

                // The layout's items are replaced only for a non-empty result, while the adapter
                // receives every non-null result, empty ones included.
                if (result.size() > 0) {
                    setItems(result);
                }

                try {
                    // An IllegalArgumentException from the adapter is swallowed here and at each
                    // notifyDataSetChanged.
                    cache.setItems(result);
                } catch (IllegalArgumentException e) {
                }
                // Classification runs after the adapter has received the new items.
                cache.classifyItems();

                // Show the tab icons depending on how many new items there are
                Pair<Integer, Integer> newCounts = countSelectedItems(result);
                // With counts (2, 0) only the left icon is set visible; the single-count branches
                // leave the other icon's visibility as it was.
                if (newCounts.first > 0 && newCounts.second > 0) {
                    leftIcon.setVisibility(View.VISIBLE);
                    rightIcon.setVisibility(View.VISIBLE);
                } else if (newCounts.first > 0) {
                    leftIcon.setVisibility(View.VISIBLE);
                } else if (newCounts.second > 0) {
                    rightIcon.setVisibility(View.VISIBLE);
                } else {
                    leftIcon.setVisibility(View.GONE);
                    rightIcon.setVisibility(View.GONE);
                }
                // The target package is selected only when there is no auto start, and
                // setPackageName(null) is then called on the activity.
                if (((AppDownloaderActivity) mediator).getAutoStart() == null) {
                    if (((AppDownloaderActivity) mediator).getTargetPackage() != null) {
                        AppDownloadHelper.selectApp((AppDownloaderActivity) mediator, ((AppDownloaderActivity) mediator).getTargetPackage());
                        ((AppDownloaderActivity) mediator).setPackageName(null);
                    }
                }

                try {
                    cache.notifyDataSetChanged();
                } catch (IllegalArgumentException e) {
                }
            } else {
                // A null result disables the list and shows the message.
                listView.setEnabled(false);
                messageView.setVisibility(View.VISIBLE);
                try {
                    cache.notifyDataSetChanged();
                } catch (IllegalArgumentException e) {
                }
            }

            // 306 is sent when auto start is set; otherwise 301 is sent with true, pairing with
            // the 301 false sent by requestAppList.
            if (((AppDownloaderActivity) mediator).getAutoStart() != null) {
                handler.sendMessage(handler.obtainMessage(306, true));
            } else {
                handler.sendMessage(handler.obtainMessage(301, true));
            }

            final AppDownloaderActivity downloaderActivity = (AppDownloaderActivity) mediator;

            // Storage permission is requested after every finished load; denying it calls
            // onBackPressed on the activity.
            RuntimePermissions.requestStorage(downloaderActivity, new RuntimePermissions.RuntimePermissionListener() {
                @Override
                public void onPermitted() {
                    // On grant, REQUEST_STORAGE is passed on only if an NClick handler exists.
                    if (AppHelper.getNclickHandler() != null) {
                        AppHelper.getNclickHandler().supportLoadUrlAppInfo(RuntimePermissions.REQUEST_STORAGE);
                    }
                }

                @Override
                public void onDenied() {
                    downloaderActivity.onBackPressed();
                }

            });
        }

    }

    /**
     * The first count is every item whose isNew is "Y" (any case), and the second is only those
     * items whose status is also 32 or 16, the installed tab's statuses. For three new items with
     * statuses 16, 64 and 32 the result is (3, 2).
     */
    public Pair<Integer, Integer> countSelectedItems(ArrayList<AppInfo> resultList) {
        int newCount = 0;
        int newInstalledCount = 0;

        int size = resultList.size();
        for (int i = 0; i < size; i++) {
            int status = resultList.get(i).getStatus();
            String newable = resultList.get(i).getIsNew();
            if ((status == 32 || status == 16)
                    && !TextUtils.isEmpty(newable) && newable.equalsIgnoreCase("Y") == true) {
                newInstalledCount++;
            }

            if (!TextUtils.isEmpty(newable) && newable.equalsIgnoreCase("Y")) {
                newCount++;
            }
        }
        return new Pair<Integer, Integer>(newCount, newInstalledCount);
    }

    /**
     * The pair is (installedItems, totalItems). Status 64 or 80 counts toward the first and 16
     * toward the second, and an installed 64 is moved from the first to the second. Statuses 64
     * installed, 80, 16 and 32 give (1, 2); null gives (0, 0).
     */
    public Pair<Integer, Integer> countTabItems(ArrayList<AppInfo> resultList) {
        int installedItems = 0;
        int totalItems = 0;

        if (resultList == null) {
            return new Pair<Integer, Integer>(installedItems, totalItems);
        }
        int size = resultList.size();
        for (int i = 0; i < size; i++) {
            if (resultList.get(i).getStatus() == 64
                    || resultList.get(i).getStatus() == 80) {
                installedItems++;
            } else if (resultList.get(i).getStatus() == 16) {
                totalItems++;
            }

            if (resultList.get(i).getStatus() == 64 && resultList.get(i).isInstalled()) {
                totalItems++;
                installedItems--;
            }
        }
        return new Pair<Integer, Integer>(installedItems, totalItems);
    }

    /**
     * tabButtonIds[0][0] is 0, so this always sets tab 0.
     */
    public void updateCurrentTabIndex() {
        currentTabIndex = indexOfTabId(tabButtonIds[0][0]);
    }

    public AppDownloaderAdapter getAdapter() {
        return cache;
    }

    /**
     * The footer layout and the all button select tab 0, and the header layout and the installed
     * button select tab 1; each click also sends its click-stats code.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.appdownloader_layout_footer:
            case R.id.appdownloader_tab_all_button:
                selectTab(0);
                NClickTracker.getInstance().sendClick("adc.all");
                break;
            case R.id.appdownloader_layout_header:
            case R.id.appdownloader_tab_installed_button:
                selectTab(1);
                NClickTracker.getInstance().sendClick("adc.installed");
                break;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    public ListView getAppListView() {
        return listView;
    }

    public int getButtonType() {
        return buttonType;
    }

    public int getCurrentTabIndex() {
        return currentTabIndex;
    }

    /**
     * Returns footerLayout, the area setTabButtonStyle highlights for tab 0.
     */
    public LinearLayout getInstalledAppLayout() {
        return footerLayout;
    }

    public Button[] getRadioBtns() {
        return this.buttons;
    }

    /**
     * Returns headerLayout, the area setTabButtonStyle highlights for tab 1.
     */
    public LinearLayout getTotalAppLayout() {
        return headerLayout;
    }

    public void setButtonType(int buttonType) {
        this.buttonType = buttonType;
    }

    public void setCurrentTabIndex(int currentTabIndex) {
        this.currentTabIndex = currentTabIndex;
    }

    @Override
    public void setMediator(Activity activity) {
        super.setMediator(activity);

        // 리스너 붙이기
        initTabButtons();
        // The tab index and button type come from the activity after the buttons exist, so
        // setTabButtonStyle can recolour them.
        currentTabIndex = ((AppDownloaderActivity) activity).getTabIndex();
        buttonType = ((AppDownloaderActivity) activity).getButtonType();
        setTabButtonStyle(currentTabIndex);
    }

}
