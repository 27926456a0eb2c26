/*
 * Runs an image search screen over a camera preview: the user photographs a scene or picks a
 * gallery image, chooses an area of the shown image, and the chosen pixels or the picked file are
 * uploaded. The result URL is saved in the history table and opened in the in-app browser. Control
 * moves through setMode: mode 0 is the live preview, mode 1 shows an image whose area can be
 * chosen, and mode 3 uploads. Each mode drives updateUiState, and viewMode records the last mode
 * set. Camera bytes reach processPictureData through cameraHandler, upload outcomes return through
 * resultHandler, and sendMode records the image's source, which decides where a failure or cancel
 * goes back to.
 */
package com.nhn.android.search.ui.recognition.searchbyimage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nhn.android.apptoolkit.AppCoreService;
import com.nhn.android.apptoolkit.NetworkState;
import com.nhn.android.baseui.ImageCanvasDrawer;
import com.nhn.android.baseui.NGestureDetector;
import com.nhn.android.log.Logger;
import com.nhn.android.multimedia.device.CameraDeviceCompat;
import com.nhn.android.multimedia.device.CameraHelper;
import com.nhn.android.multimedia.recognition.barcodecore.ImageConverter;
import com.nhn.android.search.AppHelper;
import com.nhn.android.search.R;
import com.nhn.android.search.browser.BrowserLauncher;
import com.nhn.android.search.browser.multiwebview.MultiWebViewMode;
import com.nhn.android.search.dao.recognition.SbiHistoryDao;
import com.nhn.android.search.preference.AppPreferences;
import com.nhn.android.search.stats.NClickTracker;
import com.nhn.android.search.ui.recognition.opticalbaseui.GestureDetectorPanel;
import com.nhn.android.search.ui.recognition.opticalbaseui.OpticalBaseFragement;
import com.nhn.android.system.SystemInfo;

import java.io.File;

/**
 * Search by image fragment
 */
public class SBISearchFragment extends OpticalBaseFragement {

