/*
 * A fixed weather tile keyed "weather", drawn from a bundled thumbnail and saved without a detail
 * object. withUniqueKey throws, so a WeatherCover must not pass through
 * GalleryListFragment.commit.
 */
package com.nhn.android.search.lab.feature.cover.gallery;

import android.widget.ImageView;

import com.nhn.android.search.R;

import org.json.JSONException;
import org.json.JSONObject;

public class WeatherCover extends GalleryItem {
	public WeatherCover() {
		super("weather", false, "we");
	}
	
	protected WeatherCover(JSONObject json) throws JSONException {
		super(json, "we");
	}
	
	@Override
	GalleryItem withUniqueKey(long timestamp) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	protected String getType() {
		return "weather";
	}

	@Override
	public void bindImage(ImageView imageView) {
		imageView.setImageResource(R.drawable.cover_weather_thumbnail);
	}
	
	@Override
	protected JSONObject buildDetailJson() {
		return null;
	}
}
