/*
 * Turns widget and notification-bar taps into app navigation. The launching intent's action string
 * carries a numeric code. onHandleIntent parses it, sends a click statistic, starts the matching
 * screen (main activity, search suggestions, a recognition mode or an in-app browser page) and
 * then finishes. onCreate and onNewIntent both route into onHandleIntent, so a tap that reaches an
 * existing instance is handled like a fresh launch. The static paused flag is set in onPause and
 * cleared on create, new intent and restart; it makes the activity close itself if it is resumed
 * after a pause.
 */
package com.nhn.android.search.ui.widget.tool;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.nhn.android.log.Logger;
import com.nhn.android.login.LoginManager;
import com.nhn.android.search.browser.BrowserIntentOptions;
import com.nhn.android.search.browser.BrowserLauncher;
import com.nhn.android.search.browser.multiwebview.MultiWebViewMode;
import com.nhn.android.search.dao.ServiceUrls;
import com.nhn.android.search.notification.PushCoreAgent;
import com.nhn.android.search.proto.MainActivity;
import com.nhn.android.search.proto.RecogPanelController;
import com.nhn.android.search.stats.NClickTracker;
import com.nhn.android.search.ui.control.searchwindow.suggest.SearchWindowSuggestListActivity;
import com.nhn.android.search.ui.recognition.RecognitionActivity;

public class WidgetProcessActivity extends Activity {

	/**
	 * Every literal-URL destination in the switch goes through here with the same flags. They
	 * start a new task, clear activities above an existing browser and reuse it when it is already
	 * on top, and ONLOAD_OR_REPLACE is passed through to BrowserLauncher.
	 */
	private void openUrl(String url, boolean appLogin) {
		BrowserIntentOptions options = new BrowserIntentOptions();
		options.flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
		BrowserLauncher.openInAppBrowser(this, url, MultiWebViewMode.ONLOAD_OR_REPLACE, options);

	}

