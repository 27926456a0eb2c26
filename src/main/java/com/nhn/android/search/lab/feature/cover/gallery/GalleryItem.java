/*
 * Holds the key, editable flag and description shared by all gallery entries, and converts entries
 * to and from the JSON record the gallery saves. fromJson picks the subclass from the "type"
 * field. toJson writes the shared fields plus whatever buildDetailJson returns under "detail".
 * Both methods send JSON errors to CrashReporter and return null instead of throwing.
 */
package com.nhn.android.search.lab.feature.cover.gallery;

import android.content.Context;
import android.widget.ImageView;

import com.nhn.android.search.crashreport.CrashReporter;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class GalleryItem {
	public final String selectKey;
	public final boolean editable;
	public final String description;
	
	GalleryItem(String selectKey, boolean editable, String description) {
		this.selectKey = selectKey;
		this.editable = editable;
		this.description = description;
	}
	
	/**
	 * select_key is required. editable defaults to true and the description to the subclass's
	 * default when either is absent.
	 */
	protected GalleryItem(JSONObject json, String defaultDescription) throws JSONException {
		selectKey = json.getString("select_key");
		
		if (json.has("editable"))
			editable = json.getBoolean("editable");
		else
			editable = true;
		
		if (json.has("desc"))
			description = json.getString("desc");
		else
			description = defaultDescription;
	}
	
	/**
	 * An unknown or missing-case type returns null without any report. Only a JSONException is
	 * reported.
	 */
	public static GalleryItem fromJson(Context context, JSONObject json) {
		GalleryItem item = null;
		try {
			String type = json.getString("type");
			switch (type) {
			case "local":
				item = new LocalCover(json);
				break;
			case "cover":
				item = new CoverPhoto(json);
				break;
			case "default":
				item = new DefaultCover(json);
				break;
			case "package":
				item = new PackageCover(json);
				break;
			case "weather":
				item = new WeatherCover(json);
				break;
			case "package_cover":
				item = new PackageCoverGroup(json);
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			try {
				CrashReporter reporter = CrashReporter.getInstance(context);
				String data = (json != null) ? json.toString() : null;
				reporter.report("parse json object", data, e);
			} catch (Throwable ignore) {
				ignore.printStackTrace();
			}
		}
		return item;
	}

	// Returns the item to store under a key made unique by the given value
	abstract GalleryItem withUniqueKey(long uniqueId);
	
	protected abstract String getType();
	
	/**
	 * index is stored as given. The method returns null if building any part fails.
	 */
	public JSONObject toJson(Context context, int index) {
		JSONObject json = null;
		try {
			json = new JSONObject();
			json.put("index", index);
			json.put("select_key", selectKey);
			json.put("editable", editable);
			json.put("type", getType());
			json.put("desc", description);
			JSONObject detail = buildDetailJson();
			// "detail" is left out when a subclass returns null, as WeatherCover does, and that
			// subclass's JSON constructor reads no detail.
			if (detail != null) {
				json.put("detail", detail);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			try {
				CrashReporter reporter = CrashReporter.getInstance(context);
				reporter.report("build json object", null, e);
			} catch (Throwable ignore) {
				ignore.printStackTrace();
			}
			json = null;
		}
		return json;
	}
	
	public abstract void bindImage(ImageView imageView);
	
	protected JSONObject buildDetailJson() throws JSONException {
		return null;
	}
	
	/**
	 * Items are equal when their selectKeys match, whatever their subclass.
	 */
	@Override
	public boolean equals(Object o) {
		boolean result = false;
		if (o instanceof GalleryItem) {
			result = ((GalleryItem) o).selectKey.equals(selectKey);
		}
		return result;
	}
}
