/*
 * Shows the installed applications as rows of an Android list, each with icon, label, version and
 * install date, size, a launch button and a detail button. The constructor loads the app list,
 * starts a background task that caches sizes, labels and install dates, and starts a sort by
 * install date; getCount reports zero until a sort that holds a progress bar finishes. Sizes
 * arrive through a callback or from the APK file length, and once the last app's size is stored, a
 * waiting size sort runs and the listener gets the item count. Each re-sort cancels the running
 * sort task and starts a new one, removePackages reloads the list, and a separate task prunes apps
 * that are no longer installed. destroy sets a flag that the tasks and the size path check,
 * cancels the tasks and clears the shared list and maps.
 */
package com.nhn.android.search.appmanager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nhn.android.search.R;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Each row is the ApplicationInfo at that position of apps, in the current sort order.
 */
public class AppListAdapter extends BaseAdapter {
    /**
     * Launch button text colors: the first when the package has a launch intent, the second when
     * it has none.
     */
    static final int enabledTextColor = Color.rgb(51, 51, 51);
    static final int disabledTextColor = Color.rgb(217, 217, 217);
    Context context = null;
    /**
     * Bound to the thread that constructs the adapter, because loadSize can run on the
     * AppInfoLoadTask worker thread and must not touch a TextView there.
     */
    Handler handler = new Handler();
    /**
     * Shared list that SortTask sorts in place and RemoveUninstalledTask prunes; removePackages
     * sets it to null before reloading, and destroy clears it.
     */
    List<ApplicationInfo> apps = null;
    /**
     * Keyed by package name and holding megabyte strings from formatSize without the unit;
     * cacheAppInfo creates the three maps together, so a non-null sizeTexts means labels and
     * installDates exist too.
     */
    HashMap<String, String> sizeTexts = null;
    HashMap<String, String> labels = null;
    HashMap<String, Calendar> installDates = null;
    AppSortOrder sortOrder = null;
    SortTask sortTask = null;
    AppInfoLoadTask appInfoTask = null;
    RemoveUninstalledTask removeTask = null;
    AdapterListener listener = null;
    OnClickListener launchListener = null;
    OnClickListener detailListener = null;
    OnClickListener itemClickListener = null;
    boolean destroyed = false;
    /**
     * Becomes true only when a SortTask that holds a progress bar finishes; until then getCount
     * returns 0 and the list shows nothing.
     */
    boolean sortDone = false;
    /**
     * Set when the size of the last app in the list is stored; a SizeOrder sort is held back until
     * then.
     */
    boolean lastSizeLoaded = false;
    /**
     * Carries the bar of a cancelled, unfinished sort over to the next SortTask so that task can
     * still hide it.
     */
    ProgressBar progressBar = null;

    /**
     * Finds apps that are no longer installed in the background, then removes them from the
     * shared list and refreshes the view.
     */
    public class RemoveUninstalledTask extends AsyncTask<Void, Void, List<ApplicationInfo>> {
        /**
         * Returns null when the adapter is destroyed, has no list or context, or no app is
         * missing, and finishRemoval then does nothing.
         */
        protected List<ApplicationInfo> runInBackground(Void... params) {
            List<ApplicationInfo> removed = null;
            if(!AppListAdapter.this.destroyed && AppListAdapter.this.apps != null && AppListAdapter.this.context != null) {
                removed = collectUninstalled();
            }
            return removed;
        }

        /**
         * Collects the entries whose package no longer yields a PackageInfo; the result stays null
         * rather than empty when none are found.
         */
        private List<ApplicationInfo> collectUninstalled() {
            List<ApplicationInfo> removed = null;
            List<ApplicationInfo> mapped = AppListAdapter.this.apps;
            if(mapped != null) {
                for(int i = 0; i < mapped.size(); i++) {
                    ApplicationInfo aInfo = mapped.get(i);
                    String aPackage = aInfo.packageName;
                    if(AppManagerUtils.getPackageInfo(AppListAdapter.this.context, aPackage) == null) {
                        if(removed == null) {
                            removed = new ArrayList<ApplicationInfo>();
                        }
                        removed.add(aInfo);
                    }
                }
            }
            return removed;
        }

