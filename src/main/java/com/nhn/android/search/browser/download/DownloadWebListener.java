/*
 * Handles files that a web view wants to download. onDownloadStart either opens a non-attachment
 * URL in another app, or works out a file name and MIME type and asks for storage permission,
 * after which download passes the request to DownloadRequest. download can first ask for
 * confirmation on mobile data without Wi-Fi. The same listener serves context-menu actions for
 * links and images and owns two broadcast receivers, for completion and failure, which must be
 * created, registered, unregistered and released in that order. All paths share activity and
 * webView until detach clears them.
 */
package com.nhn.android.search.browser.download;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.widget.TextView;
import android.widget.Toast;

import com.nhn.android.apptoolkit.NetworkState;
import com.nhn.android.log.Logger;
import com.nhn.android.search.R;
import com.nhn.android.search.browser.ShareHelper;
import com.nhn.android.search.browser.slidewebview.SlideWindowActivity;
import com.nhn.android.search.crashreport.CrashReporter;
import com.nhn.android.search.download.DownloadRequest;
import com.nhn.android.search.download.FileDownloader;
import com.nhn.android.search.history.cache.HistoryDatabaseManager;
import com.nhn.android.system.RuntimePermissions;
import com.nhn.webkit.CookieManager;
import com.nhn.webkit.DownloadListener;
import com.nhn.webkit.WebView;

