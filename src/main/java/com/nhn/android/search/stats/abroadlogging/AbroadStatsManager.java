/*
 * Keeps search-keyword and data-usage statistics in app preferences and sends a log payload to a
 * web page. The page hands over keywords as an '&'-joined string of keyword#MM.dd pairs, which
 * saveSearchKeyword stores as they come. mergeKeywords keeps only today's keywords and folds them
 * into a de-duplicated running list. For received bytes, recordBootTime stores a baseline once,
 * rollDataUsage carries the running total into a separate key, and updateDataUsage combines that
 * with the current counter. trySendLogging builds a JSON payload and runs it in the page through
 * evaluateScript, but only when CountryFinder.isAbroad() is true.
 */
package com.nhn.android.search.stats.abroadlogging;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.TrafficStats;
import android.os.SystemClock;
import android.text.TextUtils;

import com.nhn.android.log.Logger;
import com.nhn.android.search.SearchApplication;
import com.nhn.android.search.preference.AppPreferences;
import com.nhn.android.search.stats.StatsManager;
import com.nhn.android.system.SystemInfo;
import com.nhn.webkit.WebView;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AbroadStatsManager {

	public static void initStatsManager() {
		StatsManager.getInstance().init(SearchApplication.getAppContext());
	}

	/**
	 * Runs a javascript: string in the page. When SystemInfo.isFixInKK holds and the view is a
	 * platform WebView, it uses evaluateJavascript with no result callback; otherwise it loads the
	 * string as a URL. Any failure is swallowed, so callers get no sign that the script did not
	 * run.
	 */
	public static void evaluateScript(WebView webview, String javascript) {
		try {
			if (SystemInfo.isFixInKK() && webview instanceof android.webkit.WebView) {
				Logger.d("AbroadStatsManager", "evaluateJavascript");

				android.webkit.WebView nativeWebview = (android.webkit.WebView)webview;
				nativeWebview.evaluateJavascript(javascript, null);
			} else {
				Logger.d("AbroadStatsManager", "load javascript");
				webview.loadUrl(javascript);
			}
		} catch(Throwable ignore) {
		}
	}

	/**
	 * Replaces the stored raw keyword string rather than appending to it; getTodayKeywords later
	 * parses it as '&'-separated keyword#MM.dd pairs.
	 */
	public static void saveSearchKeyword(String keywords) {
		AppPreferences.getInstance().putString("prefKeySearchKeywordList", keywords);
	}

	/**
	 * Does nothing unless CountryFinder.isAbroad() is true, and logs any error instead of
	 * rethrowing it, so page callbacks can call it without guarding.
	 */
	public static void trySendLogging(String referrer, WebView nativeWebview, boolean isFirst, boolean countryChanged) {
		try {
			if (!CountryFinder.isAbroad()) {
				return;
			}

			sendLoggingWithTiming(referrer, nativeWebview, isFirst, countryChanged);
		} catch (Throwable t) {
			Logger.w("AbroadStatsManager", t.getMessage(), t);
		}
	}

	/**
	 * Returns null, not an empty list, for null or empty input, so callers check for null. The
	 * list from Arrays.asList is fixed-size and must not be added to or removed from. For example,
	 * "a&b" gives [a, b].
	 */
	private static List<String> splitKeywords(String keywords) {
		List<String> ls = null;
		if (!TextUtils.isEmpty(keywords)) {
			String[] keywordArray = keywords.split("&");
			if (keywordArray != null) {
				ls = Arrays.asList(keywordArray);
			}
		}
		return ls;
	}


	/**
	 * Writes only once: while prefKeyLastBootTime exists it returns early, so the boot time and
	 * the received-byte baseline are always written together, the first time.
	 */
	public static void recordBootTime() {

		//check alreay has boot time
		boolean has = AppPreferences.getInstance().contains("prefKeyLastBootTime");
		if (has) {
			Logger.d("AbroadStatsManager", "alread has boot time");
			return; //ignore
		}

		//create boot time
		long curBootTime = AbroadStatsManager.getBootTime();
		Logger.d("AbroadStatsManager", "setBootTime=" + curBootTime);
		AppPreferences.getInstance().putLong("prefKeyLastBootTime", curBootTime);

		//create boot data usage value
		AppPreferences.getInstance().putLong("prefKeyStartDataUsageValue", TrafficStats.getUidRxBytes(android.os.Process.myUid()));

	}

	//-------------------logging data 전송----------------------------
	public static void sendLoggingWithTiming(String referrer, WebView wv, boolean isFirst, boolean countryChanged) {
		// Measures and logs the wall-clock milliseconds spent building and dispatching the
		// payload; errors are logged here as well.
		try {
			long start = System.currentTimeMillis();
			sendLogData(referrer, wv, isFirst, countryChanged);
			long end = System.currentTimeMillis();
			Logger.d("AbroadStatsManager", "sendLoggingData=" + (end - start));
		} catch (Throwable t) {
			Logger.w("AbroadStatsManager", t.getMessage(), t);
		}
	}

	/**
	 * Copies the running total into beforeInfoDataUsage, so updateDataUsage adds the current
	 * counter on top of it. For example, a stored 4000 and a later counter of 700 give 4700.
	 */
	public static void rollDataUsage() {

		//이전의 사용량을 기록한다. total=before + cur
		long before = AppPreferences.getInstance().getLong("infoDataUsage", 0L);
		AppPreferences.getInstance().putLong("beforeInfoDataUsage", before);
		//debug용
		AppPreferences.getInstance().putLong("debugRebootTime", System.currentTimeMillis());
	}

	private static void sendLogData(String referrer, WebView wv, boolean isFirst,
			boolean countryChanged) {
		// LogDataBuilder turns the referrer and the two flags into a JSON string, which is spliced
		// directly into the script as the call's argument expression.
		LogDataBuilder logDataBuilder = new LogDataBuilder(referrer, isFirst, countryChanged);
		String jsonString = logDataBuilder.build();

		// With no view, the payload is still built but nothing is sent.
		if (wv != null) {
			String javascript = "javascript:naver.main.NaverApp.sendLogData" + "(" + jsonString + ")";
			evaluateScript(wv, javascript);
			Logger.d("AbroadStatsManager", javascript);
		}
	}

	/**
	 * Stores the received-byte total in infoDataUsage. A negative counter, which TrafficStats
	 * returns when unsupported, returns before any preference is written.
	 */
	public static void updateDataUsage() {
		try {
			//사용량 가져오기.
			long curValue = TrafficStats.getUidRxBytes(android.os.Process.myUid());
			if (curValue < 0) {
				return;
			}

			//1. 시작 시점의 사용량을 가져온다.
			long start = AppPreferences.getInstance().getLong("prefKeyStartDataUsageValue", 0L);
			long total = 0;
			//2. 이전데이터 변화값이 있는지확인
			if (AppPreferences.getInstance().contains("beforeInfoDataUsage")) {
				long before = AppPreferences.getInstance().getLong("beforeInfoDataUsage", 0L);

				total = before + curValue;
				Logger.d("AbroadStatsManager",
						"total=" + total + ", cur=" + curValue + ", beforeTotal=" + before);
			} else {
				// Without a rollover, the total is the growth since the recorded baseline; for
				// example, start 1000 and current 5000 give 4000. If the counter is not above the
				// baseline, the previously stored total is kept.
				if (curValue - start > 0) {
					total = curValue - start;
				} else {
					total = AppPreferences.getInstance().getLong("infoDataUsage", 0L);
				}
				Logger.d("AbroadStatsManager",
						"total=" + total + ", current=" + curValue + ", start=" + start);
			}

			AppPreferences.getInstance().putLong("infoDataUsage", total);

			//==================================================
			//3. debug용
			SimpleDateFormat dateFormat = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
			// Everything from here is debug logging; nothing below writes preferences.
			long cur = getBootTime(); //이번 부팅 시간
			long before = AppPreferences.getInstance().getLong("prefKeyLastBootTime", 0L); //이전 부팅시간
			Logger.d("AbroadStatsManager",
					"before=" + dateFormat.format(before) + ", cur=" + dateFormat.format(cur)
							+ ", lastAlarmRegister=" + dateFormat.format(
							AppPreferences.getInstance().getTime("debugAlarmRegisterTime")));
			Logger.d("AbroadStatsManager",
					"DEBUG_REBOOT_TIME=" + dateFormat.format(AppPreferences.getInstance().getTime("debugRebootTime"))
							+ ", DEBUG_REBOOT_ALARM_FiRE_TIME=" + dateFormat.format(
							AppPreferences.getInstance().getTime("debugAlarmFireTime")) +
							", DEBUG_REBOOT_ALARM_FiRE_COUNT=" + AppPreferences.getInstance()
									.getCount("debugAlarmFireCount") +
							", booting diff=" + (cur - before));

		} catch (Throwable t) {
			Logger.w("AbroadStatsManager", t.getMessage(), t);
		}


	}

	public static void updateStayHours() {

            /*
            1. 이전에 앱등록했던 시간을 가져온다.
            2. 새로 계산된 시간을 업데이트한다.
             */
		long prev = AppPreferences.getInstance().getLong("prefKeyAlarmRegisterTime", 0L);

		// A zero time means no registration was recorded, so stayHours is left unchanged.
		if (prev == 0) {
			return;
		}
		long cur = System.currentTimeMillis();
		long diff = cur - prev;

		// Integer division truncates to whole hours; for example, 5,400,000 ms gives 1.
		int stayhours = (int) (diff / (1000 * 60 * 60));

		AppPreferences.getInstance().putInt("stayHours", stayhours);
	}

	//================================유틸 메소드========================================
	public static int getAppVersionCode() {

		// Stays 0 when the package lookup fails.
		int versionCode = 0;
		try {
			Context ctx = SearchApplication.getAppContext();
			PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
			versionCode = pInfo.versionCode;
		} catch (Throwable t) {
		}

		return versionCode;
	}


	/**
	 * Combines today's keywords with the saved list in a set, so each keyword is kept once, then
	 * writes them back joined by '&'. HashSet order is unspecified, so the stored order can
	 * change. For example, today "a&b" and saved "b&c" store a, b and c once each.
	 */
	public static void mergeKeywords() {
		Set<String> uniqueSet = new HashSet<String>();

		//0. 오늘 검색어를 가져온다.
		String today = getTodayKeywords();
		List<String> ls = splitKeywords(today);
		if (ls != null) {
			uniqueSet.addAll(ls);
		}

		//1. 이전에 저장된 검색어를 가져온다.
		String before = AppPreferences.getInstance().getString("infoKeySearchKeyword", "");
		List<String> beforeList = splitKeywords(before);
		if (beforeList != null) {
			uniqueSet.addAll(beforeList);
		}

		//2. 중복 제거한다.
		StringBuilder builder = new StringBuilder();
		// j only decides whether a separator goes before each element.
		int j = 0;
		for (String s : uniqueSet) {
			if (j != 0) {
				builder.append("&");
			}
			j++;
			builder.append(s);
		}

		Logger.d("AbroadStatsManager",
				"beforKeyword=" + before + ", curKeyword=" + today + ", duple remove="
						+ builder.toString());
		AppPreferences.getInstance().putString("infoKeySearchKeyword", builder.toString());

	}

	/**
	 * Current wall-clock time minus time since boot gives an approximate boot moment in epoch
	 * milliseconds; it shifts if the wall clock is changed.
	 */
	private static long getBootTime() {
		return System.currentTimeMillis() - SystemClock.elapsedRealtime();
	}

	/**
	 * Returns the keywords whose date part equals today's MM.dd, joined by '&', or "" on any
	 * error. For example, on 12.04, "a#12.04&b#12.03&c#12.04" gives "a&c".
	 */
	private static String getTodayKeywords() {
		String today = "";
		try {


			/*
			1. 오늘날짜 구함, 예 12.04
			2. 저장된 키워드#날짜 쌍을 가져온다
			3. #split으로 날짜확인
			4. 같으면 키워드 빼냄
			5. 다른 날짜는 버린다
			 */

			String prev = AppPreferences.getInstance().getString("prefKeySearchKeywordList", "");
			StringBuilder keywords = new StringBuilder();
			String[] pairs = prev.split("&");
			long timeMillisecond = System.currentTimeMillis();
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM.dd");
			String curFormat = simpleDateFormat.format(timeMillisecond);
			if (pairs != null) {
				for (int i = 0; i < pairs.length; i++) {

					String pair = pairs[i];
					if (pair != null) {
						String[] parts = pair.split("#");
						// A pair without '#' ends the whole scan, so later pairs are ignored. An
						// empty stored string splits into one empty pair and therefore yields "".
						if (parts == null) {
							continue;
						} else if (parts.length <= 1) {
							break;
						}

						if (TextUtils.equals(curFormat, parts[1])) {
							String key = parts[0];
							if (keywords.length() > 0) {
								keywords.append("&");
							}
							keywords.append(key);
						}
					}
				}

				today = keywords.toString();
			}

		} catch (Throwable t) {
		}

		return today;
	}

}
