/*
 * Runs downloads in a background Android service. Requests arrive either as a parcelled
 * DownloadEntry in onStartCommand or through the binder's addDownload; addEntry gives each an id,
 * broadcasts its addition, queues it in the shared JobManager and wakes the worker. Each
 * DownloadThread loops taking the next entry, resolving its MIME type and path, and handing it to
 * FileDownloader.download with a NotificationProgress listener, which drives the progress
 * notification, stores the percentage on the entry and broadcasts start, completion, failure or
 * cancellation. After each job the thread removes or keeps the entry and deletes partial files,
 * and once idle with an empty queue the service stops itself.
 */
package com.nhn.android.search.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.nhn.android.log.Logger;
import com.nhn.android.search.download.manager.DownloadManagerActivity;

import java.io.File;

public class DownloadService extends Service {
    /**
     * Shared by binder threads, the download thread and lifecycle callbacks; it locks on itself
     * for each operation and also serves as the wait/notify monitor for idle threads.
     */
    private final JobManager jobManager = new JobManager();
    private int threadCount = 1;
    /**
     * Slots start empty; startThreads fills them and replaces threads that have exited.
     */
    private DownloadThread[] threads = new DownloadThread[threadCount];

    /**
     * Binder calls arrive on binder threads and only forward to the service's public methods.
     */
    private class DownloadBinder extends IDownloadService.Stub {
        @Override
        public int addDownload(String downloadUrl,
                String downloadFilePath, boolean bShowNotification,
                int downloadType, String referer, String mimeType,
                String fileName, String cookie) throws RemoteException {
            return DownloadService.this.addDownload(downloadUrl,
                    downloadFilePath, bShowNotification, downloadType, referer,
                    mimeType, fileName, cookie);
        }

        @Override
        public Bundle getDownloadList(boolean includeApps) throws RemoteException {
            return DownloadService.this.getProgressBundle(includeApps);
        }

        @Override
        public void stopAll() throws RemoteException {
            DownloadService.this.cancelAll();
        }

        @Override
        public boolean cancel(int monitorId) throws RemoteException {
            boolean cancelled = DownloadService.this.cancelDownload(monitorId);

            // Notifications are posted under the entry id, so the same id clears the one for this
            // download.
            NotificationManager notiManager = (NotificationManager) DownloadService.this.getSystemService(Context.NOTIFICATION_SERVICE);
            if (null != notiManager)
                notiManager.cancel(monitorId);

            return cancelled;
        }

        @Override
        public int getStatus(int monitorId) {
            // Gives -1 once the id has left the queue, whether the job finished, failed or was
            // cancelled.
            return DownloadService.this.getProgress(monitorId);
        }

        @Override
        public boolean isDownloading() throws RemoteException {
            // Counts waiting and retry-pending entries too, not only the one being downloaded.
            return !DownloadService.this.isQueueEmpty();
        }
    }
    private final DownloadBinder binder = new DownloadBinder();

    private class DownloadThread extends Thread
    {
        /**
         * Checked only between jobs; stopDownload also cancels the current listener, so an active
         * transfer aborts at its next progress callback.
         */
        private boolean running = true;
        /**
         * Listener of the current job, read from other threads by getProgressBundle and
         * stopDownload. It keeps pointing at the last job after that job ends.
         */
        NotificationProgress downloader = null;

        public void stopDownload() {
            running = false;
            if (downloader != null) {
                downloader.cancel();
            }
        }