import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DownloadWebListener implements DownloadListener {

    Activity activity = null;
    WebView webView = null;

    public DownloadWebListener(Activity parent, WebView _webView) {
        activity = parent;
        webView = _webView;
    }

    boolean downloadInProgress = false;

    private DownloadRequest.ConnectionListener downloadListener = new DownloadRequest.ConnectionListener() {

        @Override
        public void onDisconnected() {
            downloadInProgress = false;
        }

        @Override
        public void onConnected() {
            downloadInProgress = true;
        }
    };

    private DownloadCompleteReceiver completeReceiver;
    private DownloadFailReceiver failReceiver;

    /**
     * The download button calls download with force true, so the network check is skipped and the
     * dialog cannot come back; cancel only closes a slide window that has no back history.
     */
    private void showConfirmDialog(final String _url, final String _mimeType, final String _filename,
                                   final String _cookie) {

        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

        alert.setMessage(R.string.download_dialog_message);

        alert.setPositiveButton(R.string.download_dialog_btn_download,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        download(_url, _mimeType, _filename, _cookie, true);
                    }
                });

        alert.setNegativeButton(R.string.download_dialog_btn_cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        finishIfCannotGoBack();
                    }
                });

        Dialog dialog = alert.show();
        // The message view exists only after the dialog is shown, so it is looked up after show
        // and centred if found.
        TextView messageText = (TextView) dialog.findViewById(android.R.id.message);

        if (messageText != null) {
            messageText.setGravity(Gravity.CENTER);
        }
    }

    public static String getDownloadDirectory() {

        return Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/Naver";
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Keeps the part after the last forward slash or backslash and rejects . and ..: "a/b\c.txt"
     * gives "c.txt", "dir/.." gives null, and null stays null.
     */
    private static String baseFileName(String name) {
        if (name == null) {
            return null;
        }
        int slash = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        if (slash >= 0) {
            name = name.substring(slash + 1);
        }
        if (name.equals(".") || name.equals("..")) {
            return null;
        }
        return name;
    }

    public void startDownload(String _url, String _filename) {
        DownloadRequest.getInstance().downloadToPath(activity, _url, getDownloadDirectory(), true,
                131072,
                _filename);
    }

    /**
     * Context menu "open link": loads the address in this listener's web view.
     */
    public void loadUrl(String url) {
        if (webView != null && !TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    /**
     * Context menu "save image": msg.obj holds the image address, downloaded with its cookies.
     */
    public void saveImage(Message msg) {
        String url = (String) msg.obj;
        if (activity != null && !TextUtils.isEmpty(url)) {
            startDownload(url, CookieManager.getInstance().getCookie(url));
        }
    }

    /**
     * Context menu "share image": msg.obj holds the image address, which is shared as a link.
     */
    public void shareImageFromUrl(Message msg) {
        String url = (String) msg.obj;
        if (activity != null && !TextUtils.isEmpty(url)) {
            ShareHelper.shareLink(activity, null, url, null, false);
        }
    }

    /**
     * Runs the permission request on the UI thread. The download starts only from
     * onChangedPermission and with force true, so downloads started by onDownloadStart never show
     * the mobile-data confirmation.
     */
    public void requestStoragePermission(final String _url, final String _mimeType, final String _filename,
                                         final String _cookie) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RuntimePermissions.requestStorage(getActivity(),
                        new RuntimePermissions.RuntimePermissionResult() {
                            @Override
                            public void onChangedPermission() {
                                download(_url, _mimeType, _filename, _cookie, true);
                            }
                        });
            }
        });
    }

    /**
     * Does nothing once activity is null. With force false, a mobile connection as reported by
     * is3GConnected and no Wi-Fi, it shows the confirmation dialog; otherwise it enqueues the
     * file, shows a toast and may close the slide window. Any exception becomes a failure toast.
     */
    public void download(String _url, String _mimeType, String _filename, String _cookie, boolean _force) {

        if (getActivity() != null) {
            try {
                if (!_force && NetworkState.is3GConnected(getActivity())
                        && !NetworkState.isWifiConnected(getActivity())) {
                    showConfirmDialog(_url, _mimeType, _filename, _cookie);
                } else {
                    DownloadRequest.getInstance().downloadToDefaultDirWithExtra(activity, _url, true,
                            0,
                            null, _mimeType, _filename, _cookie);

                    Toast.makeText(getActivity().getApplicationContext(),
                            R.string.downloading_message, Toast.LENGTH_LONG).show();

                    finishIfCannotGoBack();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getActivity().getApplicationContext(), R.string.download_end_fail,
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * 다운로드 리시버 생성
     */
    public void createReceivers() {
        // Must run before registerReceivers, which registers whatever these fields hold.
        completeReceiver = new DownloadCompleteReceiver();
        failReceiver = new DownloadFailReceiver();
    }

    /**
     * 다운로드 리시버 해제
     */
    public void releaseReceivers() {
        // Call only after unregisterReceivers: once these are null, unregisterReceivers skips them
        // and a still-registered receiver stays on the application context.
        completeReceiver = null;
        failReceiver = null;
    }

    /**
     * 다운로드 리시버 등록
     */
    public void registerReceivers() {

        // Each filter matches only its action plus a data URI with the app's download scheme and
        // host download. The receivers are registered on the application context, so they keep
        // receiving after the activity is gone until unregisterReceivers runs.
        IntentFilter completeFilter = new IntentFilter("com.nhn.android.search.download.ACTION_DOWNLOAD_COMPLETED");
        completeFilter.addDataScheme("naverappdownload");
        completeFilter.addDataAuthority("download", null);

        getActivity().getApplicationContext()
                .registerReceiver(completeReceiver, completeFilter);

        IntentFilter failFilter = new IntentFilter("com.nhn.android.search.download.ACTION_DOWNLOAD_FAILED");
        failFilter.addDataScheme("naverappdownload");
        failFilter.addDataAuthority("download", null);

        getActivity().getApplicationContext()
                .registerReceiver(failReceiver, failFilter);
    }

    /**
     * 다운로드 리시버 해제
     */
    public void unregisterReceivers() {

        if (completeReceiver != null) {
            // Unregistering a receiver that was never registered throws IllegalArgumentException,
            // so this must follow a matching registerReceivers.
            getActivity().getApplicationContext().unregisterReceiver(completeReceiver);
        }

        if (failReceiver != null) {
            getActivity().getApplicationContext().unregisterReceiver(failReceiver);
        }
    }

    /**
     * 백할 수 없는 경우 액티비티 종료
     */
    public void finishIfCannotGoBack() {

        // Only a live SlideWindowActivity whose web view has no back history is finished; other
        // activities are never closed here.
        if (activity != null && !activity.isFinishing()
                && activity instanceof SlideWindowActivity) {
            if (webView != null
                    && !webView.canGoBack()) {
                Logger.d("Download", "Cannot go back");
                if (activity != null) {
                    activity.finish();
                }
            }
        }
    }

    /**
     * 각종 레퍼런스 해제
     */
    public void detach() {
        // After this, onDownloadStart, download and the context-menu actions return without doing
        // anything.
        activity = null;
        webView = null;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                String mimetype, long contentLength) {

        if (activity == null || activity.isFinishing()) {
            return;
        }

        // This plain viewing intent is used only by the last-resort catch at the end, which hands
        // the URL to another app.
        Intent intent = new Intent(Intent.ACTION_VIEW); // default open by browser

        // The page's cookies for this URL go with every download request started below.
        final String cookie = CookieManager.getInstance().getCookie(url);

        intent.setDataAndType(Uri.parse(url), mimetype);

        //apk라면 일단 다운로드 했다고 가정하고 링크 등록
        if (!TextUtils.isEmpty(url) && url.endsWith(".apk")) {
            HistoryDatabaseManager.getInstance().postUrlTask(6, url);
        }

        // Package archives skip the attempt to open them in another app. The guessed name is
        // URL-decoded and stripped of any path, so "my%20app.apk" becomes "my app.apk"; a
        // malformed escape makes decode throw IllegalArgumentException, and the undecoded name is
        // stripped instead.
        if (mimetype != null && mimetype.indexOf("application/vnd.android.package-archive") >= 0) {

            String _filename = URLUtil.guessFileName(url, contentDisposition, mimetype);

            if (!TextUtils.isEmpty(_filename)) {
                try {
                    _filename = baseFileName(URLDecoder.decode(_filename));
                } catch (IllegalArgumentException e) {
                    _filename = baseFileName(_filename);
                }
            }

            // Names ending in .swf, in any case, are dropped, while a null name still goes on to
            // the permission request.
            if (_filename == null || !_filename.toLowerCase().endsWith(".swf")) {
                requestStoragePermission(url, mimetype, _filename, cookie);
            }
        } else {
            // 첨부 파일이 아니면 다른 앱으로 열기를 먼저 시도
            if (contentDisposition == null
                    || !contentDisposition.regionMatches(true, 0, "attachment", 0, 10)) {

                // regionMatches compares the first ten characters ignoring case, so "Attachment;
                // filename=a" skips this block, while "inline" or a missing header tries another
                // app first.
                Intent vintent = new Intent(Intent.ACTION_VIEW);

                vintent.setDataAndType(Uri.parse(url), mimetype);
                vintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // When no activity resolves, or the default one is this same activity, the code
                // falls through to downloading.
                ResolveInfo redInfo = activity.getPackageManager().resolveActivity(
                        vintent, PackageManager.MATCH_DEFAULT_ONLY);

                if (redInfo != null) {
                    ComponentName currentActivity = activity.getComponentName();

                    if (!currentActivity.getPackageName().equals(redInfo.activityInfo.packageName)
                            || !currentActivity.getClassName().equals(redInfo.activityInfo.name)) {
                        try {
                            // A successful launch ends the handling; ActivityNotFoundException
                            // falls through to downloading.
                            activity.startActivity(vintent);
                            return;
                        } catch (ActivityNotFoundException e2) {
                            Logger.d("DOWNLOAD", "onDownloadStart() activity not found for " + mimetype + " over "
                                    + Uri.parse(url).getScheme());
                            e2.printStackTrace();
                        }
                    }
                }
            }
            try {
                String filename = null;
                if (!TextUtils.isEmpty(contentDisposition)) {
                    // contentDisposition 에서 원격 서버의 파일명 추출
                    try {
                        // Group 1 captures an optional opening quote and the backreference needs
                        // the same quote to close; group 2 is the name. attachment;
                        // filename="report.pdf" yields report.pdf, and an unquoted filename=a.zip;
                        // has its trailing semicolon trimmed below to give a.zip.
                        Pattern p = Pattern.compile("filename\\s*=\\s*(\"?)([^\"]*)\\1\\s*");
                        Matcher m = p.matcher(contentDisposition);
                        if (m.find()) {
                            String remoteFile = m.group(2);
                            if (!TextUtils.isEmpty(remoteFile)) {
                                if (remoteFile.endsWith(";")) {
                                    filename = remoteFile.substring(0, remoteFile.length() - 1);
                                } else {
                                    filename = remoteFile;
                                }
                            }
                        }
                        if (!TextUtils.isEmpty(filename)) {
                            // Decoding and path stripping share the catch below; if either fails,
                            // filename keeps what it held, and the guessing step runs only if it
                            // is still empty.
                            filename = baseFileName(URLDecoder.decode(filename));
                        }
                    } catch (Throwable ignored) {
                        // 파일명 추출에 실패해도 계속 진행
                    }
                }

                if (TextUtils.isEmpty(filename)) {
                    // 파일명을 알 수 없으면 URL 등으로 추정
                    if (!TextUtils.isEmpty(contentDisposition) || !TextUtils.isEmpty(mimetype)) {
                        // Guessing needs a header or a MIME type, or filename stays empty; a
                        // decode failure here is not caught locally and goes to the last-resort
                        // catch.
                        filename = URLUtil.guessFileName(url, contentDisposition, mimetype);
                        if (!TextUtils.isEmpty(filename)) {
                            filename = baseFileName(URLDecoder.decode(filename));
                        }
                    }
                }

                // A null MIME type, or the literal doesn/matter, is replaced by what
                // FileDownloader derives from the file name.
                if (mimetype == null || mimetype.equalsIgnoreCase("doesn/matter")) {
                    mimetype = FileDownloader.resolveMimeType(filename, mimetype);
                }

                if (!TextUtils.isEmpty(filename)) {
                    // .swf files are ignored with no toast and no fallback.
                    if (filename.toLowerCase().endsWith(".swf")) {
                        return;
                    } else if (mimetype != null
                            && (mimetype.equals("application/octet-stream") || mimetype.equals("text/plain") || !MimeTypeMap
                            .getSingleton().hasMimeType(mimetype))) {
                        // Generic or unknown MIME types are replaced by the type MimeTypeMap gives
                        // for the extension: "data.csv" sent as application/octet-stream takes the
                        // type mapped for csv, if any. A dot at index 0, as in ".profile", gives
                        // no extension and the type stays as it was.
                        int separateIndex = filename.lastIndexOf(".");
                        if (separateIndex > 0 && separateIndex < filename.length()) {
                            String extension = filename.substring(separateIndex + 1);
                            String _nextMimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                                    extension);
                            if (!TextUtils.isEmpty(_nextMimeType)) {
                                mimetype = _nextMimeType;
                            }
                        }
                    }
                }
                // Even an empty filename goes on to the permission request; the return keeps the
                // final fallback from running.
                requestStoragePermission(url, mimetype, filename, cookie);
                return;
            } catch (Throwable e1) {
                e1.printStackTrace();

                // 최종 방어코드
                try {
                    // Last resort after any Throwable above: setData also clears the MIME type set
                    // earlier, so the URL is offered by address alone, and a failure here is only
                    // logged.
                    intent.setData(Uri.parse(url));
                    activity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    // 다운로드 완료 처리
    private class DownloadCompleteReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast's data URI carries a type query and a numeric last path segment. Image
            // downloads always get a short toast; other downloads get a long toast only when the
            // number is non-zero.
            Uri uri = intent.getData();
            String type = uri.getQueryParameter("type");
            int result = Integer.parseInt(uri.getLastPathSegment());
            if (TextUtils.equals(type, "image")) {
                Logger.d("csm", "NotiImageCompleteReceiver : " + result);
                Toast.makeText(context.getApplicationContext(),
                        R.string.download_end_image, Toast.LENGTH_SHORT).show();
            } else {
                if (result != 0) {
                    Logger.d("csm", "NotiCompleteReceiver : " + result);
                    Toast.makeText(context.getApplicationContext(), R.string.download_end,
                            Toast.LENGTH_LONG).show();
                }
            }

        }
    }

    /**
     * 다운로드 실패 처리 SSL error 시 ssl report 로 게시
     */
    private class DownloadFailReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A non-zero number in the last path segment shows a failure toast. Separately, the
            // extra_ssl_failed flag sends the downloadUrl query value to the crash reporter, and
            // errors while reporting are only printed.
            Uri uri = intent.getData();
            boolean isUseSSL = intent.getBooleanExtra("extra_ssl_failed", false);
            int error = Integer.parseInt(uri.getLastPathSegment());

            if (error != 0) {
                Logger.d("csm", "NotiFailReceiver : " + error);
                Toast.makeText(context.getApplicationContext(), R.string.download_end_fail,
                        Toast.LENGTH_LONG).show();
            }

            if (isUseSSL) {
                try {
                    String downloadUrl = uri.getQueryParameter("downloadUrl");
                    CrashReporter.getInstance(context).reportSslFailure(downloadUrl);
                } catch (Throwable tr) {
                    tr.printStackTrace();
                }
            }

        }
    }

}
