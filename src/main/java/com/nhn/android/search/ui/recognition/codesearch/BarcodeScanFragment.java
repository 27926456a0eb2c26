/*
 * Drives a camera scan screen that decodes QR codes and barcodes either from the live preview or
 * from a still image picked from the gallery. Each BarcodeGraph is built together with a decode
 * listener, and results come back through decodeHandler. setState switches the UI between live
 * camera mode (0), guide-with-flash mode (3) and picked-image mode (4). isQrMode records which of
 * these modes was entered last, and that choice decides which error dialog appears. Results that
 * carry a link are opened in the in-app browser, QR payloads go to the result activity, and user
 * actions are reported to NClickTracker.
 */
package com.nhn.android.search.ui.recognition.codesearch;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.nhn.android.multimedia.filtergraph.device.CameraProfile;
import com.nhn.android.multimedia.recognition.barcodecore.BarCodeDecoder;
import com.nhn.android.multimedia.recognition.barcodecore.BarcodeGraph;
import com.nhn.android.search.AppHelper;
import com.nhn.android.search.R;
import com.nhn.android.search.browser.BrowserIntentOptions;
import com.nhn.android.search.browser.BrowserLauncher;
import com.nhn.android.search.cookie.SearchErrorMessages;
import com.nhn.android.search.dao.recognition.code.BarcodeResultDoc;
import com.nhn.android.search.stats.NClickTracker;
import com.nhn.android.search.ui.recognition.opticalbaseui.GestureDetectorPanel;
import com.nhn.android.search.ui.recognition.opticalbaseui.OpticalBaseFragement;
import com.nhn.android.system.RuntimePermissions;
import com.nhn.android.system.SystemInfo;

/**
 * Scan screen that opens a BarcodeGraph on the camera and routes decode results through decodeHandler.
 * It also decodes still images picked from the gallery.
 */
public class BarcodeScanFragment extends OpticalBaseFragement {
    /**
     * Stays -1 until the first setState call; showPopupDefault compares it against mode 0.
     */
    int lastMode = -1;
    /**
     * Set by pickFromGallery so the next onResume does not restart camera mode while a gallery
     * pick is in flight; onResume clears it every time.
     */
    boolean handled;
    /**
     * True after mode 0 and false after mode 4. showErrorDialog uses it to choose between the
     * QR-style and barcode-style dialogs.
     */
    boolean isQrMode = true;
    View contentView;
    View guideFrame;
    int entryFrom = 0;
    BarcodeGraph barcodeGraph;
    BarCodeDecoder.BarcodeDecodeListener decodeListener;
    String title;
    ImageView previewImage;
    GestureDetectorPanel gesturePanel;
    int[] location  = new int[2];
    /**
     * Makes showGuideOverlay compute the crop area once per fragment instance, even though modes 3
     * and 4 both call it.
     */
    boolean guideShown = false;
    ScanHelper helper;
    Handler decodeHandler;

    /**
     * Read from the "sm" intent extra and appended to result links as an extra query parameter.
     */
    private String searchMode = null;

    /**
     * Marks that mode 0 painted the root black, so onCameraStarted knows to restore transparency
     * exactly once.
     */
    private boolean blackBackground = false;

    public BarcodeScanFragment() {
        super(0, 1);
        // Decode results are posted to this handler rather than delivered directly, so both the
        // graph and DecodeThread report through the same callback.
        decodeHandler = new Handler(new HandlerCallback(this));
    }

    /**
     * updateUiState runs before the per-mode work, and lastMode changes only after it. Modes other
     * than 0, 3 and 4 only update the UI and lastMode.
     */
    void setState(int mode) {
        // Looked up on each call through the inherited rootView, so the view hierarchy must
        // already be created before setState runs.
        View mPreviewLayout = rootView.findViewById(R.id.guideframe);

        updateUiState(mode);
        switch (mode) {
            case 0:
                isQrMode = true;
                setFlashEnabled(false);
                setCapturedBitmap(null, 0);
                gesturePanel.setVisibility(View.GONE);
                mPreviewLayout.setVisibility(View.VISIBLE);
                previewImage.setVisibility(View.GONE);
                // Skips a second camera request while one is already waiting for the user's
                // answer.
                if (!permissionPending) {
                    RuntimePermissions.requestCamera(getActivity(), new PermissionListener(this));
                }
                // 카메라가 최초 실행될때는 검은색 배경으로..
                rootView.setBackgroundColor(0xFF000000);
                blackBackground = true;
                sendCaptureMessage();
                break;
            case 3:
                // Mode 3 keeps the current isQrMode, so later errors follow whichever of mode 0 or
                // mode 4 ran last.
                showGuideOverlay();
                setFlashEnabled(true);
                break;
            case 4:
                // Clearing this routes later scan failures to showSecondaryCodeDialog, which
                // offers manual input, and start failures to showBarcodeErrorDialog.
                isQrMode = false;
                showGuideOverlay();

                // INVISIBLE rather than GONE keeps the guide frame's layout space, so its bounds
                // stay usable for the crop area computed just above.
                mPreviewLayout.setVisibility(View.INVISIBLE);
                setFlashButtonVisible(false);
                backButton.setEnabled(true);

                previewImage.setVisibility(View.VISIBLE);

                sendCaptureMessage();
                sendDoneMessage();

                // Unlike mode 0, this does not set blackBackground, so onCameraStarted leaves the
                // black background in place for picked images.
                rootView.setBackgroundColor(0xFF000000);
                break;
            default:
                break;
        }

        lastMode = mode;
    }

