package com.nhn.android.multimedia.recognition.barcodecore;

import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;

/**
 * Reads one barcode or QR code from a picture or a camera preview frame and tells the listener its
 * type (TYPE_LINEAR or TYPE_QR) and text, or that none was found. After stop() no result is
 * reported.
 */
public class BarCodeDecoder {

    public static final int TYPE_LINEAR = 0;
    public static final int TYPE_QR = 1;

    public interface BarcodeDecodeListener {
        void onDecoded(int codeType, String data);

        void onDecodeFailed();
    }

    private volatile boolean stopped;

    public void decode(Bitmap bitmap, BarcodeDecodeListener listener) {
        Result result = null;
        if (bitmap != null) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            result = read(new RGBLuminanceSource(width, height, pixels));
        }
        if (stopped || listener == null) {
            return;
        }
        if (result == null) {
            listener.onDecodeFailed();
        } else {
            report(result, listener);
        }
    }

    /**
     * Reads a camera preview frame (YUV 4:2:0, whose first width x height bytes are the
     * luminance). Only a found code is reported: a frame without one is passed over. True when a
     * code was found.
     */
    public boolean decodeFrame(byte[] frame, int width, int height, BarcodeDecodeListener listener) {
        Result result = null;
        if (frame != null && frame.length >= width * height) {
            result = read(new PlanarYUVLuminanceSource(frame, width, height, 0, 0, width, height, false));
        }
        if (stopped || result == null) {
            return false;
        }
        report(result, listener);
        return true;
    }

    private static Result read(LuminanceSource source) {
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
        } catch (Exception e) {
            return null;
        }
    }

    private static void report(Result result, BarcodeDecodeListener listener) {
        int type = result.getBarcodeFormat() == BarcodeFormat.QR_CODE ? TYPE_QR : TYPE_LINEAR;
        listener.onDecoded(type, result.getText());
    }

    public void stop() {
        stopped = true;
    }
}
