/*
 * Lets a web page pick or capture a file for upload and hands the chosen Uri back to the web
 * view's callback. A request enters through uploadFile, either directly or from onShowFileChooser,
 * which asks for the microphone or camera permission depending on accept type and capture mode.
 * When the permission is granted, openChooser picks a selectX method by reflection to build the
 * picker or capture intent. Each picker launch goes through startActivity with request code 128.
 * The host must forward the activity result to onResult, which answers the pending single or multi
 * callback and resets the shared state; the camera file path lives in mCameraFilePath between
 * launch and result.
 */
package com.nhn.android.inappwebview.plugins;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.webkit.ValueCallback;
import android.widget.Toast;

import com.nhn.android.search.R;
import com.nhn.android.system.RuntimePermissions;
import com.nhn.webkit.FileChooserParams;
import com.nhn.webkit.WebView;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class InAppFileUploader {

    /**
     * Request code for every picker launch; onResult ignores results that carry any other code.
     */
    private static final int FILECHOOSER_RESULT_CODE = 128;
    /**
     * Capture-mode values compared against the capture argument; MEDIA_SOURCE_KEY is the key
     * looked for in 'capture=value' segments of an accept type.
     */
    static final String MEDIA_SOURCE_FILE = "filesystem";
    static final String MEDIA_SOURCE_CAMERA = "camera";
    static final String MEDIA_SOURCE_CAM = "camcorder";
    static final String MEDIA_SOURCE_MIC = "microphone";
    static final String MEDIA_SOURCE_KEY = "capture";
    /**
     * Path of the photo the camera intent was told to write. createCameraIntent sets it, and
     * onResult reads it as a fallback result when the picker returns no Uri.
     */
    String mCameraFilePath = null;

    Context mContext = null;
    /**
     * When set, launches go through this fragment so the result reaches the fragment; otherwise
     * mContext is cast to Activity and must be one.
     */
    Fragment mFragment = null;

    /**
     * Pending single-file callback; onResult answers this one in preference to mUploadMsgs.
     */
    ValueCallback<Uri> mUploadMsg = null;
    /**
     * Pending multi-file callback set by onShowFileChooser; onResult answers it with a one-element
     * array or with null.
     */
    ValueCallback<Uri[]> mUploadMsgs = null;
    boolean mCaughtActivityNotFoundException = false;
    /**
     * Maps an exact accept type to the name of a method here taking (String, String), which
     * openChooser finds with getDeclaredMethod. Other types, such as 'image/png', go to selectAll.
     * Renaming a target method makes the lookup throw, which is only printed, so nothing launches.
     */
    static Map<String, String> MEDIA_TYPE_MAP = new HashMap<String, String>();

    /**
     * Receives the file requests of a chrome client; InAppWebChromeClient routes them to an
     * InAppFileUploader.
     */
    public interface FileChooserListener {
        void uploadFile(ValueCallback<Uri> uploadMsg, String acceptType, String capture);

        void onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams);
    }

    static {
        MEDIA_TYPE_MAP.put("*/*", "selectAll");
        MEDIA_TYPE_MAP.put("image/*", "selectImage");
        MEDIA_TYPE_MAP.put("video/*", "selectVideo");
        MEDIA_TYPE_MAP.put("audio/*", "selectAudio");
    }

    /**
     * Without a fragment, mContext is cast to Activity for launches and permission requests, so it
     * must be one.
     */
    public InAppFileUploader(Context context) {
        mContext = context;
    }

    public InAppFileUploader(Context context, Fragment fragment) {
        mFragment = fragment;
        mContext = context;
    }

    /**
     * Only the multi-file callback is answered, with null, which the web view reads as a cancelled
     * pick.
     */
    private void cancelUpload() {
        if (mUploadMsgs != null) {
            mUploadMsgs.onReceiveValue(null);
        }
    }

    @SuppressLint("NewApi")
    private Intent createCameraIntent() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File externalDataDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // Without storage permission the photo goes under the parent of the app's own external
        // files directory, which the app may write without that permission.
        if (!RuntimePermissions.isGrantedStorage(mContext)) {
            externalDataDir = mContext.getExternalFilesDir(null).getParentFile();
        }
        File cameraDataDir = new File(externalDataDir.getAbsolutePath() +
                File.separator + "browser-photos");
        // The result is ignored; mkdirs returns false for a folder that already exists, which is
        // fine here.
        cameraDataDir.mkdirs();
        // Example: <dir>/browser-photos/<current millis>.jpg, one new name per call.
        mCameraFilePath = cameraDataDir.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg";
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mCameraFilePath)));
        return cameraIntent;
    }

    /**
     * The given capture intents become extra entries of the system chooser. Each caller also puts
     * EXTRA_INTENT, the picker intent whose targets the chooser lists alongside these extras.
     */
    private Intent createChooserIntent(Intent... intents) {
        Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
        chooser.putExtra(Intent.EXTRA_TITLE, "Select File");
        return chooser;
    }

    @SuppressLint({"InlinedApi", "NewApi"})
    private Intent createDefaultOpenableIntent() {
        // Create and return a chooser with the default OPENABLE
        // actions including the camera, camcorder and sound
        // recorder where available.
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        // Which capture apps are offered follows the permissions: camera only gives photo and
        // video, microphone only gives sound recording, and both give all three.
        boolean grantedCamera = RuntimePermissions.isGrantedCamera(mContext);
        boolean grantedMicro = RuntimePermissions.isGrantedMic(mContext);
        Intent chooser = null;
        if (grantedCamera && !grantedMicro) {
            Intent camera = createCameraIntent();
            Intent camcorder = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            chooser = createChooserIntent(camera, camcorder);
        } else if (!grantedCamera && grantedMicro) {
            Intent soundRecorder = new Intent(
                    MediaStore.Audio.Media.RECORD_SOUND_ACTION);
            chooser = createChooserIntent(soundRecorder);
        } else if (grantedCamera && grantedMicro) {
            Intent camera = createCameraIntent();
            Intent camcorder = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            Intent soundRecorder = new Intent(
                    MediaStore.Audio.Media.RECORD_SOUND_ACTION);
            chooser = createChooserIntent(camera, camcorder, soundRecorder);
        } else {
            // Returned as is, skipping the EXTRA_INTENT step below, since no capture app is
            // offered.
            return createOpenableIntent("*/*");
        }

        // The GET_CONTENT picker becomes the chooser's main target, and the capture intents ride
        // along as initial intents.
        chooser.putExtra(Intent.EXTRA_INTENT, i);
        return chooser;
    }

    private Intent createOpenableIntent(String type) {

        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType(type);
        return i;
    }

    /**
     * Broadcasts a media-scanner request for the camera file so the new photo gets indexed; does
     * nothing if no file was written.
     */
    private void rescanMediaFiles(Uri uri) {
        File f = new File(mCameraFilePath);
        if (f.exists()) {
            Uri contentUri = Uri.fromFile(f);
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri);
            mContext.sendBroadcast(mediaScanIntent);
        }
    }

    /**
     * Launches for a result with code 128, through the fragment if there is one, else through the
     * Activity context. When no app handles the intent, it retries once with the default picker
     * and shows a toast if that fails too. Other exceptions are only printed, leaving the callback
     * pending.
     */
    private void startActivity(Intent intent) {
        try {
            if (mFragment != null)
                mFragment.startActivityForResult(intent, FILECHOOSER_RESULT_CODE);
            else
                ((Activity) mContext).startActivityForResult(intent, FILECHOOSER_RESULT_CODE);
        } catch (ActivityNotFoundException e) {
            try {
                // The flag marks the retry until onResult. The retry goes through the same fragment
                // as the first attempt, so its result comes back to onResult too.
                mCaughtActivityNotFoundException = true;
                // retry with the default openable chooser
                if (mFragment != null)
                    mFragment.startActivityForResult(createDefaultOpenableIntent(), FILECHOOSER_RESULT_CODE);
                else
                    ((Activity) mContext).startActivityForResult(createDefaultOpenableIntent(), FILECHOOSER_RESULT_CODE);
            } catch (ActivityNotFoundException ee) {
                Toast.makeText(mContext, R.string.appcore_msg_error_upload_file_failed, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Drops the context, fragment and single-file callback. Later launches or permission requests
     * would then fail on the null context, so call it only when the host is done with uploads.
     */
    public void finish() {
        mContext = null;
        mFragment = null;
        mUploadMsg = null;
        mCaughtActivityNotFoundException = false;
    }

    /**
     * Must receive the host's activity results for the uploads to complete.
     */
    @SuppressLint("NewApi")
    public void onResult(int requestCode, int resultCode, Intent data) {
        // A cancel that follows the fallback chooser clears the flag and, like any cancel,
        // answers the pending callback with null below.
        if (resultCode == Activity.RESULT_CANCELED && mCaughtActivityNotFoundException) {
            mCaughtActivityNotFoundException = false;
        }
        // Results with another request code, or with no callback waiting, are ignored and leave
        // mCameraFilePath as it is.
        if (requestCode != FILECHOOSER_RESULT_CODE || (mUploadMsg == null && mUploadMsgs == null)) {
            return;
        }

        Uri result = null;
        // Only a successful result with data yields a Uri; a cancel leaves result null.
        if (data != null && resultCode == Activity.RESULT_OK)
            result = data.getData();

        // Camera apps given EXTRA_OUTPUT may return no data, so an existing file at the remembered
        // path is used instead. Example: the camera was chosen, the photo was saved and data is
        // null; the file Uri of the photo is returned and the file is rescanned.
        if (mCameraFilePath != null && result == null) {
            File cameraFile = new File(mCameraFilePath);
            if (cameraFile.exists()) {
                result = Uri.fromFile(cameraFile);
                rescanMediaFiles(result);
            }
        }

        // Each callback is cleared after it is answered, so a second result cannot reach it again.
        if (mUploadMsg != null) {
            mUploadMsg.onReceiveValue(result);
            mUploadMsg = null;
        } else if (mUploadMsgs != null) {
            // A null result is passed as a null array, which the web view reads as a cancel.
            Uri[] resultArray = null;
            if (result != null)
                resultArray = new Uri[]{result};
            mUploadMsgs.onReceiveValue(resultArray);
            mUploadMsgs = null;
        }

        // A later pick without a camera must not find this photo again.
        mCameraFilePath = null;
        mCaughtActivityNotFoundException = false;
    }

    /**
     * Always claims the callback by returning true. It routes through uploadFile with a null
     * single-file callback, so the answer comes back through mUploadMsgs.
     */
    public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> uploadMsgs, FileChooserParams param) {

        // Callback used to send a selected file back to the WebView.
        // Return true if filePathCallback will be used. The chooser mode is
        // is a single selection, a chooser activity will be launched to select
        // the file. The path returned from the chooser will be provided to the
        // filePathCallback.

        mUploadMsgs = uploadMsgs;

        // With capture enabled, the first accept type picks the capture mode by prefix. Example:
        // 'image/png' gives 'camera', so uploadFile asks for the camera, and openChooser, finding
        // no map entry for 'image/png', falls back to selectAll.
        if (param.isCaptureEnabled()) {
            String mediaType = "*/*";
            String[] accetTypes = param.getAcceptTypes();
            if (accetTypes != null) {
                mediaType = accetTypes[0];
            }
            String capture = "filesystem"; //default system file
            if (mediaType.startsWith("image"))
                capture = "camera";
            else if (mediaType.startsWith("video"))
                capture = "camcorder";
            else if (mediaType.startsWith("audio"))
                capture = "microphone";

            uploadFile(null, mediaType, capture);
        } else {
            String[] accetTypes = param.getAcceptTypes();
            String mediaType = "*/*";
            if (accetTypes != null && accetTypes.length != 0)
                mediaType = accetTypes[0];
            uploadFile(null, mediaType, null);
        }
        return true;
    }

    /**
     * Launches the picker for an accept type and capture mode once permission has been handled,
     * and stores the single-file callback for onResult.
     */
    public void openChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        // With neither argument, a plain system chooser over any openable file is shown.
        if (acceptType == null && capture == null) {
            mUploadMsg = uploadMsg;
            startActivity(Intent.createChooser(createOpenableIntent("*/*"),
                    "Select File"));
            return;
        } else {
            if (acceptType == null || acceptType.trim().length() == 0)
                acceptType = "*/*";

            String captureType = "filesystem";//default system file
            // Only the first ';'-separated segment is the media type; the rest may carry
            // 'capture=value'.
            String[] types = acceptType.split(";");
            String mediaType = types[0];
            if (capture != null && capture.length() > 0)
                captureType = capture;

            if (capture != null && capture.equals("filesystem")) {
                //find capture tag in acceptType
                for (String type : types) {
                    String[] attr = type.split("=");
                    if (attr.length == 2) {
                        //key|value. key_file : capture, value(with mediaType) : system. camera, microphone
                        if (MEDIA_SOURCE_KEY.equals(attr[0]))
                            captureType = attr[1];
                    }
                }
            }
            // Dispatches by name to selectAll, selectImage, selectVideo or selectAudio. A
            // reflection failure is only printed and nothing is launched.
            String method = MEDIA_TYPE_MAP.get(mediaType);
            if (method != null) {
                try {
                    Method selectMethod;
                    selectMethod = getClass().getDeclaredMethod(method, new Class[]{
                            String.class, String.class
                    });
                    selectMethod.invoke(this, new Object[]{
                            mediaType, captureType
                    });
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            } else {
                selectAll(mediaType, captureType);
            }
            // Stored after the launch; the result arrives later through onResult, so the callback
            // is in place by then.
            mUploadMsg = uploadMsg;

        }
    }

    /**
     * Asks for the camera permission before opening the picker. On denial the multi-file callback
     * is cancelled and the app's system settings page is opened so the user can grant it there.
     */
    void requestAttachPermission(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        Activity activity = (Activity) mContext;

        RuntimePermissions.requestCamera(activity, new RuntimePermissions.RuntimePermissionsCallback() {
            @SuppressLint("InlinedApi")
            @Override
            public void onGranted(String[] permissions) {
                // open system file chooser. it include camera and gallery
                openChooser(uploadMsg, acceptType, capture);
            }

            @Override
            public void onDenied(String[] permissions) {
                try {
                    cancelUpload();
                    Context activity = mContext;
                    Intent intent = new Intent();
                    intent.setData(Uri.parse("package:" + activity.getPackageName()));
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    activity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Shows the default picker whatever the accept type, with the capture apps the permissions
     * allow.
     */
    void selectAll(String acceptType, String capture) {
        startActivity(createDefaultOpenableIntent());
    }

    /**
     * Records directly when capture is 'microphone'; otherwise offers the recorder next to a
     * picker limited to the accept type.
     */
    void selectAudio(String acceptType, String capture) {
        Intent i = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
        if (capture == null || !capture.equals(MEDIA_SOURCE_MIC)) {
            Intent chooser = createChooserIntent(i);
            chooser.putExtra(Intent.EXTRA_INTENT,
                    createOpenableIntent(acceptType));
            startActivity(chooser);
        } else {
            startActivity(i);
        }
    }

    /**
     * Without camera permission only the picker for the accept type is offered. With it,
     * createCameraIntent also sets mCameraFilePath, so onResult can fall back to the photo file
     * even when the chooser path was taken.
     */
    void selectImage(String acceptType, String capture) {
        if (!RuntimePermissions.isGrantedCamera(mContext)) {
            startActivity(createOpenableIntent(acceptType));
        } else {
            Intent i = createCameraIntent();
            if (capture == null || !capture.equals(MEDIA_SOURCE_CAMERA)) {
                Intent chooser = createChooserIntent(i);
                chooser.putExtra(Intent.EXTRA_INTENT,
                        createOpenableIntent(acceptType));
                startActivity(chooser);
            } else {
                startActivity(i);
            }

        }
    }

    /**
     * Same shape as selectImage, but the video-capture intent gets no output file, so onResult
     * gets the video only through the returned data.
     */
    void selectVideo(String acceptType, String capture) {
        if (!RuntimePermissions.isGrantedCamera(mContext)) {
            startActivity(createOpenableIntent(acceptType));
        } else {
            Intent i = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            if (capture == null || !capture.equals(MEDIA_SOURCE_CAM)) {
                Intent chooser = createChooserIntent(i);
                chooser.putExtra(Intent.EXTRA_INTENT, createOpenableIntent(acceptType));
                startActivity(chooser);
            } else {
                startActivity(i);
            }
        }
    }


    public void uploadFile(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        Activity ac = (Activity) mContext;
        if (acceptType == null || acceptType.length() == 0) {
            requestAttachPermission(uploadMsg, acceptType, capture);
        } else if (acceptType.equals("audio/*") || (capture != null && capture.equals(MEDIA_SOURCE_MIC))) {
            RuntimePermissions.requestMic(ac, new RuntimePermissions.RuntimePermissionsCallback() {
                @Override
                public void onGranted(String[] permissions) {
                    // open system file chooser. it include camera and gallery
                    openChooser(uploadMsg, acceptType, capture);
                }

                @Override
                public void onDenied(String[] permissions) {
                    try {
                        cancelUpload();
                        Context activity = mContext;
                        Intent intent = new Intent();
                        intent.setData(Uri.parse("package:" + activity.getPackageName()));
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        activity.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else if (acceptType.equals("video/*") || acceptType.equals("image/*") ||
                (capture != null && (capture.equals(MEDIA_SOURCE_CAMERA) || capture.equals(MEDIA_SOURCE_CAM)))) {
            RuntimePermissions.requestCamera(ac, new RuntimePermissions.RuntimePermissionsCallback() {
                @Override
                public void onGranted(String[] permissions) {
                    // open system file chooser. it include camera and gallery
                    openChooser(uploadMsg, acceptType, capture);
                }

                @Override
                public void onDenied(String[] permissions) {
                    try {
                        cancelUpload();
                        Context activity = mContext;
                        Intent intent = new Intent();
                        intent.setData(Uri.parse("package:" + activity.getPackageName()));
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        activity.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else if (acceptType.equals("*/*")) {
            requestAttachPermission(uploadMsg, acceptType, capture);
        } else {
            requestAttachPermission(uploadMsg, acceptType, capture);
        }
    }
}
