package com.nhn.android.multimedia.recognition.barcodecore;

import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;

/**
 * Reads one barcode or QR code from a picture and tells the listener its type (TYPE_LINEAR or
 * TYPE_QR) and text, or that none was found. After stop() no result is reported.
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
            Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
            try {
                result = new MultiFormatReader().decode(
                        new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))), hints);
            } catch (Exception e) {
                result = null;
            }
        }
        if (stopped || listener == null) {
            return;
        }
        if (result == null) {
            listener.onDecodeFailed();
        } else {
            int type = result.getBarcodeFormat() == BarcodeFormat.QR_CODE ? TYPE_QR : TYPE_LINEAR;
            listener.onDecoded(type, result.getText());
        }
    }

    public void stop() {
        stopped = true;
    }
}
