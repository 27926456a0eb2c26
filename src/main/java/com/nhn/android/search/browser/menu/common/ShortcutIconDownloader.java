package com.nhn.android.search.browser.menu.common;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nhn.android.search.R;
import com.nhn.android.search.browser.menu.toolbar.JSoupUrlThumbDownloader;

/**
 * Fetches the touch icon for the "add to home screen" dialog and puts it in the dialog's image,
 * undimmed, in place of the default icon.
 */
public class ShortcutIconDownloader extends JSoupUrlThumbDownloader {

    private final AlertDialog dialog;

    public ShortcutIconDownloader(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    protected void onThumbLoaded(Bitmap bitmap) {
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        ProgressBar bar = (ProgressBar) dialog.findViewById(R.id.progress_bar);
        if (bar != null) {
            bar.setVisibility(View.GONE);
        }
        ImageView image = (ImageView) dialog.findViewById(R.id.image);
        if (image != null) {
            if (bitmap != null) {
                image.setImageBitmap(createDefaultIcon(dialog.getContext(), bitmap, false));
            }
            image.setImageAlpha(255);
        }
    }

    /**
     * A launcher-sized icon: the favicon centred on a white rounded square when withFrame is set
     * (or scaled to fill it otherwise); without a favicon, the app's own icon.
     */
    public static Bitmap createDefaultIcon(Context context, Bitmap favicon, boolean withFrame) {
        int size = context.getResources().getDimensionPixelSize(android.R.dimen.app_icon_size);
        if (size <= 0) {
            size = 48;
        }
        Bitmap icon = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(icon);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        if (favicon == null || favicon.isRecycled()) {
            Drawable appIcon = context.getApplicationInfo().loadIcon(context.getPackageManager());
            appIcon.setBounds(0, 0, size, size);
            appIcon.draw(canvas);
            return icon;
        }

        Rect target = new Rect(0, 0, size, size);
        if (withFrame) {
            paint.setColor(Color.WHITE);
            float radius = size / 8f;
            canvas.drawRoundRect(new RectF(0, 0, size, size), radius, radius, paint);
            int inset = size / 4;
            target.inset(inset, inset);
        }
        canvas.drawBitmap(favicon, null, target, paint);
        return icon;
    }
}
