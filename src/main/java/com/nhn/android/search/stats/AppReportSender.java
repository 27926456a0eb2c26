/*
 * Sends the main-panel arrangement as a GET request. AppReportData holds the mode, app type and
 * three panel-id lists, and its prioritizedPanels list is filled at construction from
 * MenuPanelManager's visible panels. sendReport passes the data to buildArrangeUrl, which adds the
 * shared device, time, version and login parameters and joins each list with ';'. The URL then
 * goes to HttpLogSender.send with the NNB and login cookies enabled and no custom user agent.
 */
package com.nhn.android.search.stats;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.nhn.android.log.Logger;
import com.nhn.android.login.LoginManager;
import com.nhn.android.search.BuildConfig;
import com.nhn.android.search.SearchApplication;
import com.nhn.android.search.dao.mainv2.MenuPanelManager;
import com.nhn.android.search.dao.mainv2.PanelData;
import com.nhn.android.system.DeviceID;

import java.util.ArrayList;
import java.util.List;

public class AppReportSender extends HttpLogSender {

	public static class AppReportData {
		public boolean nsMode;
		public String appType;
		/**
		 * Runs for each new AppReportData, so the list is a snapshot of panel visibility at the
		 * moment the data object is created.
		 */
		public List<String> prioritizedPanels = visiblePanelIds();
		public List<String> removedPanels;
		public List<String> affectedPanels;

		/**
		 * Skips null entries and keeps visible panels in manager order. For example, panels A
		 * (visible), B (hidden) and null give ["A"]. It returns null rather than an empty list
		 * when nothing is visible or the manager returns null.
		 */
		private List<String> visiblePanelIds() {
			List<PanelData> panels = MenuPanelManager.getInstance().getPanelsExceptRest();
			List<String> results = null;
			if(panels != null){
				for (PanelData panel : panels) {
					if (panel == null)
						continue;

					if(panel.isVisible()){
						if (results == null)
							results = new ArrayList<String>();
						results.add(panel.id());
					}
				}
			}
			return results;
		}

		/**
		 * Keeps every non-null panel whatever its visibility. It returns null for null input or
		 * input that holds only nulls.
		 */
		public List<String> panelIds(List<PanelData> panels) {
			List<String> results = null;
			if(panels != null){
				for (PanelData panel : panels) {
					if (panel == null)
						continue;

					if (results == null) {
						results = new ArrayList<String>();
					}
					results.add(panel.id());
				}
			}
			return results;
		}
	}

	/**
	 * super(true, true) creates the session with both cookie kinds on. A null userAgent leaves the
	 * session's own user agent in place when sending.
	 */
	public AppReportSender() {
		super(true, true);
		this.userAgent = null;
	}

	/**
	 * A null or empty list yields "", so the parameter is still sent with an empty value.
	 * ["a","b"] becomes "a;b".
	 */
	private String joinList(List<String> list) {

		String data = "";

		if ((list != null) && (list.size() > 0))
			data = TextUtils.join(";", list);

		Logger.d("LogReportCheck", data);

		return data;
	}

	private String buildArrangeUrl(boolean nsMode, String appType, List<String> prioritizedPanels,
			List<String> removedPanels, List<String> affectedPanels) {

		Uri.Builder builder = Uri.parse("http://l.msdl.search.example/napp").buildUpon();

		builder.appendQueryParameter("act", "arrangedata");

		appendCommonParams(builder);

		Logger.d("LogReportCheck", "--------------");
		{
			// The mode parameter is "ns" when nsMode is set and "nm" otherwise.
			String smde = "nm";
			if (nsMode) {
				smde = "ns";
			}
			builder.appendQueryParameter("smde", smde);
			builder.appendQueryParameter("apty", appType);
			builder.appendQueryParameter("prols",joinList(prioritizedPanels));
			builder.appendQueryParameter("rmls",joinList(removedPanels));
			builder.appendQueryParameter("afols", joinList(affectedPanels));
		}
		Logger.d("LogReportCheck", "--------------");

		return builder.toString();
	}

	/**
	 * Parameters shared with the arrangement URL. ts is the millisecond time of building, ot is
	 * fixed to "A", avs is the build version code, and sad is the login digest, or an empty string
	 * when logged out.
	 */
	private void appendCommonParams(Uri.Builder builder) {

		final Context context = SearchApplication.getAppContext();
		String deviceId = DeviceID.getUniqueDeviceId(context);
		long ts = System.currentTimeMillis();
		String sad = "";
		if (LoginManager.getInstance().isLoggedIn()) {
			sad = LoginManager.getInstance().getAGDigest();
		}

		builder.appendQueryParameter("di", deviceId);
		builder.appendQueryParameter("ts", "" + ts);

		builder.appendQueryParameter("ot", "A");
		builder.appendQueryParameter("avs", "" + BuildConfig.VERSION_CODE);
		builder.appendQueryParameter("sad", sad);
	}

	public void sendReport(AppReportData data) {
		if (data == null)
			return;

		String url = buildArrangeUrl(data.nsMode, data.appType, data.prioritizedPanels, data.removedPanels,
				data.affectedPanels);
		Logger.d("LogReportCheck", "AppReport url=" + url);
		if (url != null) {
			send(url);
		}
	}
}
