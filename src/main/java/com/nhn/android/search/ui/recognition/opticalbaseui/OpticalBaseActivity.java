/*
 * Base camera screen that runs a PreviewRenderThread over the camera_overlay SurfaceView, so
 * subclasses can draw on it through drawOverlay. onCreate builds the main-thread handler, locks
 * orientation and inflates sbi_camera. If a surface view was found, it then starts the render
 * thread with a callback that forwards drawing. Restart, pause and delayed capture requests are
 * posted to that handler and end as requestPreview or onFrameDone calls on the thread. onResume
 * schedules a capture only when getCameraRotation() allows the current orientation, and onDestroy
 * stops the thread.
 */
package com.nhn.android.search.ui.recognition.opticalbaseui;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.nhn.android.apptoolkit.AppCoreService;
import com.nhn.android.log.Logger;
import com.nhn.android.search.R;
import com.nhn.android.search.ui.AlertDialogFactory;
import com.nhn.android.search.ui.common.EffectActivity;
import com.nhn.android.system.SystemInfo;

/**
 * 광학 인식 UI Super Activity
 *
 */
public class OpticalBaseActivity extends EffectActivity {
    /**
     * Stays null when getSurfaceView() returns null in onCreate, and every use checks for that.
     */
    private PreviewRenderThread camera = null;
    protected SurfaceView surfaceView;

    /**
     * Starts true, becomes false in onResume and true again in onPause.
     */
    protected boolean paused = true;

    protected int overlayWidth = 0;
    protected int overlayHeight = 0;

    Handler handler;

    protected LinearLayout topLayout = null;
    protected LinearLayout closeLayout = null;

    protected Bitmap bitmap;
    protected int rotation = 90;
    