	// Set once the activity has been paused; it then closes itself when resumed.
	public static boolean paused = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The field is static, so a true left by an earlier instance would make this instance's
		// first onResume finish it; resetting it here before handling prevents that.
		paused = false;
		Intent intent = getIntent();
		onHandleIntent(intent);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		paused = false;
		// setIntent makes later getIntent calls return this new intent rather than the one that
		// created the activity.
		setIntent(intent);
		onHandleIntent(intent);
		super.onNewIntent(intent);
	}

	@Override
	protected void onPause() {
		Logger.d("WidgetProcessActivity", "WidgetProcessActivity onPause()");
		paused = true;
		super.onPause();
	}

	@Override
	protected void onRestart() {
		Logger.d("WidgetProcessActivity", "WidgetProcessActivity onRestart()");
		paused = false;
		// Returning to a stopped instance closes it instead of showing it again.
		finish();
		super.onRestart();
	}

	@Override
	protected void onResume() {
		Logger.d("WidgetProcessActivity", "WidgetProcessActivity onResume()");
		// Only a resume that follows onPause finishes here; the first resume after onCreate or
		// onNewIntent sees false.
		if (paused)
			finish();
		super.onResume();
	}

	@Override
	protected void onStop() {
		Logger.d("WidgetProcessActivity", "WidgetProcessActivity onStop()");
		super.onStop();
	}
	
	private void onHandleIntent(Intent intent) {
		
			PushCoreAgent.initialize(getApplicationContext());

			LoginManager.getInstance().addLoginEventListener(null);

			// The action must be a decimal number. A null action or non-numeric text makes
			// parseInt throw NumberFormatException before any destination starts or finish runs. A
			// code not listed in the switch matches no case, since there is no default, and goes
			// straight to finish.
			int intentAction = Integer.parseInt(intent.getAction());
			
			// getStringExtra returns null when the extra is absent. widgetType is then passed as
			// null to the click statistics and, for code 40000, to MainActivity.
			String widgetType = intent.getStringExtra("widgetType");

			switch (intentAction) {
				case 40000: {
					NClickTracker.getInstance().sendNestedClick("naver", widgetType);
					Intent i = new Intent(this, MainActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// CLEAR_TASK, added only in this home case, clears the whole target task, so
					// MainActivity starts as its root with the first home panel requested.
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					i.putExtra("extra_home_first_panel", true);
					i.putExtra("widgetType", widgetType);
					startActivity(i);

					break;
				}
				case 41000: {
					NClickTracker.getInstance().sendNestedClick("box", widgetType);

					Intent i = new Intent(this, SearchWindowSuggestListActivity.class);
					i.putExtra("inWidget", true);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);

					break;
				}
				case 42000: {
					NClickTracker.getInstance().sendNestedClick("voice", widgetType);
					Intent recogIntent = new Intent(this, RecognitionActivity.class);
					recogIntent.putExtra("extra_recog_type", RecognitionActivity.TYPE_VOICE);
					recogIntent.putExtra("sm", "mwg_voc");
					recogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					recogIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(recogIntent);
					break;
				}

				case 43001: {
					NClickTracker.getInstance().sendNestedClick("rtk", widgetType);
					BrowserIntentOptions options = new BrowserIntentOptions();
					options.flags = (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
					// The intent's data string goes to openSearchInAppBrowser with a fixed sm
					// value, while 43002 opens the data string directly as a URL through openUrl.
					BrowserLauncher.openSearchInAppBrowser(this, intent.getDataString(), "mwg_lve", MultiWebViewMode.ONLOAD_OR_REPLACE, options);
					break;
				}

				case 43002: {
					NClickTracker.getInstance().sendNestedClick("htk", widgetType);
					openUrl(intent.getDataString(), false);
					break;
				}

				case 44000: {
					NClickTracker.getInstance().sendNestedClick("music", widgetType);
					Intent recogIntent = new Intent(this, RecognitionActivity.class);
					recogIntent.putExtra("extra_recog_type", RecognitionActivity.TYPE_MUSIC);
					recogIntent.putExtra("sm", "mwg_mus");
					recogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					recogIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(recogIntent);
					break;
				}
				case 44001: {
					NClickTracker.getInstance().sendNestedClick("barcode", widgetType);

					Intent recogIntent = new Intent(this, RecognitionActivity.class);
					recogIntent.putExtra("extra_recog_type", RecognitionActivity.TYPE_CODE);
					recogIntent.putExtra("sm", "mwg_qrc");
					// Extra keys are case-sensitive. The barcode and Japanese modes put InWidget,
					// while the search-box intent for code 41000 puts inWidget, so each receiver
					// must read the spelling its sender uses.
					recogIntent.putExtra("InWidget", true);
					recogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					recogIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(recogIntent);
					break;
				}
				case 44002: {
					NClickTracker.getInstance().sendNestedClick("sbi", widgetType);

					Intent recogIntent = new Intent(this, RecognitionActivity.class);
					// This mode adds no sm extra, unlike the voice, music and barcode modes.
					recogIntent.putExtra("extra_recog_type", RecognitionActivity.TYPE_SBI);
					recogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					recogIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(recogIntent);
					break;
				}

				case 44003: {
					NClickTracker.getInstance().sendNestedClick("jp", widgetType);
					Intent recogIntent = new Intent(this, RecognitionActivity.class);
					recogIntent.putExtra("extra_recog_type", RecognitionActivity.TYPE_JAPANESE);
					recogIntent.putExtra("InWidget", true);
					recogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					recogIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(recogIntent);
					break;
				}

				case 44004: {
					NClickTracker.getInstance().sendNestedClick("hanja", widgetType);
					BrowserIntentOptions options = new BrowserIntentOptions();
					options.flags = (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					BrowserLauncher.openInAppBrowser(this, "http://m.hanja.naver.com/html/mobile/hanja_writing.html#from_naverInApp", MultiWebViewMode.ONLOAD_OR_REPLACE, options);
					// Besides opening the writing page in the browser, this case persists
					// TYPE_HANJA through RecogPanelController; no other case does.
					RecogPanelController.saveRecogType(RecogPanelController.RecogType.TYPE_HANJA);
					break;
				}

				case 45000: {
					NClickTracker.getInstance().sendNestedClick("noti", widgetType);
					openUrl("http://m.me.naver.com/mobile/main.nhn?vTabCode=V0001", false);
					break;
				}
				case 45001: {
					NClickTracker.getInstance().sendNestedClick("mail", widgetType);
					openUrl("http://m.mail.naver.com/", false);
					break;
				}
				case 45002: {
					NClickTracker.getInstance().sendNestedClick("note", widgetType);
					openUrl("http://m.note.naver.com/?logintype=applogin", false);
					break;
				}
				case 45003: {
					NClickTracker.getInstance().sendNestedClick("calendar", widgetType);
					openUrl("http://m.calendar.naver.com/main.nhn", false);
					break;
				}
				case 45004: {
					NClickTracker.getInstance().sendNestedClick("memo", widgetType);
					openUrl("http://m.memo.naver.com/mobile/memo.nhn", false);
					break;
				}

				case 46001: {
					NClickTracker.getInstance().sendNestedClick("news", widgetType);
					openUrl("http://m.news.naver.com/main/m/home.nhn", false);
					break;
				}

				case 46002: {
					NClickTracker.getInstance().sendNestedClick("sports", widgetType);
					openUrl("http://m.sports.naver.com/index.nhn", false);
					break;
				}

				case 46003: {
					NClickTracker.getInstance().sendNestedClick("weather", widgetType);
					openUrl("http://m.weather.naver.com/", false);
					break;
				}

				case 46004: {
					NClickTracker.getInstance().sendNestedClick("stock", widgetType);
					openUrl("http://m.stock.naver.com/", false);
					break;
				}

				case 46005: {
					// Code 46005 sends the same nested click key and opens the same mail URL as
					// 45001.
					NClickTracker.getInstance().sendNestedClick("mail", widgetType);
					openUrl("http://m.mail.naver.com/", false);
					break;
				}

				case 46006: {
					NClickTracker.getInstance().sendNestedClick("cafe", widgetType);
					openUrl("https://m.cafe.naver.com/", false);
					break;
				}

				case 46007: {
					NClickTracker.getInstance().sendNestedClick("blog", widgetType);
					openUrl("http://m.blog.naver.com/", false);
					break;
				}
				case 46008: {
					NClickTracker.getInstance().sendNestedClick("kin", widgetType);
					openUrl("http://m.kin.naver.com/", false);
					break;
				}
				case 46009: {
					NClickTracker.getInstance().sendNestedClick("me", widgetType);

					// The destination comes from ServiceUrls.pushApiUrl, not from a literal, so
					// its value is set outside this class.
					openUrl(ServiceUrls.pushApiUrl, false);
					break;
				}
				case 47000: {
					// Codes 47000 and 47001 send sendClick with widgetType alone rather than a
					// nested click with a fixed key.
					NClickTracker.getInstance().sendClick(widgetType);
					Intent i = new Intent(this, SearchWindowSuggestListActivity.class);
					i.putExtra("inNotiBar", true);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);

					break;
				}
				case 47001: {
					NClickTracker.getInstance().sendClick(widgetType);
					Intent i = new Intent(this, MainActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					i.putExtra("extra_home_first_panel", true);
					startActivity(i);

					break;
				}
				case 48000: {
					// Code 48000 sends no click statistic before opening its page, and it calls
					// BrowserLauncher directly instead of going through openUrl.
					BrowserIntentOptions options = new BrowserIntentOptions();
					options.flags = (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					BrowserLauncher.openInAppBrowser(this, "http://notice.example/220534463030", MultiWebViewMode.ONLOAD_OR_REPLACE, options);

					break;
				}
				// The six-digit codes 460010 to 460016 are separate values from 46001 to 46009:
				// the action string "460010" parses to 460010, not 46001.
				case 460010: {
					NClickTracker.getInstance().sendNestedClick("ndrive", widgetType);

					openUrl("http://m.cloud.naver.com/", false);
					break;
				}
				case 460011: {
					NClickTracker.getInstance().sendNestedClick("nstore", widgetType);

					openUrl("http://m.nstore.naver.com/", false);
					break;
				}
				case 460012: {
					NClickTracker.getInstance().sendNestedClick("dic", widgetType);

					openUrl("http://m.dic.naver.com/", false);
					break;
				}
				case 460013: {
					NClickTracker.getInstance().sendNestedClick("bboom", widgetType);

					openUrl("http://m.bboom.naver.com/", false);
					break;
				}

				case 460014: {
					NClickTracker.getInstance().sendNestedClick("webtoon", widgetType);

					openUrl("http://m.comic.naver.com/", false);
					break;
				}

				case 460015: {
					NClickTracker.getInstance().sendNestedClick("tvcast", widgetType);

					openUrl("http://m.tvcast.naver.com/", false);
					break;
				}

				case 460016: {
					NClickTracker.getInstance().sendNestedClick("movie", widgetType);

					openUrl("http://m.movie.naver.com/", false);
					break;
				}
			}
			
			// Runs after every listed code and after any unlisted one, so the activity closes as
			// soon as it has started its destination.
			finish();
	}
}
