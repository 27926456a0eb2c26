/*
 * Captures the web page as a bitmap, saves it as a JPEG and, for a screen capture, opens a share
 * chooser. showCaptureDialog, also reached through execute, lets the user choose between the whole
 * page and the visible screen. startCapture then builds the bitmap, reports size statistics and
 * hands the bitmap to a CaptureSaveTask thread. That thread writes the file and posts the result
 * toast and the share chooser back to the UI thread. A view whose drawing cache is turned on for a
 * capture is passed along, and its cache is turned off either in startCapture's error branches or
 * after the save. The shutter MediaPlayer is created lazily and released by finish.
 */
package com.nhn.android.search.browser.plugin;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;
import android.widget.Toast;

import com.nhn.android.inappwebview.InAppBaseWebView;
import com.nhn.android.search.R;
import com.nhn.android.search.lab.feature.captureeditor.CaptureFeature;
import com.nhn.android.search.stats.StatsLogUrlBuilder;
import com.nhn.webkit.WebEngine;
import com.nhn.webkit.WebServicePlugin;
import com.nhn.webkit.WebView;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

@TargetApi(Build.VERSION_CODES.KITKAT)
public final class CapturePlugin extends WebServicePlugin {
    private WebServicePlugin.IWebServicePlugin host;
    private MediaPlayer shutterPlayer;
    private final String dialogTitle;
    /**
     * The labels are read once, in the constructor. The order of the items, save first and share
     * second, is what the dialog's click switch relies on.
     */
    private final CharSequence[] dialogItems;
    private final String saveLabel;
    private final String shareLabel;
    public boolean busy = false;
    public boolean soundEnabled = false;

    // Draws the web view's drawing cache over the captured image, shifted down by yOffset.
    public static Bitmap mergeBitmaps(final Bitmap captureImage, final Bitmap statusBarImage,
                                      final int toolbarHeight, final int yOffset) {
        final Bitmap outBitmap = Bitmap.createBitmap(captureImage.getWidth(),
                captureImage.getHeight(), captureImage.getConfig());
        final Canvas canvas = new Canvas(outBitmap);

        // The base layer is the whole captured image drawn unscaled at the origin; the output
        // keeps captureImage's size and config.
        final Matrix matrix = new Matrix();
        canvas.drawBitmap(captureImage, matrix, null);

        // The rect named srcRect is used as the destination on the canvas. It spans the capture's
        // full width, from yOffset down to the overlay's height.
        Rect srcRect = new Rect();
        srcRect.left = 0;
        srcRect.top = yOffset + 0;
        srcRect.right = captureImage.getWidth();
        srcRect.bottom = statusBarImage.getHeight();

        // The rect named dstRect is the source region of the overlay: its top rows, shortened by
        // yOffset so that both heights match. For example, a 2000-high overlay with yOffset 120
        // has rows 0 to 1880 drawn at y 120 to 2000, and an overlay of a different width is
        // stretched to the capture's width.
        Rect dstRect = new Rect();
        dstRect.left = 0;
        dstRect.top = 0;
        dstRect.right = statusBarImage.getWidth();
        dstRect.bottom = statusBarImage.getHeight() - yOffset;

        canvas.drawBitmap(statusBarImage, dstRect, srcRect, null);

        return outBitmap;
    }

    /**
     * Turns on the view's drawing cache and returns it. The cache stays on, so the caller must
     * turn it off once the bitmap has been used. A null view gives null.
     */
    private Bitmap captureView(View view) {
        if (view != null) {
            view.setDrawingCacheEnabled(true);
            return view.getDrawingCache();
        }
        return null;
    }