        @Override
        public void run() {
            while (true == running) {
                // Marks the returned entry running (3) and prefers retry-pending entries over
                // waiting ones; it returns null when nothing is takeable.
                DownloadEntry entry = jobManager.takeNext();
                if (null != entry) {
                    int result;

                    Logger.d("csm", "HttpUrlDownload.download : " + entry.filePath);

                    boolean removeEntry = true;
                    boolean deletePartialFile = false;

                    String downloadUrlComp = entry.downloadUrl;
                    // Only the resolution calls below see the URL without its bcookie part: for
                    // a?b=1&bcookie=k they get a?b=1, while the download itself still uses the
                    // full URL.
                    int idx = entry.downloadUrl.lastIndexOf("&bcookie=");
                    if (-1 != idx) {
                        downloadUrlComp = entry.downloadUrl.substring(0, idx);
                    }

                    entry.mimeType = FileDownloader.resolveMimeType(downloadUrlComp, entry.mimeType);
                    entry.filePath = FileDownloader.resolveFilePath(downloadUrlComp, entry.filePath,entry.fileName);
                    // For images, the name shown and reported is taken from the path actually
                    // resolved.
                    if (DownloadType.isImage(entry.type) && !TextUtils.isEmpty(entry.filePath))
                        entry.fileName = new File(entry.filePath).getName();


                    // Assigned before the blocking download so that stopDownload can reach the
                    // listener of the running job.
                    downloader = new NotificationProgress(entry);
                    result = FileDownloader.download(entry.downloadUrl, entry.filePath, entry.fileName, downloader, entry.referer, entry.cookie);

                    // After a retried attempt, whatever its result, the default SSL socket factory
                    // is restored.
                    if (entry.retried) {
                        FileDownloader.restoreDefaultSslSocketFactory();
                        // an SSL error on the retry counts as a plain failure
                        if (result == 4)
                            result = 3;
                    }

                    // 1: success, 2: cancelled, 3: failed, 4: SSL error
                    switch(result)
                    {
                        case 1:
                            break;

                        // A first SSL error keeps the entry queued with state 2, so takeNext picks
                        // it before waiting entries, and the retried flag makes the next attempt's
                        // outcome final.
                        case 4:
                            if(!entry.retried)
                            {
                                removeEntry = false;
                                entry.retried = true;
                                jobManager.retry(entry.id);
                            }
                            else
                            {
                                removeEntry = true;
                            }

                            deletePartialFile = true;
                            break;

                        case 3:
                            deletePartialFile = true;
                            break;

                        case 2:
                            // isCancelled is true only after stopDownload, when the service is
                            // stopping, and the entry and its partial file are then left alone.
                            // Otherwise the abort came from state 4 set by JobManager.cancel or
                            // clearQueue, which already dropped the entry, and the partial file is
                            // deleted.
                            if (downloader.isCancelled() == false) {
                                deletePartialFile = true;
                            } else {
                                removeEntry = false;
                            }
                            break;
                    }

                    // When removeEntry is false the entry stays in the queue.
                    if (true == removeEntry) {
                        // A no-op when cancel or clearQueue already removed the entry.
                        jobManager.removeById(entry.id);
                    }

                    if (true == deletePartialFile) {
                        // filePath may have been replaced by onFileReady or onFinished during the
                        // download, so the file deleted is the one actually written.
                        File saveFile = new File(entry.filePath);
                        if (true == saveFile.exists()) {
                            saveFile.delete();
                        }
                    }
                } else {
                    // Returns after 15 s or when wakeUp or wakeAll notifies. If the queue is still
                    // empty, other waiters are released, the service stops and this thread ends; a
                    // later addEntry starts a fresh thread through startThreads.
                    jobManager.waitForWork(15000);
                    if (DownloadService.this.jobManager.size() == 0) {
                        jobManager.wakeAll();
                        Logger.d("csm", "service - stopSelf");
                        stopSelf();
                        break;
                    }
                }
            }
        }
    }

    private void addEntry(DownloadEntry entry) {
        // The id must exist before toUri builds the broadcast URI, since the URI path carries it.
        entry.id = jobManager.generateId();
        // Announced before the job is queued: an idle download thread takes it at once and
        // announces its start, which must not come before the add.
        Intent i = new Intent("com.nhn.android.search.download.ACTION_DOWNLOAD_ADD");
        i.setData(entry.toUri());
        getApplication().sendBroadcast(i);
        jobManager.add(entry);

        // 1: waiting
        entry.state = 1;
        // The entry is takeable only from now on: takeNext looks for states 2 and 1, and a new or
        // parcelled entry starts at 0. wakeUp then rouses a thread parked in waitForWork.
        jobManager.wakeUp();
        // Needed when the worker has exited after an idle stop.
        startThreads();
    }

    /**
     * For each slot, creates a named thread if the slot is empty and replaces one that is no
     * longer alive; a live thread is left running.
     */
    private void startThreads() {
        for (int i = 0; i < threadCount; ++i) {
            if (threads[i] == null) {
                threads[i] = new DownloadThread();
                threads[i].setName("DownloadThread_"+i);
                threads[i].start();
            }
            if (!threads[i].isAlive()) {
                threads[i].interrupt();
                threads[i] = new DownloadThread();
                threads[i].setName("DownloadThread_"+i);
                threads[i].start();
            }
        }
    }

