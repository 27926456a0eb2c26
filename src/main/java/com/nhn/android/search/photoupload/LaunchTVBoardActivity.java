/*
 * Lets the user pan an image to choose a crop, saves the crop as a JPEG in the cache, uploads it,
 * and returns a script that passes the resulting URL to the page. onCreate reads the session key,
 * service, server id, target size and autorotate flag from the uri extra. Unless the service is
 * "default", it loads the image and waits for the surface size; that sets the blank band heights,
 * builds an ImageDrawer and enters edit mode. A tap on topLayout runs clipAndUpload, which crops,
 * scales, saves and switches to upload mode. uploadHandler then shows progress, returns the result
 * or reports failure; the default service uploads photo_name unchanged.
 */
package com.nhn.android.search.photoupload;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nhn.android.apptoolkit.AppCoreService;
import com.nhn.android.apptoolkit.NetworkState;
import com.nhn.android.baseui.NGestureDetector;
import com.nhn.android.baseui.ScreenInfo;
import com.nhn.android.log.Logger;
import com.nhn.android.multimedia.recognition.barcodecore.ImageConverter;
import com.nhn.android.search.R;
import com.nhn.android.search.dao.upload.PhotoUploader;
import com.nhn.android.search.preference.ExifLoader;
import com.nhn.android.search.ui.common.AppStorage;
import com.nhn.android.search.ui.recognition.opticalbaseui.OpticalBaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

/**
 * 사진을 잘라내어 서버로 업로드하는 화면.
 */
public class LaunchTVBoardActivity extends OpticalBaseActivity {

    /**
     * Used when serverId has no entry in serverUrls.
     */
    private static String defaultServerUrl = "http://public2.photo-host.example";

    /**
     * Maps the serverId query parameter to an upload host; onCreate sets serverId to "public" when
     * it is absent.
     */
    static HashMap<String, String> serverUrls;

    static {
        serverUrls = new HashMap<String, String>();
        serverUrls.put("public", defaultServerUrl);
        serverUrls.put("blog", "http://blog.photo-host.example");
        serverUrls.put("cafe", "http://cafe.photo-host.example");
        serverUrls.put("blog2", "http://blog.photo-host.example");
        serverUrls.put("cafe2", "http://cafe.photo-host.example");
        serverUrls.put("public", "http://public2.photo-host.example");
        serverUrls.put("ecommerce", "http://ecommerce.photo-host.example");
    }

    /**
     * Last mode passed to setMode; -1 before the first call.
     */
    int mode = -1;

    SurfaceView gestureSurfaceView;

    ImageDrawer imageDrawer;

    NGestureDetector.OnGestureListener gestureListener;

    SimpleGestureDetectorPanel gesturePanel = null;

    /**
     * Lets bindCaptureButton attach its listener once, although setMode(MODE_IMAGE_EDIT) runs on
     * every surface change.
     */
    boolean clickListenerSet;

    private String photoMode = null;

    private String photoName = null;

    private String sessionKey = null;

    private String service = null;

    private String serverId = null;

    /**
     * Taken from the width and height query parameters; they stay 0 when parsing fails, though
     * width keeps its value if only height fails. With both positive, crops are scaled to this
     * width instead of by total size.
     */
    private int photoWidth = 0;

    private int photoHeight = 0;

    /**
     * Sent as the autorotate query value; null sends true.
     */
    private String autoRotate = null;

    /**
     * Pixel heights of the blank bands above and below the crop area, set by updateSurfaceLayout;
     * they widen the drawer's bounds and narrow the clip rect.
     */
    private int topOffset = 0;

    private int bottomOffset = 0;

    /**
     * Static, so it outlives the activity instance. saveTempImage sets it, or onCreate sets it to
     * photo_name for the default service, and MODE_UPLOADING reads it.
     */
    private static String cachedImagePath = null;

    private ProgressDialog progressDialog;

    /**
     * Current upload; cleared on 200, 400, 401 and in cancelUpload, and cancelled by Back in the
     * progress dialog.
     */
    private PhotoUploader uploader = null;