    @Override
    public void onPreviewSize(int width, int height){
        // Any earlier graph is closed first, so each preview size change gets a fresh graph paired
        // with a fresh ScanDecodeListener.
        closeBarcodeGraph();

        barcodeGraph = new BarcodeGraph();
        decodeListener = new ScanDecodeListener(this);
        // The standard profile's width and height are overwritten with the reported preview size
        // before the graph is opened.
        CameraProfile profile = CameraProfile.createStandardProfile2(getActivity());
        profile.mWidth = width;
        profile.mHeight = height;

        boolean opend = barcodeGraph.open(profile, decodeHandler);
        boolean started = false;
        if (opend) {
            barcodeGraph.setDecodeListener(decodeListener);
            int status = barcodeGraph.start();
            // A negative start status counts as failure; the graph is stopped but kept until the
            // next closeBarcodeGraph.
            if (status < 0) {
                barcodeGraph.stop();
                started = false;
            } else {
                started = true;
            }
        }
        if (!started) {
            AppHelper.showToast(R.string.nfc_start_fail, Toast.LENGTH_SHORT);
            // Passing false selects a start-failure dialog: the camera error dialog in QR mode,
            // otherwise the barcode error dialog.
            showErrorDialog(false);
        }
    }

    @Override
    public void onPermissionResult(int requestCode, boolean granted) {
        super.onPermissionResult(requestCode, granted);
        if(granted){
            setFlashButtonVisible(true);
            // Flash and focus become available only after camera permission has been granted.
            sendFocusMessage();
        }
    }

    @Override
    protected void onBitmapCaptured(Bitmap bitmap, int requestMode) {
        if (previewImage != null) {
            previewImage.setImageBitmap(bitmap);
        }
    }

    @Override
    protected void startCameraPreview(Camera camera, SurfaceView surfaceView, int previewWidth, int previewHeight, boolean isPortrait) {
    }

    @Override
    protected void onImagePicked(String path, int requestMode) {
        // Any bitmap from the previous capture is released before the new image is decoded.
        setCapturedBitmap(null, 0);

        DecodeThread thread = new DecodeThread();
        thread.setListener(decodeListener);
        // Uses whichever decodeListener the last graph setup created. If init fails, no thread
        // runs, but the screen still switches to mode 4.
        if (thread.init(path, requestMode, decodeHandler)) {
            thread.start();
        }
        setState(4);
        super.onImagePicked(path, requestMode);
    }

    void openQrCodeResult(String data, Bitmap bitmap){
        NClickTracker.getInstance().sendClick("bcd.qrsuc");
        Intent resultIntent = new Intent(getActivity(), QRCodeResultActivity.class);
        resultIntent.putExtra("qrcode2", data);
        resultIntent.putExtra("update_db", true);
        // The bitmap is handed over through a static field on the result activity, not through the
        // intent extras.
        QRCodeResultActivity.sharedBitmap = bitmap;
        startActivity(resultIntent);
    }

    void handleScanResult(String data, BarcodeResultDoc resultDoc){
        String url;

        if (resultDoc != null) {
            if (resultDoc.linkUrl != null) {
                url = resultDoc.linkUrl;
                // Example: with linkUrl "…?q=1" and searchMode "abc", the opened url becomes
                // "…?q=1&sm=abc"; the suffix is skipped when searchMode is null or empty.
                if(!TextUtils.isEmpty(searchMode)){
                    url += String.format("&sm=%s", searchMode);
                }
            }else{
                // A result without a link counts as a scan failure, so the code-read-failed dialog
                // for the current mode is shown.
                showErrorDialog(true);
                return;
            }

            BrowserIntentOptions options = new BrowserIntentOptions();
            // REORDER_TO_FRONT brings an existing browser activity forward instead of stacking a
            // new one.
            options.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT;
            BrowserLauncher.openInAppBrowser(getActivity(), url, null, options);
        } else {
            if (resultDoc == null) {
                // A null result is reported as a network error.
                SearchErrorMessages.showToast(getActivity(), SearchErrorMessages.networkErrorMessage);
            } else {
                showErrorDialog(true);
            }
        }
    }

