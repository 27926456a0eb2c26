/*
 * Fans each click tag out to two logging paths, RequestSender and ClickLogger, and records the
 * last two distinct tags in preferences. Every send method logs the tag, checks it against tagMap
 * when that map is set, updates the last and previous pair through saveLastTag, and returns true.
 * tagMap and context start as null and can only be set from within this package. When tagMap is
 * set, unknown tags are logged, and they are also shown as a toast when context is set.
 */
package com.nhn.android.search.stats;

import android.content.Context;
import android.widget.Toast;

import com.nhn.android.log.Logger;
import com.nhn.android.search.preference.AppPreferences;
import com.nhn.android.search.preference.RequestSender;

import java.util.Map;

public class NClickTracker {

	static NClickTracker instance = null;

	public static NClickTracker getInstance() {
		if (instance == null) {
			instance = new NClickTracker();
		}
		return instance;
	}

	/**
	 * Keeps two distinct tags. With last "A" and new "B", last becomes "B" and previous becomes
	 * "A". Sending "B" again changes nothing. The very first tag fills both keys.
	 */
	private void saveLastTag(String tag) {
		String lastTag = AppPreferences.getInstance().getString("KeyLastNClicks", "");
		if ("".equals(lastTag)) {
			AppPreferences.getInstance().putString("KeyPrevNClicks", tag);
			AppPreferences.getInstance().putString("KeyLastNClicks", tag);
		} else if (!tag.equals(lastTag)) {
			AppPreferences.getInstance().putString("KeyLastNClicks", tag);
			AppPreferences.getInstance().putString("KeyPrevNClicks", lastTag);
		}
		Logger.e("testNClicks", "prevTag = " + AppPreferences.getInstance().getString("KeyPrevNClicks", ""));
		Logger.e("testNClicks", "lastTag =" + AppPreferences.getInstance().getString("KeyLastNClicks", ""));
	}

	Map<String, String> tagMap = null;

	/**
	 * 공통 nclick Tag를 보내는 함수.
	 *
	 * @param tag 각 매뉴별 NclickTag 상수
	 */
	public boolean sendClick(String tag) {
		RequestSender.sendRequest(tag);
		Logger.i("Send NClicks", String.format("Key = %s ", tag));
		saveLastTag(tag);
		ClickLogger.sendClick(tag);
		// warnIfMissingTag
		if (tagMap != null) {
			warnIfMissingTag(tag);
		}
		return true;
	}

	/**
	 * Rank가 있는 Tag를 보내는 함수
	 */
	public boolean sendClickWithRank(String tag, int availRank) {
		// The rank goes to both paths: as a code to RequestSender and as r to ClickLogger.
		RequestSender.sendRequestWithCode(tag, availRank);
		ClickLogger.sendClickWithRank(tag, null, availRank, null);

		Logger.i("Send NClicks", String.format("Key = %s rank = %d ", tag, availRank));
		// warnIfMissingTag
		if (tagMap != null) {
			warnIfMissingTag(tag);
		}
		// Stores the tag with the rank appended, so "menu" with rank 3 is saved as "menu3".
		saveLastTag(tag + availRank);
		return true;
	}

	public boolean sendClickWithSection(String tag, String area) {
		RequestSender.sendRequestWithText(tag, area);
		// The area goes to ClickLogger as the cluster, and a rank of -1 leaves r out.
		ClickLogger.sendClickWithRank(tag, null, -1, area);

		Logger.i("Send NClicks", String.format("Key = %s ", tag));
		// warnIfMissingTag
		if (tagMap != null) {
			warnIfMissingTag(tag);
		}
		saveLastTag(tag);
		return true;
	}

	public boolean sendClickWithArea(String tag, String area, String url) {
		RequestSender.sendRequestWithTexts(tag, area, url);
		// The area becomes the cluster and the url becomes the u parameter.
		ClickLogger.sendClickWithRank(tag, url, -1, area);

		Logger.i("Send NClicks", String.format("Key = %s ", tag));
		// warnIfMissingTag
		if (tagMap != null) {
			warnIfMissingTag(tag);
		}
		saveLastTag(tag);
		return true;
	}

	Context context = null;

	/**
	 * Only warns. It runs after the requests are sent, so an unknown tag is still logged remotely.
	 */
	void warnIfMissingTag(String tag) {

		if (tagMap != null) {

			String tagName = tagMap.get(tag);

			if (tagName == null) {
				Logger.e("NCLICKS", "Tag " + tag + " does not exits.Check it again!!!!!!!!!!!");
				if (context != null)
					Toast.makeText(context, "Tag " + tag + " does not exits.Check it again!!!!!!!!!!!", Toast.LENGTH_LONG)
							.show();
			}
		}

	}

	public boolean sendNestedClick(String tag, String parentTag) {
		// The sent key is "parent.tag", while the tagMap check below looks up the bare tag.
		String key = parentTag + "." + tag;

		RequestSender.sendRequest(key);
		ClickLogger.sendClickWithRank(key, null, -1, null);

		Logger.i("Send NClicks", String.format("Key = %s ", key));
		// warnIfMissingTag
		if (tagMap != null) {
			warnIfMissingTag(tag);
		}
		saveLastTag(key);
		return true;
	}

}
