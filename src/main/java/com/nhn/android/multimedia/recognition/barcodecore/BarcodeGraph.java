package com.nhn.android.multimedia.recognition.barcodecore;

import android.hardware.Camera;
import android.os.Handler;

import com.nhn.android.multimedia.filtergraph.device.CameraProfile;

/**
 * Camera-to-decoder graph of the scan screen. Plain stand-in for its camera source: no camera is
 * available here, so open() fails and start() reports -1; its decoder is real and can be stopped.
 */
public class BarcodeGraph {

    private final BarCodeDecoder decoder = new BarCodeDecoder();
    private BarCodeDecoder.BarcodeDecodeListener listener;

    public boolean open(CameraProfile profile, Handler handler) {
        return false;
    }

    public void setDecodeListener(BarCodeDecoder.BarcodeDecodeListener listener) {
        this.listener = listener;
    }

    public int start() {
        return -1;
    }

    public void stop() {
        decoder.stop();
    }

    public void close() {
        stop();
        listener = null;
    }

    /** The camera the graph reads; null while none is open. */
    public Camera getSourceCamera() {
        return null;
    }

    public BarCodeDecoder getDecoder() {
        return decoder;
    }
}
