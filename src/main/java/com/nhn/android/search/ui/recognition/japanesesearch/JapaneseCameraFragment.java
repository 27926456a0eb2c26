/*
 * Drives a camera screen that recognises Japanese text in a photo or picked image and opens a
 * translation of it. Mode 0 shows the live preview with a grid and an accelerometer-driven warning
 * when the device is held sideways. A shot taken after autofocus, or an image picked from the
 * album, reaches setMode(2) through imageHandler, and there the user drags a region over the
 * image. startCapture checks the network, crops that region to grayscale and starts a
 * TextRecognizer (mode 3). Its result comes back on resultHandler, which opens the translation,
 * stores a history item and returns to mode 2. The methods share mode, cropRect, canvasDrawer,
 * capturedBitmap and recognitionTask.
 */
package com.nhn.android.search.ui.recognition.japanesesearch;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nhn.android.apptoolkit.AppCoreService;
import com.nhn.android.apptoolkit.NetworkPromptDialog;
import com.nhn.android.apptoolkit.NetworkState;
import com.nhn.android.baseui.ImageCanvasDrawer;
import com.nhn.android.baseui.NGestureDetector;
import com.nhn.android.baseui.ScreenInfo;
import com.nhn.android.log.Logger;
import com.nhn.android.multimedia.device.CameraHelper;
import com.nhn.android.multimedia.recognition.barcodecore.ImageConverter;
import com.nhn.android.search.AppHelper;
import com.nhn.android.search.R;
import com.nhn.android.search.browser.BrowserIntentOptions;
import com.nhn.android.search.browser.BrowserLauncher;
import com.nhn.android.search.history.common.JapaneseHistoryStore;
import com.nhn.android.search.lab.FeatureLabManager;
import com.nhn.android.search.stats.NClickTracker;
import com.nhn.android.search.ui.control.BalloonPopup;
import com.nhn.android.search.ui.recognition.opticalbaseui.GestureDetectorPanel;
import com.nhn.android.search.ui.recognition.opticalbaseui.OpticalBaseFragement;
import com.nhn.android.search.ui.recognition.opticalbaseui.RotateLayout;
import com.nhn.android.system.SystemInfo;

import java.io.File;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;

public class JapaneseCameraFragment extends OpticalBaseFragement implements SensorEventListener
{
    /**
     * Guide size in pixels; the tooltip popup is 1.4 times this size.
     */
    static final int guideViewWidth = ScreenInfo.dp2px(47.33f);
    static final int guideViewHeight = ScreenInfo.dp2px(41.33f);

    /**
     * -1 means setMode has not run yet, which lets case 0 tell the first preview apart from a
     * return from a captured image.
     */
    int mode = -1;
    /**
     * Inflated by createPreviewPlaceholder; its full size becomes the outer guide rect in
     * setupRegionSelector.
     */
    View previewContainer2;