        protected void finishRemoval(List<ApplicationInfo> formerResult) {
            super.onPostExecute(formerResult);
            // The list is refreshed only when at least one app was removed. apps can be replaced
            // with null while the task runs; then nothing is removed and no refresh follows.
            if(!AppListAdapter.this.destroyed && formerResult != null && AppListAdapter.this.apps != null) {
                for(int i = 0; i < formerResult.size(); i++) {
                    AppListAdapter.this.apps.remove(formerResult.get(i));
                }
                AppListAdapter.this.notifyDataSetChanged();
            }
        }

        /**
         * Clears removeTask only if it still points at this task, so a newer task started by
         * removeUninstalledApps is kept.
         */
        protected void onRemovalCancelled(List<ApplicationInfo> formerResult) {
            if(AppListAdapter.this.removeTask == this) {
                AppListAdapter.this.removeTask = null;
            }
        }

        /**
         * doInBackground runs on a worker thread; onPostExecute and onCancelled run on the main
         * thread, and onCancelled replaces onPostExecute once the task is cancelled.
         */
        @Override
        protected List<ApplicationInfo> doInBackground(Void... params) {
            return runInBackground(params);
        }

        @Override
        protected void onCancelled(List<ApplicationInfo> formerResult) {
            onRemovalCancelled(formerResult);
        }

        @Override
        protected void onPostExecute(List<ApplicationInfo> formerResult) {
            finishRemoval(formerResult);
        }
    }

    /**
     * Fills the label, install date and size caches in the background for every package not yet
     * cached.
     */
    public class AppInfoLoadTask extends AsyncTask<Void, Void, Void> {
        protected Void runInBackground(Void... params) {
            // Holding the adapter's lock keeps destroy, which takes the same lock, from clearing
            // the maps while the loop is still filling them.
            synchronized(AppListAdapter.this) {
                if(!AppListAdapter.this.destroyed) {
                    cacheAppInfo();
                }
            }
            return null;
        }

        private void cacheAppInfo() {
            List<ApplicationInfo> mapped = AppListAdapter.this.apps;
            if(mapped != null && mapped.size() > 0) {
                if(AppListAdapter.this.sizeTexts == null) {
                    AppListAdapter.this.sizeTexts = new HashMap<String, String>();
                    AppListAdapter.this.labels = new HashMap<String, String>();
                    AppListAdapter.this.installDates = new HashMap<String, Calendar>();
                }
                for(int i = 0; i < mapped.size(); i++) {
                    ApplicationInfo aInfo = mapped.get(i);
                    String aPackage = aInfo.packageName;
                    // Packages already in sizeTexts are skipped, so a rerun after a reload only
                    // loads apps that are new or whose entries removePackages dropped.
                    if(!AppListAdapter.this.sizeTexts.containsKey(aPackage)) {
                        // Only the last index passes true; with 3 apps only i == 2 does, which
                        // lets loadSize set lastSizeLoaded and report the count.
                        AppListAdapter.this.loadAppSize(aInfo, null, i == mapped.size() - 1);
                        AppListAdapter.this.labels.put(aPackage, AppListAdapter.this.getAppLabel(aInfo));
                        AppListAdapter.this.installDates.put(aPackage, AppListAdapter.this.getInstallDate(aInfo));
                    }
                }
            } else {
                // An empty list never triggers a size load, so the count of 0 is reported here
                // instead.
                AppListAdapter.this.notifyListener(0);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            return runInBackground(params);
        }
    }

