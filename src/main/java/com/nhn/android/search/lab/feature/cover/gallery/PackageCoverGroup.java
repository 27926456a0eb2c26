/*
 * A CoverPhoto variant for package covers that adds an author name, an author URL and a thumbnail
 * URL, and can hold child groups in memory. buildDetailJson adds these three fields to
 * CoverPhoto's detail, and the JSON constructor reads them back as optional. Children are not
 * saved.
 */
package com.nhn.android.search.lab.feature.cover.gallery;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PackageCoverGroup extends CoverPhoto {
	public final String authorName;
	public final String authorUrl;
	private String thumbUrl;
	
	/**
	 * Filled only through addChild. It is not read from or written to JSON.
	 */
	public final List<PackageCoverGroup> children = new ArrayList<PackageCoverGroup>();

	public PackageCoverGroup(String key, int color, String name, String thumbUrl, String authorName, String authorUrl) {
		super(key, color, "pk", name, false);
		this.authorName = authorName;
		this.authorUrl = authorUrl;
		this.thumbUrl = thumbUrl;
	}

	public PackageCoverGroup(JSONObject json) throws JSONException {
		super(json);
		
		JSONObject detail = json.getJSONObject("detail");
		if (detail.has("author_name"))
			authorName = detail.getString("author_name");
		else
			authorName = null;
		if (detail.has("author_url"))
			authorUrl = detail.getString("author_url");
		else
			authorUrl = null;
		
		if (detail.has("thumb_url"))
			thumbUrl = detail.getString("thumb_url");
		else
			thumbUrl = null;
	}

	@Override
	protected String getType() {
		return "package_cover";
	}
	
	@Override
	public void bindImage(ImageView imageView) {
		// Loads the thumbnail URL as given.
		Glide.with(imageView.getContext())
				.load(thumbUrl)
				.thumbnail(1.0F)
				.into(imageView);
	}
	
	public void addChild(PackageCoverGroup packageCover) {
		children.add(packageCover);
	}
	
	@Override
	protected JSONObject buildDetailJson() throws JSONException {
		// This adds to the object CoverPhoto builds, so that object must be non-null here.
		JSONObject json = super.buildDetailJson();
		// Null values drop their keys, and the JSON constructor reads absent keys back as null.
		json.put("author_name", authorName);
		json.put("author_url", authorUrl);
		json.put("thumb_url", thumbUrl);
		return json;
	}
}
