/*
 * Runs the app-download screen, where a list view and an AppDownloadManager work together through
 * message handlers. The manager posts Uri messages to messageHandler, and a start message is
 * mapped to a list row by findIndexByUrl and registered through startDownload. startDownload keeps
 * one background thread alive that polls the manager every 300 ms into downloadState and posts
 * button refreshes to the main thread. statusHandler clears finished or failed installs, and
 * package broadcasts reach handleIntent. When an app scheme is given, a timer polls PackageManager
 * until the target package exists and then launches it. onCreate relies on mainView, which is
 * built only in onInstallStarted, so readIntentExtras and notifyInstallStarted must run before
 * setupAdapter.
 */
package com.nhn.android.search.appdownloader2;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nhn.android.log.Logger;
import com.nhn.android.search.R;
import com.nhn.android.search.appdownloader2.appinfo.AppInfo;
import com.nhn.android.search.appdownloader2.list.AppDownloadHelper;
import com.nhn.android.search.appdownloader2.list.MainHandler;
import com.nhn.android.search.appdownloader2.list.PackageInstallReceiver;
import com.nhn.android.search.appdownloader2.view.AppDownloadMainView;
import com.nhn.android.search.download.DownloadRequest;
import com.nhn.android.search.stats.NClickTracker;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Extends PackageInstallReceiver, which supplies handleIntent, onInstallStarted,
 * notifyInstallStarted and the package receivers and filters registered in onCreate.
 */
public class AppDownloaderActivity extends PackageInstallReceiver {

    /**
     * Created and started in onCreate and released in onDestroy; its event and progress handlers
     * are messageHandler and statusHandler.
     */
    public AppDownloadManager downloader = null;
    public int lastDownloadId;

    /**
     * Read from the "tab_index" extra with a default of 0, and passed to setupAdapter to choose
     * the first tab shown.
     */
    int tabIndex;
    /**
     * The initial 5 never survives onCreate, because readIntentExtras always overwrites it; an
     * intent without "button_type" leaves -1.
     */
    int buttonType = 5;
    String packageName;
    String installUrl;
    /**
     * Package name from the "AUTO_START" extra; when an app scheme is present it is copied into
     * schemePackage as the package to watch.
     */
    String autoStart;
    String serviceUrl;

    private AppDownloadMainView mainView;
    boolean pendingInstallFlag;
    boolean resumedFlag;



    /**
     * Exposed through getCheckedPositions for the list code, and emptied together with
     * pendingPositions when the exit dialog is confirmed.
     */
    private ArrayList<Integer> checkedPositions = new ArrayList<Integer>();
    private ArrayList<Integer> pendingPositions = new ArrayList<Integer>();
    /**
     * Replaced by a fresh attached instance on every onNewIntent, so callers should fetch it
     * through getInstallHelper instead of keeping a reference.
     */
    public MainHandler installHelper = new MainHandler();
    Context appContext;
    AppDownloaderActivity activity;
    /**
     * Non-null only while startPackageWatch polls for the scheme package; the timer task and
     * onActivityResult change it under the activity's monitor.
     */
    private Timer packageWatchTimer;