    /**
     * One listener per job. Its constructor prepares the ongoing notification when one was
     * requested and a notification manager exists, and it always broadcasts the start. onProgress
     * tells FileDownloader whether to continue, and onFinished posts the final notification and
     * the outcome broadcast. getProgressBundle also reads fileName.
     */
    private class NotificationProgress implements FileDownloader.DownloadListener
    {
        private DownloadEntry entry;
        private NotificationManager notificationManager;
        private String fileName;
        /**
         * Highest percentage seen, so repeated or lower determinate values are ignored.
         */
        private int lastPercent = 0;
        private boolean cancelled = false;
        private NotificationCompat.Builder builder;
        /**
         * Time of the last notification post, used to throttle updates.
         */
        private long lastUpdateNanos = 0;
        public NotificationProgress(DownloadEntry entry)
        {
            this.entry = entry;
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if(true == this.entry.showNotification && notificationManager != null)
            {
                // The title is the last path segment: /a/b/c.apk gives c.apk, and a path without a
                // slash is used whole. filePath must be non-null here.
                int dirIdx = entry.filePath.lastIndexOf("/");
                if(-1 != dirIdx)
                {
                    fileName = entry.filePath.substring(dirIdx + 1);
                }
                else
                {
                    fileName = entry.filePath;
                }

                Logger.d("csm", "NotificationProgress : " + this.entry.id);
                Intent clickIntent = new Intent("com.nhn.android.search.download.ACTION_NOTIFICATION_CLICKED");
                clickIntent.setData(entry.toUri());
                // All pending intents use request code 0; the per-entry URI set as data keeps them
                // distinct, because intent matching compares data.
                PendingIntent pendingItClick = PendingIntent.getBroadcast(DownloadService.this, 0, clickIntent, 0);

                Intent clearIntent = new Intent("com.nhn.android.search.download.ACTION_NOTIFICATION_CLEARED");
                clearIntent.setData(entry.toUri());
                PendingIntent pendingItClear = PendingIntent.getBroadcast(DownloadService.this, 0, clearIntent, 0);

                builder = new NotificationCompat.Builder(DownloadService.this);
                builder.setSmallIcon(android.R.drawable.stat_sys_download_done);
                builder.setWhen(System.currentTimeMillis());
                builder.setDeleteIntent(pendingItClear);
                builder.setContentTitle(fileName);

                // Non-app downloads open the download manager screen for this entry; app downloads
                // send the click broadcast instead.
                if (!DownloadType.isApp(entry.type)) {
                    Intent itMain = new Intent(DownloadService.this, DownloadManagerActivity.class);
                    itMain.setData(entry.toUri());
                    PendingIntent pendingIt = PendingIntent.getActivity(DownloadService.this, 0, itMain, 0);
                    builder.setContentIntent(pendingIt);
                } else {
                    builder.setContentIntent(pendingItClick);
                }

                builder.setProgress(100, 0, false);

                // Starting the throttle clock here means the first progress post comes at least
                // 300 ms after the job starts.
                lastUpdateNanos = System.nanoTime();
            }

            // Sent whether or not a notification is shown.
            Intent i = new Intent("com.nhn.android.search.download.ACTION_DOWNLOAD_START");
            i.setData(entry.toUri());
            getApplication().sendBroadcast(i);
        }

        @Override
        public int onProgress(int percent, boolean indeterminate) {
            // 1: keep going
            int ret = 1;

            // 4: cancelled
            if (4 == entry.state || true == isCancelled()) {
                // 2: abort the download
                ret = 2;

                Logger.d("csm", "Service onProgress CANCEL : "+entry.id);
            } else {
                if (indeterminate || lastPercent < percent) {
                    lastPercent = percent;

                    if (true == entry.showNotification) {
                        long now = System.nanoTime();
                        if (now - lastUpdateNanos > 300 * 1000000) {
                            lastUpdateNanos = now;
                            // Indeterminate progress shows only the downloading label; otherwise
                            // the percentage comes before it, so 42 gives 42% followed by the
                            // label.
                            builder.setContentText(indeterminate ? "다운로드 중..." : String.valueOf(percent) + "% 다운로드 중...");
                            builder.setProgress(100, percent, indeterminate);
                            Notification noti = builder.build();
                            // The ongoing and no-clear flags keep the progress notification from
                            // being swiped away while the transfer runs.
                            noti.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
                            notificationManager.notify(entry.id, noti);
                        }
                    }
                    entry.setProgress(percent);
                }
            }
            return ret;
        }

        @Override
        public int onSkipped() {
            return 1;
        }

        @Override
        public int onFileReady(String savedFilePath, String mimeType) {
            if (!TextUtils.isEmpty(savedFilePath)) {
                entry.filePath = savedFilePath;
                entry.fileName = fileName = FileDownloader.getFileName(savedFilePath);
                if (builder != null) {
                    builder.setContentTitle(fileName);
                }
            }

            if (!TextUtils.isEmpty(mimeType)) {
                entry.mimeType = mimeType;
            }

            return 1;
        }

