package com.nhn.android.multimedia.recognition.barcodecore;

import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;

import com.nhn.android.multimedia.filtergraph.device.CameraProfile;

/**
 * Camera-to-decoder graph of the scan screen: opens the back camera on the profile's surface and
 * reads its preview frames on a thread of its own, one at a time (frames that arrive meanwhile
 * are passed over), until one holds a code. That code is reported once, on the handler given to
 * open(); frames without a code are not reported.
 */
public class BarcodeGraph {

    private BarCodeDecoder decoder = new BarCodeDecoder();
    private BarCodeDecoder.BarcodeDecodeListener listener;
    private Camera camera;
    private Handler resultHandler;
    private HandlerThread decodeThread;
    /** A frame is being read, or a code was found: further frames are passed over. */
    private volatile boolean busy;

    /** Reports a found code on the result handler's thread. */
    private final BarCodeDecoder.BarcodeDecodeListener resultListener = new BarCodeDecoder.BarcodeDecodeListener() {
        @Override
        public void onDecoded(final int codeType, final String data) {
            resultHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onDecoded(codeType, data);
                    }
                }
            });
        }

        @Override
        public void onDecodeFailed() {
        }
    };

    public boolean open(CameraProfile profile, Handler handler) {
        try {
            camera = Camera.open();
            if (camera == null) {
                // no back camera
                return false;
            }
            if (profile.mWidth > 0 && profile.mHeight > 0) {
                Camera.Parameters params = camera.getParameters();
                params.setPreviewSize(profile.mWidth, profile.mHeight);
                camera.setParameters(params);
            }
            if (profile.mSurfaceView != null) {
                camera.setPreviewDisplay(profile.mSurfaceView.getHolder());
            }
        } catch (Exception e) {
            e.printStackTrace();
            close();
            return false;
        }
        resultHandler = handler;
        return true;
    }

    public void setDecodeListener(BarCodeDecoder.BarcodeDecodeListener listener) {
        this.listener = listener;
    }

    /** Starts the preview and the reading of its frames: 0, or -1 when the camera refused. */
    public int start() {
        if (camera == null) {
            return -1;
        }
        try {
            final Camera.Size size = camera.getParameters().getPreviewSize();
            // stop() stops the decoder for good and may leave busy set: each start reads afresh
            decoder = new BarCodeDecoder();
            busy = false;
            decodeThread = new HandlerThread("BarcodeGraph");
            decodeThread.start();
            final Handler decodeHandler = new Handler(decodeThread.getLooper());
            camera.setPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(final byte[] data, Camera camera) {
                    if (busy) {
                        return;
                    }
                    busy = true;
                    decodeHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            busy = decoder.decodeFrame(data, size.width, size.height, resultListener);
                        }
                    });
                }
            });
            camera.startPreview();
            return 0;
        } catch (RuntimeException e) {
            e.printStackTrace();
            return -1;
        }
    }

    public void stop() {
        decoder.stop();
        if (camera != null) {
            try {
                camera.setPreviewCallback(null);
                camera.stopPreview();
            } catch (RuntimeException e) {
            }
        }
        if (decodeThread != null) {
            decodeThread.quit();
            decodeThread = null;
        }
    }

    public void close() {
        stop();
        if (camera != null) {
            camera.release();
            camera = null;
        }
        listener = null;
    }

    /** The camera the graph reads; null while none is open. */
    public Camera getSourceCamera() {
        return camera;
    }

    public BarCodeDecoder getDecoder() {
        return decoder;
    }
}
