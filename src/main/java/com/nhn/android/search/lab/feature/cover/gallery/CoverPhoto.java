/*
 * Represents a photo-based cover entry that can be drawn into an ImageView and written to or read
 * from JSON. It is built either directly from its fields or from a JSON object whose "detail"
 * child holds the path, dominant color, almost-white flag and source name. buildDetailJson writes
 * those same keys back, so a saved entry can be read again. When drawn, an entry whose description
 * is "de" and that names a source is handed to the matching DefaultCover from CoverManager; any
 * other entry is loaded from its file path.
 */
package com.nhn.android.search.lab.feature.cover.gallery;

import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.nhn.android.search.lab.feature.cover.CoverManager;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class CoverPhoto extends GalleryItem {

    public final String path;
    public final int dominantColor;
    public final boolean almostWhite;
    public final String srcName;

    public CoverPhoto(String path, int dominantColor, String description,
                      String srcName, boolean almostWhite) {
        super(path, false, description);
        this.path = path;
        this.dominantColor = dominantColor;
        this.almostWhite = almostWhite;
        this.srcName = srcName;
    }

    protected CoverPhoto(JSONObject obj) throws JSONException {
        super(obj, "ga");

        // A missing "detail" object or "path" key makes this constructor throw JSONException,
        // while the three keys below are optional and fall back to 0, false and null.
        final JSONObject detail = obj.getJSONObject("detail");
        this.path = detail.getString("path");

        if (detail.has("dominent_color")) {
            this.dominantColor = detail.getInt("dominent_color");
        } else {
            this.dominantColor = 0;
        }

        if (detail.has("almost_white")) {
            this.almostWhite = detail.getBoolean("almost_white");
        } else {
            this.almostWhite = false;
        }

        if (detail.has("src_name")) {
            this.srcName = detail.getString("src_name");
        } else {
            this.srcName = null;
        }
    }

    @Override
    GalleryItem withUniqueKey(long uniqueKey) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected String getType() {
        return "cover";
    }

    @Override
    public void bindImage(ImageView imageView) {
        // When no DefaultCover matches srcName, this falls through to the file load below, so the
        // stored file is still shown.
        if ("de".equals(description) && !TextUtils.isEmpty(srcName)) {
            final DefaultCover cover =
                    CoverManager.getInstance()
                            .findCover(srcName);
            if (cover != null) {
                cover.bindImage(imageView); return;
            }
        }

        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setBackgroundColor(0);

        Glide.with(imageView.getContext())
                .load(new File(path))
                .asBitmap()
                .thumbnail(1f)
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .into(imageView);
    }

    @Override
    protected JSONObject buildDetailJson() throws JSONException {
        final JSONObject detail = new JSONObject();
        detail.put("path", path);
        detail.put("dominent_color", dominantColor);
        detail.put("almost_white", almostWhite);
        // org.json drops a key whose value is null, so a null srcName is simply absent and the
        // reading constructor's has check turns it back into null.
        detail.put("src_name", srcName);
        return detail;
    }
}