    /**
     * Sorts the shared list in place on a worker thread using the comparator for its order, then
     * on the main thread hides the progress bar, marks the sort done and refreshes the list.
     */
    public class SortTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * May be null; only a task holding a bar sets sortDone and calls onListReady.
         */
        ProgressBar progressBar = null;
        AppListAdapter.AppSortOrder sortOrder = null;
        Comparator<ApplicationInfo> installedOrderComparator = new Comparator<ApplicationInfo>() {
            public int compare(ApplicationInfo lhs, ApplicationInfo rhs) {
                // Newest install first. When lhs was installed before rhs the result is 1, so
                // later installs sort ahead. Apps with an unknown date sort last.
                int result = -1;
                Calendar lCal = AppListAdapter.this.getInstallDate(lhs);
                Calendar rCal = AppListAdapter.this.getInstallDate(rhs);
                if(lCal != null && rCal != null) {
                    if(lCal.before(rCal)) {
                        result = 1;
                    } else {
                        if(lCal.equals(rCal)) {
                            result = 0;
                        }
                    }
                } else if(lCal == null) {
                    result = (rCal == null) ? 0 : 1;
                }
                return result;
            }
        };
        /**
         * Orders by application label with a Korean collator; if either label is null the two
         * count as equal.
         */
        Comparator<ApplicationInfo> koreanOrderComparator = new Comparator<ApplicationInfo>() {
            public int compare(ApplicationInfo lhs, ApplicationInfo rhs) {
                int order = 0;
                String lStr = AppListAdapter.this.getAppLabel(lhs);
                String rStr = AppListAdapter.this.getAppLabel(rhs);
                if(lStr != null && rStr != null) {
                    Collator col = Collator.getInstance(java.util.Locale.KOREAN);
                    order = col.compare(lStr, rStr);
                }
                return order;
            }
        };
        /**
         * Larger size first: "12.5" against "3" gives -1, so the 12.5 MB app comes first; missing,
         * empty or unparsable sizes count as equal.
         */
        Comparator<ApplicationInfo> sizeOrderComparator = new Comparator<ApplicationInfo>() {
            public int compare(ApplicationInfo lhs, ApplicationInfo rhs) {
                int result = 0;
                String lSizeStr = AppListAdapter.this.sizeTexts.get(lhs.packageName);
                String rSizeStr = AppListAdapter.this.sizeTexts.get(rhs.packageName);
                if(!TextUtils.isEmpty(lSizeStr) && !TextUtils.isEmpty(rSizeStr)) {
                    try {
                        float lSize = Float.parseFloat(lSizeStr);
                        float rSise = Float.parseFloat(rSizeStr);
                        if(lSize != rSise) {
                            result = lSize < rSise ? 1 : -1;
                        }
                    } catch(Exception e) {
                        result = 0;
                    }
                }
                return result;
            }
        };

        public SortTask(ProgressBar progressBar, AppListAdapter.AppSortOrder order) {
            this.progressBar = progressBar;
            this.sortOrder = order;
        }

        /**
         * Maps each sort order to its comparator.
         */
        private Comparator<ApplicationInfo> comparatorFor(AppListAdapter.AppSortOrder order) {
            Comparator<ApplicationInfo> comparator = null;
            switch(order) {
            case InstalledOrder: {
                comparator = installedOrderComparator;
            } break;
            case KoreanAlphabet: {
                comparator = koreanOrderComparator;
            } break;
            case SizeOrder: {
                comparator = sizeOrderComparator;
            } break;
            }
            return comparator;
        }

        /**
         * An exception thrown during the sort is printed and reported as false, so the finished
         * task does not refresh the list.
         */
        public Boolean sortBy(AppListAdapter.AppSortOrder order) {
            boolean sorted = false;
            Comparator<ApplicationInfo> comparator = comparatorFor(order);
            if(comparator != null && AppListAdapter.this.apps != null) {
                try {
                    Collections.sort(AppListAdapter.this.apps, comparator);
                    sorted = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    sorted = false;
                }
            }
            return sorted;
        }

        /**
         * Returns false after destroy and null when no order is set; null makes onSortFinished
         * skip all of its work.
         */
        protected Boolean runInBackground(Void... params) {
            Boolean sorted = null;
            if(AppListAdapter.this.destroyed) {
                sorted = false;
            } else if(this.sortOrder != null){
                sorted = sortBy(this.sortOrder);
            }
            return sorted;
        }

        /**
         * sortDone and onListReady depend on the task holding a progress bar, while the refresh
         * depends only on the sort having succeeded.
         */
        protected void onSortFinished(Boolean sortResult) {
            super.onPostExecute(sortResult);
            if(!AppListAdapter.this.destroyed && sortResult != null) {
                if(this.progressBar != null) {
                    this.progressBar.setVisibility(View.GONE);
                    AppListAdapter.this.sortDone = true;
                    if(AppListAdapter.this.listener != null) {
                        AppListAdapter.this.listener.onListReady();
                    }
                }
                if(sortResult) {
                    AppListAdapter.this.notifyDataSetChanged();
                }
            }
        }

