/*
 * Fetches a notice list from a remote service, filters it against stored state, and shows at most
 * one notice per pass as a dialog or an in-app browser screen. Configuration lives in static
 * fields set by init and setLanguage, so every instance shares it. requestNaverNotice builds the
 * URL with getNaverNoticeUrl and passes this manager to a request handler. noticeAction stores and
 * filters a received list, and onPostExecute then either shows notices or only reports completion.
 * The didExecuted flag blocks a second request until a pass ends with nothing shown, the
 * check-only path runs, or finish is called.
 */
package com.nhn.android.navernotice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.nhn.android.search.R;
import com.nhn.android.inappwebview.fragment.InAppWebViewFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

import junit.framework.Assert;

/**
 * NaverNotice를 요청하는 API 요청 작업.
 * 작업의 실행 및 완료 여부를 판단하여 팝업을 띄우는 작업까지 처리한다.</br>
 * @see #requestNaverNotice(Context)
 * @see #setCompletedNaverNoticeHandler(CompletedNaverNotice)
 */
public class NaverNoticeManager {
	/**
	 * Server selectors, read by getNaverNoticeUrl only while sServerDomain is null.
	 */
	public static final int SERVER_TYPE_REAL = 0;
	public static final int SERVER_TYPE_REAL_TEST = 1;
	public static final int SERVER_TYPE_ALPHA = 2;

	/**
	 * These settings are static, so the last init call applies to every instance. Both init
	 * overloads and setLanguage also zero refreshTime, so the next new-count check is sent at
	 * once.
	 */
	static int sServerType = SERVER_TYPE_REAL;
	static String sServerDomain = null;
    static boolean sIsTest = false;
	static String sAppCode = null;
	static String sNClicksUserAgent = null;
	static String sWebViewUserAgent = null;
	static String sNClicksReferer = null;

	static String sLanguage = null;

	/**
	 * Set when a required-update dialog is built. showUpdateNoticePopup clears it before reshowing
	 * that dialog, so the reshow happens once.
	 */
	private static boolean isUpdateRequired = false;

	private static NaverNoticeManager instance = null;
	/**
	 * Milliseconds of the last new-count request, shared by all instances; 0 means no request has
	 * been sent and forces the next one.
	 */
	static private long refreshTime = 0;

	/**
	 * When true, onPostExecute reports completion and drops the list instead of showing anything.
	 */
	protected boolean justCheckBrandNewNotices = false;
	/**
	 * Once set, hasBrandNewNotices returns false; this class never resets it.
	 */
	private boolean forceShowNotices = false;
	/**
	 * Guards requestNaverNotice against starting a request while a pass is still open.
	 */
	private boolean didExecuted = false;
	
	
	public LoginRequestHandler mLoginRequestHandler = null;
	
	public void setLoginRequestHandler(LoginRequestHandler handler) {
		mLoginRequestHandler = handler;
	}
	
	
	protected Context context;
	protected List<NaverNoticeData> noticeLists;
	private CompletedNaverNotice completedNaverNoticeHandler;
	public OnShowNoticeListener mOnShowNoticeListener = null;
	
	public OnUriLinkListener mOnCustomSchemeListener = null;
	
	private NewNoticeCountRequestHandler newNoticeCountRequestHandler = null;

	/**
	 * Lets other screens confirm a notice by posting a Message whose obj is the notice. For an
	 * update-type notice the saved update info is removed first, so it is not offered again from
	 * storage.
	 */
	private final Handler confirmHandler = new Handler()
			{
				@Override
				public void handleMessage(Message msg)
				{
					NaverNoticeData data = (NaverNoticeData) msg.obj;
					if (data != null && context != null)
					{
						if (data.getType() == 2)
						{
							NaverNoticeUtil.removeSavedUpdateInfo(context);
						}
						confirmedNotice(data);
					}

				}
			};

	public String getLanguage() {
		return sLanguage;
	}

	/**
	 * 언어 코드를 설정한다. 빈 값이면 언어 파라미터를 보내지 않는다.
	 */
	public void setLanguage(String language) {
		// An empty language is stored as null so the URL carries no language parameter. Zeroing
		// refreshTime makes the next count check go out immediately.
		if (TextUtils.isEmpty(language)) {
			language = null;
		}
		sLanguage = language;
		refreshTime = 0;
	}
	
