package com.nhn.android.baseui;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.nhn.android.search.photoupload.ImageDrawer;

/**
 * The captured picture under a camera screen: an ImageDrawer whose picture covers the whole view
 * (no bars), under the names the recognition screens use.
 */
public class ImageCanvasDrawer extends ImageDrawer {

	public ImageCanvasDrawer(Bitmap image, float viewWidth, float viewHeight, int degree) {
		super(image, viewWidth, viewHeight, degree, 0);
	}

	public void moveToCenter() {
		centerImage();
	}

	public NGestureDetector.OnGestureListener getGestureListener() {
		return createGestureListener();
	}

	public int getXPos() {
		return getOffsetX();
	}

	public int getYPos() {
		return getOffsetY();
	}

	public void drawCanvas(Canvas canvas) {
		draw(canvas);
	}
}