        /**
         * Clears sortTask only if it still points at this task, so a sort started by resort is
         * kept.
         */
        protected void onSortCancelled(Boolean sortResult) {
            if(AppListAdapter.this.sortTask == this) {
                AppListAdapter.this.sortTask = null;
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return runInBackground(params);
        }

        @Override
        protected void onCancelled(Boolean sortResult) {
            onSortCancelled(sortResult);
        }

        @Override
        protected void onPostExecute(Boolean sortResult) {
            onSortFinished(sortResult);
        }
    }

    /**
     * onListReady follows the first finished sort that holds a progress bar; onItemCountChanged
     * follows the last size load, an empty list, or removePackages.
     */
    public interface AdapterListener {
        abstract void onListReady();

        abstract void onItemCountChanged(int count, AppListAdapter adapter);
    }

    /**
     * toString returns the name passed in, which matches the constant's own name.
     */
    enum AppSortOrder {
        InstalledOrder("InstalledOrder"),
        KoreanAlphabet("KoreanAlphabet"),
        SizeOrder("SizeOrder");

        AppSortOrder(final String name) {
            this.mName = name;
        }

        @Override
        public String toString() {
            return this.mName;
        }

        private String mName = null;
    }

    /**
     * loadAppList must run first because startInstalledSort does nothing while apps is null; the
     * progress bar goes only to that first SortTask and is not stored in the field.
     */
    public AppListAdapter(Context context, AppListAdapter.AdapterListener listener, OnClickListener itemClickListener, OnClickListener launchClickListener, OnClickListener detailClickListener, ProgressBar progressBar) {
        this.context = context;
        this.listener = listener;
        this.itemClickListener = itemClickListener;
        this.launchListener = launchClickListener;
        this.detailListener = detailClickListener;
        loadAppList();
        startInstalledSort(progressBar);
    }

    /**
     * Loads only when apps is null, and each load starts a new AppInfoLoadTask for the caches.
     */
    private void loadAppList() {
        if(this.apps == null) {
            this.apps = AppManagerUtils.getInstalledApps(this.context);
            this.appInfoTask = new AppInfoLoadTask();
            this.appInfoTask.execute(new Void[0]);
        }
    }

    /**
     * Returns null when there is no context.
     */
    private String getAppLabel(ApplicationInfo appInfo) {
        String label = null;
        if(this.context != null) {
            // getApplicationLabel returns a CharSequence, which is converted to String here.
            label = this.context.getPackageManager().getApplicationLabel(appInfo).toString();
        }
        return label;
    }

    /**
     * Reloads the list and re-sorts it while keeping every cached entry.
     */
    public void reload() {
        removePackages(null);
    }

