/*
 * Robolectric tests of the code scan mode of RecognitionActivity, reading QR codes drawn with
 * ZXing's QRCodeWriter. The preview tests register a back camera, create the window's surface
 * through its fake holder, and feed YUV frames to the camera's preview callback, idling the main
 * looper until a result activity starts. The picture tests add a JPEG to MediaStoreStandIn, answer
 * the gallery pick with its URI, and wait for a result or for the read-failed dialog.
 */
package com.nhn.android.search.ui.recognition.codesearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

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
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

/** The code scan screen reads codes from its camera's preview and from pictures picked in the gallery. */
@RunWith(RobolectricTestRunner.class)
public class BarcodeScanCameraTest {

    /**
     * The picked QR picture encodes this contact text, and the result must carry it unchanged in
     * qrcode2.
     */
    static final String MECARD = "MECARD:N:Kim,Minsu;TEL:01012345678;;";

    static BitMatrix qr(String text, int size) throws Exception {
        // QRCodeWriter scales the symbol and its quiet zone to fill the size by size matrix, one
        // entry per pixel.
        return new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
    }

    /**
     * An 800 x 800 photo with the code in its top left quarter: the screen reads pictures at half
     * size, which Robolectric's decoder makes by cutting out that quarter.
     */
    private static File picture(String name, BitMatrix code) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(800, 800, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        // Draws each module as one pixel, offset by 20, so a 360 matrix covers 20 to 379 and lies
        // inside the top-left 400x400 quarter; a null code leaves the picture blank white.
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
        // Grants the camera and storage permissions the scan mode checks before it can preview or
        // pick.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(RecognitionActivity.class,
                new Intent().putExtra(RecognitionActivity.EXTRA_RECOG_TYPE, RecognitionActivity.TYPE_CODE)).setup().get();
    }

    /** Runs the main thread until the screen starts another one or shows a dialog. */
    static void waitForNextStep(Activity activity) throws InterruptedException {
        // Polls at most 500 times at 20 ms, about ten seconds: the sleep gives background decoding
        // time, and the idle runs what it posts back; peek leaves the intent for the caller.
        for (int i = 0; i < 500 && shadowOf(activity).peekNextStartedActivity() == null
                && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void pick(RecognitionActivity activity, MediaStoreStandIn gallery, File file) {
        activity.findViewById(R.id.gallery).performClick();
        // Also consumes the pick intent, so later reads see only the result.
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // gallery.add stores the file and returns its content URI, which arrives as the picker's
        // result.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(gallery.add(file)));
    }

    /** A preview frame as the camera gives it (YUV 4:2:0): the code drawn in its luminance, grey colour. */
    static byte[] frame(int width, int height, BitMatrix code) {
        // YUV 4:2:0 holds width*height luminance bytes plus half as many colour bytes, for example
        // 640x480 gives 460800; 128 is neutral colour.
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // cx and cy place the pixel inside the centred code; outside the matrix they fall
                // out of range and the pixel stays light.
                int cx = x - (width - code.getWidth()) / 2;
                int cy = y - (height - code.getHeight()) / 2;
                boolean dark = cx >= 0 && cy >= 0 && cx < code.getWidth() && cy < code.getHeight() && code.get(cx, cy);
                // Luminance 16 and 235 are video-range black and white; only the first
                // width*height bytes are written, so the colour part stays grey.
                frame[y * width + x] = (byte) (dark ? 16 : 235);
            }
        }
        return frame;
    }

    static SurfaceView surface(View view) {
        // Depth-first search for the first SurfaceView under the view; returns null when there is
        // none.
        if (view instanceof SurfaceView) {
            return (SurfaceView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            SurfaceView found = surface(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The scan screen with its camera previewing on the window's surface. */
    static RecognitionActivity openPreviewingScanScreen() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        // The screen must copy this 90 into the camera's display orientation, as the preview test
        // checks.
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        RecognitionActivity activity = openScanScreen();
        // the window makes the preview's surface
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface(activity.getWindow().getDecorView())).getFakeSurfaceHolder();
        // Calling surfaceCreated on every registered callback plays the part of the window
        // creating the surface.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // the preview starts once the surface has settled (150 ms)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return activity;
    }

    /** Hands the camera's preview the frame until the screen starts its next one. */
    static Intent scan(RecognitionActivity activity, BarcodeScanFragment screen, byte[] frame) throws Exception {
        for (int i = 0; i < 500 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            // Each frame goes through the camera the graph reads from; the loop stops once an
            // activity has started or after 500 rounds.
            shadowOf(screen.barcodeGraph.getSourceCamera()).invokePreviewCallback(frame);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Returns and consumes the started intent, or null if none came in time.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void previewFrameWithACodeOpensItsResult() throws Exception {
        RecognitionActivity activity = openPreviewingScanScreen();
        BarcodeScanFragment screen = (BarcodeScanFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);
        SurfaceHolder holder = shadowOf(surface(activity.getWindow().getDecorView())).getFakeSurfaceHolder();
        ShadowCamera camera = shadowOf(screen.barcodeGraph.getSourceCamera());
        assertTrue(camera.isPreviewing());
        assertSame(holder, camera.getPreviewDisplay());
        assertEquals(90, camera.getDisplayOrientation());

        // Frames are sized to the preview size the screen chose, so their byte count matches what
        // the reader expects.
        Camera.Size size = screen.barcodeGraph.getSourceCamera().getParameters().getPreviewSize();
        byte[] code = frame(size.width, size.height, qr("https://m.example.com/qr?id=7", 300));
        // frames without a code pass by unreported; so do frames that come while one is read
        camera.invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
        for (int i = 0; i < 500 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            camera.invokePreviewCallback(code);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The codeless frame raised no error dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(QRCodeResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("https://m.example.com/qr?id=7", result.getStringExtra("qrcode2"));
    }

    /** Its graph, stopped and started again on the same camera, reads the next code too. */
    @Test
    public void graphStartedAgainReadsCodesAgain() throws Exception {
        RecognitionActivity activity = openPreviewingScanScreen();
        BarcodeScanFragment screen = (BarcodeScanFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);
        Camera.Size size = screen.barcodeGraph.getSourceCamera().getParameters().getPreviewSize();
        assertEquals("first", scan(activity, screen, frame(size.width, size.height, qr("first", 300))).getStringExtra("qrcode2"));
        // Stops and restarts the graph on the same camera; the second code must still reach a
        // result.
        screen.barcodeGraph.stop();
        screen.barcodeGraph.start();
        Intent next = scan(activity, screen, frame(size.width, size.height, qr("second", 300)));
        assertNotNull(next);
        assertEquals("second", next.getStringExtra("qrcode2"));
    }

    @Test
    public void pickedPictureIsReadOnTheFirstPick() throws Exception {
        // Installs the media store that pick() adds files to.
        MediaStoreStandIn gallery = MediaStoreStandIn.install();
        RecognitionActivity activity = openScanScreen();

        // A 360-pixel QR in an 800x800 photo must be read on this first pick, with no retry.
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
        // The dialog's negative button offers manual input.
        assertEquals(activity.getString(R.string.btn_manual_input), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
    }
}