    // --------------------- download threading ------------------------
    DownloadRegistry downloadState = new DownloadRegistry();
    /**
     * Posted from the worker thread to uiHandler so that the adapter is touched only on the thread
     * that owns uiHandler.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            refreshList();
        }
    };
    // --------------------- download worker ----------------------------
    private Runnable downloadRunnable = new Runnable() {
        @Override
        public void run() {
            // startDownload reads this flag to decide whether a new worker thread must be started.
            running = true;

            int[] ids = downloadState.getActiveIds();
            // Stays false while this loop polls and is set back to true when the loop ends or is
            // interrupted.
            downloader.sequential =false;
            while (ids.length > 0) {

                for (int i = 0; i < ids.length; i++) {

                    // Copies each id's status from the manager into downloadState so the UI can
                    // read it through getDownloadState without querying the manager.
                    int status = downloader.getDownloadStatus(ids[i]);
                    downloadState.setState(ids[i], status);
                }
                uiHandler.post(refreshRunnable);

                try {
                    // wait needs the monitor of the object it is called on, and here that object
                    // is this Runnable, not the activity that startDownload locks.
                    synchronized (this) {
                        wait(300);
                    }
                } catch (InterruptedException e) {
                    // An interrupt, as sent by onDestroy, does not leave the loop: ids are read
                    // again below, and the loop ends only when no active id remains.
                    downloader.sequential =true;
                    e.printStackTrace();
                }
                // Reading the ids again picks up downloads added by startDownload while this
                // thread was already running.
                ids = downloadState.getActiveIds();

            }
            downloader.sequential =true;
            // The 500 ms delay on uiHandler lets the last refresh run before the manager moves on
            // to its next queued download.
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    downloader.startNext();

                }
            },500);

            running = false;
        }
    };
    /**
     * Created while the activity is constructed, so it is bound to that thread's looper.
     */
    public Handler uiHandler = new Handler();
    /**
     * Folder handed to MediaScannerConnection in onPause on API 18 and later.
     */
    String downloadDir = Environment.getExternalStorageDirectory() + "/Download";
    final String appStorePackage = "com.nhn.android.appstore";
    /**
     * Static, so it is shared by every instance of the activity; statusHandler indexes it in
     * parallel with the adapter's items.
     */
    private static ArrayList<AppInfo> downloadItems = new ArrayList<AppInfo>();
    boolean running = false;
    Thread workerThread = null;
    // ---------------------------------------------------------------------------

    String appScheme = null;
    String schemePackage = null;