    /**
     * The player is built and prepared once from the raw shutter resource, on the ring stream, and
     * reused on later calls. Any failure is only printed.
     */
    private void playShutterSound() {
        try {
            if (shutterPlayer == null) {
                Uri shutterUri = Uri.parse("android.resource://com.nhn.android.search/" + R.raw.shutterm);
                shutterPlayer = new MediaPlayer();
                shutterPlayer.setDataSource(host.getParentActivity(), shutterUri);
                shutterPlayer.setAudioStreamType(AudioManager.STREAM_RING);
                shutterPlayer.prepare();
            }
            shutterPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends capture statistics for the page URL and host, with a sub-type code for each capture
     * type. A null URL, a failure while preparing the values, or a type without a code skips
     * reporting.
     */
    private void reportCapture(WebView webview, int width, int height, CaptureType type) {
        String urlEncoded;
        String host;
        String subType;
        try {
            String url = webview.getUrl();
            if (url == null) {
                return;
            }
            // URLEncoder uses form encoding, so "+" is turned into "%20", "*" is escaped and "~"
            // is restored. For example, "a b~" encodes to "a+b%7E" and ends up as "a%20b~".
            urlEncoded = URLEncoder.encode(url, "UTF-8").replace("+", "%20")
                    .replace("*", "%2A").replace("%7E", "~");
            host = Uri.parse(url).getHost();
            switch (type) {
                case MULTI_VIEW:
                    subType = "fu";
                    break;
                case SINGLE_VIEW:
                    subType = "cu";
                    break;
                default:
                    subType = null;
                    break;
            }
        } catch (Throwable e1) {
            e1.printStackTrace();
            return;
        }

        // Sending has its own try block, so a stats failure never reaches the capture flow.
        try {
            if (subType != null) {
                sendCaptureStats(urlEncoded, host, width, height, subType);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * acpas is height divided by width to two decimals; for example, 1080 by 2400 gives "2.22". A
     * width of 0 gives a non-finite float rather than an exception.
     */
    public static void sendCaptureStats(String urlEncoded, String host, int width, int height, String subType) {
        StatsLogUrlBuilder.sendLog("capture", "acpu="
                + urlEncoded + "&acpd=" + host + "&acpt=" + subType
                + "&acpw=" + width + "&acph=" + height + "&acpas=" + String.format("%.2f", (float) height / (float) width));
    }

    /**
     * Returns whether saving was started. Null arguments throw IllegalArgumentException, and every
     * other failure shows a toast and returns false.
     */
    private boolean startCapture(final WebView webview, final CaptureType type) {
        if (webview == null) {
            throw new IllegalArgumentException("webview can't be null");
        }
        if (type == null) {
            throw new IllegalArgumentException("type can't be null");
        }

        Bitmap bitmap = null;
        View parentView = null;
        final Activity activity = host.getParentActivity();

        try {
            switch (type) {
                case MULTI_VIEW:
                    // Other engines draw the whole page synchronously through captureScaled. The
                    // Naver engine captures asynchronously, so true is returned before any bitmap
                    // exists. A null bitmap in that callback is then dropped without a toast.
                    if (WebEngine.isNaverWebView() == false) {
                        bitmap = captureScaled(webview);
                    } else {
                        webview.captureScreen(capturedBitmap -> {
                            String fileName = buildFileName();
                            if ((capturedBitmap != null) && (fileName != null)) {
                                reportCapture(webview, capturedBitmap.getWidth(), capturedBitmap.getHeight(), type);
                                (new CaptureSaveTask(activity, type, capturedBitmap, fileName, null)).start();
                            }
                        });
                        return true;
                    }
                    break;
                case SINGLE_VIEW:
                    // The web view's grandparent is captured as the visible screen. A missing
                    // grandparent makes captureView return null, which leads to the error toast,
                    // and a failed cast lands in the Throwable branch.
                    ViewParent webParent = webview.getParent().getParent();
                    parentView = (View) webParent;
                    bitmap = captureView(parentView);
                    // The web view's own drawing cache is drawn on top, offset by the view's
                    // current vertical translation. Its cache is turned off right away because
                    // mergeBitmaps returns a separate bitmap.
                    if (WebEngine.isNaverWebView()) {
                        webview.setDrawingCacheEnabled(true);
                        int dy = (int) ((View) webview).getTranslationY();
                        Bitmap statusBarBitmap = webview.getDrawingCache();
                        bitmap = mergeBitmaps(bitmap, statusBarBitmap, 0, dy);
                        webview.setDrawingCacheEnabled(false);
                    }
                    break;
                default:
                    return false;
            }
        } catch (OutOfMemoryError e) {
            // Out of memory gets its own message. The parent's cache is turned off here because no
            // save task will do it.
            e.printStackTrace();
            if (parentView != null) {
                parentView.setDrawingCacheEnabled(false);
            }
            Toast.makeText(activity, com.nhn.android.search.R.string.capture_oom, Toast.LENGTH_SHORT).show();
            return false;
        } catch (Throwable t) {
            // a failed capture falls through to the null bitmap check below
            t.printStackTrace();
            bitmap = null;
        }
        if (bitmap == null) {
            if (parentView != null) {
                parentView.setDrawingCacheEnabled(false);
            }
            Toast.makeText(activity, com.nhn.android.search.R.string.capture_error, Toast.LENGTH_SHORT).show();
            return false;
        }
        // The parent view goes with the task because its drawing cache may be the very bitmap
        // being saved. The cache is released only after the file has been written.
        try {
            String fileName = buildFileName();
            reportCapture(webview, bitmap.getWidth(), bitmap.getHeight(), type);
            (new CaptureSaveTask(activity, type, bitmap, fileName, parentView)).start();
            return true;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            Toast.makeText(activity, com.nhn.android.search.R.string.capture_oom, Toast.LENGTH_SHORT).show();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity, com.nhn.android.search.R.string.capture_error, Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * Draws an InAppBaseWebView's full content height plus its title height into one RGB_565
     * bitmap. Any other WebView returns null, which startCapture turns into the error toast.
     */
    private Bitmap captureScaled(WebView v) {
        Bitmap bitmap = null;
        final int MAX_HEIGHT = 32780;
        int iMergeW;
        int iMergeH;
        int iHtmlHeight;
        Canvas canvas;

        if (v instanceof InAppBaseWebView) {
            iMergeW = v.getWidth();
            iHtmlHeight = ((InAppBaseWebView) v).getContentHeight();
            iMergeH = iHtmlHeight + v.getTitleHeight();
            float ratio = 1.0F;
            // Tall pages are scaled down to fit MAX_HEIGHT, but never below half size. For
            // example, 50000 plus a 200 title gives 32780/50200, about 0.653, so a 1080-wide view
            // becomes about 705 by 32780. A height of 100200 would give about 0.33, which is
            // clamped to 0.5 and so still exceeds MAX_HEIGHT.
            if (iMergeH > MAX_HEIGHT) {
                ratio = MAX_HEIGHT / (float) iMergeH;
                if (ratio < 0.5f) {
                    ratio = 0.5f;
                }
            }

            // shrink the scale step by step until the bitmap fits in memory
            while (bitmap == null) {
                try {
                    bitmap = Bitmap.createBitmap((int) (ratio * iMergeW),
                            (int) (ratio * iMergeH), Bitmap.Config.RGB_565);
                } catch (OutOfMemoryError e) {
                    // Each out-of-memory retry lowers the scale by 0.25. Starting from 1.0, the
                    // attempts are 1.0, 0.75, 0.5 and 0.25, and the method gives up with null at
                    // 0.
                    ratio -= 0.25F;
                    bitmap = null;
                    if (ratio <= 0.0F) {
                        return null;
                    }
                }
            }
            canvas = new Canvas(bitmap);
            // The canvas is scaled by the same ratio, so the full-size draw fits inside the
            // smaller bitmap.
            canvas.scale(ratio, ratio);
            v.draw(canvas);
        }

        return bitmap;
    }

    /**
     * A name is "NSC", then the local time to the second, then ".jpg". Two captures in the same
     * second get the same name, and the later write replaces the earlier file.
     */
    private String buildFileName() {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
        StringBuilder namebuilder = new StringBuilder();
        namebuilder.append("NSC").append(sdf.format(date)).append(".jpg");
        return namebuilder.toString();
    }

    /**
     * A null host throws. The host's activity must already exist, because the dialog strings are
     * read from its resources here.
     */
    public CapturePlugin(final WebServicePlugin.IWebServicePlugin host) {
        if (host == null) {
            throw new IllegalArgumentException("IWebServicePlugin can't be null.");
        }

        this.host = host;
        final Activity activity = this.host.getParentActivity();
        Resources res = activity.getResources();
        dialogTitle = res.getString(R.string.capture_dlg_title);
        saveLabel = res.getString(R.string.capture_dlg_save);
        shareLabel = res.getString(R.string.capture_dlg_share);
        dialogItems = new CharSequence[]{saveLabel, shareLabel};
    }

    /**
     * Nothing is shown while the activity is finishing. Item 0 (save) captures the whole page and
     * item 1 (share) the visible screen; the result of startCapture is ignored.
     */
    public void showCaptureDialog(final WebView webview) {
        final Activity activity = host.getParentActivity();

        if (activity == null) {
            throw new IllegalArgumentException("activity can't be null");
        }
        if (webview == null) {
            throw new IllegalArgumentException("webview can't be null");
        }

        if (activity.isFinishing() == false) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(dialogTitle);
            builder.setItems(dialogItems, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,
                                    int item) {

                    switch (item) {
                        case 0:
                            startCapture(webview, CaptureType.MULTI_VIEW);
                            break;
                        case 1:
                            startCapture(webview, CaptureType.SINGLE_VIEW);
                            break;
                    }
                }
            });

            AlertDialog alert = builder.show();
            // The dialog window exists only after show(), so the gravity is set afterwards.
            alert.getWindow().setGravity(Gravity.CENTER);
        }
    }

    /**
     * The URL and the parameter are ignored; each call just opens the capture dialog.
     */
    @Override
    public void execute(WebView webview, String url, Object plugInParam) {
        showCaptureDialog(webview);
    }

    @Override
    public void finish() {
        // Because the player is set to null after release, a later shutter sound would build a
        // fresh player.
        if (shutterPlayer != null) {
            try {
                shutterPlayer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            shutterPlayer = null;
        }
    }

    /**
     * MULTI_VIEW captures the whole page (the dialog's Save), SINGLE_VIEW the visible screen (the
     * dialog's Share).
     */
    enum CaptureType {
        MULTI_VIEW,
        SINGLE_VIEW
    }

    /**
     * Writes the capture as a JPEG into the app's image folder, registers it with the media store
     * (which hands it to the lab's capture editor) and tells the user on the UI thread; a
     * SINGLE_VIEW capture is then shared.
     */
    static class CaptureSaveTask extends Thread {
        private final Activity activity;
        private final CaptureType type;
        private final Bitmap bitmap;
        private final String fileName;
        private final View parentView;

        CaptureSaveTask(Activity activity, CaptureType type, Bitmap bitmap, String fileName, View parentView) {
            this.activity = activity;
            this.type = type;
            this.bitmap = bitmap;
            this.fileName = fileName;
            this.parentView = parentView;
        }

        @Override
        public void run() {
            boolean saved = false;
            // A missing image folder skips writing and leaves saved false, so the user sees the
            // error toast.
            java.io.File dir = com.nhn.android.search.ui.common.AppStorage.getImagesDir(activity.getApplicationContext());
            if (dir != null) {
                java.io.File file = new java.io.File(dir, fileName);
                java.io.FileOutputStream out = null;
                try {
                    out = new java.io.FileOutputStream(file);
                    // The JPEG is written at quality 90, and compress's return value becomes the
                    // save result. The stream is closed in finally even when compress throws, and
                    // close failures are ignored.
                    saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (Exception ignored) {
                        }
                    }
                }
                if (saved) {
                    // Only a file that was written is scanned. Once the media scanner has indexed
                    // it, its content URI is handed to CaptureFeature.
                    android.media.MediaScannerConnection.scanFile(activity.getApplicationContext(),
                            new String[] { file.getAbsolutePath() }, new String[] { "image/jpeg" },
                            (path, uri) -> CaptureFeature.onCaptureSaved(activity, uri));
                }
            }
            // The result is copied into a final local so the Runnable can read it.
            final boolean result = saved;
            // Turning off the view cache, showing the toast and opening the chooser are done on
            // the UI thread, not on this worker thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (parentView != null) {
                        parentView.setDrawingCacheEnabled(false);
                    }
                    Toast.makeText(activity, result ? R.string.download_end_image : R.string.capture_error,
                            Toast.LENGTH_SHORT).show();
                    // Only a successful screen capture is shared, as a file URI built from the
                    // same folder and name that were written.
                    if (result && type == CaptureType.SINGLE_VIEW) {
                        android.content.Intent share = new android.content.Intent(android.content.Intent.ACTION_SEND);
                        share.setType("image/jpeg");
                        share.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(new java.io.File(dir, fileName)));
                        com.nhn.android.search.browser.ShareHelper.startChooser(activity, share,
                                activity.getString(R.string.capture_dlg_share), false);
                    }
                }
            });
        }
    }
}