        public void cancel() {
            cancelled = true;
        }

        @Override
        public void onFinished(int resultCode, String filePath) {
            entry.filePath = filePath;

            // 4: cancelled
            if (4 != entry.state && true != isCancelled())
            {
                String strNotiText = "";
                boolean sslFailed = false;
                // 4: SSL error, reported as a failure (3) once the retry has been used
                if (resultCode == 4) {
                    if (!entry.retried) {
                        notificationManager.cancel(entry.id);
                        return;
                    } else {
                        resultCode = 3;
                        sslFailed = true;
                    }
                }

                if(true == entry.showNotification)
                {
                    // The ongoing notification is removed before the final one is posted under the
                    // same id.
                    notificationManager.cancel(entry.id);

                    // completion and failure messages
                    if (1 == resultCode) {
                        strNotiText = getString(2131166103);
                    } else if (resultCode == 3) {
                        strNotiText = getString(2131166143);
                    }

                    Intent clickIntent = null;
                    Intent clearIntent = null;
                    PendingIntent pendingItClick = null;
                    // On success with a known MIME type, a tap opens the saved file with
                    // ACTION_VIEW; without one, the tap sends the click broadcast with the entry
                    // URI.
                    if (resultCode == 1) {
                        if (!TextUtils.isEmpty(entry.mimeType)) {
                            File toInstall = new File(entry.filePath);
                            String extension = entry.mimeType;
                            clickIntent = new Intent(Intent.ACTION_VIEW);
                            clickIntent.setDataAndType(Uri.fromFile(toInstall), extension);
                            pendingItClick = PendingIntent.getActivity(DownloadService.this, 0, clickIntent, 0);
                        } else {
                            clickIntent = new Intent("com.nhn.android.search.download.ACTION_NOTIFICATION_CLICKED");
                            clickIntent.setData(entry.toUri());
                        }

                        clearIntent = new Intent("com.nhn.android.search.download.ACTION_NOTIFICATION_CLEARED");
                        clearIntent.setData(entry.toUri());
                    } else {
                        // Other results get intents with no action or data, so tapping or clearing
                        // a failure notification does not refer to this entry.
                        clickIntent = new Intent();
                        clearIntent = new Intent();
                    }

                    if (pendingItClick == null) {
                        pendingItClick = PendingIntent.getBroadcast(DownloadService.this, 0, clickIntent, 0);
                    }

                    PendingIntent pendingItClear = PendingIntent.getBroadcast(DownloadService.this, 0, clearIntent, 0);

                    NotificationCompat.Builder builder = new NotificationCompat.Builder(DownloadService.this);
                    builder.setSmallIcon(android.R.drawable.stat_sys_download_done);
                    builder.setWhen(System.currentTimeMillis());
                    builder.setContentIntent(pendingItClick);
                    builder.setDeleteIntent(pendingItClear);
                    builder.setContentTitle(fileName);
                    builder.setContentText(strNotiText);

                    Notification notification = builder.build();
                    // AUTO_CANCEL lets a tap dismiss the final notification, unlike the ongoing
                    // one.
                    notification.flags |= Notification.FLAG_AUTO_CANCEL;

                    notificationManager.notify(entry.id, notification);
                }

                // Cleared so getProgressBundle stops reporting this job under its name.
                fileName = null;

                Intent intent = null;
                switch (resultCode) {
                    case 3:
                        intent = new Intent("com.nhn.android.search.download.ACTION_DOWNLOAD_FAILED");
                        if (sslFailed)
                            intent.putExtra("extra_ssl_failed", true);
                        break;

                    case 1:
                        Logger.d("csm", "SCAN Path ---> " + entry.filePath);
                        // Makes the saved file known to the media store: by broadcast below
                        // KitKat, and through MediaScannerConnection from KitKat on.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                            Intent scanavailable = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                    Uri.parse("file://" + entry.filePath));
                            sendBroadcast(scanavailable);
                        }else {
                            try {
                                MediaScannerConnection.scanFile(DownloadService.this,
                                        new String[]{entry.filePath}, null,
                                        new MediaScannerConnection.OnScanCompletedListener() {
                                            public void onScanCompleted(String path, Uri uri) {
                                                Logger.d("csm", "SCAN Path ---> " + entry.filePath);
                                            }
                                        });
                            }catch (Throwable t){
                                t.printStackTrace();
                            }
                        }

                        intent = new Intent("com.nhn.android.search.download.ACTION_DOWNLOAD_COMPLETED");
                        break;
                }

                // Only results 1 and 3 produce a broadcast; any other code reaching here sends
                // none.
                if (intent != null) {
                    intent.setData(entry.toUri());
                    getApplication().sendBroadcast(intent);
                }
            }
            else
            {
                fileName = null;
                notificationManager.cancel(entry.id);

                Intent i = new Intent("com.nhn.android.search.download.ACTION_DOWNLOAD_CANCELED");
                i.setData(entry.toUri());
                getApplication().sendBroadcast(i);
            }
        }

