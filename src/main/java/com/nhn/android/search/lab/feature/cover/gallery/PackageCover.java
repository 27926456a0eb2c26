/*
 * Models a cover package, built either from a CoverLoader.CoverDetail with its image spec or from
 * a saved JSON record, and formats its expiry date for display. The detail JSON keeps only the
 * title, thumbnail, expiry in milliseconds, author and cover URL. A package read back from JSON
 * therefore has a null link, icon and spec, and both flags are false. withUniqueKey throws, so a
 * PackageCover must not pass through GalleryListFragment.commit.
 */
package com.nhn.android.search.lab.feature.cover.gallery;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.nhn.android.search.lab.feature.cover.CoverLoader;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class PackageCover extends GalleryItem {
	public final String title;
	public final CoverLoader.CoverImage spec;
	public final String thumbUrl;
	public final Date expireDate;
	public final String authorName;
	public final String authorLink;

	public final String coverUrl;
	
	public final String linkUrl;
	public final String iconUrl;
	public final boolean featured;
	public final boolean exclusive;
	
	/**
	 * Mutable UI state that is not written to JSON.
	 */
	public boolean selected = false;

	/**
	 * Parses eight digits in year, month, day order. The two display formats embed their
	 * surrounding text in quotes-free patterns.
	 */
	private final static SimpleDateFormat compactDateFormat = new SimpleDateFormat("yyyyMMdd");
	private final static SimpleDateFormat shortExpireFormat = new SimpleDateFormat("~yy.MM.dd 까지");
	private final static SimpleDateFormat expireFormat = new SimpleDateFormat("사용기한 : ~ yyyy.MM.dd 까지");

	/**
	 * Fields are read from differently named CoverDetail fields: for example, title comes from
	 * thumbnailUrl and thumbUrl from author. Keep this mapping when changing either side.
	 */
	PackageCover(CoverLoader.CoverDetail data, CoverLoader.CoverImage photo) {
		super(data.key, false, "pk");
		
		title = data.thumbnailUrl;
		thumbUrl = data.author;
		// If parsing fails, expireDate stays null. buildDetailJson and both expiry text methods
		// call methods on it and need it to be non-null.
		Date date = null;
		try {
			date = compactDateFormat.parse(data.description);
		} catch (Throwable ignore) {
			ignore.printStackTrace();
		}
		expireDate = date;
		authorName = data.imageUrl;
		linkUrl = data.colorHex;
		authorLink = data.textColor;
		iconUrl = data.shareUrl;
		featured = data.selected;
		exclusive = data.downloaded;
		
		// The cover URL is the first tag's key, so data.tags must hold at least one entry.
		coverUrl = data.tags.get(0).key;
		spec = photo;
	}

	public PackageCover(JSONObject json) throws JSONException {
		super(json, "pk");

		JSONObject detail = json.getJSONObject("detail");
		title = detail.getString("title");
		thumbUrl = detail.getString("thumb_url");
		// Restores the milliseconds that buildDetailJson wrote with getTime.
		expireDate = new Date(detail.getLong("use_time_limit"));
		authorName = detail.getString("author_name");
		authorLink = detail.getString("author_link");
		coverUrl = detail.getString("cover_url");
		
		iconUrl = null;
		linkUrl = null;
		exclusive = false;
		featured = false;
		spec = null;
	}

	@Override
	GalleryItem withUniqueKey(long timestamp) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	protected String getType() {
		return "package";
	}

	@Override
	public JSONObject toJson(Context context, int index) {
		return super.toJson(context, index);
	}

	@Override
	public void bindImage(ImageView imageView) {
		Glide.with(imageView.getContext())
				.load(thumbUrl)
				.thumbnail(1.0F)
				.into(imageView);
	}
	
	@Override
	protected JSONObject buildDetailJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("title", title);
		json.put("thumb_url", thumbUrl);
		json.put("use_time_limit", expireDate.getTime());
		json.put("author_name", authorName);
		json.put("author_link", authorLink);
		json.put("cover_url", coverUrl);
		return json;
	}
	
	/**
	 * Uses the short pattern, which has a two-digit year.
	 */
	public String getShortExpireText() {
		return shortExpireFormat.format(expireDate);
	}
	
	public String getExpireText() {
		return expireFormat.format(expireDate);
	}
}
