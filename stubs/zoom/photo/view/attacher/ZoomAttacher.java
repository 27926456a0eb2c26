/*
 * Stand-in for the zoom helper the cover editor imports: a thin subclass of the served PhotoView
 * library's attacher (com.github.chrisbanes.photoview:library:1.2.4), adding the two calls it
 * names differently and the listener type under the name the editor uses.
 */
package zoom.photo.view.attacher;

import android.widget.ImageView;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ZoomAttacher extends PhotoViewAttacher {

    public interface OnMatrixChangeListener extends PhotoViewAttacher.OnMatrixChangedListener {
    }

    public ZoomAttacher(ImageView imageView) {
        super(imageView);
    }

    /** Drops any zoom and pan and fits the image again. */
    public void reset() {
        update();
    }

    /** Pans the image by the given offset, kept inside its bounds. */
    public void translate(float dx, float dy) {
        onDrag(dx, dy);
    }
}