    /**
     * Fills one row; the tags set here tell the click listeners and the late size updates which
     * package the row belongs to.
     */
    public void bindView(View view, ApplicationInfo appInfo) {
        if(view != null && appInfo != null) {
            String packageName = appInfo.packageName;

            LinearLayout itemContainer = (LinearLayout)view.findViewById(R.id.layout__listitem_appmanager);
            itemContainer.setTag(packageName);
            itemContainer.setOnClickListener(this.itemClickListener);

            // image
            Drawable icon = null;
            ImageView imageView = null;
            // A package that is gone makes getApplicationIcon throw, and the row then shows no
            // icon.
            try {
                imageView = (ImageView) view.findViewById(R.id.appmanager_list_item_icon);
                icon = getAppIcon(packageName);
                imageView.setImageDrawable(icon);
            } catch (Exception ignore) {
                if(imageView != null) {
                    imageView.setImageDrawable(null);
                }
            }

            // title
            TextView nameView = (TextView) view.findViewById(R.id.appmanager_list_item_app_name);
            String name = null;
            // The cached label is used first, with the PackageManager as the fallback before the
            // cache is filled.
            if(this.labels != null) {
                name = this.labels.get(packageName);
            }
            if(name == null) {
                name = getAppLabel(appInfo);
            }
            nameView.setText(name);

            // version, date
            String versionInfo = getVersionInfo(packageName);
            TextView infoView = (TextView) view.findViewById(R.id.appmanager_list_item_ver);
            infoView.setText(versionInfo);

            // size
            TextView sizeView = (TextView) view.findViewById(R.id.appmanager_list_item_size);
            String sizeText = null;
            if(this.sizeTexts != null) {
                sizeText = this.sizeTexts.get(packageName);
            }
            // The tag lets updateSizeText drop a size that arrives after this view was reused for
            // another package.
            sizeView.setTag(packageName);
            if(sizeText == null) {
                // A placeholder is shown until the asynchronous load posts the real size into this
                // view.
                sizeView.setText("0MB");
                loadAppSize(appInfo, sizeView, false);
            } else {
                updateSizeText(packageName, sizeView, sizeText);
            }

            // launch button
            Button launchBtn = (Button) view.findViewById(R.id.appmanager_list_item_execute_button);
            launchBtn.setTag(packageName);
            if (isLaunchable(packageName)) {
                launchBtn.setEnabled(true);
                launchBtn.setTextColor(enabledTextColor);
                launchBtn.setOnClickListener(this.launchListener);
            } else {
                launchBtn.setEnabled(false);
                launchBtn.setTextColor(disabledTextColor);
                launchBtn.setOnClickListener(null);
            }

            // detail button
            Button detailBtn = (Button) view.findViewById(R.id.appmanager_list_item_setting_button);
            // The detail listener reads name, package and icon from this tag object.
            AppItem aItem = new AppItem();
            aItem.name = name;
            aItem.packageName = packageName;
            aItem.icon = icon;
            detailBtn.setTag(aItem);
            detailBtn.setOnClickListener(this.detailListener);
        }
    }

    private void notifyListener(int appCount) {
        if(this.listener != null) {
            this.listener.onItemCountChanged(appCount, this);
        }
    }

    /**
     * Asks AppManagerUtils for the size through a callback; when the request returns false, the
     * length of the APK at publicSourceDir, or else sourceDir, is used instead, and File.length
     * gives 0 for a missing file.
     */
    private void loadAppSize(final ApplicationInfo appInfo, final TextView target, final boolean tellListener) {
        if(appInfo != null) {
            final String packageName = appInfo.packageName;
            boolean gotSize = AppManagerUtils.requestPackageSize(this.context, packageName, new AppManagerUtils.SizeCallback() {
                public void onSizeLoaded(String packageName, long size) {
                    loadSize(size, packageName, target, tellListener);
                }
            });
            if(!gotSize) {
                // fall back to the size of the installed APK file
                long bytes = 0;
                String path = appInfo.publicSourceDir;
                if(TextUtils.isEmpty(path)) {
                    path = appInfo.sourceDir;
                }
                if(!TextUtils.isEmpty(path)) {
                    File pathFile = new File(path);
                    bytes = pathFile.length();
                }
                loadSize(bytes, packageName, target, tellListener);
            }
        }
    }

    /**
     * Stores the size text and, for the last app, sets lastSizeLoaded, runs a waiting size sort
     * and reports the count; nothing is stored after destroy or before cacheAppInfo has created
     * the maps.
     */
    private void loadSize(long bytes, String packageName, TextView target, boolean tellListener) {
        final String sizeText = formatSize(bytes);
        HashMap<String, String> texts = this.sizeTexts;
        if(this.destroyed || texts == null) {
            return;
        }
        texts.put(packageName, sizeText);
        if(tellListener) {
            this.lastSizeLoaded = true;
            // A SizeOrder sort requested before every size was known was held back by resort and
            // runs here.
            if(this.sortOrder == AppListAdapter.AppSortOrder.SizeOrder) {
                resort(this.sortOrder);
            }
            List<ApplicationInfo> appList = this.apps;
            if(appList != null) {
                notifyListener(appList.size());
            }
        }
        if(target != null) {
            final String finalPackageName = packageName;
            final TextView finalTarget = target;
            // Posted to the handler so the TextView is updated on the adapter's thread.
            this.handler.post(new Runnable() {
                public void run() {
                    updateSizeText(finalPackageName, finalTarget, sizeText);
                }
            });
        }
    }

    /**
     * Install-date order is the starting order, and the given bar will be hidden when this sort
     * finishes.
     */
    private void startInstalledSort(ProgressBar progressBar) {
        if(this.apps != null) {
            this.sortOrder = AppListAdapter.AppSortOrder.InstalledOrder;
            this.sortTask = new SortTask(progressBar, this.sortOrder);
            this.sortTask.execute(new Void[0]);
        }
    }

