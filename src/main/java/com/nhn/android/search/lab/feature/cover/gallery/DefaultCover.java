/*
 * Describes a built-in cover, created from a CoverLoader entry, from explicit values, or from a
 * saved JSON record, and written back to that record by buildDetailJson. Bundled drawables are
 * looked up by name, and bindImage prefers the bundled thumbnail over the thumbnail URL.
 * withUniqueKey copies the cover under a timestamp-prefixed key. The copy therefore differs from
 * the original under GalleryItem.equals, while it keeps the same image fields.
 */
package com.nhn.android.search.lab.feature.cover.gallery;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.nhn.android.search.lab.feature.cover.CoverLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class DefaultCover extends GalleryItem {

	/**
	 * Drawable name of the full image. The first two constructors also use it as the selectKey.
	 */
	public final String resName;
    public final String thumbResName;

	public final String resUrl;
	public final String thumbUrl;

	/**
	 * Null when no drawable with the matching name exists in the app package, or when the saved
	 * JSON had no id.
	 */
	public final Integer resId;
    public final Integer thumbResId;

	public final int dominantColor;
	public final boolean almostWhite;


    public DefaultCover(Context context, CoverLoader.CoverEntry entry) {
        super(entry.key, false, "de");

        resName = entry.key;
        thumbResName = entry.name;

        resUrl = entry.url;
        thumbUrl = entry.thumbnailUrl;

        // getIdentifier returns 0 when no such resource exists, and 0 is stored as null so that
        // bindImage falls back to the URL.
        int id = context.getResources().getIdentifier(resName,
                "drawable", context.getPackageName());
        if (id == 0)
            resId = null;
        else
            resId = id;

        int thumbId = context.getResources().getIdentifier(thumbResName,
                "drawable", context.getPackageName());
        if (thumbId == 0)
            thumbResId = null;
        else
            thumbResId = thumbId;

        // The hex digits get a "#" prefix. For example, "FF8800" parses to the opaque ARGB value
        // 0xFFFF8800. Text that is not a valid colour makes Color.parseColor throw
        // IllegalArgumentException.
        dominantColor = Color.parseColor("#" + entry.copyright);
        // True only for "Y" in either case. A null previewUrl gives false.
        almostWhite = "Y".equalsIgnoreCase(entry.previewUrl);
    }

    public DefaultCover(String resName, String thumbResName, String resUrl, String thumbUrl, Integer resId, Integer thumbResId, int dominantColor, boolean almostWhite) {
        super(resName, false, "de");

        this.resName = resName;
        this.thumbResName = thumbResName;

        this.resUrl = resUrl;
        this.thumbUrl = thumbUrl;

        this.resId = resId;
        this.thumbResId = thumbResId;

        this.dominantColor = dominantColor;
        this.almostWhite = almostWhite;
    }

    /**
     * Lets withUniqueKey set a selectKey that differs from resName.
     */
    private DefaultCover(String selectKey, String resName, String thumbResName, String resUrl, String thumbUrl, Integer resId, Integer thumbResId, int dominantColor, boolean almostWhite) {
		super(selectKey, false, "de");
		
		this.resName = resName;
		this.thumbResName = thumbResName;
	
		this.resUrl = resUrl;
		this.thumbUrl = thumbUrl;
		
		this.resId = resId;
		this.thumbResId = thumbResId;
		
		this.dominantColor = dominantColor;
		this.almostWhite = almostWhite;
	}

    /**
     * res_name, res_thumb_name and dominent_color are required, and a missing one throws
     * JSONException. Every other field falls back to null or false.
     */
    protected DefaultCover(JSONObject json) throws JSONException {
		super(json, "de");

		JSONObject detail = json.getJSONObject("detail");
		resName = detail.getString("res_name");
		thumbResName = detail.getString("res_thumb_name");
		
		if (detail.has("res_url")) 
			resUrl = detail.getString("res_url");
		else
			resUrl = null;
		
		if (detail.has("res_thumb_url"))
			thumbUrl = detail.getString("res_thumb_url");
		else
			thumbUrl = null;
		
		// This key name must match the one buildDetailJson writes.
		dominantColor = detail.getInt("dominent_color");
		if (detail.has("res_id"))
			resId = detail.getInt("res_id");
		else
			resId = null;
		
		if (detail.has("res_thumb_id"))
			thumbResId = detail.getInt("res_thumb_id");
		else
			thumbResId = null;
		
		if (detail.has("almost_white"))
			almostWhite = detail.getBoolean("almost_white");
		else
			almostWhite = false;
    }
	
	@Override
	GalleryItem withUniqueKey(long timestamp) {
		// With timestamp 1234 and key "cover_a", the copy's key becomes "1234|cover_a". resName
		// and the ids are unchanged, so the image still resolves.
		return new DefaultCover(timestamp + "|" + selectKey, resName, thumbResName, resUrl, thumbUrl, resId, thumbResId, dominantColor, almostWhite);
	}
	
	@Override
	protected String getType() {
		return "default";
	}
	
	@Override
	public void bindImage(ImageView imageView) {
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageView.setBackgroundColor(Color.TRANSPARENT);

        // The URL is loaded only when no bundled thumbnail drawable was found. Both paths
        // center-crop and cache the transformed result.
        if (thumbResId == null) {
            Glide.with(imageView.getContext())
                    .load(thumbUrl)
                    .asBitmap()
                    .thumbnail(1.0F)
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .into(imageView);
        } else {
            Glide.with(imageView.getContext())
                    .load(thumbResId)
                    .asBitmap()
                    .thumbnail(1.0F)
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .into(imageView);
        }
	}
	
	@Override
	protected JSONObject buildDetailJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("res_name", resName);
		json.put("res_thumb_name", thumbResName);
		// JSONObject.put with a null value removes the key, so null URLs are simply absent, and
		// the JSON constructor's has() checks turn them back into null.
		json.put("res_url", resUrl);
		json.put("res_thumb_url", thumbUrl);
		// The ids are written only when present, matching the optional reads in the JSON
		// constructor.
		if (resId != null)
			json.put("res_id", resId);
		if (thumbResId != null)
			json.put("res_thumb_id", thumbResId);

		json.put("almost_white", almostWhite);
		json.put("dominent_color", dominantColor);
		return json;
	}
}
