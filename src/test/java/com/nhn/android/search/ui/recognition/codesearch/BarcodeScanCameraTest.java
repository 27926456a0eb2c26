package com.nhn.android.search.ui.recognition.codesearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.nhn.android.search.R;
import com.nhn.android.search.ui.recognition.RecognitionActivity;
import com.nhn.android.testing.MediaStoreStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

/** The code scan screen reads codes from pictures picked in the gallery. */
@RunWith(RobolectricTestRunner.class)
public class BarcodeScanCameraTest {

    static final String MECARD = "MECARD:N:Kim,Minsu;TEL:01012345678;;";

    static BitMatrix qr(String text, int size) throws Exception {
        return new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
    }

    /**
     * An 800 x 800 photo with the code in its top left quarter: the screen reads pictures at half
     * size, which Robolectric's decoder makes by cutting out that quarter.
     */
    private static File picture(String name, BitMatrix code) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(800, 800, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        for (int y = 0; code != null && y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                if (code.get(x, y)) {
                    bitmap.setPixel(x + 20, y + 20, Color.BLACK);
                }
            }
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        out.close();
        return file;
    }

    static RecognitionActivity openScanScreen() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(RecognitionActivity.class,
                new Intent().putExtra(RecognitionActivity.EXTRA_RECOG_TYPE, RecognitionActivity.TYPE_CODE)).setup().get();
    }

    /** Runs the main thread until the screen starts another one or shows a dialog. */
    static void waitForNextStep(Activity activity) throws InterruptedException {
        for (int i = 0; i < 500 && shadowOf(activity).peekNextStartedActivity() == null
                && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void pick(RecognitionActivity activity, MediaStoreStandIn gallery, File file) {
        activity.findViewById(R.id.gallery).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(gallery.add(file)));
    }

    @Test
    public void pickedPictureIsReadOnTheFirstPick() throws Exception {
        MediaStoreStandIn gallery = MediaStoreStandIn.install();
        RecognitionActivity activity = openScanScreen();

        pick(activity, gallery, picture("qr.jpg", qr(MECARD, 360)));
        waitForNextStep(activity);
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertNotNull(result);
        assertEquals(QRCodeResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(MECARD, result.getStringExtra("qrcode2"));

        // a picture without a code: the read-failed dialog, offering manual input
        pick(activity, gallery, picture("blank.jpg", null));
        waitForNextStep(activity);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals(activity.getString(R.string.results_read_failed), shadowOf(dialog).getMessage().toString());
        assertEquals(activity.getString(R.string.btn_manual_input), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
    }
}