	public void enableWebViewTimerControl(boolean isFromLabBrowser) {
		InAppWebViewFragment.enableWebViewTimerControl(isFromLabBrowser);
	}

	public Handler getConfirmHandler() {
		return confirmHandler;
	}

	/**
	 * Clearing the context makes later showNotices calls return at once, and resetting didExecuted
	 * allows a fresh request.
	 */
	public void finish() {
		if (noticeLists != null) {
			noticeLists.clear();
		}
		didExecuted = false;
		if (context != null) {
			context = null;
		}
	}

	/**
	 * 공지 팝업 보여줄지를 판단한다.</br>
	 * 새로 업데이트용 팝업이 있으면 팝업을 과감하게 보여줌. 그외에는 각각 조건의 의해서 처리.
	 */
	private boolean showNotice(int type) {
		// Returns true only when a dialog or browser screen was opened, which stops showNotices
		// from trying lower-priority types. A listener that claims the type receives the whole
		// list, and false is returned, so showNotices asks it again for the next type.
		if (noticeLists != null) {
			if (mOnShowNoticeListener != null && mOnShowNoticeListener.check(type)) {
				mOnShowNoticeListener.onShowNotice(noticeLists);
				return false;
			}
			for (int i = 0; i < noticeLists.size(); i++) {
				NaverNoticeData data = noticeLists.get(i);
				// Only notices that filterNoticeList marked valid are considered, and the first
				// match in list order wins.
				if (data.getValidNotice() && data.getType() == type) {
					// This type opens the browser screen directly, with the close option passed
					// along. It is marked invalid in memory only, not recorded as confirmed.
					if (type == 4) {
						Intent intent = new Intent(context, NaverNoticeBrowser.class);
						intent.putExtra("mode", NaverNoticeWebViewFragment.EVENT_PANEL);
						intent.setData(Uri.parse(data.getLinkURL()));
						intent.putExtra("seq", data.getSeq());
						// 추가한 닫기옵션 정보값 셋팅
						intent.putExtra("closeOption",data.getCloseOPT());
						intent.putExtra("eventtype",true);
						context.startActivity(intent);
						
						data.setValidNotice(false);	
						return true;
					}
					// A matching notice without content shows nothing. An update-type one is saved
					// for later use, and the loop moves on to the next notice.
					if (data.getContent() == null || "".equals(data.getContent())) {
						if (type == 2) {
							NaverNoticeUtil.saveUpdateNoticeInfo(context, data);
						}
					} else { // 팝업으로 보여준다.
						showNoticeDialog(data);
						return true;
					}
				}
				else
				{
					continue;
				}
			}
			return false;
		}

		return false;
	}

	/**
	 * AlertDialog 생성
	 */
	private void showNoticeDialog(final NaverNoticeData data) {
		// Any exception while building or showing is printed and swallowed, so showNotice still
		// reports the notice as shown.
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(data.getTitle());
			builder.setMessage(data.getContent());
			builder.setCancelable(false);

			Intent tmpIntent = null;
			String url = data.getLinkURL();
			// http, https and javascript links open in the internal browser. Any other non-null
			// link becomes an ACTION_VIEW intent, so the system picks the app.
			if (URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url) || URLUtil.isJavaScriptUrl(url)) {
				tmpIntent = new Intent(context, NaverNoticeBrowser.class);
				tmpIntent.putExtra("mode", NaverNoticeWebViewFragment.EVENT_PANEL);
				tmpIntent.setData(Uri.parse(url));
				tmpIntent.putExtra("seq", data.getSeq());
			} else {
				if (url != null) {
					tmpIntent = new Intent();
					tmpIntent.setAction(Intent.ACTION_VIEW);
					tmpIntent.setData(Uri.parse(url));
				}
			}

			final Intent actionIntent = tmpIntent;