    /**
     * Handles local broadcasts with the APK download action by passing the "url" extra to
     * DownloadRequest with the APK MIME type; any exception is only printed.
     */
    BroadcastReceiver apkDownloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            try {
                String url = intent.getStringExtra("url");
                // With the APK MIME type, a URL with no usable file name gets a guessed name
                // instead.
                String fileName = URLUtil.guessFileName(url, null, "application/vnd.android.package-archive");
                if (!TextUtils.isEmpty(fileName)) {
                    // Turns percent escapes back into characters, for example "my%20app.apk"
                    // becomes "my app.apk"; the one-argument decode uses the platform's default
                    // charset.
                    fileName = URLDecoder.decode(fileName);
                }
                DownloadRequest.getInstance().downloadToDefaultDir(context, url, true, 0, null
                    , "application/vnd.android.package-archive", fileName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 다운로드 시작할 리스트 내 아이템 구분하기 위하여 다운로드 URL 비교하여 인덱스 리턴.
     * 
     * @param apps app의 리스트.
     * @param downloadUrl 다운로드URL.
     * @return -1 일치하는 URL를 찾지 못함. 그 외 String url이 List 내 인덱스.
     */
    private int findIndexByUrl(List<AppInfo> apps, String downloadUrl) {

        // A null list gives -1; otherwise the first matching row wins, so duplicate URLs always
        // resolve to the lowest index.
        if (apps != null) {
            // apk 파일이면 확장자를 떼고 "dn"을 붙인 파일명으로 비교한다.
            String bareApkName = "";
            // Needs downloadUrl to be at least 3 characters long, because substring with a
            // negative start throws.
            if (downloadUrl
                    .substring(downloadUrl.length() - 3, downloadUrl.length()).equalsIgnoreCase("apk")) {
                int pos = downloadUrl.lastIndexOf('/');
                bareApkName = downloadUrl.substring(pos + 1, downloadUrl.length() - 4) + "dn";
            } else {
                // For a URL not ending in apk, Uri parsing gives the last path segment without any
                // query string.
                bareApkName = Uri.parse(downloadUrl).getLastPathSegment();
            }

            int count = apps.size();
            int i = 0;
            for (i = 0; i < count; i++) {
                // The list side keeps everything after the last '/' in the item's URL, including
                // any query, and compares it to the key ignoring case.
                int pos = apps.get(i).getDownloadUrl().lastIndexOf('/');
                String urlFileName = apps.get(i).getDownloadUrl().substring(pos + 1);
                if (urlFileName.equalsIgnoreCase(bareApkName))
                    return i;
            }
            return -1;
        }

        return -1;
    }

    private void refreshList() {
        // Only redraws the row buttons, unlike reloadList, which makes the adapter rebind every
        // row.
        mainView.getAdapter().refreshButtons();
    }

    private void reloadList() {

        mainView.getAdapter().notifyDataSetChanged();
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        packageName = intent.getStringExtra("packageName");
        installUrl = intent.getStringExtra("installUrl");
        serviceUrl = intent.getStringExtra("serviceUrl");
        autoStart = intent.getStringExtra("AUTO_START");
        tabIndex = intent.getIntExtra("tab_index", 0);
        // Any missing extra leaves its field null here, and onNewIntent later treats an empty
        // autoStart as "no target yet".
        buttonType = intent.getIntExtra("button_type", -1);

        // 앱 스키마를 읽어온다.
        appScheme = getIntent().getStringExtra("app_scheme");
        // An app scheme marks the AUTO_START package as the one to watch for and to open through
        // the scheme after it is installed.
        if (!TextUtils.isEmpty(appScheme)) {
            schemePackage = this.autoStart;
        }

    }

    public int getDownloadState(int id) {
        // Gives the last status the worker thread copied from the manager for this id.
        return this.downloadState.getState(id);
    }

    public int startDownload(int id, int groupIndex, String url) {
        // The activity's monitor is also taken by the package-watch timer and onActivityResult, so
        // thread creation does not overlap them.
        synchronized (this) {
            this.downloadState.add(id, groupIndex, url);
            // A new thread starts when none exists or when the previous loop has already set
            // running to false; otherwise the running loop picks up the new id on its next pass.
            if (workerThread == null || !running) {
                workerThread = new Thread(null, downloadRunnable, "background");
                workerThread.start();
            }
        }
        // Returns the id it was given, unchanged.
        return id;
    }

    @Override
    protected void handleIntent(Intent intent) {
        // Added or replaced packages are checked against the scheme target first, and only then
        // against the packages listed in the adapter.
        if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)
                || intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED)) {

            // For package broadcasts the data Uri has the form "package:<name>", so the
            // scheme-specific part is the package name.
            String packageName = intent.getData().getSchemeSpecificPart();

            // 자동 실행 대상 패키지인지 판단.
            if (packageName != null && packageName.equals(schemePackage)) {
                Logger.e("jdoe", "packageName = " + packageName);
                startPackageWatch(packageName);
            } else if (packageName != null
                && mainView.getAdapter().containsPackage(packageName)) {
                // The current tab is reloaded before the installed app is selected, so the
                // selection applies to the reloaded rows.
                mainView.reloadCurrentTab();
                AppDownloadHelper.selectApp(this, packageName);
            }
        } else if (intent.getAction().equals(
                "com.nhn.android.search.INSTALL_START")) {
            // The custom INSTALL_START action carries the package in the "package_name" extra, and
            // only the scheme target starts a watch.
            String installingAppPackageName =
                intent.getStringExtra("package_name");
            Logger.e("jdoe", "INTENT_ACTION_INSTALL_START::packageName = " + installingAppPackageName);
            if (installingAppPackageName != null
                    && installingAppPackageName.equals(schemePackage)) {
                startPackageWatch(installingAppPackageName);
            }
        }
    }

    /**
     * On confirmation every adapter download is cancelled and both position lists are emptied
     * before the optional runnable runs; the cancel button has no listener and only closes the
     * dialog.
     */
    public void showExitConfirm(final Runnable runnable) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setMessage(R.string.cancel_confirm);
        alertBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                mainView.getAdapter().cancelAll();
                checkedPositions.clear();
                pendingPositions.clear();

                // Tabs 0 and 1 reset installCount, and every other tab resets installableCount.
                if (getMainView().getCurrentTabIndex() == 0
                        || getMainView().getCurrentTabIndex() == 1) {
                    activity.getMainView().getAdapter().installCount = 0;
                } else {
                    activity.getMainView().getAdapter().installableCount = 0;
                }

                if (runnable != null)
                    runnable.run();
            }
        });

        alertBuilder.setNegativeButton(R.string.cancel, null);
        alertBuilder.show();
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * Also used by the close button and back key to decide whether to ask before leaving.
     */
    public boolean hasActiveDownloads() {
        return (this.downloadState.getActiveIds().length > 0);
    }

    public void removeDownload(int value) {
        this.downloadState.remove(value);
    }

    /**
     * Starts at most one timer at a time, and only for schemePackage; it first fires after 1000 ms
     * and then every 500 ms.
     */
    public void startPackageWatch(String packageName) {
        if (packageName.equals(this.schemePackage) && this.packageWatchTimer == null) {
            packageWatchTimer = new Timer();
            packageWatchTimer.scheduleAtFixedRate(new TimerTask() {

                @Override
                public void run() {

                    // The activity lock makes this check exclusive with onActivityResult, which
                    // also cancels and clears the timer.
                    synchronized (AppDownloaderActivity.this) {
                        if (appScheme != null) {
                            boolean isInstalled = false;
                            PackageManager pm = activity.getPackageManager();
                            try {
                                // A NameNotFoundException here only means the package is not
                                // installed yet, and the next tick tries again.
                                pm.getPackageInfo(schemePackage,
                                        PackageManager.GET_META_DATA);
                                isInstalled = true;
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }

                            if (isInstalled) {

                                // openAppScheme starts the target app and finishes this activity;
                                // the timer is then cancelled so the app opens once.
                                openAppScheme();

                                if (packageWatchTimer != null) {
                                    packageWatchTimer.cancel();
                                    packageWatchTimer = null;
                                }

                            }
                        } else {
                            // When appScheme has been cleared, for example by resetSchemeAndReload
                            // or onDestroy, the timer stops itself on its next tick.
                            packageWatchTimer.cancel();
                            packageWatchTimer = null;
                        }
                    }

                }
            }, 1000, 500);

        }
    }

    public MainHandler getInstallHelper() {
        return installHelper;
    }

    // --------------------- utility function ----------------------------------------------------------
    public int getTabIndex() {
        return this.tabIndex;
    }

    public int getButtonType() {
        return buttonType;
    }

    public String getTargetPackage() {
        return this.packageName;
    }

    public AppDownloadMainView getMainView() {
        return mainView;
    }

    public ArrayList<Integer> getCheckedPositions() {
        return checkedPositions;
    }

    public ArrayList<Integer> getPendingPositions() {
        return pendingPositions;
    }

    public String getAutoStart() {
        return autoStart;
    }

    // --------------------- ui update ----------------------------------------------------------
    //

    public void noOpHook() {
    }

    public ArrayList<AppInfo> getDownloadList() {

        return downloadItems;
    }

    /**
     * Asks for confirmation first, and only on OK drops the scheme target and rebuilds the adapter
     * for the tab now shown, so no auto-launch happens afterwards.
     */
    public void resetSchemeAndReload() {

        showExitConfirm(new Runnable() {
            @Override
            public void run() {
                schemePackage = null;
                appScheme = null;
                autoStart = null;
                mainView.setupAdapter(getMainView().getCurrentTabIndex(), activity);
                mainView.getAdapter().notifyDataSetChanged();
            }
        });
    }

    /**
     * 앱 스키마가 있으면 해당 앱을 띄운다
     * @return 플래그 : true-앱 스키마로 열기 false-앱 스키마 없음
     */
    public boolean openAppScheme() {

        // Returns true only when a scheme was stored and launched.
        boolean schemeFlag = false;

        if (this.appScheme != null) {

            schemeFlag = true;

            Uri launchUri = Uri.parse(appScheme);
            Intent intent = new Intent();

            intent.setData(launchUri);
            // The BROWSABLE category limits the launch to activities that accept links opened from
            // a browser.
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            activity.startActivity(intent);
            // The downloader screen closes after handing control to the launched app.
            activity.finish();
        } else {
            // Clears schemePackage so that startPackageWatch and handleIntent no longer match any
            // package.
            appScheme = null;
            schemePackage = null;
        }

        return schemeFlag;
    }

    // -----------------------------------------------------------------------------------------
    // activity life cycle
    // -----------------------------------------------------------------------------------------
    @Override
    protected void onInstallStarted() {
        // mainView is created only here; onCreate calls setupAdapter on it right after
        // notifyInstallStarted, so it must be set by then.
        setContentView(R.layout.appdownloader_activity);

        LinearLayout container = (LinearLayout) findViewById(R.id.rootContainer);
        // Inflated without attaching (false) so that the mediator is set before the view is added
        // to the container below.
        mainView = (AppDownloadMainView) getLayoutInflater().inflate(
                R.layout.appdownloader_main_view, container, false);
        mainView.setMediator(this);

        TextView actionBarTitle = (TextView) findViewById(R.id.dynamicTitleTex);
        ImageView actionBarCloseButton = (ImageView) findViewById(R.id.dynamicCloseBtn);
        actionBarTitle.setText(R.string.app_downloader_title);
        actionBarCloseButton.setVisibility(View.VISIBLE);
        actionBarCloseButton.setBackgroundResource(R.drawable.btn_close_bg_selector);
        actionBarCloseButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // With downloads still active, closing first asks for confirmation; otherwise the
                // activity just finishes, and the click is logged in both cases.
                if (downloadState.getActiveIds().length > 0) {

                    resetSchemeAndReload();
                } else {
                    finish();
                }
                NClickTracker.getInstance().sendClick("adc.close");
            }

        });
        container.addView(mainView);

        // Attaches the install helper only after the view exists.
        installHelper.attach(this);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request codes 5000 and 5001 mark a returning install screen; any other code goes
        // straight to the superclass.
        if (requestCode == 5000
                || requestCode == 5001) {

            mainView.getAppListView().invalidateViews();
            downloader.onInstallResult();

            // Once an install result arrives, polling for the scheme package stops, under the same
            // lock the timer task uses.
            synchronized (this) {
                // Install Done. Cancel package watch timer.
                if(packageWatchTimer != null){
                    this.packageWatchTimer.cancel();
                    this.packageWatchTimer = null;
                }
            }

            // Only 5001 with RESULT_OK and an "AUTO_START" extra opens an app, and that path
            // returns without calling the superclass.
            if (requestCode == 5001
                    && resultCode == RESULT_OK && null != data) {

                String appPackageName = data.getStringExtra("AUTO_START");
                if (!TextUtils.isEmpty(appPackageName)) {
                    AppDownloadHelper.openApp(AppDownloaderActivity.this, appPackageName);
                }
                return;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onBackPressed() {

        // Same rule as the close button: with active downloads, back asks for confirmation instead
        // of leaving.
        if (downloadState.getActiveIds().length > 0) {
            resetSchemeAndReload();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Click statistics for entry from a notification or an event are sent before the activity
        // is set up.
        if (getIntent().getBooleanExtra("noti_from", false)) {
            NClickTracker.getInstance().sendClick("psh.appupdate");
        }

        if (getIntent().getBooleanExtra("event_from", false)) {
            NClickTracker.getInstance().sendClick("set.nevent");
        }

        super.onCreate(savedInstanceState);

        // Intent extras must be read first, because notifyInstallStarted and setupAdapter depend
        // on tabIndex and the scheme fields.
        readIntentExtras();
        notifyInstallStarted();
        this.appContext = this.getApplicationContext();
        // Inner classes such as the timer task and dialog listeners reach the activity through
        // this field.
        this.activity = this;

        // -------------------- download manager and adapter----------------------
        downloader = new AppDownloadManager();
        downloader.setActivity(this);

        // Manager events reach messageHandler and progress reaches statusHandler, and both touch
        // mainView, so the view must already exist.
        downloader.setEventHandler(messageHandler);
        downloader.setProgressHandler(statusHandler);
        downloader.start();

        mainView.setupAdapter(tabIndex, activity);

        Intent intent = new Intent("com.nhn.android.action.NOTI_APP_REGISTER");
        sendBroadcast(intent);

        // The local receiver and both package receivers registered here are all unregistered in
        // onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(apkDownloadReceiver,
                new IntentFilter("com.nhn.android.minibrowser.ACTION_APK_DOWNLOAD"));

        // 패키지 설치 감지 브로드캐스트 리시버 등록
        registerReceiver(packageAlarmReceiver, installStartFilter);
        registerReceiver(packageChangeReceiver, packageFilter);
    }

    @Override
    protected void onDestroy() {
        // The manager is released before the worker thread is interrupted and the handlers are
        // cleared.
        downloader.release();

        if (mainView.getAdapter() != null) {

            mainView.getAdapter().getItems().clear();
        }

        // The interrupt wakes the worker from its 300 ms wait.
        if (this.workerThread != null)
            this.workerThread.interrupt();
        this.messageHandler = null;
        this.statusHandler = null;

        if (mainView.getAdapter() != null && mainView.getAdapter().bitmapCache != null
                && mainView.getAdapter().bitmapCache.keySet() != null) {
            // Every cached bitmap is recycled before the map is cleared, so its memory is freed
            // without waiting for garbage collection.
            Iterator<?> iterCacheKeys = mainView.getAdapter().bitmapCache.keySet().iterator();
            while (iterCacheKeys.hasNext()) {
                mainView.getAdapter().bitmapCache.get(iterCacheKeys.next()).recycle();
            }

        }

        if (mainView.getAdapter() != null && mainView.getAdapter().bitmapCache != null)
            mainView.getAdapter().bitmapCache.clear();

        mainView.getAdapter().installCount = 0;
        mainView.getAdapter().installableCount = 0;

        // 수신자 해제
        LocalBroadcastManager.getInstance(this).unregisterReceiver(apkDownloadReceiver);

        // 패키지 설치 감지 브로드캐스트 리시버 해제
        unregisterReceiver(packageChangeReceiver);
        unregisterReceiver(packageAlarmReceiver);

        // Cancelling the timer here, together with clearing appScheme below, keeps a pending tick
        // from opening an app after the activity is destroyed.
        if (this.packageWatchTimer != null){
            this.packageWatchTimer.cancel();
        }

        appScheme = null;
        schemePackage = null;

        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {

        // The old helper is dropped and a new one is attached for the incoming intent.
        installHelper = null;
        installHelper = new MainHandler();
        installHelper.attach(this);

        final String targetApp = intent.getStringExtra("AUTO_START");

        // With no target yet, the new intent's AUTO_START package and scheme are adopted and the
        // app is opened right away through the helper.
        if (TextUtils.isEmpty(autoStart)) {
            autoStart = intent.getStringExtra("AUTO_START");

            // 앱 스키마를 읽어온다.
            appScheme = intent.getStringExtra("app_scheme");
            if (!TextUtils.isEmpty(appScheme)) {
                schemePackage = this.autoStart;
            }
            AppDownloadHelper.openApp(this, autoStart);
        } else if (autoStart.equals(targetApp) && TextUtils.isEmpty(appScheme)) {
            // 앱 스키마를 읽어온다.
            appScheme = intent.getStringExtra("app_scheme");
            if (!TextUtils.isEmpty(appScheme)) {
                schemePackage = this.autoStart;
            }
        }

        super.onNewIntent(intent);

    }

    @Override
    protected void onPause() {

        // installDone is reset below, so each finished install triggers only one media scan.
        if (downloader.isInstallDone()) {

            // Below API 18 a media-mounted broadcast rescans all external storage; from API 18
            // only the download folder is scanned.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                Intent scanIntent =
                        new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://"
                                + Environment.getExternalStorageDirectory()));
                sendBroadcast(scanIntent);
            } else {
                String[] pathArray = {
                        this.downloadDir.toString()
                };
                MediaScannerConnection.scanFile(this, pathArray, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(final String path, final Uri uri) {
                                Logger.i("ExternalStorage", "Scanned " + path + ":");
                                Logger.i("ExternalStorage", "-> uri=" + uri);
                            }
                        });
            }

            downloader.installDone = false;
        }

        super.onPause();
    }

    // -----------------------------------------------------------------------------------------
    // thread handler
    // -----------------------------------------------------------------------------------------
    AppDownloadManager.DownloadItem statusRecord = null;

    /**
     * 설치 상태 변화시 ui처리
     */
    Handler statusHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            // Created once, on the first message, through the manager's inner-class constructor.
            if (statusRecord == null)
                statusRecord = downloader.new DownloadItem();

            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mainView.getAdapter() == null)
                        return;

                    List<AppInfo> items = mainView.getAdapter().getItems();
                    // Holding the wait-list lock keeps the wait list and download list consistent
                    // while entries are removed from both.
                    synchronized (downloader.installWaitList) {
                        int i = 0;

                        for (i = 0; i < items.size(); i++) {
                            statusRecord.filePath = items.get(i).getDownloadUrl();
                            int pendingIndex = downloader.downloadList.indexOf(statusRecord);

                            if (pendingIndex != -1) {
                                AppDownloadManager.DownloadItem toDelete =
                                        downloader.downloadList.get(pendingIndex);
                                // Status 2 drops the queued install and its file, marks the row 32
                                // in both the adapter and the static list at the same index, and
                                // sends message 303 with false.
                                if (toDelete.status == 2) {
                                    // 해당 설치 예약 제거
                                    int listIndex = downloader.installWaitList.indexOf(toDelete);
                                    downloader.installWaitList.remove(listIndex);
                                    downloader.downloadList.remove(toDelete);
                                    downloader.deleteDownloadFile(toDelete.filePath);

                                    items.get(i).setStatus(32);
                                    downloadItems.get(i)
                                            .setStatus(32);
                                    Message uiMessage =
                                            installHelper.obtainMessage(
                                                    303,
                                                    Boolean.valueOf(false));
                                    installHelper.sendMessage(uiMessage);

                                } else if (toDelete.status == 4) {
                                    int listIndex = downloader.installWaitList.indexOf(toDelete);
                                    downloader.installWaitList.remove(listIndex);
                                    downloader.downloadList.remove(toDelete);
                                    downloader.deleteDownloadFile(toDelete.filePath);
            

                                    String title = String.format("[%s] 설치 실패", items
                                            .get(toDelete.groupId).getDisplayName());
                                    downloader.showCompleteNotification(toDelete.notificationId,
                                            title);
                                }
                            }
                        }

                    }
                    reloadList();
                }
            });
            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });


    /**
     * msg.what selects the event: 0 starts a download, 1 completes it, 2 fails it and 3 only reads
     * the app list; msg.obj is always a Uri whose last path segment holds the numeric group id.
     */
    Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Uri inputUri = (Uri) msg.obj;
            switch (msg.what) {
                case 0:

                    String downloadUrl = inputUri.getQueryParameter("downloadUrl");
                    String saveApkPath = inputUri.getQueryParameter("downloadPath");
                    List<AppInfo> items =
                            AppDownloadHelper.getAppList(mainView.getCurrentTabIndex(), activity);
                    // When the helper gives no list for the current tab, the adapter's rows are
                    // searched instead; both branches then register the download in the same way.
                    if (items == null || items.size() == 0){
                        items = mainView.getAdapter().getItems();
                        int index = findIndexByUrl(items, downloadUrl);
                        if (index != -1) {
                            AppInfo itemInfo = items.get(index);
                            // A last path segment of "17" gives group id 17; a non-numeric segment
                            // makes parseInt throw.
                            int groupId = Integer.parseInt(inputUri.getLastPathSegment());
                            startDownload(groupId, index, saveApkPath);
                            String title = itemInfo.getServiceName();
                            Logger.d("AppDownloader", "pakageName= " +itemInfo.getPackageName()+ " /  index =  " + index);
                            mainView.getAdapter().clearTagFlag(itemInfo.getPackageName());

                            // The save path is stored per group id so the manager can find the
                            // file later.
                            downloader.downloadPaths.put(groupId, saveApkPath);
                            downloader.showDownloadNotification(groupId, title);
                        }
                    }else {
                        int index = findIndexByUrl(items, downloadUrl);
                        if (index != -1) {
                            AppInfo itemInfo = items.get(index);
                            int groupId = Integer.parseInt(inputUri.getLastPathSegment());
                            startDownload(groupId, index, saveApkPath);
                            String title = itemInfo.getServiceName();
                            mainView.getAdapter().clearTagFlag(itemInfo.getPackageName());
                            downloader.downloadPaths.put(groupId, saveApkPath);
                            downloader.showDownloadNotification(groupId, title);
                        }
 
                    }

                    break;
                case 1:

                    // 들어오는 URI 정보. 그룹 id
                    int groupId = Integer.parseInt(inputUri.getLastPathSegment());
                    Logger.d("AppDownloader", "Download Complete " + groupId);

                    // 다운로드 완료시 ui update
                    if (groupId != 0 ) {
                        // State 100 is stored for the id, and the adapter is told about the
                        // finished download.
                        downloadState.setState(groupId, 100);
                        mainView.getAdapter().onInstallFinished(groupId,
                                1);
                        mainView.getAdapter().refreshButtons();
                    }
                    mainView.getAdapter().notifyDataSetChanged();
                    Logger.e("isDownloading",
                            "  isDownloading =    " + downloader.queue.size() + "   / " + downloader.downloadList.size() );
                    Logger.d("AppDownloader", "NotiCompleteReceiver : " + groupId);
                    break;
                case 2:

                    groupId = Integer.parseInt(inputUri.getLastPathSegment());
                    inputUri.getQueryParameter("downloadUrl");

                    if (groupId != 0){
                        try {
                            // msg.arg2 selects the row used in the "download failed" title; a bad
                            // index only skips the notification.
                            String title = String.format("[%s] 다운로드 실패",
                                mainView.getAdapter().getItems().get(msg.arg2).getDisplayName());
                            downloader.showCompleteNotification(groupId, title);
                        } catch (IndexOutOfBoundsException e) {
                            e.printStackTrace();
                        }

                        mainView.getAdapter().removeTagsForPosition(groupId,
                                2);

                        // Removing the id ends its polling, so the worker loop can finish once
                        // nothing else is active.
                        downloadState.remove(groupId);
                        mainView.getAdapter().notifyDataSetChanged();
                        mainView.getAdapter().refreshButtons();
                    }

                    // When no pending tags remain, the list is rebuilt once more.
                    if (mainView.getAdapter().getPendingTags().size() == 0)
                        mainView.getAdapter().notifyDataSetChanged();

                    break;
                case 3:

                    downloadUrl = inputUri.getQueryParameter("downloadUrl");

                    groupId = Integer.parseInt(inputUri.getLastPathSegment());

                    items = AppDownloadHelper.getAppList(mainView.getCurrentTabIndex(), activity);
                    if (items == null) {
                        return false;
                    }
                    break;
            }

            return false;
        }
    });


}
