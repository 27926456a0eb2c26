/*
 * Holds the bitmap and the editor's matrix by reference and redraws after each change.
 */
package com.nhn.android.search.lab.feature.captureeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.View;

/**
 * Draws the edited image through the editor's matrix; after a crop the cropped bitmap replaces
 * the original.
 */
public class EditorImageView extends View {
    private Bitmap bitmap;
    private Matrix matrix;
    /**
     * Filtering smooths the bitmap when the matrix scales it.
     */
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public EditorImageView(Context context) {
        super(context);
    }

    public void setImage(Bitmap bitmap, Matrix matrix) {
        this.bitmap = bitmap;
        // Kept by reference, so later changes to the caller's matrix show on the next invalidate.
        this.matrix = matrix;
        invalidate();
    }

    public void setCroppedBitmap(Bitmap cropped) {
        // The matrix stays as it was, so the cropped bitmap is drawn with the same transform.
        this.bitmap = cropped;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Draws nothing until both are set, or once the bitmap has been recycled, which Canvas
        // would reject.
        if (bitmap != null && !bitmap.isRecycled() && matrix != null) {
            canvas.drawBitmap(bitmap, matrix, paint);
        }
    }
}