    void setFlashEnabled(boolean enabled){
    }

    @Override
    protected boolean hasFirstSurface() {
        // One specific device model is excluded by name; every other device gets true.
        // supportsFlash uses the same model check.
        if (SystemInfo.currentDeviceIsModelOf("Nexus One")) {
            return false;
        }
        return true;
    }

    @Override
    protected boolean onSurfaceReady(SurfaceView surfaceView) {
        boolean started = false;
        try {
            // This path pairs the new graph with GraphDecodeListener, whereas onPreviewSize uses
            // ScanDecodeListener.
            initBarcodeGraph();

            // The profile here is built from the surface view itself rather than from an explicit
            // preview size.
            boolean opend = barcodeGraph.open(CameraProfile.createStandardProfile(surfaceView), decodeHandler);
            if (opend) {
                barcodeGraph.setDecodeListener(decodeListener);
                int status = barcodeGraph.start();
                if (status >= 0) {
                    started = true;
                    // The camera is handed to cameraDevice only after a successful start, so
                    // orientation is set on a running source.
                    cameraDevice.setDevice(barcodeGraph.getSourceCamera());
                    cameraDevice.setCameraDisplayOrientation(getActivity(), 0);
                } else {
                    barcodeGraph.stop();
                    started = false;
                }
            }
            if (!started) {
                AppHelper.showToast(R.string.nfc_start_fail, Toast.LENGTH_SHORT);
                showErrorDialog(false);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return started;
    }

    void showErrorDialog(boolean isScanError){
        if (isScanError){
            if (isQrMode){
                showCodeDialog();
            }else{
                showSecondaryCodeDialog();
            }
        }else{
            if (isQrMode){
                showCameraErrorDialog();
            }else{
                showBarcodeErrorDialog();
            }
        }
    }

    @Override
    protected boolean supportsFlash() {
        if (!SystemInfo.currentDeviceIsModelOf("Nexus One")) {
            return true;
        }
        return false;
    }

    @Override
    protected int getCameraRotation() {
        // Returns 1 when the system reports camera rotation support and 0 otherwise.
        return SystemInfo.isCameraSupportRotation() ? 1 : 0;
    }

    @Override
    protected void onCameraStopped() {
        super.onCameraStopped();
        NClickTracker.getInstance().sendClick("bcd.back");
    }

    @Override
    protected void toggleFlash() {
        super.toggleFlash();
        NClickTracker.getInstance().sendClick("bcd.flash");
    }

    @Override
    public boolean pickFromGallery() {
        handled = super.pickFromGallery();
        return handled;
    }

    @Override
    protected void onPrepare() {
        super.onPrepare();
        NClickTracker.getInstance().sendClick("bcd.guideclose");
    }

    void showGuideOverlay(){
        if(!guideShown) {
            // getLeft/getTop are relative to the guide frame's parent, and width and height are 0
            // before layout. This must therefore run after layout, or the crop area is empty.
            Rect out = new Rect(0, 0, contentView.getWidth(), contentView.getHeight());

            Rect cropRect = new Rect(guideFrame.getLeft(), guideFrame.getTop(), guideFrame.getRight(), guideFrame.getBottom());
            gesturePanel.getGuideViewPanel().setCropArea(out, cropRect, 0);
            guideShown = true;
        }
    }

    /*
    * 최초 카메라 실행 시 설정한 검은색 배경을 투명한 배경으로 되돌린다.
     */
    @Override
    protected void onCameraStarted() {
        if(blackBackground){
            blackBackground = false;
            rootView.setBackgroundColor(0x00000000);
        }
    }

    @Override
    protected View createPreviewPlaceholder(){
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Inflated without a parent and kept in contentView, whose size showGuideOverlay uses as
        // the outer rectangle.
        contentView = inflater.inflate(R.layout.bcd_camera_panel, null);
        return contentView;
    }

    @Override
    public void onFocusLost() {
        super.onFocusLost();
    }

    void initBarcodeGraph(){
        closeBarcodeGraph();

        barcodeGraph = new BarcodeGraph();
        decodeListener = new GraphDecodeListener(this);
    }

    void closeBarcodeGraph(){
        if (barcodeGraph != null) {
            // Nulling after close makes repeated calls from closeCamera, initBarcodeGraph and
            // onPreviewSize harmless.
            barcodeGraph.close();
            barcodeGraph = null;
        }
    }

    @Override
    protected void closeCamera() {
        closeBarcodeGraph();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 2002 from a launched activity closes this screen as well.
        if (resultCode == 2002) {
            finishActivity();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Extras are read before the base view is created, so searchMode and entryFrom are set
        // before any later step uses them.
        Intent intent = getIntentOrNew();
        if (intent != null) {
            searchMode = intent.getStringExtra("sm");
            entryFrom = intent.getIntExtra("extra_inten_from", 0);
        }

        // This local variable shadows the inherited rootView field, which setState and
        // onCameraStarted use.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        guideFrame = rootView.findViewById(R.id.guideframe);
        previewImage = (ImageView) rootView.findViewById(R.id.preview_image);

        gesturePanel = (GestureDetectorPanel) rootView.findViewById(R.id.camera_control_panel);
        // The panel starts non-touchable, so it does not take input meant for the views beneath
        // it.
        gesturePanel.setTouchable(false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        // The captured bitmap is released before the base class tears down.
        setCapturedBitmap(null, 0);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // Camera mode is restarted on resume unless a gallery pick set handled or a camera
        // permission dialog is still pending, which avoids stacking permission requests.
        if (!handled && !RuntimePermissions.isCameraRequestPending(getActivity())) {
            setState(0);
        }
        handled = false;
        super.onResume();
    }

    void onManualInputChosen(){
        switch(entryFrom){
            // An entryFrom of 1 finishes this activity instead of opening the manual input screen.
            case 1:
                finishActivity();
                break;
            default:
                startActivity(new Intent(getActivity(), BarcodeManualInputActivity.class));
                break;
        }
    }

    void showCodeDialog(){
        // This check skips the dialog when the activity is finishing; the other three dialogs are
        // shown without it.
        if (!getActivity().isFinishing()) {
            String dialogTitle = title;
            String message = AppHelper.getString(R.string.results_read_failed);

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setIconAttribute(android.R.attr.alertDialogIcon);
            builder.setTitle(dialogTitle);
            builder.setMessage(message);
            builder.setNeutralButton(R.string.cancel, new NeutralClickListener(this));
            builder.setNegativeButton(R.string.restart, new NegativeClickListener(this));
            builder.setOnCancelListener(new CancelListener(this));
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    void showSecondaryCodeDialog(){
        String dialogTitle = title;
        String message = AppHelper.getString(R.string.results_read_failed);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setIconAttribute(android.R.attr.alertDialogIcon);
        builder.setTitle(dialogTitle);
        builder.setMessage(message);
        builder.setNeutralButton(R.string.cancel, new SecondaryNeutralListener(this));
        // In image mode, the negative button offers manual code entry instead of restart.
        builder.setNegativeButton(R.string.btn_manual_input, new SecondaryNegativeListener(this));
        builder.setOnCancelListener(new SecondaryCancelListener(this));
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    void showCameraErrorDialog(){
        // Requires a non-null barcodeGraph. It stops the decoder so no further results arrive
        // while the dialog is open.
        BarCodeDecoder decoder = barcodeGraph.getDecoder();
        if (decoder != null) {
            decoder.stop();
        }

        String dialogTitle = getResources().getString(R.string.camera_error_dialog_title);
        String message = getResources().getString(R.string.camera_error_dialog_body);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setIconAttribute(android.R.attr.alertDialogIcon);
        builder.setTitle(dialogTitle).setMessage(message);
        builder.setNeutralButton(R.string.cancel, new CameraNeutralListener(this));
        builder.setNegativeButton(R.string.restart, new CameraNegativeListener(this));
        builder.setOnCancelListener(new CameraCancelListener(this));
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    void showBarcodeErrorDialog(){
        // Shows the same text as the camera error dialog, but uses barcode-mode listeners and
        // leaves the decoder running.
        String dialogTitle = getResources().getString(R.string.camera_error_dialog_title);
        String message = getResources().getString(R.string.camera_error_dialog_body);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setIconAttribute(android.R.attr.alertDialogIcon);
        builder.setTitle(dialogTitle).setMessage(message);
        builder.setNeutralButton(R.string.cancel, new BarcodeNeutralListener(this));
        builder.setNegativeButton(R.string.restart, new BarcodeNegativeListener(this));
        builder.setOnCancelListener(new BarcodeCancelListener(this));
        AlertDialog dialog = builder.create();
        dialog.show();
    }


    @Override
    protected void showPopupDefault() {
        super.showPopup(false);
        if(lastMode == 0){

        }
    }

    @Override
    protected void reopenPopup() {
        super.reopenPopup();
        // Like the other overrides here, it runs the base behavior first and then records the
        // click.
        NClickTracker.getInstance().sendClick("bcd.guide");
    }

    @Override
    protected void requestStoragePermission() {
        super.requestStoragePermission();
        NClickTracker.getInstance().sendClick("bcd.album");
    }

    @Override
    protected View createPopupAnchor() {
        ImageView imageView = new ImageView(getActivity());
        imageView.setImageResource(R.drawable.btn_opticalbase_help);
        return imageView;
    }

    @Override
    protected void onHistoryButton() {
        NClickTracker.getInstance().sendClick("bcd.history");
        startActivity(new Intent(getActivity(), BarcodeHistoryActivity.class));
    }
}