    private String formatSize(long bytes) {
        // 1048576 is 1024 * 1024; for example, 5242880 bytes becomes 5.0 megabytes before
        // formatting.
        float megabytes = (float)bytes / 1048576;
        return AppManagerUtils.formatMegabytes(megabytes);
    }

    /**
     * Appends the unit only when the view is still tagged with the same package, compared ignoring
     * case; an empty text or package changes nothing.
     */
    private void updateSizeText(String packageName, TextView target, String sizeText) {
        if(target != null && !TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(sizeText)) {
            String tag = (String)target.getTag();
            if(packageName.equalsIgnoreCase(tag)) {
                sizeText = sizeText + "MB";
                target.setText(sizeText);
            }
        }
    }

    /**
     * A package counts as launchable when the PackageManager returns a launch intent for it.
     */
    private boolean isLaunchable(String packageName) {
        boolean launchable = false;
        if(this.context != null && !TextUtils.isEmpty(packageName)) {
            PackageManager pmgr = this.context.getPackageManager();
            Intent intent = pmgr.getLaunchIntentForPackage(packageName);
            if(intent != null) {
                launchable = true;
            }
        }
        return launchable;
    }

    /**
     * Throws NameNotFoundException when the package is not installed; bindView catches it.
     */
    private Drawable getAppIcon(String packageName) throws PackageManager.NameNotFoundException {
        Drawable icon = null;
        if(this.context != null && !TextUtils.isEmpty(packageName)) {
            PackageManager pmgr = this.context.getPackageManager();
            icon = pmgr.getApplicationIcon(packageName);
        }
        return icon;
    }