    /**
     * Applies topOffset and bottomOffset as the heights of the two blank views around the image;
     * does nothing if the container is not found.
     */
    private void updateViewHeights(int index, boolean isVisible) {
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.photoCaptureContainer);
        if (relativeLayout != null) {
            View topView = findViewById(R.id.gesturePadPanelTopBlankArea_aboveImage);
            View bottomView = findViewById(R.id.gesturePadPanelTopBlankArea_bellowImage);

            RelativeLayout.LayoutParams topLayoutParams = (RelativeLayout.LayoutParams) topView.getLayoutParams();
            RelativeLayout.LayoutParams bottomLayoutParams = (RelativeLayout.LayoutParams) bottomView.getLayoutParams();

            topLayoutParams.height = topOffset;
            bottomLayoutParams.height = bottomOffset;
            topView.setLayoutParams(topLayoutParams);
            bottomView.setLayoutParams(bottomLayoutParams);
            relativeLayout.invalidate();
        }
    }

    /**
     * Writes at JPEG quality 100 under a fixed name, so each crop replaces the last. The path is
     * stored before closing, and errors go to the caller's catch.
     */
    private void saveTempImage(Bitmap bitmap, String fileName) throws Exception {
        File imageFile = AppStorage.getCacheSubDirWithFallback(this, fileName, true);
        FileOutputStream outputStream = new FileOutputStream(imageFile.getAbsoluteFile());
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        cachedImagePath = imageFile.getAbsolutePath();
        outputStream.close();

        Logger.e("TT", "result mPhotoTvCacheImageFilePath==> " + cachedImagePath);
    }

    /**
     * Starts an asynchronous upload to
     * "<host>/simpleUpload.nhn?sessionKey=..&index=0&autorotate=..". Results arrive later in
     * uploadHandler, so the return value is always true. The bitmap argument is not read.
     */
    private boolean uploadImage(String imageFile, Bitmap bitmap) throws Exception {
        String requestUri = defaultServerUrl + "/simpleUpload.nhn?";
        // A serverId missing from serverUrls falls back to defaultServerUrl; the session key and
        // autorotate value are URI-encoded.
        String customUrl = serverUrls.get(serverId);

        if (customUrl != null) {
            requestUri = customUrl + "/simpleUpload.nhn?";
        }
        requestUri += String.format("sessionKey=%s&index=0", Uri.encode(sessionKey));

        if (autoRotate != null) {
            requestUri += "&autorotate=";
            requestUri += Uri.encode(autoRotate);
        } else {
            requestUri += "&autorotate=true";
        }

        // 세션키는 로그에 남기지 않는다.
        Logger.e("TT", "++requestUrl : " + requestUri.replaceAll("sessionKey=[^&]*", "sessionKey=****"));

        uploader = new PhotoUploader(0);
        uploader.setFile("image", imageFile);
        uploader.setHandler(uploadHandler);
        uploader.upload(requestUri);

        Logger.e("TT", "will return true ~~~");
        return true;
    }

    /**
     * Sets band heights so the crop area has the target aspect ratio: 320x320 for profile, the
     * given width and height if both are positive, else 320x215. The target is scaled to
     * overlayWidth, and half the leftover height goes to each band. e.g. a 720x1280 overlay with
     * 320x215 gives scale 2.25, height 483.75, leftover 796 and bands of 398. Nothing changes
     * while service is null.
     */
    private void updateSurfaceLayout() {
        float scaleWidth;
        float scaleHeight;

        if (this.service == null) {
            return;
        }

        if ("profile".equalsIgnoreCase(service)) {
            scaleHeight = 320;
            scaleWidth = 320;
        } else if (photoWidth > 0 && photoHeight > 0) {
            scaleHeight = photoHeight;
            scaleWidth = photoWidth;

        } else {
            scaleHeight = 215;
            scaleWidth = 320;
        }
        float scaleFactor = overlayWidth / scaleWidth;

        // bitmap 화면 비율에 따라 adjustscale을 계산한다.
        float imageScale = (scaleFactor * scaleHeight);

        int offset = (int) (overlayHeight - imageScale);
        int offsetTb = 0;
        // A target taller than the overlay leaves both bands at 0 rather than negative.
        if (offset > 0) {
            offsetTb = offset / 2;
        }

        topOffset = ScreenInfo.dp2px(ScreenInfo.px2dp(offsetTb));
        bottomOffset = ScreenInfo.dp2px(ScreenInfo.px2dp(offsetTb));

        if ("mode_album".equalsIgnoreCase(photoMode)) {
            updateViewHeights(1, false);
        } else {
            updateViewHeights(1, true);
        }
    }

    /**
     * Called from onPause, so leaving the screen drops any upload in progress.
     */
    private void cancelUpload() {
        if (uploader != null) {
            uploader.cancel(true);
            uploader = null;
        }
    }

    /**
     * 사진 잘라내기 후 서버로 업로드
     */
    private void clipAndUpload() {
        Logger.e("TT", "[LaunchTV] onComplete~~~");

        try {
            // If the check doesn't pass now, the retry listener runs this whole method again once
            // it reports a valid result.
            if (NetworkState.checkConnectivity(this, true, new NetworkState.RetryListener() {
                        @Override
                        public void onResult(boolean isValid) {
                            if (isValid) {
                                clipAndUpload();
                            }
                        }
                    })) {
                AppCoreService.getInstance().gc();

                float scale = imageDrawer.getScale();
                Rect rect;
                Bitmap clipBitmap = null;
                float changeScale = 1.0f;

                Logger.d("IMG", "start clipping region! scale :  " + scale + " , mSurfaceViewWidth : "
                        + overlayWidth + " , mSurfaceViewHeight : " + overlayHeight);

                rect = getClipRect();

                // Without a target size, width plus height is capped at about 1500, e.g. a
                // 1200x900 crop gets 1500/2100, about 0.714, so roughly 857x643.
                int totalSize = rect.width() + rect.height();
                if (totalSize > 1500) {
                    changeScale = 1500f / totalSize;
                }

                Logger.d("IMG", "start clipping region! rect : "
                        + String.format("%d %d %d %d", rect.left, rect.top, rect.right, rect.bottom));
                Logger.d("IMG", "start clipping region! mBitmap : "
                        + String.format("width = %d height = %d", bitmap.getWidth(), bitmap.getHeight()));
                Logger.d("IMG", "start clipping region! ETC : "
                        + String.format("mImageDrawer.mImageRotationDegree = %d, totalSize = %d, changeScale = %f",
                                imageDrawer.rotation, totalSize, changeScale));

                // With a target size, the crop is scaled so its width matches photoWidth, which
                // can enlarge it, e.g. photoWidth 640 and a 1280-wide crop give 0.5.
                if (photoWidth > 0 && photoHeight > 0) {
                    float perScale = (photoWidth / (float) rect.width());

                    if (perScale <= 0.0f) {
                        clipBitmap = ImageConverter.convert_ColorBitmap_Normal(bitmap, rect.left, rect.top,
                                rect.width(), rect.height(), imageDrawer.rotation);
                    } else {
                        clipBitmap = ImageConverter.convert_ColorBitmap_Normal_Scale(bitmap, rect.left, rect.top,
                                rect.width(), rect.height(), imageDrawer.rotation, perScale);
                    }
                } else {
                    if (changeScale == 1.0f || changeScale <= 0.0f) {
                        clipBitmap = ImageConverter.convert_ColorBitmap_Normal(bitmap, rect.left, rect.top,
                                rect.width(), rect.height(), imageDrawer.rotation);
                    } else {
                        clipBitmap = ImageConverter.convert_ColorBitmap_Normal_Scale(bitmap, rect.left, rect.top,
                                rect.width(), rect.height(), imageDrawer.rotation, changeScale);
                    }
                }

                // A null result shows the save-error toast and stays in edit mode.
                if (clipBitmap == null) {
                    Toast.makeText(this, R.string.photoupload_result_image_save_error, Toast.LENGTH_SHORT).show();
                } else {
                    // Saving comes first because MODE_UPLOADING uploads from cachedImagePath.
                    saveTempImage(clipBitmap, "tvTempCacheImage.jpg");
                    setMode(MODE_UPLOADING);
                }
            }
        } catch (Exception e) {
            // Clipping and saving failures end here with the same toast; upload start errors are
            // caught inside setMode instead.
            Toast.makeText(this, R.string.photoupload_result_image_save_error, Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * 진행중 다이얼로그 생성
     */
    private void showProgressDialog() {
        // Replaces any open dialog so at most one is tracked.
        if (progressDialog != null) {
            dismissProgressDialog();
        }

        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("사진 업로드 중...");
        // Back cancels the upload but the key is always consumed, so the user cannot dismiss the
        // dialog. It closes when uploadHandler dismisses it.
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (uploader != null) {
                        uploader.cancel(true);
                    }
                }
                return true;
            }
        });
        progressDialog.show();
    }

    /**
     * 진행중 다이얼로그 삭제
     */
    private void dismissProgressDialog() {
        // Does nothing when no dialog is tracked, so each handler case can call it
        // unconditionally.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog.hide();
            progressDialog = null;
        }
    }

    /**
     * Converts the on-screen crop area to image pixels by dividing each edge by the drawer scale
     * and truncating, e.g. top 398 at scale 0.5 becomes 796.
     */
    Rect getScaledRect(float imageScale) {
        Rect surfaceRect = getSurfaceRect();

        surfaceRect.top = (int) (surfaceRect.top / imageScale);
        surfaceRect.bottom = (int) (surfaceRect.bottom / imageScale);
        surfaceRect.left = (int) (surfaceRect.left / imageScale);
        surfaceRect.right = (int) (surfaceRect.right / imageScale);

        return surfaceRect;
    }

    /**
     * Returns a javascript: URL that defines a window.photoUrl getter returning the escaped URL,
     * then fires a photoUrl event on window; a null resultUrl becomes the text null.
     */
    public String buildPhotoUrlScript(String resultUrl) {
        return String
                .format("javascript:window.__defineGetter__('photoUrl',function(){return '%s';});(function(){var evt = document.createEvent('Events');evt.initEvent('photoUrl', true, true);window.dispatchEvent(evt);})(); ",
                        escapeJsString(String.valueOf(resultUrl)));
    }

    private static String escapeJsString(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || "/:.-_?=&~,;+@!*()#[]$".indexOf(c) >= 0) {
                sb.append(c);
            } else {
                sb.append("\\u").append(Integer.toHexString(c | 0x10000).substring(1));
            }
        }
        return sb.toString();
    }

    /**
     * URL from the last 200 message.
     */
    String resultUrl = "";

    /**
     * Acts on msg.arg1: 101 opens the progress dialog. 200 returns the script built from msg.obj,
     * which must be a String, as EXTRA_RESULT_URL with RESULT_OK and finishes. 400 shows a failure
     * toast, and 401 just closes the dialog. Other codes still count as handled; only a null
     * message returns false.
     */
    private Handler uploadHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            boolean bResult = false;

            if (msg == null) {
                Logger.e("LaunchTVBoardActivity", "msg == null Error");
                return bResult;
            }
            switch (msg.arg1) {
                case 101: {

                    showProgressDialog();
                    break;
                }
                case 200: {
                    dismissProgressDialog();
                    uploader = null;

                    resultUrl = (String) msg.obj;

                    Intent resultIntent = new Intent();

                    resultIntent.putExtra("EXTRA_RESULT_URL", buildPhotoUrlScript(resultUrl));
                    setResult(RESULT_OK, resultIntent);
                    finish();
                    break;
                }
                case 400: {
                    dismissProgressDialog();
                    uploader = null;

                    Toast.makeText(getApplicationContext(), "사진업로드에 실패했습니다.", Toast.LENGTH_SHORT).show();
                    // The default service hides the capture controls and builds no crop view, so
                    // it closes; other services stay on the crop screen for another try.
                    if ("default".equalsIgnoreCase(LaunchTVBoardActivity.this.service)) {
                        LaunchTVBoardActivity.this.finish();
                    }
                    break;
                }
                case 401: {
                    dismissProgressDialog();
                    uploader = null;
                    break;
                }
                default:
            }
            bResult = true;
            return bResult;
        }
    });

    Runnable toastRunnable = new Runnable() {
        @Override
        public void run() {
            Toast.makeText(LaunchTVBoardActivity.this, 2131166108, Toast.LENGTH_SHORT).show();
        }
    };

    Runnable extraToastRunnable = new Runnable() {
        @Override
        public void run() {
            Toast.makeText(LaunchTVBoardActivity.this, 2131167044, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * MODE_IMAGE_EDIT restarts and pauses the base surface, attaches the tap listener once and
     * enables the gesture panel. MODE_UPLOADING uploads cachedImagePath if it is non-empty,
     * printing any startup error. Any other value is only stored.
     */
    void setMode(int mode) {
        switch (mode) {
            case MODE_IMAGE_EDIT: {
                Logger.e("TT", " setMode [MODE_IMAGE_EDIT] ");
                requestRestart();

                requestPause();
                bindCaptureButton();
                if (gesturePanel != null) {
                    gesturePanel.setTouchable(true);
                    gesturePanel.setVisibility(View.VISIBLE);
                }

                break;
            }
            case MODE_UPLOADING: {
                if (cachedImagePath != null && cachedImagePath.length() > 0) {
                    try {
                        this.uploadImage(cachedImagePath, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                break;
            }
        }

        this.mode = mode;
    }

    static final int MODE_IMAGE_EDIT = 1;

    static final int MODE_UPLOADING = 4;

    /**
     * Zero sizes are ignored. Layout must run before setCropBitmap, because the drawer's scale and
     * bounds use topOffset and bottomOffset.
     */
    protected void setSurfaceSize(int surfaceViewWidth, int surfaceViewHeight) {
        if (surfaceViewWidth == 0 || surfaceViewHeight == 0) {
            return;
        }
        overlayWidth = surfaceViewWidth;
        overlayHeight = surfaceViewHeight;
        Logger.d("CC", "startDrawImage(width, height) mSurfaceViewWidth = " + overlayWidth + " mSurfaceViewHeight = "
                + overlayHeight);
        updateSurfaceLayout();
        // Rebuilds the drawer for the new size from the current bitmap and rotation.
        setCropBitmap(bitmap, rotation);
        setMode(MODE_IMAGE_EDIT);
        requestRestart();
    }

    /**
     * 새로 잘라낼 이미지를 지정한다.
     */
    protected void setCropBitmap(Bitmap bitmap, int degree) {
        imageDrawer = null;
        gestureListener = null;
        if (bitmap != null) {
            // The combined band height is passed so the height fit leaves room for both bands.
            imageDrawer = new ImageDrawer(bitmap, overlayWidth, overlayHeight, degree, topOffset + bottomOffset);
            gestureListener = imageDrawer.createGestureListener();
            // The bands are converted to image pixels through the scale so the window can pan
            // until the image edge meets a band; e.g. topOffset 398 at scale 0.5 lets offsetY
            // reach -796. A null bitmap leaves no drawer, and drawOverlay then draws nothing.
            imageDrawer.bounds.top = -(topOffset / imageDrawer.getScale());
            imageDrawer.bounds.bottom = imageDrawer.getRotatedHeight() + (bottomOffset / imageDrawer.getScale());
            imageDrawer.centerImage();
        }

    }

    @Override
    protected boolean drawOverlay(Canvas canvas) {
        if (imageDrawer != null) {

            // Recomputed each frame because getScale includes zoom, so the image-pixel size of the
            // bands changes with it.
            imageDrawer.bounds.top = -(topOffset / imageDrawer.getScale());
            imageDrawer.bounds.bottom = imageDrawer.getRotatedHeight() + (bottomOffset / imageDrawer.getScale());

            imageDrawer.draw(canvas);
            return true;
        }
        return false;
    }

    /**
     * Clears the current bitmap and decodes as RGB_565. The rotation comes from the EXIF
     * orientation when there is one; other orientation values, such as flips, keep the passed
     * degree. Any Throwable, including out-of-memory, shows a toast. A null decode returns false
     * with no toast.
     */
    protected boolean loadImageFile(String fileName, int degree) {
        boolean ret = false;
        setBitmap(null, 0);

        Bitmap rotatedBitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            rotatedBitmap = BitmapFactory.decodeFile(fileName, options);
        } catch (Throwable e) {
            ret = false;
            Toast.makeText(this, R.string.photoupload_result_image_save_error, Toast.LENGTH_SHORT).show();
        }

        if (rotatedBitmap != null) {
            Logger.e("TT", "-----> setBitmap size.. [w] " + rotatedBitmap.getWidth() + " [h] " + rotatedBitmap.getHeight());

            final ExifInterface exif = (ExifInterface)ExifLoader.loadExif(fileName);
            if (exif != null) {
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                switch (orientation) {
                    case ExifInterface.ORIENTATION_NORMAL:
                        degree = 0;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        degree = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        degree = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        degree = 270;
                        break;
                    default:
                        break;
                }
            }
            setBitmap(rotatedBitmap, degree);
            ret = true;
        }

        return ret;
    }

    /**
     * The whole topLayout acts as the crop-and-upload button.
     */
    void bindCaptureButton() {
        if (!clickListenerSet) {

            topLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clipAndUpload();
                }
            });
            clickListenerSet = true;
        }

    }

    /**
     * Crop area in screen pixels: the container's full width between the two bands. It reads the
     * laid-out size, which is zero before layout.
     */
    Rect getSurfaceRect() {
        Rect rect = new Rect();

        RelativeLayout photoCaptureLayout = (RelativeLayout) findViewById(R.id.photoCaptureContainer);
        int containerHeight = photoCaptureLayout.getHeight();
        int containerWidth = photoCaptureLayout.getWidth();

        rect.top = topOffset;
        rect.bottom = containerHeight - bottomOffset;
        rect.left = 0;
        rect.right = containerWidth;

        return rect;
    }

    /**
     * Maps the crop area onto the rotated image by scaling the screen rect and adding the drawer
     * offsets, then caps right and bottom at the rotated image size. e.g. scale 0.5, topOffset 398
     * and offsetY -796 give top 796 - 796 = 0.
     */
    Rect getClipRect() {
        // rect 위치 구하기
        int offsetx = imageDrawer.getOffsetX();
        int offsety = imageDrawer.getOffsetY();

        float imageScale = imageDrawer.getScale();

        Rect rect = getScaledRect(imageScale);

        // 위치 이동
        rect.offset(offsetx, offsety);

        // For quarter turns the bitmap's height is the displayed width, so the caps swap.
        if (imageDrawer.rotation == 90 || imageDrawer.rotation == 270) {
            if (rect.right > bitmap.getHeight()) {
                rect.right = bitmap.getHeight();
            }

            if (rect.bottom > bitmap.getWidth()) {
                rect.bottom = bitmap.getWidth();
            }
        }

        else {
            if (rect.right > bitmap.getWidth()) {
                rect.right = bitmap.getWidth();
            }
            if (rect.bottom > bitmap.getHeight()) {
                rect.bottom = bitmap.getHeight();
            }
        }

        return rect;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        gestureSurfaceView = (SurfaceView) findViewById(R.id.gestureDetector);

        // A missing uri extra makes Uri.parse throw.
        Intent intent = getIntent();
        photoMode = intent.getStringExtra("photo_mode");
        photoName = intent.getStringExtra("photo_name");
        String uri = intent.getStringExtra("uri");

        Uri query = Uri.parse(uri);

        sessionKey = query.getQueryParameter("sessionKey");
        service = query.getQueryParameter("service");

        serverId = query.getQueryParameter("serverId");

        if (serverId == null) {
            serverId = "public";
        }

        // Integer.parseInt of a missing parameter throws NumberFormatException, which is
        // swallowed, leaving the size at 0.
        try {
            photoWidth = Integer.parseInt(query.getQueryParameter("width"));
            photoHeight = Integer.parseInt(query.getQueryParameter("height"));

        } catch (Exception e) {

        }

        autoRotate = query.getQueryParameter("autorotate");

        Logger.e("TT", "[LaunchTVBoardActivity] mPhotoMode : " + photoMode + " ,  mPhotoName : " + photoName);

        restartSurface();

        if (!"default".equalsIgnoreCase(service)) {
            // The crop view itself is built only once surfaceChanged reports a nonzero size.
            loadImageFile(photoName, 0);

            gestureSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
                public void surfaceCreated(SurfaceHolder holder) {
                    // do nothing
                }

                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                    setSurfaceSize(width, height);
                }

                public void surfaceDestroyed(SurfaceHolder holder) {
                    // do nothing
                }
            });
        } else {
            // The default service skips cropping: controls are hidden and the file named by
            // photo_name is uploaded unchanged.
            findViewById(R.id.photoCaptureControl).setVisibility(View.GONE);
            cachedImagePath = photoName;
            setMode(MODE_UPLOADING);
        }
    }

    /**
     * Forwards panel gestures to whichever drawer listener is current, because setCropBitmap replaces
     * it. Every move also calls requestPause.
     */
    public void restartSurface() {
        // gesturePanel is assigned here, so setMode can enable it only after this runs.
        gesturePanel = (SimpleGestureDetectorPanel) findViewById(R.id.gestureDetectorPanel);
        gesturePanel.setGestureListener(new NGestureDetector.OnGestureListener() {

            @Override
            public boolean onGesture(float fromX, float fromY, float toX, float toY) {
                boolean bRet = false;
                if (gestureListener != null) {
                    bRet = gestureListener.onGesture(fromX, fromY, toX, toY);
                }

                requestPause();
                return bRet;
            }

            @Override
            public boolean onGestureBegin(float fromX, float fromY) {
                boolean bRet = false;
                if (gestureListener != null) {
                    bRet = gestureListener.onGestureBegin(fromX, fromY);
                }
                return bRet;
            }

            @Override
            public void onGestureEnd() {
                if (gestureListener != null) {
                    gestureListener.onGestureEnd();
                }
            }

        });

    }

    @Override
    protected void onDestroy() {
        // The drawer holds the same Bitmap object passed in setCropBitmap, so both references are
        // recycled and cleared here.
        setBitmap(null, 0);
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        if (imageDrawer != null) {
            imageDrawer.recycle();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Cancels any upload in progress whenever the activity pauses, so its result is not
        // delivered after the user leaves.
        cancelUpload();
        super.onPause();
    }

}
