/*
 * A RelativeLayout that keeps a Bitmap loaded from a drawable resource. The class only stores the
 * bitmap and never draws it.
 */
package com.nhn.android.search.ui.recognition.opticalbaseui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.RelativeLayout;

/**
 * 배경 비트맵을 갖는 레이아웃
 *
 */
public class BackgroundBitmapLayout extends RelativeLayout {

    Bitmap background;

    public BackgroundBitmapLayout(Context context) {
        super(context);
    }

    public void setBitmapResource(int resourceId) {
        // The cast throws ClassCastException if the resource is not a BitmapDrawable.
        BitmapDrawable bitmapDrawable = (BitmapDrawable) getResources().getDrawable(resourceId);
        synchronized (this) {
            background = bitmapDrawable.getBitmap();
        }
    }
}