    // 0: picture data from the camera, 1: show the loaded image
    Handler imageHandler      = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // what 0 carries the JPEG bytes from onPictureData; what 1 comes from onImagePicked,
            // or from onResume 100 ms after a pause, once the picked bitmap is already set.
            if (msg.what == 0) {
                decodeCapturedImage((byte[]) msg.obj);
            } else if (msg.what == 1) {
                setMode(2);
            }
            return true;
        }
    });

    /**
     * The camera area view, resolved in onCreateView; its bounds place the region selector, the
     * guide rects and the canvas drawer viewport.
     */
    View         anchorView;
    BalloonPopup tooltip;
    int           zoomLevel  = 0;
    Point         touchPoint = new Point();
    /**
     * Holds the selector region in view pixels, kept current by regionListener;
     * getCroppedGrayBitmap maps it into bitmap coordinates.
     */
    Rect          cropRect   = new Rect();
    GestureDetectorPanel    gesturePanel;
     ViewRegionSelectorView regionSelector;
    GridDrawView            gridView;
    ImageCanvasDrawer       canvasDrawer;
    /**
     * Replaced in onBitmapCaptured together with canvasDrawer, and null while no bitmap is loaded.
     */
    NGestureDetector.OnGestureListener gestureListener;
    /**
     * Set once setupRegionSelector has done its one-time layout and listener wiring.
     */
    boolean                 initialized;
    int[]                   locationBuffer       = new int[2];
    /**
     * Blocks a second history launch until onActivityResult sees request code 12 and clears it.
     */
    boolean                 historyOpened        = false;
    /**
     * At most one task is referenced; releaseRecognitionTask cancels it and drops the reference.
     */
    TextRecognizer recognitionTask      = null;
    ViewRegionSelectorView.OnRegionChangedListener regionListener = new ViewRegionSelectorView.OnRegionChangedListener() {
        @Override
        public void onRegionChanged(Rect region) {
            cropRect.set(region);
        }
    };


    /** Translation page of a recognised text; %s is the URL-encoded text. */
    static final String TRANSLATE_URL = "http://translate.naver.com/#form_jpdic/ja/ko/%s";

    public JapaneseCameraFragment() {
        super(1, 3);
    }

    @Override
    protected void onHistoryButton() {
    	// Request code 12 is matched in onActivityResult to clear historyOpened.
    	if (historyOpened == false) {
            NClickTracker.getInstance().sendClick("jps.history");
	    	Intent intent = new Intent(getActivity(), JapaneseHistoryActivity.class);
	    	startActivityForResult(intent, 12);
	    	historyOpened = true;
    	}
    }


    /**
     * Set when an image is picked while the fragment is paused, so that the mode change waits for
     * onResume.
     */
    boolean pendingResume = false;

    @Override
    public void onResume()
    {
        super.onResume();
        if( pendingResume ) {
            pendingResume = false;
            imageHandler.sendEmptyMessageDelayed(1,100);
        }
    }

    @Override
    public void onPreviewSize(int cameraWidth, int cameraHeight)
    {
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // If the layout lacks the camera area, the activity is finished and a null view is
        // returned; rootView stays unset in that case.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        anchorView = view.findViewById(R.id.jps_camera_area);
        if (anchorView == null) {
            finishActivity();
            view = null;
        } else {
            anchorView.getParent().bringChildToFront(anchorView);
            gesturePanel = (GestureDetectorPanel) view.findViewById(R.id.jps_gesture_panel);
            regionSelector = (ViewRegionSelectorView) view.findViewById(R.id.jps_region_selector);
            // The source returns the field on every call, so the panel follows the listener
            // swapped in by onBitmapCaptured.
            gesturePanel.setGestureListener(new GestureDetectorPanel.GestureListenerSource() {
                @Override
                public NGestureDetector.OnGestureListener getGestureListener() {
                    return gestureListener;
                }
            });
            regionSelector.setListener(regionListener);
            gridView = (GridDrawView) view.findViewById(R.id.jps_grid_view);
            gridView.configure(true, false, ViewRegionSelectorView.REGION_WIDTH, ViewRegionSelectorView.REGION_HEIGHT);
            // The first call, with mode still -1, so case 0 skips its finish check.
            setMode(0);
            tooltip = new BalloonPopup(getActivity(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on the tooltip dismisses a popup or steps back one mode.
                    dismissPopupOrCancelFocus();
                }
            }, Gravity.TOP, (int) (1.4f * guideViewWidth), (int) (1.4f * guideViewHeight), false);
            rootView = view;
        }
        return view;
    }

    @Override
    public void onDestroy()
    {
        // Drops the bitmap and cancels any recognition before the base class tears down the
        // camera.
        setCapturedBitmap(null, 0);
        releaseRecognitionTask();
        super.onDestroy();
    }

    @Override
    protected void onCameraPrepared()
    {
        retryButton.setVisibility(View.VISIBLE);
        retryButton.setEnabled(true);
        // The tilt warning is only armed in portrait, where holding the device sideways is what it
        // detects.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            startTiltCheck();
        }
        super.onCameraPrepared();
    }

    @Override
    protected void onPrepare() {
        super.onPrepare();
        NClickTracker.getInstance().sendClick("jps.guideclose");
    }

    void releaseRecognitionTask()
    {
        if( recognitionTask != null ){
            recognitionTask.cancel();
            recognitionTask = null;
        }
    }

    @Override
    protected View createPreviewPlaceholder()
    {
        previewContainer2 = LayoutInflater.from(getActivity()).inflate(R.layout.jps_camera_layout_2, null);
        return previewContainer2;
    }

    @Override
    protected void onCameraStopped()
    {
        super.onCameraStopped();
        NClickTracker.getInstance().sendClick("jps.close");
    }

    @SuppressLint("NewApi")
    @Override
    protected boolean onSurfaceReady(SurfaceView surfaceView)
    {
        // Reports success only when openCamera returns a camera.
        return openCamera(surfaceView) != null ;
    }

    @Override
    public void onFocusLost() {
        super.onFocusLost();
    }

    @Override
    protected SurfaceView getSecondSurfaceView() {
    	return (SurfaceView)rootView.findViewById(R.id.secondPreview);
    }

    @Override
    protected int getCameraRotation() {
    	return SystemInfo.isCameraSupportRotation() ? 1 : 0; 
    }

    @Override
    protected void onCaptureStart() {
        setMode(2);
    }

    @Override
    protected void onPictureData(byte[] data, Camera camera) {
        // Hands the bytes to imageHandler so that decoding runs in its handleMessage, not inside
        // this callback.
        Message result = Message.obtain(imageHandler, 0, data);
        imageHandler.sendMessage(result);
    }

    @Override
    protected void onCameraClosed() {
        super.onCameraClosed();
        stopTiltCheck();
    }
    
    @Override
    protected void onBitmapCaptured(Bitmap bitmap, int orientation) {
        // Both are cleared first, so a null bitmap leaves no stale drawer and drawOverlay returns
        // false.
        canvasDrawer = null;
        gestureListener = null;
        
    	if( bitmap != null ) {
            // The drawer is sized to the camera area and starts centred; its gesture listener then
            // drives pan and zoom through the panel.
            canvasDrawer = new ImageCanvasDrawer(bitmap, anchorView.getWidth(), anchorView.getHeight(), orientation);
            canvasDrawer.moveToCenter();
            gestureListener = canvasDrawer.getGestureListener();
        }
    }
    
    @Override
    protected void onPreviewStarted() {
    	NClickTracker.getInstance().sendClick("jps.fresel");
    	setMode(2);
    }

    @Override
    protected void onPreviewStopped() {
        super.onPreviewStopped();

        NClickTracker.getInstance().sendClick("jps.take");
        // Reached from the focus button after setMode(1); the resulting picture arrives in
        // onPictureData.
        takeAutoFocusShot();
    }


    @Override
    protected void startCameraPreview(Camera camera, SurfaceView surfaceView, int w, int h, boolean updateSurfaceSize)
    {
        if (surfaceView != null) {
            ViewGroup.LayoutParams params;
            int sizeWidth;
            int sizeHeight;

            // Picks the preview size, swaps it for a 90 or 270 degree display, and sizes the
            // surface to match; firstMode and secondMode keep that surface size.
            Camera.Size size = cameraDevice.getOptimalPreviewSize(w, h);
            if( size == null ) {
                // With no optimal size, w and h are swapped, so the rotation swap below restores
                // them; for example w=1080 and h=1920 give 1920x1080, then 1080x1920 at 90
                // degrees.
                sizeWidth = h;
                sizeHeight = w;
            } else {
                sizeWidth = size.width;
                sizeHeight = size.height;
            }

            int rotation = CameraHelper.getInstance().getRotationDegree(getActivity());
            // For example, an optimal 1280x720 on a display rotated 90 degrees gives a surface of
            // 720x1280.
            if (rotation == 90 || rotation == 270) {
                int t = sizeWidth;
                sizeWidth = sizeHeight;
                sizeHeight = t;
            }

            params = surfaceView.getLayoutParams();
            if (params != null) {
                params.width = sizeWidth;
                params.height = sizeHeight;

                if (updateSurfaceSize) {
                    firstMode = sizeWidth;
                    secondMode = sizeHeight;
                    rootView.setBackgroundColor(0xFF000000);
                    surfaceView.getHolder().setSizeFromLayout();
                }
            }

            Logger.e("preview", "sizeWidth = "+sizeWidth+"sizHeight = "+sizeHeight + "surWidth =" + firstMode+ " / surHeight = " + secondMode);
        }

        // Falls back to the requested size when no size was recorded.
        if (firstMode == 0 || secondMode == 0) {
            firstMode = w;
            secondMode = h;
        }
    }


    // 0: camera preview, 1/2: captured image, 3: recognition running
    void setMode(int newMode)
    {
        View root = getView();

        // Base UI state is updated first; mode is written only at the end, so the checks below
        // still see the previous mode.
        updateUiState(newMode);
        TextView message = (TextView)root.findViewById(R.id.jps_note_text);
        switch (newMode)
        {
            case 0:
                releaseRecognitionTask();

                // Going back to the preview from an image finishes the activity unless the device
                // can restore the camera from the canvas.
                if( mode != -1 && mode != 0 && SystemInfo.isCameraRestoreFromCanvas() == false) {
                    finishActivity();
                    return;
                }

                if (gesturePanel != null)
                    gesturePanel.getGuideViewPanel().reset();

                setCapturedBitmap(null, 0);

                gridView.setVisibility(View.VISIBLE);

                if (gesturePanel != null)
                    gesturePanel.setVisibility(View.GONE);

                regionSelector.setVisibility(View.GONE);

                setFlashButtonVisible(true);

                focusButton.setVisibility(View.GONE);

                captureButton.setVisibility(View.GONE);

                backButton.setEnabled(true);
                updateRegionSelector();

                sendFocusMessage();
                message.setVisibility(View.GONE);
                break;
            case 1:
            case 2:
                // Mode 1 waits for the autofocus shot with capture disabled; mode 2 has the image
                // loaded and shows the region selector.
                releaseRecognitionTask();

                gridView.setVisibility(View.GONE);
                historyButton.setEnabled(true);

                setupRegionSelector();
                if( gesturePanel != null && message != null ){
                    message.setVisibility(View.VISIBLE);
                    message.setText(newMode == 1 ? R.string.jps_auto_focusing_text : R.string.jpsearch_camera_text);
                }
                anchorView.setVisibility(View.INVISIBLE);
                setFlashButtonVisible(false);
                if (newMode == 1) {
                    captureButton.setEnabled(false);
                }
                else {
                    captureButton.setEnabled(true);
                }
                // The gesture panel takes touches only in mode 1; in mode 2 the region selector
                // handles them.
                boolean panelVisible = newMode == 2 ? false : true;
                int selectorVisible = newMode == 2 ? View.VISIBLE : View.GONE;
                regionSelector.setVisibility(selectorVisible);
                regionSelector.setTouchable(true);
                if (gesturePanel != null) {
                    gesturePanel.setTouchable(panelVisible);
                    gesturePanel.setVisibility(View.VISIBLE);
                }
                sendCaptureMessage();
                sendDoneMessage();
                stopTiltCheck();
                showRotateLayout(false, 0);
                break;

            // Locks the controls and freezes the guide while recognition runs; resultHandler or a
            // back step leaves this mode.
            case 3:
                historyButton.setEnabled(false);

                focusButton.setVisibility(View.GONE);
                captureButton.setEnabled(false);
                backButton.setEnabled(false);
                gridView.setVisibility(View.GONE);

                if (gesturePanel != null) {
                    gesturePanel.getGuideViewPanel().freeze();
                    if (message != null)
                        message.setVisibility(View.GONE);
                    gesturePanel.setTouchable(false);
                }
                regionSelector.setTouchable(false);
                stopTiltCheck();
                showRotateLayout(false, 0);
                break;
        }

        mode = newMode;
    }
    
    void startTiltCheck()
    {
        // Registers for accelerometer events at the normal rate; stopTiltCheck unregisters them.
        SensorManager sensorManager = (SensorManager) AppHelper.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
    }


    @Override
    public void onAccuracyChanged(Sensor sensor, int i)
    {
    }

    private boolean isRotateLayoutVisible()
    {
        // The warning's current visibility is the state that the hysteresis in onSensorChanged
        // compares against.
        View root = getView();
        RotateLayout layout = (RotateLayout)root.findViewById(R.id.jps_rotate_message_layout);
        return layout.getVisibility() == View.VISIBLE;
    }
    
    void setupRegionSelector()
    {
        View root = getView();
        View areaSelector = root.findViewById(R.id.secondPreview);

        // Runs only on the first entry into mode 1 or 2, because it needs the laid-out sizes of
        // the camera area and the container.
        if (!initialized) {
            // Aligns the second preview surface to the camera area's edges.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.addRule(RelativeLayout.ALIGN_LEFT, anchorView.getId());
            layoutParams.addRule(RelativeLayout.ALIGN_TOP, anchorView.getId());
            layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, anchorView.getId());
            layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, anchorView.getId());
            areaSelector.setLayoutParams(layoutParams);

            Rect panelRect = new Rect(0, 0, previewContainer2.getWidth(), previewContainer2.getHeight());
            // The inner guide rect is the camera area stretched up and down by the padding
            // dimensions.
            Rect centerRect = new Rect(anchorView.getLeft(), anchorView.getTop()-AppHelper.dpToPx(R.dimen.jps_guide_rect_padding_top),
                    anchorView.getRight(), anchorView.getBottom()+AppHelper.dpToPx(R.dimen.jps_guide_rect_padding_bottom));
            gesturePanel.getGuideViewPanel().setGuideRects(panelRect, centerRect, 0xFF29303D );
            updateRegionSelector();

            regionSelector.setMovableArea(anchorView.getLeft(), anchorView.getTop(), anchorView.getRight(), anchorView.getBottom());

            focusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Switches to the focusing state before the shot, so the capture button is
                    // disabled until the picture arrives.
                    setMode(1);
                    onPreviewStopped();
                }
            });

            captureButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startCapture();
                }
            });

            initialized = true;
        }
    }

    void startCapture()
    {
        // When connectivity fails this returns false and prompts; the listener finishes the
        // activity on server errors and otherwise calls startCapture again.
        if( NetworkState.checkConnectivity(getActivity(), true,
                        new NetworkPromptDialog.Listener() {
                            @Override
                            public void onNetworkCheckResult(NetworkPromptDialog dialog, NetworkState state, int prevErrorCount) {
                                switch (state) {
                                    case NULL_SERVER:
                                    case SERVER_ERROR:
                                        dialog.dismiss();
                                        finishActivity();
                                        break;
                                    case WIFI_CONNECTED:
                                    case WIFI_STATUS_ERROR:
                                    case MOBILE_CONNECTED:
                                    case MOBILE_ONLY_CONNECTED:
                                    default:
                                        dialog.dismiss();
                                        startCapture();
                                        break;
                                }
                            }
                        }
            ) == false ) return;

         // Enters mode 3 only if the recognizer actually started.
         if( recognizeCurrentFrame() ) setMode(3);
    }

    boolean recognizeCurrentFrame()
    {
        // Any exception while cropping or starting returns false and leaves the mode unchanged.
        try{
            Bitmap grayBitmap = getCroppedGrayBitmap();
            recognitionTask = new TextRecognizer();
            if( recognitionTask.start(grayBitmap, 30, resultHandler) == false ) {
                AppHelper.showToast(R.string.jps_msg_failed_load_image, Toast.LENGTH_SHORT);
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        
        return true;
    }
            
    Bitmap getCroppedGrayBitmap() throws Exception
    {
        // Requests a garbage collection before the grayscale bitmap is allocated.
        AppCoreService.getInstance().gc();
        
        float scale = canvasDrawer.getScale();

        // Divides view coordinates by the drawer scale and adds the drawer offset; with scale 2,
        // xPos 100, a left edge of 40 and a width of 200, x is 120 and w is 100.
        int x = canvasDrawer.getXPos() + (int)(cropRect.left / scale);
        int y = canvasDrawer.getYPos() + (int)(cropRect.top  / scale);
        int w = (int)(cropRect.width() / scale);
        int h = (int)(cropRect.height() / scale);
        
        // w is clamped against the bitmap height and h against its width; with a height of 500 and
        // x=450, w=100 becomes 50.
        if(capturedBitmap.getHeight() < x+w) {
            w= capturedBitmap.getHeight() - x;
        }
        if(capturedBitmap.getWidth() < y+h ){
            h = capturedBitmap.getWidth() - y ;
        }
        

        // Converts the cropped area to grayscale, applying the stored rotation.
        return ImageConverter.convert_ColorBitmap_GrayScale(capturedBitmap, x, y, w, h, rotation);
    }
    
    @Override
    protected boolean drawOverlay(Canvas canvas)
    {
        if (canvasDrawer == null) {
            return false;
        }
        
        canvasDrawer.drawCanvas(canvas);

        return true;
    }

    @Override
    public boolean dismissPopupOrCancelFocus() {
    	// When the base class handles nothing, this steps back: modes 1 and 2 go to 0, and mode 3
    	// goes to 2, which also cancels recognition.
    	boolean result = super.dismissPopupOrCancelFocus(); 
    	if (result == false) {
            switch(mode) {
		        case 1:
		        case 2:
		        	setMode(0);
		        	return true;
		        case 3:
		        	setMode(2);
		        	return true;
		        default:
		        	return false;
            }
    	}
    	return result;
    }

    void showRetryDialog(Message msg)
    {
        // The message is not read; the dialog text is always the same.
        showFailDialog(getResources().getString(R.string.jps_msg_failed_recognition), 
                getResources().getString(R.string.jps_selectarea_noti_text), FailDialogType.FAIL_DIALOG_RETRY_CAMERASCHENE_HOME_TYPE);
    }

    void decodeCapturedImage(byte[] frame)
    {
        // Skips decoding if the activity is finishing, because setMode would then act on views
        // that are going away.
        if( getActivity().isFinishing() == true ) return;

        // Frees the previous bitmap before decoding, so that two full images are not in memory at
        // once.
        setCapturedBitmap(null, 0);
        AppCoreService.getInstance().gc();

        Bitmap bitmap = null;

        try{
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // RGB_565 uses 2 bytes per pixel instead of 4, which halves the decoded size.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inTempStorage = new byte[ 16 * 1024 ];
            bitmap = BitmapFactory.decodeByteArray(frame, 0, frame.length, options);
            if( bitmap != null ){
                // The bitmap is stored with the camera's display orientation, which
                // getCroppedGrayBitmap later applies as rotation.
                setCapturedBitmap(bitmap,cameraDevice.getDisplayOrientation());
                setMode(2);

                ImageFileSaver.saveCapturedImage(getActivity(), bitmap);
            } else {
                AppHelper.showToast(R.string.jps_msg_failed_load_image, Toast.LENGTH_SHORT);
            }
            options.inTempStorage = null;
        } catch (Throwable tr ){          
            AppHelper.showToast(R.string.jps_msg_failed_load_image, Toast.LENGTH_SHORT);
            
        } 
    }

    Handler resultHandler = new Handler( new Handler.Callback(){

        @Override
        public boolean handleMessage(Message msg)
        {
            // Any String result counts as recognised text; any other object shows the retry
            // dialog. Both paths return to mode 2 so the user can pick another region.
            releaseRecognitionTask();
            
            if( msg.obj instanceof String ) {
                saveTranslation(msg);
            } else {
                showRetryDialog(msg);
            }
            setMode(2);
            return true;
        }
        
    });

    void showRotateLayout(boolean visible, int rotate)
    {
        View root = getView();
        RotateLayout layout = (RotateLayout)root.findViewById(R.id.jps_rotate_message_layout);

        // The retry button is disabled while the rotate warning is visible.
        if( visible == false) {
            layout.setVisibility(View.GONE);
            retryButton.setEnabled(true);
        } else {
            layout.setVisibility(View.VISIBLE);
            layout.setRotateDegree( rotate ); 
            retryButton.setEnabled(false);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent)
    {
        // Tilt matters only during the live preview.
        if (mode == 0)
        {
            float x = Math.abs(sensorEvent.values[0]);
            float y = Math.abs(sensorEvent.values[1]);
            float z = Math.abs(sensorEvent.values[2]);
            // The rotate message is shown while the device is held sideways
            boolean statChangable = z <= 9;
            boolean isRotateLayTurned = isRotateLayoutVisible();

            boolean newTurned;
            // Hysteresis: the warning appears when x exceeds 2.5y and hides only once x drops
            // below 2y. With y=3 it appears at x=8 (7.5<8), stays at x=7 and hides at x=5.9.
            if (statChangable == false)
            {
                newTurned = false;
            }
            else if (isRotateLayTurned)
            {
                newTurned = !(x < y * 2);
            }
            else
            {
                newTurned = y * 2.5 < x;
            }

            if (newTurned != isRotateLayTurned)
            {
                // The sign of the raw x value picks the direction in which the message is rotated.
                int rotationDegree = sensorEvent.values[0] < 0 ? -90 : 90;
                showRotateLayout(newTurned, rotationDegree);
            }
        }
    }

    void stopTiltCheck()
    {
        SensorManager sensorManager = (SensorManager) AppHelper.getSystemService(Context.SENSOR_SERVICE);
        sensorManager.unregisterListener(this);
        showRotateLayout(false, 0);
    }

    @Override
    protected void toggleFlash()
    {
        super.toggleFlash();
        NClickTracker.getInstance().sendClick("jps.flash");
    }

    @Override
    protected void requestStoragePermission()
    {
        NClickTracker.getInstance().sendClick("jps.album");
        super.requestStoragePermission();
    }

    void updateRegionSelector()
    {
        // Centres the selector on the camera area at twice the region size; if dp2px gives 100 and
        // 60, the region spans centreX±100 and centreY±60.
        if( regionSelector == null ) return;
        Rect centerRect = new Rect(anchorView.getLeft(), anchorView.getTop(),
                anchorView.getRight(), anchorView.getBottom());

        int mz = 2*ScreenInfo.dp2px(ViewRegionSelectorView.REGION_WIDTH);
        int my = 2*ScreenInfo.dp2px(ViewRegionSelectorView.REGION_HEIGHT);
        regionSelector.setRegion( centerRect.centerX()-mz/ 2, centerRect.centerY()-my / 2, centerRect.centerX()+mz / 2, centerRect.centerY() + my / 2);
    }

    @Override
    protected View createPopupAnchor()
    {
        ImageView anchor = new ImageView(getActivity());
        anchor.setImageResource(R.drawable.jpsearch_optical_guide_btn);

        return anchor;
    }

    @Override
    protected void reopenPopup()
    {
        NClickTracker.getInstance().sendClick("jps.guide");
        super.reopenPopup();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Result code 2002 is passed on to the host activity, which is then finished; request 12
        // still clears historyOpened.
        if (resultCode == 2002)
        {
            getActivity().setResult(resultCode);
            finishActivity();
        }
        switch (requestCode)
        {
            case 12:
            	historyOpened = false;
            	break;
        }
        
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Stores the text as a history item, opens its translation in the in-app browser and, unless
     * the lab feature is on, saves the thumbnail and the item.
     */
    void saveTranslation(Message msg) {
    		JapaneseHistoryActivity.JapaneseHistoryItem item = new JapaneseHistoryActivity.JapaneseHistoryItem();
    		item.time = System.currentTimeMillis();
    		item.title = (String)msg.obj;
    		// Titles longer than 300 characters are cut to 300, and a toast says so.
    		if (item.title != null && 300 < item.title.length()) {
    			item.title = item.title.substring(0, 300);
    			AppHelper.showToast(R.string.jps_msg_long_txt_in_history, Toast.LENGTH_LONG);
    		}
            
    		// The one-argument encode uses the platform default charset.
    		String encodedTitle = URLEncoder.encode(item.title);
    		
            Uri uri = getIntentOrNew().getData();
            String redirectUrl = null;
            String baseUrl = String.format(TRANSLATE_URL, encodedTitle);
            
            if (uri != null) {
                // A url query parameter on the launching intent overrides the translation page;
                // its _$1_ placeholder is replaced with the encoded text.
                redirectUrl = uri.getQueryParameter("url");
            }
            BrowserIntentOptions intentOptions = new BrowserIntentOptions();
            // REORDER_TO_FRONT brings an existing browser activity forward instead of stacking a
            // new one.
            intentOptions.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT;

            if (redirectUrl == null) {
                BrowserLauncher.openInAppBrowser(getActivity(), baseUrl, null, intentOptions);
            } else {
                BrowserLauncher.openInAppBrowser(getActivity(), redirectUrl.replace("_$1_", encodedTitle), null, intentOptions);
            }

    		try {
    			if (FeatureLabManager.getInstance().isTurnedOn("SECRET") == false) {
    				// The thumbnail file is named after the item time, and its path is recorded
    				// only if the file exists.
    				File imageFile = ImageFileSaver.saveImage(getActivity(), capturedBitmap, Long.toString(item.time), rotation);
    				if (imageFile != null && imageFile.exists()) {
    					item.thumbnailPath = imageFile.getAbsolutePath();
    				}
    				HashMap<String, String> h = item.toMap();
    	            // The stored time is overwritten with a fresh timestamp after toMap.
    	            h.put("time", String.valueOf(new Date().getTime()));

    	            JapaneseHistoryStore.getInstance().insertHistory(h);
    			} 
    		} catch ( Throwable tr ){
    			Logger.e("history", "failed to save japanese history item: " + tr);
    			
    		}
    }

    @Override
    protected void onImagePicked(String imagePath, int degrees) {
    	// Drops the old bitmap first; a decode failure still leaves bitmap null and falls through
    	// to the toast below.
    	setCapturedBitmap(null, 0);
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeFile(imagePath);
        } catch(Throwable tr ) {
            AppHelper.showToast(R.string.jps_msg_failed_load_image, Toast.LENGTH_SHORT);
        }

        if( bitmap != null ) {
        	setCapturedBitmap(bitmap, degrees);
    		getSurfaceView().setVisibility(View.GONE);
            // paused is checked so that setMode is not posted while the fragment's views are not
            // active; onResume posts it instead.
            if( paused == false ) {
            	imageHandler.sendEmptyMessage(1);
            } else {
                pendingResume = true;
            }
        } else {
        	AppHelper.showToast(R.string.jps_msg_failed_load_image, Toast.LENGTH_SHORT);
        }
    }
}
