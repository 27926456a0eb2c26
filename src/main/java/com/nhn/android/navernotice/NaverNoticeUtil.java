package com.nhn.android.navernotice;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.webkit.URLUtil;

import com.nhn.android.search.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import junit.framework.Assert;

/**
 * 네이버 앱 개별 Notice관련 유틸
 * 
 */
public class NaverNoticeUtil {

	/**
	 * dp를 픽셀단위로 변경해준다<br>
	 * 고정된 픽셀단위를 사용하면 해상도별로 표시가 달라질수 있어서<br>
	 * 임의의 뷰를 추가할때는 픽셀 값을 사용하면 안된다
	 * 
	 * @param context
	 * @param dp
	 * @return 픽셀단위로 변환된 값
	 */
	public static int dp2px(Context context, float dp) {
		// Returns 0 when the context or its resources fail. The cast truncates, so 10dp at density
		// 1.5 is 15px, and 3dp at 2.625 gives 7.875, which becomes 7.
		int result = 0;
		try {
			result = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context
					.getApplicationContext().getResources().getDisplayMetrics());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 알림창 확인 상태 값을 추가한다.
	 * 
	 * @param context
	 * @param Seq
	 * @param bool
	 */
	public static void addConfirmedNotice(Context context, int Seq, boolean bool) {
		if (context != null) {
			// Trimming runs before the put, so the notices file stays near 20 entries. Keys are
			// notice seq strings; the same file also holds close-option longs under the same seq
			// keys.
			generatorNoticeListsCapaicty(context);
			SharedPreferences preferences = context.getSharedPreferences("pref_key_notices", Context.MODE_PRIVATE);
			Editor editor = preferences.edit();
			String key = String.valueOf(Seq);
			editor.putBoolean(key, bool);
			editor.commit();
		}
	}

	/**
	 * 일정 수 이상의 정보가 저장되어 있는 경우 하나를 삭제해준다.
	 * 
	 * @param context
	 */
	private static void generatorNoticeListsCapaicty(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("pref_key_notices", Context.MODE_PRIVATE);
		Map<String, ?> check_map = preferences.getAll();

		Integer lowest_key = 0;
		// At 20 or more entries, exactly one entry is removed: the one with the smallest numeric
		// key. Every key must parse as an integer or Integer.valueOf throws. A lowest_key of 0
		// doubles as "nothing chosen yet".
		if (check_map.size() >= 20) {
			for (Map.Entry<String, ?> entry : check_map.entrySet()) {
				Integer number_Key = Integer.valueOf(entry.getKey());
				if (lowest_key == 0) {
					lowest_key = number_Key;
				} else if (lowest_key > number_Key) {
					lowest_key = number_Key;
				}
			}

			Editor editor = preferences.edit();
			editor.remove(String.valueOf(lowest_key));
			editor.commit();

			check_map = preferences.getAll();
			check_map.size();
			check_map.size();
		}
	}

	/**
	 * 해당 공지의 종료일시를 밀리세컨드 값으로 변환하여 리턴한다.
	 * 
	 * @param 공지사항
	 * @param NaverNoticeData
	 *            종료일시 밀리세컨드 값
	 */
	public static long getEndTimeInLong(NaverNoticeData notice) {
		if (notice == null) {
			return 0;
		} else {
			// A null notice, or an empty date or time, reaches getTimeInLong as null and yields 0,
			// so 0 means "no usable time".
			return getTimeInLong(makeTimeString(notice.getExpsEndDate(), notice.getExpsEndTime()));
		}
	}

	/**
	 * 
	 * @param Context
	 * @return 마지막 업데이트 시간
	 */
	public static long getNewNoticeCountUpdateTime(Context context) {
		SharedPreferences pref = context.getSharedPreferences("pref_key_notice_count_update", Context.MODE_PRIVATE);
		long lastUpdateTime = pref.getLong("pref_key_notice_count_update", 0);

		// On first read the stored time is seeded three days back (now minus 259,200,000 ms) and
		// persisted, so later calls return the same value.
		if (lastUpdateTime == 0) {
			Date dt = Calendar.getInstance().getTime();
			lastUpdateTime = (dt.getTime() - 3 * 24 * 60 * 60 * 1000);

			setNewNoticeCountUpdateTime(context, lastUpdateTime);
		}

		return lastUpdateTime;
	}

	/**
	 * Returns the long written by setSaveCloseOption, or 0 when absent. If the key holds a
	 * Boolean, getLong throws and the catch returns 0.
	 */
	public static long getSaveCloseOption(Context context, String key) {
		SharedPreferences preferences = context.getSharedPreferences("pref_key_notices", Context.MODE_PRIVATE);

		long returnValue = 0;

		try {
			returnValue = preferences.getLong(key, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return returnValue;
	}

	/**
	 * 로컬에 저장된 업데이트 정보를 가져온다.
	 * 
	 * @param Context
	 */
	public static NaverNoticeData getSavedUpdateNoticeInfo(Context context) {

		NaverNoticeData data = null;

		// Any failure to read or deserialize is caught, so callers must handle a null result.
		if (context == null)
			return data;

		try {
			Assert.assertNotNull(context);

			SharedPreferences pref = context.getSharedPreferences("pref_key_saved_update", Context.MODE_PRIVATE);

			String updateNoticeInObjString = pref.getString("saved_updateinfo", "");
			data = (NaverNoticeData) ObjectSerializer.deserialize(updateNoticeInObjString);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return data;
	}

	/**
	 * 
	 * @param Context
	 * @return 마지막 업데이트 시간
	 */
	public static long getSavedUpdateTime(Context context) {
		SharedPreferences pref = context.getSharedPreferences("pref_key_saved_update", Context.MODE_PRIVATE);
		long lastUpdateTime = pref.getLong("saved_updatetime", 0);

		return lastUpdateTime;
	}

	/**
	 * 해당 공지의 시작일시를 밀리세컨드 값으로 변환하여 리턴한다.
	 * 
	 * @param NaverNoticeData
	 *            NaverNoticeData
	 * @return 시작일시 밀리세컨드 값
	 */
	public static long getStartTimeInLong(NaverNoticeData notice) {
		if (notice == null) {
			return 0;
		} else {
			return getTimeInLong(makeTimeString(notice.getExpsStartDate(), notice.getExpsStartTime()));
		}
	}

	/**
	 * 
	 * yyyy-MM-dd HH:mm 형식의 문자열을 밀리세컨드 값으로 변환한다.
	 * 
	 * @param timestamp
	 * @return 밀리세컨드
	 */
	private static long getTimeInLong(String timestamp) {
		// Parsed in the device's default time zone. Null or unparseable input yields 0, which
		// callers treat as a missing time.
		long result = 0;
		try {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			Date date = formatter.parse(timestamp);
			result = date.getTime();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 
	 * @param NoticeData
	 * @param Context
	 * @return 확인한 알림창의 여부
	 */
	public static boolean isConfirmedNotice(Context context, int Seq) {
		SharedPreferences preferences = context.getSharedPreferences("pref_key_notices", Context.MODE_PRIVATE);

		boolean resultValue = false;
		try {
			// If this seq key holds a close-option long, getBoolean throws and the result is
			// false.
			resultValue = preferences.getBoolean(String.valueOf(Seq), false);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return resultValue;
	}

	/**
	 * 
	 * @param Context
	 * @param NaverNoticeData
	 * @return 최신 버전 업데이트 여부
	 */
	public static boolean isLatestVersion(Context context, NaverNoticeData data) {

		if (context != null) {

			int localVersionCode = 0;
			int specificVersionCode = 0;

			try {
				// Only NameNotFoundException is caught. A null data, or a null or non-numeric
				// update version, throws out of this method.
				localVersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;

				specificVersionCode = Integer.parseInt(data.getUpdateVersion());

			} catch (NameNotFoundException e) {
				e.printStackTrace();
				// 버전 정보를 알 수 없는 경우
				return false;
			}

			// An equal version code counts as up to date.
			if (localVersionCode >= specificVersionCode)
				return true;
		}
		return false;
	}

	private static boolean isMarketWeb(String url) {
		boolean result = false;
		// Only these two http prefixes count as market web links; https variants do not match.
		if (url.startsWith("http://market.android.com/details?")
				|| url.startsWith("http://market.android.com/search?")) {
			result = true;
		}
		return result;
	}

	/**
	 * 현재 디바이스에 네이버 앱 스토어(경량) 설치/사용 가능 여부
	 * 
	 * @param Context
	 * @return 네이버 앱 스토어 설치 여부
	 */
	public static boolean isNaverAppStoreInstalled(Context context) {
		if (context != null) {
			PackageInfo packageInfo;

			try {
				packageInfo = context.getPackageManager().getPackageInfo("com.nhn.android.appstore",
						PackageManager.GET_META_DATA);
			} catch (NameNotFoundException e) {
				return false;
			}
			return (packageInfo != null);
		}
		return false;
	}

	/**
	 * 해당 공지가 새로 등록된 공지인지 할장창 확인한 마지막 시간을 기반으로 여부를 판단한다.
	 * 
	 * @param Context
	 * @param NaverNoticeData
	 * @param dt
	 * @return 번개창 확인 여부
	 */
	public static boolean isNewNotice(Context context, NaverNoticeData data, long dt) {
		/* dt는 말 그대로 폰에 저장된 갱신 시간만 갖는다 */
		boolean isNew = false;
		try {
			Date currentDate = Calendar.getInstance().getTime();

			long currentTime = currentDate.getTime();
			long startTime = getStartTimeInLong(data);
			long endTime = getEndTimeInLong(data);

			// New means both times are known, the notice has not expired, and the last check time
			// dt is before its start. The start does not have to be in the past.
			if ((startTime != 0) && (endTime != 0) && (endTime >= currentTime) && (dt < startTime)) {
				isNew = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return isNew;
	}

	/**
	 * 
	 * @param Context
	 * @param Seq
	 * @return 저장된 공지사항 여부
	 */
	public static boolean isNoticeKey(Context context, int Seq) {
		SharedPreferences pref = context.getSharedPreferences("pref_key_notices", Context.MODE_PRIVATE);
		final Map<String, Object> notice_map = (Map<String, Object>) pref.getAll();

		for (final Map.Entry<String, Object> e : notice_map.entrySet()) {
			// Every key in the notices file must be an integer string. Only Boolean values count,
			// so a seq that holds just a close-option long is not a notice key.
			int data = Integer.valueOf(e.getKey());
			Object notice = e.getValue();

			if (Seq == data) {
				if (notice instanceof Boolean) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * 해당 공지의 종료일 다음날 부터는 true
	 * 
	 * @param NaverNoticeData
	 * @return 종료 여부
	 */
	public static boolean isOutOfDateNotice(Date endDate) {
		Date currentDate = Calendar.getInstance().getTime();
		// The caller's Date is modified in place. Adding a day keeps the notice current for the
		// whole of its end day.
		endDate.setDate(endDate.getDate() + 1);
		return currentDate.after(endDate);
	}

	/**
	 * startDate, endDate가 null이 아니고 현재 날짜를 포함하고 있는 공지는 true를 리턴함<br>
	 * 없는 값만 있어도 false를 리턴한다.
	 * 
	 * @param NaverNoticeData
	 * @return startDate, endDate가 null이 아니고 현재 날짜를 포함하고 있는 공지는 true를 리턴함<br>
	 *         없는 값만 있어도 false를 리턴한다.
	 */
	public static boolean isValidNotice(NaverNoticeData notice) {
		boolean isValid = false;
		try {
			Date currentDate = Calendar.getInstance().getTime();
			long currentTime = currentDate.getTime();
			long startTime = getStartTimeInLong(notice);
			long endTime = getEndTimeInLong(notice);

			// A zero bound means missing or unparseable. Both bounds are inclusive via isBetween.
			if (startTime == 0) {
				isValid = false;
			} else if (endTime == 0) {
				isValid = false;
			} else {
				isValid = isBetween(startTime, endTime, currentTime);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isValid;
	}

	/**
	 * 
	 * @param 작은값
	 * @param 큰값
	 * @param 기준값
	 * @return 내부 포함여부
	 */
	private static boolean isBetween(long minDate, long maxDate, long checkDate) {
		return (checkDate >= minDate) && (checkDate <= maxDate);
	}

	/**
	 * 주어진 2개의 문자열을 공백이 하나있는 하나의 문자열로 변환한다.
	 * 
	 * @param date
	 * @param time
	 * @return 날짜 문자열과 시간 문자열
	 */
	private static String makeTimeString(String date, String time) {
		String result = null;
		// If either part is empty the result is null, which getTimeInLong turns into 0.
		if (!TextUtils.isEmpty(date) && !TextUtils.isEmpty(time)) {
			StringBuilder builder = new StringBuilder();
			builder.append(date).append(" ").append(time);
			result = builder.toString();
		}

		return result;
	}

	/**
	 * 알림창의 값을 제거한다.
	 * 
	 * @param context
	 * @param Seq
	 */
	private static void removeConfirmNotice(Context context, int Seq) {
		SharedPreferences preferences = context.getSharedPreferences("pref_key_notices", Context.MODE_PRIVATE);

		Editor editor = preferences.edit();
		editor.remove(String.valueOf(Seq));
		editor.commit();
	}

	/**
	 * 알림창의 값을 제거한다.
	 * 
	 * @param Context
	 * @param Seq
	 */
	public static void removeEventSaveData(Context context, int Seq) {
		// After removal, confirmed notices get -1 written under the same key as a long, so
		// isNoticeKey is false for them afterwards.
		if (isNoticeKey(context, Seq)) {
			if (isConfirmedNotice(context, Seq)) {
				removeConfirmNotice(context, Seq);
				setSaveCloseOption(context, Seq, -1);
			} else {
				removeConfirmNotice(context, Seq);
			}
		}
	}

	/**
	 * onRestoreInstanceState()에서 호출, 저장해 둔 static 변수 값을 복원한다
	 * 
	 * @param savedInstanceState
	 */
	public static void restoreImportantBundleState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// Keys must match those in saveImportantBundleState; "intent_host_domain" carries the
			// server type.
			NaverNoticeManager.sServerDomain = savedInstanceState.getString("server_domain");
			NaverNoticeManager.sServerType = savedInstanceState.getInt("intent_host_domain");

			NaverNoticeManager.sAppCode = savedInstanceState.getString("app_name");
			NaverNoticeManager.sNClicksUserAgent = savedInstanceState
					.getString("intent_user_agent");
			NaverNoticeManager.sNClicksReferer = savedInstanceState.getString("intent_referer");
			NaverNoticeManager.sIsTest = savedInstanceState.getBoolean("is_test");

		}
	}

	/**
	 * 액티비티를 다시 띄워야 하는 상황중 중요한 데이터를 보관된다
	 * 
	 * @param outState
	 */
	public static void saveImportantBundleState(Bundle outState) {
		if (outState != null) {
			outState.putString("server_domain", NaverNoticeManager.sServerDomain);
			outState.putInt("intent_host_domain", NaverNoticeManager.sServerType);

			outState.putString("app_name", NaverNoticeManager.sAppCode);
			outState.putString("intent_user_agent", NaverNoticeManager.sNClicksUserAgent);
			outState.putString("intent_referer", NaverNoticeManager.sNClicksReferer);
			outState.putBoolean("is_test", NaverNoticeManager.sIsTest);

		}
	}

	/**
	 * 현재 설치된 애플리케이션(PKG name) 보다 높은 버전 업데이트 정보를 로컬에 저장
	 * 
	 * @param Context
	 * @param NaverNoticeData
	 */
	public static void saveUpdateNoticeInfo(Context context, NaverNoticeData data) {
		try {
			NaverNoticeData checkData = NaverNoticeUtil.getSavedUpdateNoticeInfo(context);
			if ((checkData != null) && (data != null)) {
				// Only a strictly higher version replaces the saved one; equal or lower is
				// ignored. Non-numeric versions throw, are caught, and nothing is saved.
				if (Integer.parseInt(data.getUpdateVersion()) <= Integer.parseInt(checkData.getUpdateVersion())) {
					return;
				}
			}

			String updateNoticeInObjString = ObjectSerializer.serialize(data);
			String key = "pref_key_saved_update";

			SharedPreferences pref = context.getSharedPreferences(key, Context.MODE_PRIVATE);
			Editor editor = pref.edit();
			editor.putString("saved_updateinfo", updateNoticeInObjString);

			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * 마지막 업데이트 시간을 기록한다.
	 * 
	 * @param Context
	 * @param dt
	 */

	public static void setNewNoticeCountUpdateTime(Context context, long dt) {
		String key = "pref_key_notice_count_update";

		SharedPreferences pref = context.getSharedPreferences(key, Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putLong("pref_key_notice_count_update", dt);
		editor.commit();
	}

	public static void setSaveCloseOption(Context context, int Seq, int option) {
		// -1 is stored as-is as a marker. Otherwise the stored value is now plus option days in
		// ms, so option 7 stores the time seven days ahead.
		if (option != -1) {
			Calendar calendar = Calendar.getInstance();
			calendar.add(Calendar.DATE, option);
			NaverNoticeUtil.setSaveCloseOption(context, String.valueOf(Seq), calendar.getTimeInMillis());
		} else {
			NaverNoticeUtil.setSaveCloseOption(context, String.valueOf(Seq), -1);
		}
	}

	private static void setSaveCloseOption(Context context, String Seq, long saveCloseDate) {
		SharedPreferences preferences = context.getSharedPreferences("pref_key_notices", Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		// This shares the key of the confirmed-notice Boolean and replaces it with a long.
		editor.putLong(Seq, saveCloseDate);
		editor.commit();
	}

	/**
	 * 
	 * 
	 * @param Context
	 * @param dt
	 */
	public static void setSavedUpdateTime(Context context, long dt) {
		String key = "pref_key_saved_update";

		SharedPreferences pref = context.getSharedPreferences(key, Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putLong("saved_updatetime", dt);
		editor.commit();
	}

	/**
	 * 외부서버에 등록된 공지사항을 사용자에게 보여준다.
	 * 
	 * @param 공지사항
	 * @param Context
	 */
	public static void showAlertDialog(String text, Context context, OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setMessage(text);
		builder.setIconAttribute(android.R.attr.alertDialogIcon);
		String notice_ok = context.getResources().getString(R.string.notice_popup_ok);
		builder.setPositiveButton(notice_ok, listener);
		AlertDialog alert = builder.create();
		// show() can throw when the context's window is no longer valid; the failure is only
		// logged.
		try {
			alert.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

		/**
	 * Opens url in the notice browser; eventType shows the event panel below the page.
	 */
	public static void openNoticeBrowser(Context context, String url, boolean eventType) {
		Intent intent = new Intent(context, NaverNoticeBrowser.class);
		intent.setData(Uri.parse(url));
		intent.putExtra("eventtype", eventType);
		context.startActivity(intent);
	}

	/**
	 * Opens the update link in the market; without a link, this app's market page.
	 */
	public static void openAppMarket(Context context, String url) {
		if (TextUtils.isEmpty(url)) {
			url = "market://details?id=" + context.getPackageName();
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Forgets the update notice that saveUpdateNoticeInfo kept.
	 */
	public static void removeSavedUpdateInfo(Context context) {
		SharedPreferences pref = context.getSharedPreferences("pref_key_saved_update", Context.MODE_PRIVATE);
		pref.edit().remove("saved_updateinfo").commit();
	}

	/**
	 * 공지의 하단 안드로이드 버전의 업데이트 관련 Link를 선택했을때 네이버 애플리케이션을 통해 플레이스토어로 이동시킨다.
	 * 
	 * @param 공지사항
	 * @param Context
	 */

	public static void showLink(Context context, String link) {

		boolean isMarket = link.startsWith("market://") || isMarketWeb(link);
		if (isMarket) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(link));
			try {
				context.startActivity(intent);
			} catch (Throwable e) {
				e.printStackTrace();
				try {
					String webLink = isMarketWeb(link) ? link
							: "http://market.android.com/" + link.substring("market://".length());
					openNoticeBrowser(context, webLink, false);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		} else {

			Intent intent = null;

			// http(s) links open in the in-app NaverNoticeBrowser and other schemes go to the
			// system. A link that no installed app can handle is only logged.
			if (URLUtil.isHttpUrl(link) || URLUtil.isHttpsUrl(link)) {
				intent = new Intent(context, NaverNoticeBrowser.class);
				intent.setData(Uri.parse(link));
			} else {
				intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(link));
			}
			try {
				context.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 업데이트 대상이 어플인 경우 앱스토어 쵝오하여 업데이트하고, 그렇지 않으면 뷰에 지정된 링크로 이동한다.
	 * 
	 * @param 공지사항
	 * @param Context
	 */
	public static void updateApp(Context context, NaverNoticeData data) {
		if (context != null) {
			if (data != null) {
				if (!updateWithAppStoreApp(context, data)) {
					showLink(context, data.getLinkURL());
				}
			}
		}
	}

	/**
	 * 앱스토어 호출을 통한 업데이트가 가능한 상황인지의 여부를 리턴한다.
	 * 
	 * @param Context
	 * @param NaverNoticeData
	 * @return 업데이트의 성공 여부
	 */
	private static boolean updateWithAppStoreApp(Context context, NaverNoticeData data) {
		if (context != null) {
			if (data != null) {
				// The app-store path needs the flag "Y" (any case) and the store package
				// installed. Returning false on any start failure lets updateApp fall back to the
				// link.
				if ("Y".equalsIgnoreCase(data.getAppStoreYN()) && isNaverAppStoreInstalled(context)) {
					boolean result = false;
					try {
						Uri uri = Uri.parse("appstore://store?version=7&action=view&packageName="
								+ context.getPackageName());
						Intent intent = new Intent();
						intent.setData(uri);
						context.startActivity(intent);
						result = true;
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
						return false;
					} catch (Exception e) {
						e.printStackTrace();
						return false;
					}
					return result;
				}
			}
		}
		return false;
	}
}