			// With no link there is only an OK button that confirms. For types 1 and 3 the cancel
			// button does nothing, so an unconfirmed notice is valid again after the next request
			// is filtered.
			if (url == null || url.length() == 0) {
				builder.setPositiveButton(context.getResources().getString(R.string.notice_popup_ok), new AlertDialog.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						confirmedNotice(data);
					}
				});
			} else if (data.getType() == 1) {
				builder.setPositiveButton(context.getResources().getString(R.string.notice_popup_go), new AlertDialog.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							// A missing target activity is only printed; the notice is still
							// confirmed.
							context.startActivity(actionIntent);
						} catch (ActivityNotFoundException e) {
							e.printStackTrace();
						}
						confirmedNotice(data);
					}
				});
				builder.setNeutralButton(context.getResources().getString(R.string.notice_popup_cancel), new AlertDialog.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
			} else if (data.getType() == 3) {
				builder.setPositiveButton(context.getResources().getString(R.string.notice_popup_event_go), new AlertDialog.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							context.startActivity(actionIntent);
						} catch (ActivityNotFoundException e) {
							e.printStackTrace();
						}
						confirmedNotice(data);
					}
				});
				builder.setNeutralButton(context.getResources().getString(R.string.notice_popup_cancel), new AlertDialog.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
			} else if (data.getType() == 2) {

				// Saved before the buttons are set so getSavedUpdateInfo can find it later. When
				// required is "Y" after trimming, the dialog has only the update button and cannot
				// be dismissed. Otherwise "later" uses the positive slot and "update" the neutral
				// slot, so neither replaces the other.
				NaverNoticeUtil.saveUpdateNoticeInfo(context, data);
				// 필수업데이트(반드시 업데이트)
				if (data.getRequired() != null && "Y".equals(data.getRequired().trim())) {
					isUpdateRequired = true;
					setUpdateButton(builder, data, context.getResources().getString(R.string.notice_popup_update_now));
				} else {
					setLaterButton(builder, data, context.getResources().getString(R.string.notice_popup_later));
					setUpdateButton(builder, data, context.getResources().getString(R.string.notice_popup_update_now));
				}
			} else {
				// Other types with a link return without showing or confirming anything.
				return;
			}

			builder.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 나중에 버튼 추가
	 */
	private void setLaterButton(AlertDialog.Builder builder, final NaverNoticeData data, String buttonText) {
		// Confirming records the seq. filterNoticeList lets a confirmed update notice back only
		// once isValidSavedUpdate allows it.
		builder.setPositiveButton(buttonText, new AlertDialog.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 업데이트 저장값에서 넣는다.
				confirmedNotice(data);
			}
		});
	}

	/**
	 * 업데이트 버튼 추가
	 */
	private void setUpdateButton(AlertDialog.Builder builder, final NaverNoticeData data, String buttonText) {
		// This button does not confirm the notice. With a link it opens the internal browser.
		// Without one it opens the store page for this package through a market URI, then saves
		// the update info again.
		builder.setNeutralButton(buttonText, new AlertDialog.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent;
				if (data.getLinkURL() != null && ("").equals(data.getLinkURL()) == false) {
					intent = new Intent(context, NaverNoticeBrowser.class);
					intent.putExtra("mode", NaverNoticeWebViewFragment.EVENT_PANEL);
					intent.setData(Uri.parse(data.getLinkURL()));
					intent.putExtra("seq", data.getSeq());
					context.startActivity(intent);
				} else {
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
					try {
						context.startActivity(intent);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
					NaverNoticeUtil.saveUpdateNoticeInfo(context, data);
				}
			}
		});
	}

	/**
	 * 공지사항 메시지 confirmed
	 */
	private void confirmedNotice(NaverNoticeData data) {
		// Marking it invalid stops showNotice from picking it in this pass. Storing the seq makes
		// filterNoticeList skip it after later requests.
		data.setValidNotice(false);
		NaverNoticeUtil.addConfirmedNotice(context, data.getSeq(), true);
	}

	/**
	 * 별도 서버 도메인을 사용하는 경우의 초기화.
	 */
	public void init(String serverDomainForIAP, String appCodeForIAP, String ncUserAgentForIAP, String ncRefererForIAP, boolean isTestForIAP) {
		// A non-null domain takes precedence over the server type in getNaverNoticeUrl. The test
		// flag adds br=test.
		sServerDomain = serverDomainForIAP;
		sAppCode = appCodeForIAP;
		sNClicksUserAgent = ncUserAgentForIAP;
		sNClicksReferer = ncRefererForIAP;
		sIsTest = isTestForIAP;
		refreshTime = 0;
	}

	/**
	 * Clears any custom domain so the server type chooses the endpoint again.
	 */
	public void init(int serverType, String appCode, String ncUserAgent, String ncReferer) {

		sServerType = serverType;
		sServerDomain = null;
		sAppCode = appCode;
		sNClicksUserAgent = ncUserAgent;
		sNClicksReferer = ncReferer;
		refreshTime = 0;
	}
	
	/**
	 * True when the current list still holds a notice marked valid. A null or empty list, or a
	 * prior forceShowNotices call, gives false.
	 */
	public boolean hasBrandNewNotices() {
		if (!forceShowNotices && noticeLists != null && noticeLists.size() > 0) {
			for (int i = 0; i < noticeLists.size(); i++) {
				if (noticeLists.get(i).getValidNotice()) {
					return true;
				}
			}
		}
		return false;
	}

	public void forceShowNotices() {
		forceShowNotices = true;
		showNotices();
	}

	/**
	 * 해당 API 실행 요청을 처리
	 * 
	 * @param ctx
	 * @return 요청을 시작했으면 true
	 */
	public boolean requestNaverNotice(Context ctx) {
		// The context is stored before the app-code check, so even a refused call replaces it.
		// Returns true only when a request was started, and false for repeats while didExecuted is
		// set.
		if (ctx == null)
			return false;
		this.context = ctx;
		if (sAppCode == null)
			return false;
		if (!didExecuted) {
			didExecuted = true;
			new NaverNoticeRequestHandler().requestNaverNotice(getNaverNoticeUrl(), ctx, this);
			return true;
		}
		return false;
	}

	/**
	 * Example: domain "d", test flag on, app code "x", versionCode 120, language "ko" gives
	 * "d/moaNotice/moa/list.xml?os=android&br=test&app=x&ver=3.0&appVer=120&language=ko". Without
	 * a context, or when the package lookup fails, appVer is "xxx".
	 */
	protected String getNaverNoticeUrl() {
		String url = "";
		if (sServerDomain != null) {
            url = sServerDomain + "/moaNotice/moa/list.xml?os=android";
            if (sIsTest) {
                url += "&br=test";
            }
		} else {
			url = "http://api.appnotice.example/notice/list.nhn?os=android";
			// Unknown server types keep the default URL set just above.
			switch (sServerType) {
			case SERVER_TYPE_ALPHA:
				url = "http://alpha.api.appnotice.example/notice/list.nhn?os=android";
				break;
			case SERVER_TYPE_REAL:
				break;
			case SERVER_TYPE_REAL_TEST:
				url = "http://api.appnotice.example/notice/list.nhn?os=android&br=test";
				break;
			}
		}
		StringBuilder sb = new StringBuilder(url);
		sb.append("&app=").append(sAppCode);
		sb.append("&ver=").append("3.0");
		sb.append("&appVer=");

		String applicationVersion = "xxx";
		try {
			if (context != null) {
				PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				applicationVersion = String.valueOf(pinfo.versionCode);
			}
		} catch (NameNotFoundException e) {
			applicationVersion = "xxx";
		}
		sb.append(applicationVersion);
		if (sLanguage != null) {
			sb.append("&language=" + sLanguage);
		}

		return sb.toString();
	}

	/**
	 * 받은 공지 목록을 저장하고 필터링한다.
	 * @param list
	 */
	public void noticeAction(List<NaverNoticeData> list) {
		// The list is kept by reference, and filtering removes entries from it in place.
		noticeLists = list;
		filterNoticeList();		
	}
	
	/**
	 * param 에 따라 다르게 handling
	 */
	void onPostExecute() {
		// In check-only mode the completion handler fires once and is cleared. The list is then
		// dropped, so a later showNotices call finds nothing to show.
		if (!justCheckBrandNewNotices) {
			showNotices();
		} else {
			if (completedNaverNoticeHandler != null) {
				completedNaverNoticeHandler.onCompletedNaverNotice();
				completedNaverNoticeHandler = null;
			}
			noticeLists = null;
			didExecuted = false;
		}
	}

	/**
	 * 업데이트 공지부터 순서대로 하나만 보여준다. 보여줄 공지가 없으면 완료를 알린다.
	 */
	protected void showNotices() {
		// Tries types in the order 2, 1, 3, 4 and shows at most one notice per call. Completion is
		// reported, and didExecuted reset, only when nothing was shown.
		if (context == null) {
			return;
		}
		if (showNotice(2)) { //업데이트가 있으면 업데이트만 나온다.
			return;
		}
		if (showNotice(1)) { //중요공지
			return;
		}
		if (showNotice(3)) { //이벤트
			return;
		}
		if (showNotice(4)) { //이벤트
			return;
		}
		if (completedNaverNoticeHandler != null) {
			completedNaverNoticeHandler.onCompletedNaverNotice();
			completedNaverNoticeHandler = null;
		}
        didExecuted = false;
	}

	/**
	 * 해당 API의 완료를 알릴 인터페이스를 등록
	 * 
	 * @param handler
	 */
	public void setCompletedNaverNoticeHandler(CompletedNaverNotice handler) {
		completedNaverNoticeHandler = handler;
	}

	/**
	 * 후처리기.
	 */
	private void filterNoticeList() {
		// filterUpdateNotice runs first so at most one update-type notice remains. Every notice is
		// then reset to invalid, and any continue below leaves it invalid.
		filterUpdateNotice();
		
		if (noticeLists == null || noticeLists.size() <= 0 || context == null) {
			return;
		}

		for (int i = 0; i < noticeLists.size(); i++) {
			NaverNoticeData data = noticeLists.get(i);
			data.setValidNotice(false);

			int type = data.getType();
			// Stored event data for the seq is removed first. A saved close-option time later than
			// now skips the notice. If the utility throws, validity comes from the confirmed
			// state, and the checks below still run and can override it.
			if (type == 4) {
				try {
					NaverNoticeUtil.removeEventSaveData(context, data.getSeq());
					// 다음 오픈럴 확인 할 수 있도록..
					long openURL = NaverNoticeUtil.getSaveCloseOption(context, String.valueOf(data.getSeq()));
					if ((openURL != -1L) && (openURL > 0l)) {
						long endTime = System.currentTimeMillis();
						if ((endTime - openURL) < 0) { // 오픈 불가로 다음 경우를 체크한다.
							continue;
						}
					}
				} catch (Exception e) {
					if (NaverNoticeUtil.isConfirmedNotice(context, data.getSeq())) {
						data.setValidNotice(false);
					} else {
						data.setValidNotice(true);
					}
				}
			} else {
				if (context == null) {
					return;
				}
				// A confirmed notice is skipped, except an update-type one, which comes back when
				// isValidSavedUpdate allows it.
				if (NaverNoticeUtil.isConfirmedNotice(context, data.getSeq())) {
					if (data.getType() != 2 || isValidSavedUpdate() == false) {
						continue;
					}
				}
			}

			if (isValidOsVersion(data) == false) {
				continue;
			}

			if (type == 2 && isValidUpdateVersion(data) == false) { //업데이트 버전이 적자면...
				continue;
			}

			// 옵션버전 체크한다.
			if (data.getType() == 4) {
				try {
					// A close-option value of -1 leaves this type invalid; any other value,
					// including a past time, makes it valid.
					long openURL = NaverNoticeUtil.getSaveCloseOption(context, String.valueOf(data.getSeq()));
					if (openURL == -1L) {
						data.setValidNotice(false);
					} else {
						data.setValidNotice(true);
					}

				} catch (Exception e) {
					if (NaverNoticeUtil.isConfirmedNotice(context, data.getSeq())) {
						data.setValidNotice(false);
					} else {
						data.setValidNotice(true);
					}

				}
			} else {
				data.setValidNotice(true);
			}
            
		}
	}

	/**
	 * True only when the installed versionCode is strictly lower than the parsed update version.
	 * Example: installed 120 with "121" gives true, and "120" gives false. A null or non-numeric
	 * version throws inside the try and gives false.
	 */
	private boolean isValidUpdateVersion(NaverNoticeData data) {
		try {
			if (context == null) {
				return false;
			}

			Assert.assertNotNull(context);
			float installedAppVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;

			float remoteAppVersion = Float.parseFloat(data.getUpdateVersion());
			int result = installedAppVersion < remoteAppVersion ? -1 : (installedAppVersion == remoteAppVersion ? 0 : 1);

			if (result < 0) {
				return true;
			}
		} catch (Exception e) {
			return false;
		}

		return false;
	}

	/**
	 * The release string is cut to its first three or four characters, depending on whether the
	 * fourth is a digit. Example: "4.4.2" becomes "4.4", "4.10" stays "4.10", and "10" stays "10".
	 * Tokens are compared untrimmed and case-insensitively, and "ALL" matches any version.
	 */
	protected boolean isValidOsVersion(NaverNoticeData data) {
		String androidVersion = android.os.Build.VERSION.RELEASE;
		if (androidVersion.length() > 3) {
			String minor = androidVersion.substring(3, 4);
			try {
				Integer.parseInt(minor);
				androidVersion = androidVersion.substring(0, 4);
			} catch (Exception e) {
				androidVersion = androidVersion.substring(0, 3);
			}
		}

		StringTokenizer token = new StringTokenizer(data.getOsVersion(), ",");
		while (token.hasMoreTokens()) {
			String str = token.nextToken();

			if (str.equalsIgnoreCase("ALL") || androidVersion.equalsIgnoreCase(str)) {
				return true;
			}

		}

		return false;
	}
	
	public void setOnShowNoticeListener(OnShowNoticeListener listener) {
		mOnShowNoticeListener = listener;
	}
	


	/**
	 * 해당 API가 완료되었음을 알리는 인터페이스.
	 */
	public interface CompletedNaverNotice {
		public void onCompletedNaverNotice();
	}

	/**
	 * Created lazily on first call.
	 */
	public static NaverNoticeManager getInstance() {
		return (instance == null) ? getNewInstance() : instance;
	}

	public void setJustCheckBrandNewNotice(boolean check) {
		justCheckBrandNewNotices = check;
	}

	/**
	 * Sets the SAX driver system property for the whole process when the instance is created.
	 */
	private static NaverNoticeManager getNewInstance() {
		instance = new NaverNoticeManager();
		instance.setJustCheckBrandNewNotice(false);
		System.setProperty("org.xml.sax.driver", "org.xmlpull.v1.sax2.Driver");
		return instance;
	}

	/**
	 * Returns the stored update notice only while it is still newer than the installed app, and
	 * null when there is no context.
	 */
	public NaverNoticeData getSavedUpdateInfo() {
		if (context != null) {
			Assert.assertNotNull(context);
			NaverNoticeData data = NaverNoticeUtil.getSavedUpdateNoticeInfo(context);
			if (data != null) {
				Assert.assertNotNull(data);
				if (isValidUpdateVersion(data)) {
					return data;
				}
			}

		}
		return null;
	}

	/**
	 * A saved time of 0 allows the notice. A time in the future, or one at most 86400000 ms (24
	 * hours) ago, blocks it. Example: saved 25 hours ago gives true.
	 */
	private boolean isValidSavedUpdate() {
		long savedTime = NaverNoticeUtil.getSavedUpdateTime(context);
		if (savedTime == 0) {
			return true;
		}
		Date currentTime = Calendar.getInstance().getTime();

		long passedTime = currentTime.getTime() - savedTime;

		if (passedTime < 0) {
			return false;
		} else {
			if (passedTime <= 86400000) {
				return false;
			}
		}

		return true;
	}

	/**
	 * 저장된 필수 업데이트 공지 팝업을 보여준다.
	 * @param ctx
	 */
	public void showUpdateNoticePopup(Context ctx)
	{
		// Acts only after a required-update dialog set isUpdateRequired. The context is borrowed
		// for the lookup and cleared again when no required update is stored.
		if (ctx == null)
		{
			return;
		}
		if (isUpdateRequired == true)
		{
			this.context = ctx;			
			NaverNoticeData data = getSavedUpdateInfo();
			if (data == null || "Y".equals(data.getRequired()) == false)
			{
				this.context = null;
				return;
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(data.getTitle());
			builder.setMessage(data.getContent());
			builder.setCancelable(false);
			isUpdateRequired = false;
			Intent tmpIntent = new Intent(context, NaverNoticeBrowser.class);
			tmpIntent.putExtra("mode", NaverNoticeWebViewFragment.EVENT_PANEL);
			tmpIntent.putExtra("seq", data.getSeq());
			tmpIntent.setData(Uri.parse(data.getLinkURL()));

			setUpdateButton(builder, data, context.getResources().getString(R.string.notice_popup_update_now));

			try
			{				
				builder.show();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 신규 공지 개수를 조회한다. 마지막 조회 후 한 시간 이내면 다시 요청하지 않는다.
	 */
	public boolean checkNewNoticeCount(Context context, NewNoticeCountRequestHandler handler) {
		// Returns true whenever an app code and handler exist, even when throttled. Example: a
		// call 30 minutes after the last request sends nothing but still returns true. refreshTime
		// is set before the request starts, so a failed request still counts.
		if (sAppCode == null || handler == null) {
			return false;
		}
		this.newNoticeCountRequestHandler = handler;
		
		boolean needCheck = true;
		long time = Calendar.getInstance().getTimeInMillis();
		if (refreshTime > 0 && time - refreshTime < 60 * 60 * 1000) {
			needCheck = false;
		}
		
		if (needCheck) {
			refreshTime = time;
			new NewNoticeCountHandler().checkNewNoticeCount(handler, context);
		}

		return true;
	}
	
	/**
	 * Reports a count of zero to the most recently registered handler.
	 */
	void checkNewNoticeCountFinished() {
		if (newNoticeCountRequestHandler != null) {
			newNoticeCountRequestHandler.onNewNoticeCount(0);
		}
	}

	public void setWebViewUserAgentTag(String workTag) {
		sWebViewUserAgent = workTag;
	}

    /**
     * Keeps the update-type notice with the highest version; on a tie the earlier one stays.
     * Example: versions 120, 125, 125 remove the first and third. If any version fails to parse,
     * nothing is removed.
     */
    private void filterUpdateNotice() {
        try {
            if (noticeLists == null || noticeLists.size() <= 0) {
                return;
            }

            List<Integer> removeList = new ArrayList<Integer>();
            NaverNoticeData lastData = null;
            for (int i = 0; i < noticeLists.size(); i++) {
                NaverNoticeData data = noticeLists.get(i);
                if (data.getType() == 2) {
                    float updateversion = Float.parseFloat(data.getUpdateVersion());
                    if (lastData == null) {
                        lastData = data;
                    } else {
                        float lastUpdateversion = Float.parseFloat(lastData.getUpdateVersion());
                        if (lastUpdateversion < updateversion) {
                            removeList.add(lastData.getSeq());
                            lastData = data;
                        } else {
                            removeList.add(data.getSeq());
                        }
                    }
                }

            }

            for (int i = 0; i < removeList.size(); i++) {
                removeNoticeBySeq(removeList.get(i));
            }
        } catch (Exception e) {

        }
    }

    /**
     * Removes only the first notice with the given seq.
     */
    private void removeNoticeBySeq(int seq) {
        if (noticeLists == null || noticeLists.size() <= 0) {
            return;
        }

        for (int i = 0; i < noticeLists.size(); i++) {
            NaverNoticeData data = noticeLists.get(i);
            if (data.getSeq() == seq) {
                noticeLists.remove(data);
                return;
            }
        }
    }
    
    public void setOnUriLinkListener(OnUriLinkListener listener) {
    	mOnCustomSchemeListener = listener;
    }

    /**
     * Runs the sign-in or sign-out that a notice page asks for.
     */
    public interface LoginRequestHandler {
        void onRequestLogin();

        void onRequestLogout();
    }

    /**
     * Decides for every link a notice page opens; true when the listener handled it.
     */
    public interface OnUriLinkListener {
        boolean onRequest(String url, Activity activity);
    }

    /**
     * check decides, per notice type, whether the listener takes over showing; onShowNotice then
     * receives the whole list.
     */
    public static interface OnShowNoticeListener {
		public boolean check(int type);
		public void onShowNotice(List<NaverNoticeData> noticeList);
	}
    
}