    /**
     * Calendar.getInstance uses the default time zone, so the shown date follows the device's
     * zone.
     */
    private Calendar toCalendar(long timestamp) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timestamp);
        return cal;
    }

    /**
     * Uses the first install time and returns null when no PackageInfo exists; the install-date
     * comparator calls this on every comparison.
     */
    private Calendar getInstallDate(ApplicationInfo appInfo) {
        Calendar installDate = null;
        if(appInfo != null && this.context != null) {
            PackageInfo pkgInfo = AppManagerUtils.getPackageInfo(this.context, appInfo.packageName);
            if(pkgInfo != null) {
                installDate = toCalendar(pkgInfo.firstInstallTime);
            }
        }
        return installDate;
    }

    /**
     * Calendar.MONTH counts from 0, so a March install gives 2 and is shown as 3; the cached date
     * is preferred over a fresh one.
     */
    private String getVersionInfo(String packageName) {
        String versionStr = null;
        if(this.context != null && !TextUtils.isEmpty(packageName)) {
            PackageInfo pkgInfo = AppManagerUtils.getPackageInfo(this.context, packageName);
            if(pkgInfo != null) {
                Calendar cal = null;
                if(this.installDates != null) {
                    cal = this.installDates.get(packageName);
                }
                if(cal == null) {
                    cal = toCalendar(pkgInfo.firstInstallTime);
                }
                String format = this.context.getResources().getString(R.string.detail_version_format);
                versionStr = String.format(
                        format,
                        pkgInfo.versionName, cal.get(Calendar.YEAR), 1 + cal.get(Calendar.MONTH), cal.get(Calendar.DATE)
                );
            }
        }
        return versionStr;
    }

    /**
     * Reloads the whole list, drops the cached size and date of each given package so the next
     * AppInfoLoadTask loads them again, re-sorts in the current order and reports the new count.
     */
    public void removePackages(List<String> packages) {
        this.apps = null;
        loadAppList();
        if(packages != null) {
            for(int i = 0; i < packages.size(); i++) {
                String aPackage = packages.get(i);
                if(this.sizeTexts != null) {
                    this.sizeTexts.remove(aPackage);
                    this.installDates.remove(aPackage);
                }
            }
        }
        resort(this.sortOrder);
        notifyListener(this.apps.size());
    }

    /**
     * Does nothing when the order is already current; returns true when resort accepted the new
     * order.
     */
    public boolean sortBy(AppListAdapter.AppSortOrder order) {
        boolean sorted = false;
        if(this.apps != null && order != this.sortOrder) {
            sorted = resort(order);
        }
        return sorted;
    }

    /**
     * Returns true whenever a list exists and an order is given, even when a SizeOrder sort is
     * held back until every size is known.
     */
    private boolean resort(AppListAdapter.AppSortOrder order) {
        boolean acceptable = false;
        if(order != null) {
            if(this.apps != null) {
                // A task that has not finished yet hands its bar over so the replacing task hides
                // it; once sortDone is true the bar is dropped.
                if(this.sortTask != null) {
                    if(!this.sortDone) {
                        this.progressBar = this.sortTask.progressBar;
                    }
                    this.sortTask.cancel(true);
                }
                if(this.progressBar != null && this.sortDone) {
                    this.progressBar = null;
                }
                // Stored before the check so loadSize can start the waiting size sort later.
                this.sortOrder = order;
                // sorting by size waits until every size has been loaded
                if(this.lastSizeLoaded || this.sortOrder != AppListAdapter.AppSortOrder.SizeOrder) {
                    this.sortTask = new SortTask(this.progressBar, this.sortOrder);
                    this.sortTask.execute(new Void[0]);
                }
                acceptable = true;
            }
        }
        return acceptable;
    }

    /**
     * Inflated without a parent; getView calls this only when there is no view to reuse.
     */
    public View createView() {
        LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.listitem_appmanager, null);
        return view;
    }

    @Override
    public int getCount() {
        int count = 0;
        // Stays 0 until sortDone, so the list stays empty while the first sort runs.
        if(this.apps != null && this.sortDone) {
            count = this.apps.size();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        Object item = null;
        // Returns null for a position at or past the end of the list.
        if(this.apps != null && position < this.apps.size()) {
            item = this.apps.get(position);
        }
        return item;
    }

    @Override
    public long getItemId(int position) {
        // Every row has id 0.
        return 0;
    }

    /**
     * Reuses the recycled view when there is one and rebinds it to the app at this position.
     */
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if(view == null) {
            view = createView();
        }
        ApplicationInfo appInfo = (ApplicationInfo)getItem(position);
        bindView(view, appInfo);
        return view;
    }

    /**
     * Sums the cached megabyte values; a missing or unparsable entry throws inside the try and is
     * skipped, so "1.5" and "2" give 3.5.
     */
    public float getTotalSize() {
        float totalSize = 0;
        if(this.apps != null && this.sizeTexts != null) {
            List<ApplicationInfo> appList = this.apps;
            for(int i = 0; i < appList.size(); ++i) {
                ApplicationInfo appInfo = appList.get(i);
                String sizeText = sizeTexts.get(appInfo.packageName);
                try {
                    float sizeValue = Float.valueOf(sizeText);
                    totalSize += sizeValue;
                } catch(Exception e) {
                }
            }
        }
        return totalSize;
    }

    /**
     * Any running removal task is cancelled first, so at most one result is applied.
     */
    public void removeUninstalledApps() {
        if(this.removeTask != null) {
            this.removeTask.cancel(true);
        }
        this.removeTask = new RemoveUninstalledTask();
        this.removeTask.execute(new Void[0]);
    }

    /**
     * Takes the same lock as AppInfoLoadTask and sets the flag first, so tasks and size callbacks
     * that check it stop before the list and maps are cleared.
     */
    public void destroy() {
        synchronized(this) {
            this.destroyed = true;

            if(this.sortTask != null) {
                this.sortTask.cancel(true);
                this.sortTask = null;
            }

            if(this.appInfoTask != null) {
                this.appInfoTask.cancel(true);
                this.appInfoTask = null;
            }

            if(this.removeTask != null) {
                this.removeTask.cancel(true);
                this.removeTask = null;
            }

            if(this.apps != null) {
                this.apps.clear();
                this.apps = null;
            }

            if(this.sizeTexts != null) {
                this.sizeTexts.clear();
                this.sizeTexts = null;
            }

            if(this.installDates != null) {
                this.installDates.clear();
                this.installDates = null;
            }

            if(this.labels != null) {
                this.labels.clear();
                this.labels = null;
            }
        }
    }
}
