package com.nhn.android.search.lab.feature.captureeditor;

import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * One brush or eraser stroke of the capture editor: the path in view coordinates, the paint it is
 * drawn with, and the same path mapped to bitmap pixels for saving.
 */
public class DrawInfo {
    public Path path;
    public Path pathUnscaled;
    public Paint paint;

    public DrawInfo(Path path, Paint paint) {
        this.path = path;
        this.paint = paint;
        this.pathUnscaled = new Path(path);
    }

    void transform(Matrix m) {
        path.transform(m);
    }

    void updateUnscaled(Matrix m) {
        pathUnscaled = new Path(path);
        pathUnscaled.transform(m);
    }
}