    /**
     * Receives the outcome of the SbiImageUploader that startRecognition hands this handler to.
     */
    private Handler resultHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // 7043645 carries the search result, 7043644 reports a failed upload.
            if (msg.what == 7043645) {
                SBISearchResult result = (SBISearchResult) msg.obj;
                // A successful result is stored in the history table, stamped with the current
                // time, before its page is opened; the screen then returns to the live preview.
                SbiHistoryDao.saveResult(result, System.currentTimeMillis());
                openSearchUrl(result.url);
                setMode(0);
            } else {
                Toast.makeText(getActivity(), R.string.sbi_recognition_error, Toast.LENGTH_SHORT).show();
                // An album image returns to mode 1, so the same image can be cropped and sent
                // again; a camera shot goes back to the live preview.
                setMode(sendMode == SEND_MODE.SEND_MODE_ALBUM ? 1 : 0);
            }
            return true;
        }
    });
    /**
     * Last mode passed to setMode; it stays -1 until initViews calls setMode(0). The touch
     * listener and the capture button branch on it.
     */
    int viewMode = -1;
    Handler cameraHandler;

    /**
     * Source of the image being shown: processPictureData sets CAMERA, onImagePicked sets ALBUM,
     * and mode 0 resets it to NONE.
     */
    private SEND_MODE sendMode = SEND_MODE.SEND_MODE_NONE;

    enum SEND_MODE {
        SEND_MODE_NONE, SEND_MODE_CAMERA, SEND_MODE_ALBUM
    }

    private String searchMode;

    /**
     * Read from the launching intent in onCreate; when the extra is absent it is null and
     * openSearchUrl uses the overload without a mode.
     */
    private MultiWebViewMode webViewMode;

    private boolean previewReady = true;

    /**
     * A new uploader is made for each recognition and kept here so that a back press in mode 3 can
     * cancel it.
     */
    private SbiImageUploader imageSender = null;

    View contentView;
    View guideContainer;

    View previewArea;
    ImageCanvasDrawer canvasDrawer;

    /**
     * 크롭 영역 가이드 텍스트
     */
    TextView guideTextView;

    /**
     * 이미지를 가져와서 표시할 비트맵
     */
    Bitmap uploadBitmap;

    /**
     * 이미지 피커로 선택한 이미지 경로
     */
    String pendingImagePath;

    /**
     * 가이드 화면, 터치 처리
     */
    GestureDetectorPanel gesturePanel;

    /**
     * 제스쳐 리스너
     */
    NGestureDetector.OnGestureListener gestureListener;

    /**
     * 첫화면의 가이드 오버레이가 보여졌는지 여부
     */
    boolean guideShown;

    public SBISearchFragment() {
        super(1, 2);
    }

    /**
     * Serves both fresh results and URLs chosen in the history screen (request 12), and replaces
     * the activity transition with a fade.
     */
    private void openSearchUrl(final String searchUrl) {
        if (this.webViewMode != null) {
            BrowserLauncher.openInAppBrowser(getContext(), searchUrl, webViewMode);
        } else {
            BrowserLauncher.openInAppBrowser(getContext(), searchUrl);
        }

        getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Writes to the media store only when the preference flag is on and the bitmap is non-null.
     * The insert runs on a new background thread so the caller is not blocked, and that thread
     * holds the same bitmap reference, not a copy.
     */
    public static void saveRecognitionImage(Activity activity, Bitmap bt) {

        if (AppPreferences.getInstance().getBoolean("keySaveRecognitino", false)) {
            if (bt != null) {
                final Bitmap tempbt = bt;
                final Activity owner = activity;
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        MediaStore.Images.Media.insertImage(owner.getContentResolver(), tempbt, "sbi", null);
                    }
                });

                t.start();
            }
        }

    }

    /**
     * A non-null bitmap takes precedence and is saved and uploaded; otherwise the file at
     * imagePath is uploaded. Either way, the result arrives in resultHandler.
     */
    private void startRecognition(final String imagePath, final Bitmap bitmap) {

        this.imageSender = new SbiImageUploader();

        if (bitmap != null) {
            this.imageSender.saveAndUpload(bitmap, this.resultHandler);
        } else {
            this.imageSender.uploadFile(new File(imagePath), this.resultHandler);
        }
    }

    /**
     * Clears previewArea's horizontal margins, then hands the guide panel two rectangles: the
     * whole content view, and the part inside previewArea's remaining margins.
     */
    private void updateGuideArea(int state, boolean inCapture) {
        View container = getView();

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) previewArea.getLayoutParams();

        layoutParams.leftMargin = 0;
        layoutParams.rightMargin = 0;

        previewArea.setLayoutParams(layoutParams);

        Rect bounds = new Rect(0, 0, this.contentView.getWidth(), this.contentView.getHeight());

        // Example: with a 1080x1920 content view, a top margin of 100 and a bottom margin of 200,
        // subBounds is (0, 100, 1080, 1720).
        Rect subBounds =
                new Rect(layoutParams.leftMargin, layoutParams.topMargin, this.contentView.getWidth() - layoutParams.rightMargin, this.contentView.getHeight()
                    - layoutParams.bottomMargin);

        this.gesturePanel.getGuideViewPanel().setGuideArea(bounds, subBounds, -14077891, false);


    }

    /**
     * Crops the part of capturedBitmap currently visible in previewArea and uploads it. When there
     * is no connectivity, nothing happens here; choosing retry in the connectivity prompt calls
     * this method again.
     */
    private void captureImage() {
        try {
            boolean isAvailable =
                    NetworkState.checkConnectivity(getActivity(), true, new NetworkState.RetryListener() {
                        @Override
                        public void onResult(boolean retry) {
                            if (retry) {
                                captureImage();
                            }
                        }
                    });

            if (isAvailable) {
                // Runs the app's gc before the crop and its copy allocate new bitmaps.
                AppCoreService.getInstance().gc();

                float scale = this.canvasDrawer.getScale();

                int[] previewLoc = new int[2];
                int[] parentLoc = new int[2];

                View parent = getView().findViewById(R.id.content);

                // Preview V2의 크기를 위치로 계산, Preview V1 놓일 위치를 산출
                DisplayMetrics display = getResources().getDisplayMetrics();

                previewLoc[0] = (display.widthPixels - this.firstMode) / 2;
                previewLoc[1] = (display.heightPixels - this.secondMode) / 2;

                parent.getLocationInWindow(parentLoc);

                int startX = this.canvasDrawer.getXPos();
                int startY = this.canvasDrawer.getYPos();

                // The visible area is converted back to source pixels through the drawer's zoom.
                // Example: a 1000x800 previewArea at scale 2.0 gives a 500x400 crop starting at
                // the drawer's x and y position.
                int w = (int) (this.previewArea.getWidth() / scale);
                int h = (int) (this.previewArea.getHeight() / scale);

                Bitmap cropped = ImageConverter.cutScale_ColorBitmap(this.capturedBitmap, startX, startY, w, h, rotation);

                // 전송 영역만 표시
                setCapturedBitmap(cropped, 0);

                sendDoneMessage();

                // This must be assigned before setMode(3), because mode 3 uploads uploadBitmap
                // whenever pendingImagePath is empty.
                this.uploadBitmap = cropped.copy(Bitmap.Config.RGB_565, false);

                setMode(3);

            }

        } catch (Exception e) {
            Toast.makeText(getActivity(), R.string.sbi_recognition_error, Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }

    }

    @Override
    protected void showFlashButton() {
        // The retry button is shown and enabled together with the flash button.
        this.retryButton.setVisibility(View.VISIBLE);
        this.retryButton.setEnabled(true);

        super.showFlashButton();
    }

    @Override
    protected void onCaptureStart() {
        super.onCaptureStart();

        // Mode 0 sends the focus message that calls this again: only a change of mode resets.
        if (viewMode != 0) {
            setMode(0);
        }
    }

    @Override
    protected void onPreviewStopped() {
        super.onPreviewStopped();

        // The shutter click is logged whether or not takePicture reports success.
        if (this.takePicture()) {

        }

        NClickTracker.getInstance().sendClick("sbi.take");
    }

    /**
     * Returns true when the back action was consumed. Mode 1 returns to the preview. Mode 3
     * cancels a running upload, asks again for storage permission if the image came from the
     * album, then returns to the preview. Any other mode returns false and is left to the caller.
     */
    @Override
    public boolean dismissPopupOrCancelFocus() {
        boolean result = false;

        if (viewMode == 1) {
            result = true;
            setMode(0);
        } else if (viewMode == 3) {
            result = true;


            if (this.imageSender != null) {
                this.imageSender.cancel();
            }

            if (this.sendMode == SEND_MODE.SEND_MODE_ALBUM) {
                requestStoragePermission();
            }

            setMode(0);
        }

        return result;
    }

    @Override
    protected SurfaceView getSecondSurfaceView() {
        return (SurfaceView) this.rootView.findViewById(R.id.sbi_imageview1);
    }

    /**
     * updateUiState runs first to set the hint and buttons, then the mode-specific work. viewMode
     * is assigned only at the end, so inside the switch it still holds the previous mode. Modes
     * other than 0, 1 and 3 update only the UI and viewMode.
     */
    void setMode(int mode) {
        View previewPanel = ((ViewGroup) this.rootView).findViewById(R.id.content);

        updateUiState(mode);

        switch (mode) {

            case 0:

                // When an album image is shown and the device cannot restore the camera from the
                // canvas, the activity restarts itself with the same extras instead of resetting
                // in place. This branch returns before viewMode is assigned.
                if ((sendMode == SEND_MODE.SEND_MODE_ALBUM) && !SystemInfo.isCameraRestoreFromCanvas()) {
                    startActivity(new Intent(getActivity(), getActivity().getClass()).putExtras(getActivity().getIntent()));
                    finishActivity();
                    return;
                } else {
                    sendMode = SEND_MODE.SEND_MODE_NONE;

                    if (this.gesturePanel != null) {
                        this.gesturePanel.getGuideViewPanel().clear();
                    }

                    // Drops the displayed image, so drawOverlay has nothing to draw over the live
                    // preview.
                    this.setCapturedBitmap(null, 0);

                    if (this.gesturePanel != null) {
                        this.gesturePanel.setVisibility(View.GONE);
                    }

                    previewPanel.setVisibility(View.VISIBLE);

                    updateGuideArea(0, false);

                    // Restarts focusing and capturing; onCaptureStart does not call setMode again,
                    // because viewMode is already 0 by then.
                    sendFocusMessage();
                    sendCaptureMessage();
                }
                break;

            case 1:
                sendCaptureMessage();
                sendDoneMessage();

                // The live preview is hidden while the still image is shown for choosing an area.
                previewPanel.setVisibility(View.INVISIBLE);


                if (this.sendMode == SEND_MODE.SEND_MODE_CAMERA) {
                    updateGuideArea(1, true);
                } else {
                    updateGuideArea(1, false);
                }

                markGuideShown();

                if (this.gesturePanel != null) {
                    this.gesturePanel.getGuideViewPanel().clear();
                    this.gesturePanel.setTouchable(true);
                    this.gesturePanel.setVisibility(View.VISIBLE);
                }

                // Flash does not apply to a gallery image, so its button is hidden in modes 1 and
                // 3.
                if (this.sendMode == SEND_MODE.SEND_MODE_ALBUM) {
                    setFlashButtonVisible(false);
                }

                break;

            case 3:

                // Freezes the guide and turns off touch, so the chosen area cannot change while it
                // is being uploaded.
                if (this.gesturePanel != null) {
                    this.gesturePanel.getGuideViewPanel().freeze();
                    this.gesturePanel.setTouchable(false);
                }

                if (this.sendMode == SEND_MODE.SEND_MODE_ALBUM) {
                    setFlashButtonVisible(false);
                }

                previewPanel.setVisibility(View.INVISIBLE);

                // 이미지 파일 전송 또는 비트맵 캡쳐
                if ((this.pendingImagePath != null) && (this.pendingImagePath.length() > 0)) {
                    this.startRecognition(this.pendingImagePath, null);
                } else {
                    this.startRecognition(null, this.uploadBitmap);
                }

                break;
        }

        this.viewMode = mode;
    }

    /**
     * Builds a new drawer for each bitmap, sized to previewArea and centred, and exposes its
     * gesture listener to the gesture panel. A null bitmap leaves both the drawer and the listener
     * null, so drawOverlay draws nothing and the panel gets no listener.
     */
    @Override
    protected void onBitmapCaptured(Bitmap bitmap, int orientation) {
        this.canvasDrawer = null;
        this.gestureListener = null;

        if (bitmap != null) {
            this.canvasDrawer = new ImageCanvasDrawer(bitmap, this.previewArea.getWidth(), this.previewArea.getHeight(), orientation);
            this.canvasDrawer.moveToCenter();

            this.gestureListener = canvasDrawer.getGestureListener();
        }
    }

    /**
     * Sizes the second surface to the camera's best preview size for sw x sh. When no size is
     * found, it falls back to the swapped pair sh x sw. Width and height are then swapped again
     * for a 90 or 270 degree rotation. Example: an optimal size of 1920x1080 at 90 degrees gives a
     * 1080x1920 layout; with no optimal size, sw=1080 and sh=1920 give 1920x1080, which 90 degrees
     * turns back into 1080x1920.
     */
    @Override
    protected void startCameraPreview(Camera pro, SurfaceView second, int sw, int sh, boolean forceSetup) {
        if (second != null) {
            Camera.Size previewSize = cameraDevice.getOptimalPreviewSize(sw, sh);

            int sizeWidth;
            int sizeHeight;

            if (previewSize == null) {
                sizeWidth = sh;
                sizeHeight = sw;
            } else {
                sizeWidth = previewSize.width;
                sizeHeight = previewSize.height;
            }

            int degree = CameraHelper.getInstance().getRotationDegree(getActivity());

            if ((degree == 90) || (degree == 270)) {
                int temp = sizeWidth;
                sizeWidth = sizeHeight;
                sizeHeight = temp;
            }

            ViewGroup.LayoutParams sfvLp = second.getLayoutParams();

            if (sfvLp != null) {
                sfvLp.width = sizeWidth;
                sfvLp.height = sizeHeight;

                // firstMode and secondMode change here only on a forced setup. If they are
                // still 0 afterwards, the requested size is used.
                if (forceSetup) {
                    firstMode = sizeWidth;
                    secondMode = sizeHeight;

                    this.rootView.setBackgroundColor(Color.BLACK);
                    second.getHolder().setSizeFromLayout();
                }
            }

            Logger.e("anatol", "sizeWidth = " + sizeWidth + "sizHeight = " + sizeHeight + "surWidth =" + firstMode + " / surHeight = " + secondMode);
        }

        if ((firstMode == 0) || (secondMode == 0)) {
            firstMode = sw;
            secondMode = sh;
        }
    }

    @Override
    protected void onImagePicked(String imageLocation, int orientation) {
        // Clears the current image before decoding. Catching Throwable also covers an
        // OutOfMemoryError from a large file.
        setCapturedBitmap(null, 0);

        Bitmap imgPick = null;

        try {
            imgPick = BitmapFactory.decodeFile(imageLocation);
        } catch (Throwable se) {
            AppHelper.showToast(R.string.sbi_recognition_error, Toast.LENGTH_SHORT);
        }

        if (imgPick != null) {
            // 미리 캡쳐된 이미지 표시
            setCapturedBitmap(imgPick, orientation);

            // A decoded image is shown, marked as an album image, and opened in mode 1 for area
            // choice before the base class is notified.
            sendMode = SEND_MODE.SEND_MODE_ALBUM;
            setMode(1);

            super.onImagePicked(imageLocation, orientation);

        } else {
            AppHelper.showToast(R.string.sbi_recognition_error, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Does nothing once the activity is finishing. Otherwise it decodes the picture as RGB_565,
     * using a 16 KB scratch buffer that is released right after. On success it shows mode 1,
     * replaces uploadBitmap with a rotated vertical cut, and then either starts the upload or,
     * with no connectivity, leaves for another mode.
     */
    void processPictureData(byte[] data) {
        if (getActivity().isFinishing()) {
            return;
        }

        this.setCapturedBitmap(null, 0);

        try {
            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();

            bitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;
            bitmapOptions.inTempStorage = new byte[16 * 1024];

            // decodeByteArray returns null for bytes it cannot decode; that case only shows a
            // toast.
            Bitmap captured = BitmapFactory.decodeByteArray(data, 0, data.length, bitmapOptions);
            bitmapOptions.inTempStorage = null;

            if (captured == null) {
                AppHelper.showToast(R.string.sbi_recognition_error, Toast.LENGTH_SHORT);
            } else {
                // 미리 캡쳐된 이미지 표시
                this.sendMode = SEND_MODE.SEND_MODE_CAMERA;
                this.setMode(1);

                final int[] myViewPos = new int[2];
                final int[] surfaceViewPos = new int[2];

                View viewContainer = this.getView().findViewById(R.id.content);
                final int previewWidth = viewContainer.getWidth();

                // The window positions of the content view and the camera surface give their
                // vertical offset, which is used for the cut below.
                viewContainer.getLocationInWindow(myViewPos);
                this.surfaceView.getLocationInWindow(surfaceViewPos);

                // 이전에 저장된 비트맵이 있으면 소거
                if (uploadBitmap != null) {
                    // The previous upload bitmap is recycled before it is replaced, so only one is
                    // held at a time.
                    uploadBitmap.recycle();
                    uploadBitmap = null;
                }

                // Cleared so that mode 3 uploads this new bitmap rather than an earlier file path.
                this.pendingImagePath = null;

                // rotate and cut
                uploadBitmap = ImageConverter.rotateCutVertical_ColorBitmap(captured,
                    (float) previewArea.getWidth() / previewArea.getHeight(),
                    (float) previewWidth / (myViewPos[1] - surfaceViewPos[1]),
                    this.cameraDevice.getDisplayOrientation());

                // The display gets its own copy, so uploadBitmap can be uploaded or recycled
                // independently.
                this.setCapturedBitmap(uploadBitmap.copy(Bitmap.Config.RGB_565, false), 0);

                boolean isAvailable =
                        NetworkState.checkConnectivity(getActivity(), true, null);

                if (!isAvailable) {
                    if (sendMode == SEND_MODE.SEND_MODE_ALBUM) {
                        setMode(1);
                    } else {
                        setMode(0);
                    }
                } else {
                    this.setMode(3);

                    // The uncropped decoded picture, not the cut, goes to the optional gallery
                    // save, and only once the upload has started.
                    saveRecognitionImage(getActivity(), captured);
                }
            }
        } catch (Throwable e) {
            AppHelper.showToast(R.string.sbi_recognition_error, Toast.LENGTH_SHORT);
            e.printStackTrace();
        }
    }

    /**
     * 카메라에서 핸들러 콜백
     *
     * @see OpticalBaseFragement#onPictureData(byte[], Camera)
     */
    @Override
    protected void onPictureData(byte[] data, Camera camera) {
        // Camera Handler 내부에서 Bitmap을 만든다
        Message rv = Message.obtain(cameraHandler, 0, data);
        // Only queues the raw bytes; cameraHandler later calls processPictureData with them.
        cameraHandler.sendMessage(rv);
    }

    /**
     * 카메라 위에 표시되는 영역에 표시되는 그림
     *
     * @see OpticalBaseFragement#drawOverlay(Canvas)
     */
    @Override
    protected boolean drawOverlay(Canvas canvas) {
        // Returns false when there is no image to draw. Otherwise the canvas is cleared to
        // transparent first, so that nothing from earlier frames remains under the image.
        if (this.canvasDrawer != null) {
            int canvasWidth = canvas.getWidth();
            int canvasHeight = canvas.getHeight();

            // 이미지를 그리기 전에 영역을 클리어
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            canvasDrawer.drawCanvas(canvas);

            return true;
        }

        return false;
    }

    /**
     * @see OpticalBaseFragement#onSurfaceReady(SurfaceView)
     */
    @Override
    protected boolean onSurfaceReady(SurfaceView surface) {
        // 프리뷰가 화면 너비에 맞게 너비를 조절한다. 높이는 비율을 유지하도록 자동으로 조절
        if (openCamera(surface) == null) {
            // When the camera cannot be opened, openCamera has already shown a toast and the
            // surface is reported as not ready.
            return false;
        }

        Camera.Size previewSize = cameraDevice.getPreviewSize();

        int orientation = this.cameraDevice.getDisplayOrientation();
        boolean isRotated = ((orientation == 90) || (orientation == 270));

        int contentWidth = surface.getWidth();
        int contentHeight = surface.getHeight();

        // Example: a 1080 px wide surface with a 1920x1080 preview at 90 degrees gives
        // previewWidth 1080 and previewHeight 1920, so adjust = 1080 / 0.5625 = 1920 px high.
        int previewWidth = (isRotated) ? previewSize.height : previewSize.width;
        int previewHeight = (isRotated) ? previewSize.width : previewSize.height;

        // 화면 너비는 고정, 높이는 화면비에 근거해서 조절
        int adjust = (int) (contentWidth / ((float) previewWidth / (float) previewHeight));

        ViewGroup.LayoutParams sfvLp = surface.getLayoutParams();
        sfvLp.width = contentWidth;
        // firstMode and secondMode record the surface size, which captureImage and
        // startCameraPreview read later.
        firstMode = contentWidth;
        sfvLp.height = secondMode = adjust;

        surface.setLayoutParams(sfvLp);

        return (this.cameraDevice != null);
    }

    @Override
    protected int getCameraRotation() {
        return 1;
    }

    /**
     * Returns null after a toast if the device will not open or the preview will not start;
     * otherwise it returns the shared cameraDevice.
     */
    @Override
    protected CameraDeviceCompat openCamera(SurfaceView surface) {
        boolean result = false;

        if (cameraDevice.open()) {
            result = cameraDevice.startPreviewMatchCamera(getActivity(), surface);
        }

        if (!result) {
            AppHelper.showToast(R.string.error_camera_unavailable, Toast.LENGTH_SHORT);
            return null;
        }

        return this.cameraDevice;
    }

    /**
     * 상태에 따라 안내 텍스트를 변경하고, 현재 모드에서 필요하지 않은 뷰는 숨김
     *
     * @see OpticalBaseFragement#updateUiState(int)
     *
     */
    @Override
    protected void updateUiState(int state) {

        // Each state calls the base class first. States 0 and 1 show the history, gallery and help
        // buttons. State 3 makes them INVISIBLE, which keeps the layout while the upload runs.
        // Only states 0 and 1 set the hint text.
        if (state == 0) {
            super.updateUiState(state);

            this.hintText.setVisibility(View.VISIBLE);
            this.hintText.setText("세로로 촬영해 주세요.");
            guideContainer.setVisibility(View.GONE);


            this.historyButton.setVisibility(View.VISIBLE);
            this.galleryButton.setVisibility(View.VISIBLE);
            this.helpButton.setVisibility(View.VISIBLE);

        } else if (state == 1) {
            super.updateUiState(state);
            this.hintText.setText("검색할 영역을 선택해주세요.");

            guideContainer.setVisibility(View.VISIBLE);

            this.historyButton.setVisibility(View.VISIBLE);
            this.galleryButton.setVisibility(View.VISIBLE);
            this.helpButton.setVisibility(View.VISIBLE);

        } else if (state == 3) {
            super.updateUiState(state);
            guideContainer.setVisibility(View.GONE);

            this.historyButton.setVisibility(View.INVISIBLE);
            this.galleryButton.setVisibility(View.INVISIBLE);
            this.helpButton.setVisibility(View.INVISIBLE);

        } else {
            super.updateUiState(state);
        }

    }

    /**
     * 뷰 생성시 초기화, 리스너 등을 연결
     */
    public void initViews(View container) {

        // Created here, so onPictureData can hand off bytes only after initViews has run.
        this.cameraHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                processPictureData((byte[]) msg.obj);
                return true;
            }
        });

        // previewArea is the R.id.content view, used for crop sizes and guide bounds.
        this.previewArea = container.findViewById(R.id.content);
        this.previewArea.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While sending, touches stop here so the chosen area stays as it is.
                return viewMode == 3;
            }
        });

        this.gesturePanel = (GestureDetectorPanel) container.findViewById(R.id.gesture_detector);
        this.guideTextView = (TextView) container.findViewById(R.id.guide_simple_multi_text);

        // Without the gesture panel the screen cannot choose an area, so the activity is finished
        // and no listeners are wired.
        if (this.gesturePanel == null) {
            finishActivity();
        } else {
            this.gesturePanel.setGestureListener(new GestureDetectorPanel.GestureListenerSource() {
                @Override
                public NGestureDetector.OnGestureListener getGestureListener() {
                    // Reads the field on each call, so the panel follows whichever drawer
                    // onBitmapCaptured created most recently, or gets null.
                    return gestureListener;
                }
            });

            this.captureButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The live preview takes a picture; a shown image sends the chosen area.
                    if (viewMode == 0) {
                        onPreviewStopped();
                    } else if (viewMode == 1) {
                        captureImage();
                    }
                }
            });

            // Initial state: the live preview.
            setMode(0);
        }
    }

    @Override
    protected void onCameraStopped() {
        super.onCameraStopped();
        NClickTracker.getInstance().sendClick("sbi.close");
    }

    @Override
    protected void toggleFlash() {
        super.toggleFlash();
        NClickTracker.getInstance().sendClick("sbi.flash");
    }

    @Override
    public boolean pickFromGallery() {
        return super.pickFromGallery();
    }

    @Override
    public View getView() {
        // Falls back to rootView while the fragment's own view is still null. For example,
        // onCreateView calls initViews, which calls setMode(0) and then updateGuideArea, which
        // calls getView before onCreateView has returned.
        View result = super.getView();

        if (result == null) {
            result = this.rootView;
        }

        return result;
    }

    @Override
    protected void onPrepare() {
        super.onPrepare();
        NClickTracker.getInstance().sendClick("sbi.guideclose");
    }

    @Override
    protected View createPreviewPlaceholder() {
        // The inflated layout is also kept as contentView, whose size updateGuideArea uses as the
        // guide bounds.
        this.contentView = LayoutInflater.from(getActivity()).inflate(R.layout.ui_sbi_fragment, null);
        return contentView;
    }

    void markGuideShown() {
        if (!guideShown) {
            guideShown = true;
        }
    }

    /**
     * @param requestCode
     *            : 12=검색 히스토리
     * @param resultCode
     *            : -1=RESULT_OK
     * @param data
     *            : 선택한 검색 URL
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request 11 returns to the preview whatever the result code. Request 12 opens the URL
        // chosen in history only on RESULT_OK. Every result is still passed on to the base class.
        switch (requestCode) {
            case 11:
                this.setMode(0);
                break;

            case 12:
                if (resultCode == Activity.RESULT_OK) {
                    openSearchUrl(data.getData().toString());
                }
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The history table is created if missing, before resultHandler can save any result into
        // it.
        if (!SbiHistoryDao.exists()) {
            SbiHistoryDao.createTable();
        }

        Intent intent = this.getIntentOrNew();

        this.searchMode = intent.getStringExtra("sm");
        // getSerializableExtra returns null when the extra is missing, which openSearchUrl
        // handles.
        this.webViewMode = (MultiWebViewMode) intent.getSerializableExtra("extra_result_multi_wvmode");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);
        guideContainer = view.findViewById(R.id.sbi_guide_container);
        guideContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the guide overlay only hides it.
                v.setVisibility(View.GONE);
            }
        });
        // rootView must be set before initViews, because setMode and getView read it during the
        // first setMode(0).
        this.rootView = (ViewGroup) view;

        this.initViews(view);

        return view;
    }

    @Override
    public void onDestroy() {

        // The displayed image is released through setCapturedBitmap first; any capturedBitmap
        // still held is then recycled, and uploadBitmap last.
        setCapturedBitmap(null, 0);

        if (capturedBitmap != null) {
            capturedBitmap.recycle();
            capturedBitmap = null;
        }

        if (uploadBitmap != null) {
            uploadBitmap.recycle();
            uploadBitmap = null;
        }

        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Hides the surface and loading indicator, then shows an alert. Both its confirm button and
     * cancelling it finish the activity.
     */
    protected void showSearchFailedDialog() {
        setSurfaceVisible(false);
        hideLoading();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(R.string.sbi_alert_title)
                .setMessage(R.string.sbi_alert_message)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finishActivity();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finishActivity();
                    }
                });

        builder.setIconAttribute(android.R.attr.alertDialogIcon);
        builder.show();
    }

    @Override
    protected void reopenPopup() {
        super.reopenPopup();
        NClickTracker.getInstance().sendClick("sbi.guide");
    }

    @Override
    protected void requestStoragePermission() {
        super.requestStoragePermission();
        NClickTracker.getInstance().sendClick("sbi.album");
    }

    @Override
    protected View createPopupAnchor() {
        ImageView imageView = new ImageView(this.getActivity());
        imageView.setImageResource(R.drawable.lns_anchor);

        return imageView;
    }

    @Override
    protected void onHistoryButton() {
        // Request code 12 is the one onActivityResult uses to open the chosen history URL.
        startActivityForResult(new Intent(this.getActivity(), SBIHistoryActivity.class), 12);
        NClickTracker.getInstance().sendClick("sbi.history");
    }
}