        public boolean isCancelled() {
            return cancelled;
        }
    }

    /**
     * The high 16 bits pick the category and the low 16 bits are ignored: 0x00010005 is an app,
     * 0x0002000A is an image, and 0x00030000 is neither.
     */
    public static final class DownloadType
    {
        public static boolean isApp(int downloadType)
        {
            return (downloadType & 0xffff0000) == 0x00010000;
        }

        public static boolean isImage(int downloadType)
        {
            return (downloadType & 0xffff0000) == 0x00020000;
        }
    }

    /**
     * Builds an entry from the binder's arguments and returns the id that addEntry assigned, which
     * callers then use for cancel and getStatus.
     */
    public int addDownload(String downloadUrl,
            String downloadFilePath, boolean bShowNotification,
            int downloadType, String referer, String mimeType,
            String fileName, String cookie) {
        DownloadEntry de = new DownloadEntry();
        de.downloadUrl = downloadUrl;
        de.filePath = downloadFilePath;
        de.showNotification = bShowNotification;
        de.type = downloadType;
        de.referer = referer;
        de.mimeType = mimeType;
        de.fileName = fileName;
        de.cookie = cookie;

        addEntry(de);
        return de.id;
    }

    /**
     * Maps the display name of each thread's current job to its id, skipping app downloads unless
     * includeApps is set. A slot adds nothing when its listener has no fileName, as when no
     * notification was requested and onFileReady gave no path, or when its job already finished;
     * any exception while reading a slot skips it.
     */
    public Bundle getProgressBundle(boolean includeApps) {
        Bundle result = new Bundle();
        String fileName = null;
        int monitorId = -1;

        for (int i = 0; i < threadCount; ++i) {
            try {
                if (threads[i] != null && threads[i].downloader != null) {
                    int type = threads[i].downloader.entry.type;
                    if (!includeApps && DownloadType.isApp(type)) {
                        continue;
                    }

                    fileName = threads[i].downloader.fileName;
                    monitorId = threads[i].downloader.entry.id;
                }
            } catch (Exception e) {
                continue;
            }

            if (!TextUtils.isEmpty(fileName)) {
                result.putInt(fileName, monitorId);
            }
        }
        
        return result;
    }

    /**
     * Running entries get state 4, so their download aborts at the next progress callback; waiting
     * ones are dropped.
     */
    public void cancelAll() {
        jobManager.clearQueue();
    }

    public boolean cancelDownload(int monitorId) {
        // Returns true whether or not the id was still queued.
        jobManager.cancel(monitorId);
        return true;
    }

    public int getProgress(int downloadId) {
        DownloadEntry entry = jobManager.getEntry(downloadId);
        return entry == null ? -1 : entry.getProgress();
    }

    public boolean isQueueEmpty()
    {
        return jobManager.isEmpty();
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger.d("csm", "Service onBind");
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logger.d("csm", "Service onUnbind");
        // With jobs pending the service keeps running, and the worker's idle check stops it later.
        if (jobManager.size() == 0) {
            stopSelf();
        }
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        Logger.d("csm", "Service onCreate ");
        super.onCreate();
        startThreads();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.d("csm", "Service onStartCommand");
        // A null intent carries no entry, so only that start is stopped, and START_NOT_STICKY asks
        // the system not to restart the service for it.
        if (intent == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        } else {
            // The entry arrives through DownloadEntry.CREATOR with state and progress at 0, and
            // addEntry assigns it a new id.
            DownloadEntry entry = intent.getParcelableExtra("extra_downloadentry");
            addEntry(entry);
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        Logger.d("csm", "Service onDestroy");
        // Each slot was filled by onCreate's startThreads. Stopping cancels active listeners, and
        // wakeAll frees threads parked in waitForWork so they see the empty queue or the cleared
        // running flag and exit.
        for (int i = 0; i < threadCount; ++i) {
            threads[i].stopDownload();
        }
        jobManager.wakeAll();
        super.onDestroy();
    }
}