    /**
     * When a popup closes, the surface view is shown again and the render thread is told a frame
     * is done, so preview drawing can resume.
     */
    public PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            setOverlayVisible(true);
        }
    };

    /**
     * Handler message codes; MSG_SF_CAPTURE_SCHEDULE is posted with a one-second delay by
     * scheduleCapture(true).
     */
    static final int MSG_RESTART_SURFACE = 2, MSG_PAUSE_SURFACE = 3, MSG_SF_CAPTURE_SCHEDULE = 5;


    private void restartSurface() {
        
        AppCoreService.getInstance().gc();
        
        if (camera != null) {
            // The view is made visible before preview is requested, so its surface can be created
            // and reported ready to the thread.
            final SurfaceView view = camera.getSurfaceView();
            view.setVisibility(View.VISIBLE);
            camera.requestPreview();
        }
    }

    /**
     * Showing the view also signals a finished frame, so the next preview draw gets scheduled.
     * Hiding only sets GONE, and a missing surface view makes this a no-op.
     */
    protected void setOverlayVisible(boolean visible) {
        View oView = getSurfaceView();
        if (visible) {
            if (oView != null) {
                oView.setVisibility(View.VISIBLE);
                if (camera != null) {
                    camera.onFrameDone();
                }
            }
        } else {
            if (oView != null) {
                oView.setVisibility(View.GONE);
            }
        }
    }

    protected boolean drawOverlay(Canvas canvas) {
        return false;
    }

    /**
     * The previous bitmap is recycled before the new one is stored, so no other holder may keep
     * using it; onBitmapChanged is called afterwards.
     */
    protected void setBitmap(Bitmap bitmap, int rotation) {
        if (this.bitmap != null) {
            this.bitmap.recycle();
            this.bitmap = null;
        }

        this.bitmap = bitmap;
        this.rotation = rotation;

        onBitmapChanged(bitmap, rotation);
    }

    /**
     * With once true, posts MSG_SF_CAPTURE_SCHEDULE one second later, and handling it calls this
     * method with false. With false and a surface view present, it posts MSG_PAUSE_SURFACE, which
     * ends in camera.onFrameDone(). initHandler must have run first.
     */
    protected void scheduleCapture(boolean once) {
        if (once) {
            handler.sendEmptyMessageDelayed(MSG_SF_CAPTURE_SCHEDULE, 1000);
        } else {
            if (getSurfaceView() != null) {
                requestPause();
            }
        }
    }

    /**
     * Hook for subclasses, called after the bitmap and rotation fields are updated.
     */
    protected void onBitmapChanged(Bitmap bitmap, int rotation) {

    }

    /**
     * 카메라 각도 설정. override해서 사용한다.
     * 
     * @return 회전을 지원하면 -1, 아니면 0
     */
    protected int getCameraRotation() {
        return SystemInfo.isCameraSupportRotation() ? -1 : 0;
    }

    /**
     * Works only after setContentView, which initLayout calls first.
     */
    protected void initSurfaceView() {
        this.surfaceView = (SurfaceView) this.findViewById(R.id.camera_overlay);
    }

    protected void requestRestart() {
        handler.sendEmptyMessage(MSG_RESTART_SURFACE);
    }

    protected void requestPause() {
        handler.sendEmptyMessage(MSG_PAUSE_SURFACE);
    }

    protected void initHandler() {
        // Built without a Looper argument, so it binds to the calling thread's looper. onCreate
        // calls it on the main thread, so all three messages are handled there.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                case MSG_RESTART_SURFACE:
                    restartSurface();
                    break;
                case MSG_PAUSE_SURFACE:
                    if (camera != null) {
                        camera.onFrameDone();
                    }
                    break;
                case MSG_SF_CAPTURE_SCHEDULE:
                    scheduleCapture(false);
                    break;
                }
                // Returning false lets the Handler's own handleMessage run as well, and that does
                // nothing here.
                return false;
            }
        });
    }
    
    /**
     * The layout must contain top_layout and cancel; tapping cancel finishes the activity.
     */
    void initViews() {
        
        topLayout = (LinearLayout)findViewById(R.id.top_layout);
        closeLayout = (LinearLayout)findViewById(R.id.cancel);
        closeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    protected void initLayout() {

        setContentView(R.layout.sbi_camera);
        initSurfaceView();
        initViews();
    }

    protected SurfaceView getSurfaceView() {
        return surfaceView;
    }

    /**
     * Hook called from onPause before super.onPause(); empty here.
     */
    protected void onPauseCamera() {

    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Created first so that request methods and the render callbacks always find a handler.
        initHandler();

        int initialOrientation = getCameraRotation();

        AlertDialogFactory.getInstance().lockOrientation(this, initialOrientation);

        super.onCreate(savedInstanceState);

        initLayout();

        if (getSurfaceView() != null) {
            // onDraw forwards to drawOverlay, which subclasses override; the base version draws
            // nothing and returns false.
            final PreviewRenderThread.RenderCallback rcb = new PreviewRenderThread.RenderCallback() {
                @Override
                public void onStart() {

                }

                @Override
                public boolean onDraw(Canvas canvas) {
                    return OpticalBaseActivity.this.drawOverlay(canvas);
                }

                @Override
                public boolean onCheckSurface(SurfaceView surfaceView) {

                    synchronized (this) {
                        return false;
                    }
                }
            };
            if (getSurfaceView() != null) {
                // pushBuffers is false, so the holder type is left alone. start() creates the
                // worker looper that the thread needs before it can draw.
                camera = new PreviewRenderThread(getSurfaceView(), false);
                camera.setCallback(rcb);
                camera.start();
            }
        } else {
            Logger.e("WARNING", "SurfaceView isn't assigned.If you want to camera,Do override getSurfaceViewCanvas()!");
        }
        // Shows the surface view and signals a finished frame; with no camera this only touches
        // the view.
        setOverlayVisible(true);
    }

    @Override
    protected void onDestroy() {
        if (camera != null) {
            // Quits the worker looper before the activity is torn down.
            camera.stopRender();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {

        paused = true;

        onPauseCamera();

        super.onPause();

        AppCoreService.getInstance().gc();
    }

    @Override
    protected void onResume() {

        super.onResume();

        paused = false;

        AppCoreService.getInstance().gc();
        
        /*
         * 카메라 가동 시작 시 방향을 확인해야 함. 1. 방향 조건이 없는 카메라는 그냥 캡처
         * 2. 현재 축과 카메라의 방향이 일치하지 않으면 카메라 가동 실패
         * 3. 현재 축과 카메라의 방향이 일치하면 카메라 가동
         */
        int orientation;
        // Turns the configuration into a screen-orientation constant so it can be compared with
        // getCameraRotation().
        switch (getResources().getConfiguration().orientation) {
        case Configuration.ORIENTATION_LANDSCAPE:
            orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            break;
        default:
            orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            break;
        }
        final int suggestRot = getCameraRotation();
        // -1 accepts any orientation; otherwise the value must equal the orientation. With the
        // base return of 0, landscape (SCREEN_ORIENTATION_LANDSCAPE is 0) passes and portrait (1)
        // does not, so no capture is scheduled in portrait.
        if (suggestRot == -1 || orientation == suggestRot) {
            scheduleCapture(false);
        }
    }

}
