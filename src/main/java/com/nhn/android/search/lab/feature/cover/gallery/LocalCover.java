/*
 * Represents a photo file on the device, keyed by its path, and saves its path and modified time
 * in the detail JSON. bindImage loads the file with Glide, center-cropped. withUniqueKey copies
 * the cover under a timestamp-prefixed key and resets the description to "ga". The optional Matrix
 * exists only in memory: it is neither saved to JSON nor copied.
 */
package com.nhn.android.search.lab.feature.cover.gallery;

import android.graphics.Color;
import android.graphics.Matrix;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalCover extends GalleryItem {
	public final String path;
	/**
	 * Zero when the cover was built with the two-argument constructor.
	 */
	public final long modifiedMillis;
	
	/**
	 * Set by callers through setMatrix. It is not part of equality, JSON or copies.
	 */
	private Matrix matrix;
	
	/**
	 * Covers built in code are always editable. A cover read from JSON takes its flag from the
	 * record.
	 */
	LocalCover(String path, long timestamp, String desc) {
		super(path, true, desc);
		this.path = path;
		this.modifiedMillis = timestamp;
	}

	public LocalCover(String path, String desc) {
		super(path, true, desc);
		this.path = path;
		this.modifiedMillis = 0L;
	}

	private LocalCover(String selectKey, String path, long modifiedMillis, String desc) {
		super(selectKey, true, desc);
		this.path = path;
		this.modifiedMillis = modifiedMillis;
	}

	protected LocalCover(JSONObject json) throws JSONException {
		super(json, "ga");

		JSONObject detail = json.getJSONObject("detail");
		path = detail.getString("path");
		// "mills" is required, and getLong throws JSONException when it is absent.
		modifiedMillis = detail.getLong("mills");
	}
	
	@Override
	GalleryItem withUniqueKey(long timestamp) {
		// For example, path "/p/a.jpg" with timestamp 1234 gives the key "1234|/p/a.jpg". The
		// matrix is not carried over.
		return new LocalCover(timestamp + "|" + path, path, modifiedMillis, "ga");
	}
	
	@Override
	protected String getType() {
		return "local";
	}

	public void setMatrix(Matrix matrix) {
		this.matrix = matrix;
	}
	
	@Override
	public void bindImage(ImageView imageView) {
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageView.setBackgroundColor(Color.TRANSPARENT);
        Glide.with(imageView.getContext())
                .load(new File(path))
                .asBitmap()
                .thumbnail(1.0F)
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .into(imageView);
	}
	
	@Override
	protected JSONObject buildDetailJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("path", path);
		json.put("mills", modifiedMillis);
		return json;
	}
	
	public Matrix getMatrix() {
		return matrix;
	}
}
