/*
 * Receives incoming intents and sends each one to the right screen, usually finishing itself
 * afterwards with no transition animation. Both onCreate and onNewIntent call handleIntent. It
 * tries handlers in a fixed order, and the first one that claims the intent wins: web search or
 * http view, then push-notification actions, then notification-scheme hosts, then the
 * resource-defined messenger schemes. After that it requires the app's own search scheme, passes
 * the version check, and branches on the host, with qmenu, service or the downloader/browser path
 * as the fallback. Some branches start a child activity for a result and finish in
 * onActivityResult. Others close after a 500 ms delay, and update-dialog paths stay open until the
 * user answers.
 */
package com.nhn.android.search.ui.pages;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.nhn.android.data.ServerConfig;
import com.nhn.android.baseapi.CommonBaseFragmentActivity;
import com.nhn.android.inappwebview.plugins.UriActionRunner;
import com.nhn.android.log.Logger;
import com.nhn.android.search.AppHelper;
import com.nhn.android.search.R;
import com.nhn.android.search.SearchApplication;
import com.nhn.android.search.appdownloader2.AppDownloaderActivity;
import com.nhn.android.search.appmanager.AppManagerActivity;
import com.nhn.android.search.browser.download.DownloadWebListener;
import com.nhn.android.search.browser.BrowserLauncher;
import com.nhn.android.search.browser.BrowserIntentOptions;
import com.nhn.android.search.browser.multiwebview.MultiWebViewMode;
import com.nhn.android.search.browser.plugin.RecognitionPlugin;
import com.nhn.android.search.crashreport.CrashReporter;
import com.nhn.android.search.lab.NaverLabActivity;
import com.nhn.android.search.lab.FeatureLabManager;
import com.nhn.android.search.lab.action.ActionRegistry;
import com.nhn.android.search.lab.feature.mysection.MySectionAddPopup;
import com.nhn.android.search.notification.PushCoreAgent;
import com.nhn.android.search.notification.NotificationHelper;
import com.nhn.android.search.notification.v2.PushNotification;
import com.nhn.android.search.notification.v2.PushNotificationHandler;
import com.nhn.android.search.proto.MainActivity;
import com.nhn.android.search.proto.RecogPanelController;
import com.nhn.android.search.setup.SetupActivity;
import com.nhn.android.search.setup.SetupPushNotiServiceActivity;
import com.nhn.android.search.stats.NClickTracker;
import com.nhn.android.search.stats.RestartHomeChecker;
import com.nhn.android.search.ui.common.EffectActivity;
import com.nhn.android.search.ui.common.MainNavigator;
import com.nhn.android.search.ui.control.searchwindow.suggest.SearchWindowSuggestListActivity;
import com.nhn.android.search.ui.home.QuestionDraft;
import com.nhn.android.search.ui.recognition.RecognitionActivity;
import com.nhn.android.system.AppActiveChecker;
import com.nhn.android.system.PkgRunner;
import com.nhn.webkit.CookieManager;

import java.util.List;

/**
 * Sets no content view. Every outcome is another activity, a toast, a dialog or a background
 * download, and this activity then closes.
 */
public class SchemeProcessActivity extends Activity {

    private static final String TAG = "SchemeProcessActivity";
    /**
     * Created only by the imagedownload branch, which registers its receivers. A non-null value
     * therefore means onDestroy must unregister and release them.
     */
    private DownloadWebListener imageDownloader = null;

    /**
     * Passing 0,0 after super.finish() suppresses the exit animation, matching the zero transition
     * applied in onCreate.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Several request codes match launches made here: 3100 for a serviceUrl browser, 3000 for
        // AppDownloaderActivity, 1000 for a push landing page and 1003 from openWebViewOnly. Each
        // simply ends this activity once the child returns.
        Logger.d(TAG, "onActivityResult() requestCode = " + requestCode);

        if (requestCode == 100) {
            finish();
        } else if (requestCode == 3100) {
            finish();
        } else if (requestCode == 3000) {
            finish();
        } else if (requestCode >= 3200 && requestCode <= 3700) {
            finish();
        } else if (requestCode == 1000) {
            finish();
        } else if (requestCode == 1003) {
            // Both result branches close the activity, so any result from a browser opened with
            // 1003 ends up finishing this screen.
            if( resultCode == 2002 ){
                closeActivity();
            } else {
                closeActivity();
            }
        } else if (requestCode == 2009) {
            // Removes the login listener that handleKinMenu registers before the question flow
            // starts, so the listener does not outlive this flow.
            QuestionDraft.getInstance().unregisterLoginListener();
            finish();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.d(TAG, "onCreate()");
        super.onCreate(savedInstanceState);

        overridePendingTransition(0, 0);
        try {
            // Records this activity's simple name, wrapped in triple underscores, in the resumed
            // list kept by CommonBaseFragmentActivity before any dispatch runs.
            CommonBaseFragmentActivity.pushToResumedList("___" + this.getClass().getSimpleName () + "___");
            handleIntent(true);
        } catch (Throwable e) {
            // Any failure is rethrown wrapped with the incoming data URI, or "none uri." when
            // there is none, so the crash carries the link that caused it. Activity creation still
            // fails.
            if( getIntent() != null && getIntent().getData() != null ){
                String uri = getIntent().getData().toString();
                throw new IllegalArgumentException("uri : " + uri, e );
            } else {
                throw new IllegalArgumentException("none uri.", e );
            }

        }

    }

    @Override
    protected void onDestroy() {
        if (imageDownloader != null) {
            imageDownloader.unregisterReceivers();
            imageDownloader.releaseReceivers();
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Logger.d(TAG, "onNewIntent()");
        // Must happen before handleIntent, because handleIntent and several helpers read
        // getIntent() rather than the parameter. Without it they would act on the previous intent.
        setIntent(intent);

        try {
            handleIntent(false);
        } catch (Throwable e) {
            // Same wrapping as in onCreate, but it reads the URI from the new intent argument.
            if( intent != null && intent.getData() != null ){
                String uri = intent.getData().toString();
                throw new IllegalArgumentException("uri : " + uri, e );
            } else {
                throw new IllegalArgumentException("none uri.", e );
            }
        }

        super.onNewIntent(intent);
    }

    /**
     * Order matters: each handler that claims the intent returns early. isOnCreate is forwarded to
     * the web-view helpers, so they are told whether this is a fresh launch or a redelivered
     * intent.
     */
    private void handleIntent(boolean isOnCreate) {
        Intent intent = getIntent();
        Uri uri = intent.getData();
        // Resets the background timer held by RestartHomeChecker on every incoming intent, before
        // any branch is taken.
        RestartHomeChecker.getInstance().resetBackgroundTime(getApplication());
        String action = intent.getAction();
        if (handleWebSearchOrView(intent, uri, action, isOnCreate))
            return;

        if (handlePushNotiAction(intent, uri, action))
            return;

        if (uri != null) {
            String scheme = uri.getScheme();
            // For the notification scheme, only the weather_noti and setting hosts are served
            // here, and they skip the version check. Other hosts under that scheme fall through to
            // the checks below.
            if (scheme != null && scheme.equals("naverapp")) {
                if (uri.getHost() != null && uri.getHost().equals("weather_noti")) {
                    openWeatherNotification(uri, intent.getBooleanExtra("extra_with_forecast", false));
                    finish();
                    return;
                } else if (uri.getHost() != null && uri.getHost().equals("setting")) {
                    openSetupSection(uri);
                    finish();
                    return;
                }
            }

            // The messenger-link check runs for any scheme. It returns true only when it actually
            // opened a destination URL.
            if (handleKakaoScheme(uri, isOnCreate)) {
                finish();
                return;
            }

            // Any scheme other than the app's own search scheme ends here without doing anything.
            // For example, an unrelated custom scheme only finishes the activity.
            if (TextUtils.isEmpty(uri.getScheme()) || !TextUtils.equals(uri.getScheme(), "naversearchapp")) {

                finish();
                return;
            }

            // checkVersion has already finished the activity or shown the update dialog when it
            // returns false, so the only thing left is to stop.
            if(checkVersion() == false) { return; }

            // startsWith means any host beginning with "default" goes home, not just the exact
            // word.
            if (uri.getHost() != null && uri.getHost().startsWith("default")) {
                openMainDefault();
                return;
            } else if(TextUtils.equals(uri.getHost(), "kin")) {
                if (uri != null) {
                    handleKinMenu();
                    return;
                }
            } else if (RecognitionPlugin.isNaverSearchAppUri(uri)) {
                String qMenu = uri.getQueryParameter("qmenu");
                if (TextUtils.isEmpty(qMenu)) {
                    qMenu = "interpreter";
                }

                startRecognitionForMenu(qMenu);
                closeActivity();
                return;
            } else if (TextUtils.equals(uri.getHost(), "keywordsearch")) {
                openKeywordSearch(uri);
                closeActivity();
                return;
            } else if (TextUtils.equals(uri.getHost(), "imagedownload")) {
                // The receivers are created and registered before startDownload. onDestroy is
                // where they are unregistered and released.
                imageDownloader = new DownloadWebListener(this, null);
                imageDownloader.createReceivers();
                imageDownloader.registerReceivers();

                String imageUrl = uri.getQueryParameter("imageUrl");
                String cookie = null;
                // The cookie is only looked up for a non-empty URL. An empty or missing imageUrl
                // is passed to startDownload with a null cookie.
                if (TextUtils.isEmpty(imageUrl) == false) {
                    cookie = CookieManager.getInstance().getCookie(imageUrl);
                }
                imageDownloader.startDownload(imageUrl, cookie);

                // Closes 500 ms after starting the download instead of at once. Closing leads to
                // onDestroy, which tears the receivers down.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        closeActivity();
                    }
                }, 500L);
                return;
            } else if (TextUtils.equals(uri.getHost(), "voicesearch")) {
                openVoiceSearch(uri);
                return;
            } else if (TextUtils.equals(uri.getHost(), "appmanager")) {
                openAppManager();
                return;
            } else if (TextUtils.equals(uri.getHost(), "apprunner")) {
                String pkgName = uri.getQueryParameter("pkgName");
                // An absent or empty checkInstall passes true as the third argument to
                // startPackage. For example, "?pkgName=x" passes true, while "&checkInstall=n"
                // passes false.
                String checkInstall = uri.getQueryParameter("checkInstall");

                if (!TextUtils.isEmpty(pkgName)) {
                    // 설치된 것인지 아닌지 검사한다.
                    if (!PkgRunner.startPackage(this, pkgName, TextUtils.isEmpty(checkInstall))) {
                        AppHelper.showToast("해당 앱을 실행하지 못했습니다.", Toast.LENGTH_LONG);
                    }
                }
                return;
            } else if (TextUtils.equals("naverlab", uri.getHost())) {
                openNaverLab(uri);
                return;
            } else if (TextUtils.equals("mysection", uri.getHost())) {
                openMySection(uri);
                return;
            }
        }

        // Reached by custom-scheme hosts with no branch above and by a null URI. qmenu is checked
        // before service, so a URI carrying both goes to the recognition path.
        if (uri != null && uri.getQueryParameter("qmenu") != null) {
            String qMenu = uri.getQueryParameter("qmenu");

            startWeb2AppActivity(qMenu, uri.toString());
        } else if (uri != null && uri.getQueryParameter("service") != null) {
            openFileUploadWeb(uri, isOnCreate);
        } else {
            // With a null URI the host is null here, so this ends in openMainDefault.
            openAppDownloaderOrBrowser(uri, isOnCreate);
        }
    }



    public void closeActivity() {
        finish();
    }

    /**
     * 날씨알림에서 날씨 페이지 또는 설정화면으로 이동
     */
    void openWeatherNotification(Uri uri, boolean isWeatherForecast) {
        NotificationHelper.getInstance().collapseStatusBar(this);

        String to = uri.getQueryParameter("to");

        if (to != null && to.equals("page")) {
            BrowserLauncher.openInAppBrowser(this, "http://m.weather.naver.com",
                    MultiWebViewMode.ONLOAD_OR_REPLACE);

            NClickTracker.getInstance().sendClick(!isWeatherForecast ? "nwr.weather" : "nwr.weatherfc");
        } else if (to != null && to.equals("setting")) {
            Intent intent = new Intent(this, SetupActivity.class);
            intent.putExtra("extra_section", "setup_title_push");
            // NEW_TASK plus CLEAR_TOP and SINGLE_TOP bring an existing SetupActivity forward with
            // the push section, rather than stacking a new copy on the task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);

            NClickTracker.getInstance().sendClick(
                    !isWeatherForecast ? "nwr.setting" : "nwr.settingfc");
        }
    }

    /**
     * dialogShown is the only thing that keeps the activity open: the finally block closes it on
     * every other path, including early returns. Recognised type values are published,
     * from_shortcut, default and go_detail. Any other value closes without starting a screen.
     */
    void openNaverLab(Uri uri) {

        String type = uri.getQueryParameter("type");
        boolean dialogShown = false;

        try {
            if(TextUtils.isEmpty(type)) {
                closeActivity();
                return;
            }

            String detail = uri.getQueryParameter("target");

            // An already-registered target shows the update dialog and leaves the activity open
            // for it. Otherwise ActionRegistry gets the target id first, and the lab screen with
            // that detail is the fallback when launch returns false.
            if("published".equals(type)) {
                // 네이버ON 스킴 처리
                if(FeatureLabManager.getInstance().isRegistered(detail)) {
                    // force update
                    showUpdateDialog();
                    dialogShown = true;
                } else {
                    // id 기반 액션 수행
                    if(ActionRegistry.getInstance().launch(this, detail) == false) {
                        // id 기반 액션이 처리되지 않았으면, 네이버랩메인
                        Intent intent = new Intent(this, NaverLabActivity.class);
                        intent.putExtra("extra_detail", detail);
                        startActivity(intent);
                    }
                }
                return;
            } else if("from_shortcut".equals(type)) {
                // A shortcut to an unregistered target opens the lab main screen with no detail
                // and shows a long toast.
                if(FeatureLabManager.getInstance().isRegistered(detail) == false) {
                    Intent intent = new Intent(this, NaverLabActivity.class);
                    startActivity(intent);

                    Toast.makeText(this, "연구 종료된 기능입니다", Toast.LENGTH_LONG).show();
                    return;
                }

                // When the feature is on, notifyFeatureExited is called and no screen is opened.
                if(FeatureLabManager.getInstance().isTurnedOn(detail)) {
                    FeatureLabManager.getInstance().notifyFeatureExited(this, detail);
                    return;
                }

                Intent intent = new Intent(this, NaverLabActivity.class);
                intent.putExtra("extra_detail", detail);
                startActivity(intent);
                return;
            }

            Intent intent = new Intent(this, NaverLabActivity.class);
            //지금은 딱 두개..
            switch (type) {
                case "default":
                    break;
                case "go_detail":
                    if(TextUtils.isEmpty(detail)) {
                        return;
                    }
                    intent.putExtra("extra_detail", detail);
                    break;
                default: return;
            }

            startActivity(intent);

        } finally {
            if (!dialogShown) {
                closeActivity();
            }
        }
    }

    void openAppManager() {
        Intent appManagerIntent = new Intent(this, AppManagerActivity.class);
        startActivity(appManagerIntent);
        closeActivity();
    }

    /**
     * The url parameter must be present and loadable by the web view, or a report containing the
     * whole URI is sent and nothing opens. The finally block closes the activity on every path,
     * including after a printed Throwable.
     */
    void openMySection(Uri uri) {
        try {
            String url = uri.getQueryParameter("url");
            if (url == null) {
                CrashReporter.getInstance(AppHelper.getContext())
                        .sendReport("MY_SECTION_NOT_VALID_EX_SCHEME  scheme="
                                + uri.toString());
                return;
            }
            if (UriActionRunner.isLoadableUriByWebView(url) == false) {
                CrashReporter.getInstance(AppHelper.getContext())
                        .sendReport("MY_SECTION_NOT_VALID_EX_SCHEME  scheme="
                                + uri.toString());
                return;
            }

            boolean isInTask = false;
            // When the intent is replayed from recents it carries
            // FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY. In that case the page opens without the
            // full-URI and launch-source extras, which only a fresh launch attaches.
            if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
                isInTask = true;
            }

            if (isInTask == false) {
                BrowserIntentOptions options = new BrowserIntentOptions();
                options.putExtra("extra_scheme_full_uri", uri.toString());
                options.putExtra("extra_from", MySectionAddPopup.LaunchedBy.NAVER_SEARCH_SCHEME
                        .getIntentValue());
                BrowserLauncher.openInAppBrowser(this, url,
                        MultiWebViewMode.ONLOAD_OR_REPLACE, options);
            } else {
                BrowserLauncher.openInAppBrowser(this, url,
                        MultiWebViewMode.ONLOAD_OR_REPLACE);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            closeActivity();
        }
    }

    /**
     * Hands the whole incoming URI to RecognitionActivity as a voice request, then closes this
     * activity right after starting it.
     */
    void openVoiceSearch(Uri uri) {
        Intent recogIntent = new Intent(this, RecognitionActivity.class);
        recogIntent.putExtra("extra_recog_type", RecognitionActivity.TYPE_VOICE);
        recogIntent.setData(uri);
        startActivityForResult(recogIntent, 1001);
        closeActivity();
    }

    /**
     * "mode=result" builds a search URL from the query, with a missing query becoming "", and
     * opens it in the web view. Any other mode opens the suggest list in widget mode, passing
     * Keyword only when the query is non-empty.
     */
    void openKeywordSearch(Uri uri) {
        String mode = uri.getQueryParameter("mode");
        String query = uri.getQueryParameter("query");

        if (mode != null && mode.equals("result")) {
            if (query == null) {
                query = "";
            }
            Uri searchUri = Uri.parse(BrowserLauncher.buildSearchUrl(query, "and_lps"));
            openWebViewOnly(searchUri, null, null, false, MultiWebViewMode.ONLOAD_OR_REPLACE);
        } else {
            Intent intent = new Intent(SchemeProcessActivity.this,
                    SearchWindowSuggestListActivity.class);
            intent.putExtra("inWidget", true);
            if (query != null && query.length() > 0) {
                intent.putExtra("Keyword", query);
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    void openMainDefault() {
        MainNavigator.goToHomeFirstPanel(this);
    }

    /**
     * App을 설치, 실행하는 부분
     */
    protected int openAppDownloaderOrBrowser(Uri uri, boolean isOnCreate) {

        int req = -1;

        String host = uri == null ? null : uri.getHost();

        if (host != null && host.equalsIgnoreCase("appdownloader")) {
            String packageName = uri.getQueryParameter("packageName");
            String serviceUrl = uri.getQueryParameter("serviceUrl");
            String autoInstall = uri.getQueryParameter("autoInstall");
            String appScheme = uri.getQueryParameter("launchScheme");

            // serviceUrl takes priority over every other parameter. The browser is opened with
            // request 3100, and onActivityResult finishes this activity when it returns.
            if (serviceUrl != null) {
                BrowserLauncher.openInAppBrowser(this, serviceUrl, 3100);
                return req;
            }

            // A request naming com.nhn.android.appstore, whether as autoInstall or as packageName,
            // only closes the activity.
            if (TextUtils.equals(autoInstall, "com.nhn.android.appstore")
                    || TextUtils.equals(packageName, "com.nhn.android.appstore")) {
                closeActivity();
                return req;
            }

            Intent intent = new Intent(SchemeProcessActivity.this, AppDownloaderActivity.class);
            intent.putExtra("packageName", packageName);
            intent.putExtra("serviceUrl", serviceUrl);
            intent.putExtra("AUTO_START", autoInstall);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // An app_scheme extra on the incoming intent wins over the launchScheme query
            // parameter. Either one starts the downloader and closes. With neither, the downloader
            // is started for result 3000 and this activity waits for it.
            if (getIntent() != null && !TextUtils.isEmpty(getIntent().getStringExtra("app_scheme"))) {
                intent.putExtra("app_scheme", getIntent().getStringExtra("app_scheme"));
                startActivity(intent);
                closeActivity();
            } else if (!TextUtils.isEmpty(appScheme)) {
                intent.putExtra("app_scheme", appScheme);
                startActivity(intent);
                closeActivity();
            } else {
                req = 3000;
                startActivityForResult(intent, req);
            }

        } else if (host != null && host.equalsIgnoreCase("inappbrowser")) {
            String url = uri.getQueryParameter("url");
            String target = uri.getQueryParameter("target");
            // Maps target to a view mode: new and popup both give ADD, replace gives REPLACE, and
            // inpage gives ONLOAD_OR_REPLACE. A missing or unknown target keeps ADD.
            MultiWebViewMode viewMode = MultiWebViewMode.ADD;

            if (target != null) {
                if (target.equalsIgnoreCase("new")) {
                    viewMode = MultiWebViewMode.ADD;
                } else if (target.equalsIgnoreCase("replace")) {
                    viewMode = MultiWebViewMode.REPLACE;
                } else if (target.equalsIgnoreCase("inpage")) {
                    viewMode = MultiWebViewMode.ONLOAD_OR_REPLACE;
                } else if (target.equalsIgnoreCase("popup")) {
                    viewMode = MultiWebViewMode.ADD;
                }
            }

            String entryCode = getIntent().getStringExtra("serviceCode");

            if (!TextUtils.isEmpty(entryCode)) {
                NClickTracker.getInstance().sendClickWithSection("exe.icon", entryCode);
            }

            // Only http and https URLs are opened. Anything else, including a missing url, closes
            // the activity.
            if (URLUtil.isNetworkUrl(url)) {
                openWebViewOnly(Uri.parse(url), null, null, isOnCreate, viewMode);
            } else {
                closeActivity();
            }
        } else {
            // Any other host, including a null one, goes to the home panel.
            openMainDefault();
        }

        return req;
    }

    /**
     * 사진 업로드 돌아오는 처리
     */
    protected void openFileUploadWeb(Uri uri, boolean isOnCreate) {
        Logger.e(TAG, "startTvBoardWeb2AppActivity()");

        Logger.e(TAG, "startTvBoardWeb2AppActivity()");

        String url = uri.getQueryParameter("url");
        Bundle extraData = new Bundle();
        extraData.putString("url", url);
        extraData.putString("uri", uri.toString());

        if (url != null) {
            openWebViewOnly(Uri.parse(url), "EXTRA_FILE_UPLOAD", extraData, isOnCreate,
                    MultiWebViewMode.REPLACE);
        } else {
            Toast.makeText(getApplicationContext(), "페이지 오류로 사진 업로드를 할 수 없습니다.",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * processWebToApp handles the hanja and browser menus. Every other qmenu value goes to the
     * recognition lookup, and the activity closes afterwards either way.
     */
    protected void startWeb2AppActivity(String qMenu, String entryUri) {
        Logger.d(TAG, "startWeb2AppActivity()");
        boolean isProcessed = processWebToApp(qMenu, entryUri);
        if(!isProcessed) {
            startRecognitionForMenu(qMenu);
        }
        closeActivity();
    }

    /**
     * Looks qMenu up case-insensitively in schemes, and the index picks the recognition type. For
     * example, "MUSIC" gives index 2, which is TYPE_MUSIC, and "wine" gives index 7, which is
     * TYPE_SBI like searchbyimage. No match leaves the intent null and shows a long toast.
     */
    private void startRecognitionForMenu(String qMenu) {
        int menuid = -1;
        for (int i = 0; i < schemes.length; i++) {
            if (schemes[i].equalsIgnoreCase(qMenu)) {
                menuid = i;
                break;
            }
        }

        Intent recognitionIntent = null;
        switch (menuid) {
        case 0:
        case 1:
            // voice

            recognitionIntent = new Intent(SchemeProcessActivity.this, RecognitionActivity.class);
            recognitionIntent.putExtra("extra_recog_type", RecognitionActivity.TYPE_VOICE);
            break;
        case 2:
            // music search
            recognitionIntent = new Intent(SchemeProcessActivity.this, RecognitionActivity.class);
            recognitionIntent.putExtra("extra_recog_type", RecognitionActivity.TYPE_MUSIC);
            break;
        case 3:
            // barcode
            recognitionIntent = new Intent(SchemeProcessActivity.this, RecognitionActivity.class);
            recognitionIntent.putExtra("extra_recog_type", RecognitionActivity.TYPE_CODE);
            break;
        case 4:
        case 7:
            recognitionIntent = new Intent(SchemeProcessActivity.this, RecognitionActivity.class);
            recognitionIntent.putExtra("extra_recog_type", RecognitionActivity.TYPE_SBI);
            break;
        case 5:
            recognitionIntent = new Intent(SchemeProcessActivity.this, RecognitionActivity.class);
            recognitionIntent.putExtra("extra_recog_type", RecognitionActivity.TYPE_JAPANESE);
            recognitionIntent.putExtra("Activity Type", 1);
            break;
        // For the interpreter entry, "type=photo" gives the same setup as the japanese entry and
        // "type=voice" gives voice. Any exception here, such as one from a missing type, is
        // printed and leaves the intent null.
        case 6:
            // interpreter
            try {
                Intent intent = getIntent();
                Uri uri = intent.getData();

                String imInputType = uri.getQueryParameter("type");
                if (imInputType.equals("photo")) {
                    recognitionIntent = new Intent(SchemeProcessActivity.this, RecognitionActivity.class);
                    recognitionIntent.putExtra("extra_recog_type", RecognitionActivity.TYPE_JAPANESE);
                    recognitionIntent.putExtra("Activity Type", 1);
                } else if (imInputType.equals("voice")) {
                    recognitionIntent = new Intent(SchemeProcessActivity.this, RecognitionActivity.class);
                    recognitionIntent.putExtra("extra_recog_type", RecognitionActivity.TYPE_VOICE);
                }

                // Only a request with a type forwards the incoming URI to RecognitionActivity.
                if (imInputType != null) {
                    recognitionIntent.setData(uri);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;
        }

        // The serviceCode click is sent whether or not a recognition intent was built.
        String entryCode = getIntent().getStringExtra("serviceCode");
        if (!TextUtils.isEmpty(entryCode)) {
            NClickTracker.getInstance().sendClickWithSection("exe.icon", entryCode);
        }

        if (recognitionIntent != null) {
            startActivityForResult(recognitionIntent, 1001);
        } else {
            String str = "지원하지 않는 바로가기 메뉴입니다";
            Toast mToast = Toast.makeText(getApplicationContext(), str, Toast.LENGTH_LONG);
            mToast.show();

        }
    }

    /**
     * The switch in startRecognitionForMenu depends on this index order. Reordering or inserting
     * entries changes which recognizer each qmenu opens.
     */
    static final String[] schemes = { "voice", "voicerecg", "music", "qrcode", "searchbyimage", "japanese", "interpreter", "wine" };

    /**
     * The four scheme names are read from string resources at runtime. handleKakaoScheme compares
     * the incoming scheme against each one.
     */
    private static final int[] schemeResIds = { R.string.ac_caller,
            R.string.ac_barcode,
            R.string.ac_recog,
            R.string.ac_japanese,};

    /**
     * "hanja" opens a fixed page and saves the hanja recognition type. "browser" opens the whole
     * entry URI string in a new web view (ADD). Every other value returns false, so the caller
     * falls back to recognition.
     */
    private boolean processWebToApp(String qMenu, String uri) {
        Logger.d(TAG, "processWebToApp() qmenu = " + qMenu);

        if("hanja".equals(qMenu)) {
            String entryCode = getIntent().getStringExtra("serviceCode");
            if (!TextUtils.isEmpty(entryCode)) {
                NClickTracker.getInstance().sendClickWithSection("exe.icon", entryCode);
            }
            BrowserLauncher.openInAppBrowser(this, "http://m.hanja.naver.com/html/mobile/hanja_writing.html#from_naverInApp",
                    MultiWebViewMode.ONLOAD_OR_REPLACE);
            RecogPanelController.saveRecogType(RecogPanelController.RecogType.TYPE_HANJA);
            return true;
        } else if("browser".equals(qMenu)) {
            BrowserLauncher.openInAppBrowser(this, uri,
                    MultiWebViewMode.ADD);

            return true;
        }

        return false;
    }

    /**
     * Asks for only the most recent task. It returns true only when that task's base activity is
     * MainActivity; a null or empty list gives false.
     */
    public static boolean isMainActivityOnTop() {
        ActivityManager am = (ActivityManager) SearchApplication.getAppContext().getSystemService(
                Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> lstTaskInfo = am.getRunningTasks(1);

        if (lstTaskInfo == null || lstTaskInfo.size() == 0)
            return false;

        ActivityManager.RunningTaskInfo info = lstTaskInfo.get(0);
        if (info != null && info.baseActivity != null) {
            if (info.baseActivity.getClassName().equals(MainActivity.class.getName())) {
                return true;
            }
        }

        return false;
    }

    private void showPushActivityExistSearchMainPage(String uri) {
        Logger.d(TAG, "showPushActivityExistSearchMainPage()");

        // Opens with request 1000 so that onActivityResult finishes this activity when the landing
        // page returns, then reports the notification as opened.
        BrowserLauncher.openInAppBrowser(this, PushNotification.getLandingUrl(uri),
                MultiWebViewMode.ONLOAD_OR_REPLACE,
                1000);
        PushCoreAgent.reportOpened(uri);
    }

    /**
     * Browser options are built only for a non-empty extraType, otherwise null is passed. The
     * browser is started with request 1003 and this activity is finished right after.
     */
    private void openWebViewOnly(Uri oUri, String extraType, Bundle extraData, boolean isOnCreate, MultiWebViewMode multiWebViewMode) {
        Logger.d(TAG, "openWebViewOnly()");

        BrowserIntentOptions options = null;
        if(!TextUtils.isEmpty(extraType)) {
            options = new BrowserIntentOptions();
            options.setBundle(extraType, extraData);
        }

        BrowserLauncher.openInAppBrowser(this, oUri.toString(), multiWebViewMode,
                options,
                1003);

        finish();
    }

    /**
     * The host must equal the messenger resource string, and the scheme must equal one of the
     * resource schemes. The first matching scheme decides: a non-empty url opens and returns true,
     * while an empty url returns false without checking the rest.
     */
    boolean handleKakaoScheme(Uri uri, boolean isOnCreate) {
        String scheme = uri.getScheme();
        String host = uri.getHost();

        if (TextUtils.isEmpty(scheme) || TextUtils.isEmpty(host)) {
            return false;
        }

        if (host.equals(this.getResources().getString(R.string.ac_kakaotalk))) {
            for (int i = 0; i < schemeResIds.length; i++) {
                if (scheme.equals(this.getResources().getString(schemeResIds[i]))) {
                    String desturi = uri.getQueryParameter("url");
                    if (!TextUtils.isEmpty(desturi)) {
                        openWebViewOnly(Uri.parse(desturi), null, null, isOnCreate, MultiWebViewMode.ONLOAD_OR_REPLACE);
                        NClickTracker.getInstance().sendClick("exe.kakao");
                        return true;
                    }
                    return false;
                }
            }
        }

        return false;
    }

    /**
     * ACTION_WEB_SEARCH is always claimed, even when there are no extras to read a query from.
     * ACTION_VIEW is claimed only for the http, https and about schemes; other schemes return
     * false and continue down handleIntent.
     */
    boolean handleWebSearchOrView(Intent intent, Uri uri, String action, boolean isOnCreate) {
        if (TextUtils.isEmpty(action) == false) {
            if (action.equals(Intent.ACTION_WEB_SEARCH)) {
                Bundle extras = intent.getExtras();

                if (extras != null) {
                    String query = extras.getString(SearchManager.QUERY);
                    Uri searchUri = Uri.parse(BrowserLauncher.buildSearchUrl(query, "and_lps"));

                    openWebViewOnly(searchUri, null, null, isOnCreate, MultiWebViewMode.ONLOAD_OR_REPLACE);
                }
                return true;
            } else if (action.equals(Intent.ACTION_VIEW) && uri != null && !TextUtils.isEmpty(uri.getScheme())) {
                if (uri.getScheme().equals("http") ||
                        uri.getScheme().equals("https") ||
                        uri.getScheme().equals("about")) {

                    // A link whose whole string starts with either root-page menu prefix switches
                    // the home panel instead of opening a web view.
                    if (uri.toString().startsWith("http://m.naver.com/?menu=")
                            || uri.toString().startsWith("https://m.naver.com/?menu=")) {
                        MainNavigator.goToPanel(this, uri.getQueryParameter("menu"), false);
                    } else {
                        openWebViewOnly(uri, null, null, isOnCreate, MultiWebViewMode.ONLOAD_OR_REPLACE);

                        String entryCode = null;

                        try {
                            // serviceCode is optional. Any exception while reading it is ignored,
                            // and the click is then not sent.
                            entryCode = getIntent().getStringExtra("serviceCode");
                        } catch (Exception ignore) { }

                        if(!TextUtils.isEmpty(entryCode)) {
                            NClickTracker.getInstance().sendClickWithSection("exe.icon", entryCode);
                        }
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Claims only the push action. The pushnoti extra is checked before pushnotisetup, so the
     * settings screen opens only when pushnoti is false. A settings request sends its click code
     * built from pushServiceId.
     */
    boolean handlePushNotiAction(Intent intent, Uri uri, String action) {
        if (TextUtils.isEmpty(action) == false) {
            if (action.equals("com.nhn.android.search.action.PUSHNOTI")) {
                if (intent.getBooleanExtra("pushnoti", false) == true) {
                    handlePushIntent(intent);
                } else if (intent.getBooleanExtra("pushnotisetup", false) == true) {
                    String pushServiceID = intent.getStringExtra("pushServiceId");
                    NClickTracker.getInstance().sendClick("psh*o." + pushServiceID + "set");
                    NotificationHelper.getInstance().collapseStatusBar(SchemeProcessActivity.this);
                    Intent pushSettingIntent = new Intent(this, SetupPushNotiServiceActivity.class);
                    pushSettingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    pushSettingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    pushSettingIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(pushSettingIntent);
                }
                // Skips finishing only when pushnoti is true and the URI is unsupported. That is
                // the case where handlePushIntent shows the update dialog, which needs the
                // activity alive.
                if (intent.getBooleanExtra("pushnoti", false) == false
                        || PushNotification.isSupported(intent.getDataString())) {
                    finish();
                }
                return true;
            }
        }

        return false;
    }

    /**
     * Uses only the leading digits of the version parameter. "12abc" gives 12 and passes, "30"
     * shows the update dialog, and "v2" gives an empty string and finishes. A null URI returns
     * false without finishing.
     */
    private boolean checkVersion() {
        Uri uri = getIntent().getData();

        if(uri != null) {
            String version = uri.getQueryParameter("version");
            version = extractDigits(version);

            if(TextUtils.isEmpty(version)) {
                finish();
                return false;
            } else if(Integer.valueOf(version) > 25) {
                showUpdateDialog();
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * All three dialog outcomes — update, terminate and cancel — end by closing the activity. Key
     * events go through EffectActivity.SearchKeyBlocker.
     */
    private void showUpdateDialog() {
        AlertDialog.Builder dlg = new AlertDialog.Builder(this);
        dlg.setTitle(R.string.update);
        dlg.setIconAttribute(android.R.attr.alertDialogIcon);
        dlg.setMessage(this.getText(R.string.app_is_not_supported));
        dlg.setPositiveButton(R.string.update_now,
                dialogClickListener);
        dlg.setNegativeButton(R.string.terminate,
                dialogClickListener);
        dlg.setOnCancelListener(dialogCancelListener);
        dlg.setOnKeyListener(EffectActivity.SearchKeyBlocker.getInstance());
        dlg.show();
    }

    /**
     * The positive button opens the store details page for com.nhn.android.search in a new task
     * before closing. The negative button only closes.
     */
    private DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
            switch (id) {
            case DialogInterface.BUTTON_POSITIVE: // Update now
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=com.nhn.android.search"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

                closeActivity();
                break;
            case DialogInterface.BUTTON_NEGATIVE: // terminate
                closeActivity();
                break;
            default:
                break;
            }
        }
    };

    private DialogInterface.OnCancelListener dialogCancelListener = new DialogInterface.OnCancelListener() {
        public void onCancel(DialogInterface dialog) {
            closeActivity();
        }
    };

    /**
     * Copies characters up to the first non-digit, so "25b3" gives "25" and "b25" gives "". Null
     * or empty input returns null. The capacity of 3 is only an initial size.
     */
    public String extractDigits(String src) {
        if (TextUtils.isEmpty(src))
            return null;

        StringBuffer result = new StringBuffer(3);

        for (int i = 0; i < src.length() && Character.isDigit(src.charAt(i)); i++)
            result.append(src.charAt(i));

        return result.toString();
    }

    /**
     * An attach type rejected by isValidAttachType finishes at once. Otherwise the login listener
     * is registered first, and onActivityResult with 2009 removes it.
     */
    private void handleKinMenu() {
        Uri uri = getIntent().getData();
        String menu = uri.getQueryParameter("menu");
        String inputOpenId = uri.getQueryParameter("user_id");

        if(QuestionDraft.getInstance().isValidAttachType(menu) == false) {
            finish();
            return;
        }

        QuestionDraft.getInstance().registerLoginListener();

        // An empty menu, or applyAttachType returning true, opens the web page at
        // ServerConfig.kinWebUrl. Otherwise attach handles the menu with the optional user_id.
        if (TextUtils.isEmpty(menu) || QuestionDraft.getInstance().applyAttachType(menu)) {
            BrowserLauncher.openInAppBrowser(this, ServerConfig.kinWebUrl);

        } else {
            QuestionDraft.getInstance().attach(this, inputOpenId);
        }
    }

    /**
     * Maps "weather" to setup_title_push and "quickmenu" to setup_main_floating_widget; other
     * section values pass through unchanged. The nclick code is sent only when a section is given.
     * With no section the setup screen opens with no section extra.
     */
    private void openSetupSection(Uri uri) {
        NotificationHelper.getInstance().collapseStatusBar(this);

        Intent intent = new Intent(this, SetupActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        String section = uri.getQueryParameter("section");
        String nClick = uri.getQueryParameter("nclick");

        if (TextUtils.isEmpty(section) == false) {
            if (section.equals("weather")) {
                section = "setup_title_push";
            } else if (section.equals("quickmenu")) {
                section = "setup_main_floating_widget";
            }

            if (TextUtils.isEmpty(nClick) == false) {
                NClickTracker.getInstance().sendClick(nClick);
            }

            intent.putExtra("extra_section", section);
        }

        startActivity(intent);
    }

    // Push
    private void handlePushIntent(Intent intent){
        Logger.d(TAG, "startPushActivity()");

        final String uri = intent.getDataString();
        final String pushId = intent.getStringExtra("notiId");

        if (!TextUtils.isEmpty(pushId)) {
            PushNotificationHandler.onNotificationOpened(this, pushId);
        }

        if (PushNotification.isSupported(uri) == true) {
            // inPopup defaults to true when the extra is absent, so the click is sent only when
            // the extra is explicitly false.
            boolean inPopup = intent.getBooleanExtra("inPopup", true);
            if (inPopup == false) {
                final String notiNid = PushNotification.getNid(uri);
                NClickTracker.getInstance().sendClick("psh*o." + notiNid);
            }

            if (isMainActivityOnTop() == false) {
                BrowserLauncher.openInAppBrowser(this, PushNotification.getLandingUrl(uri),
                        MultiWebViewMode.REPLACE);
                PushCoreAgent.reportOpened(uri);
            } else if (AppActiveChecker.isBackground(this) || inPopup) {
                showPushActivityExistSearchMainPage(uri);
            } else {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showPushActivityExistSearchMainPage(uri);
                        closeActivity();
                    }
                }, 500L);
                // Returning here skips the immediate close below, leaving the delayed runnable to
                // open the page and close the activity.
                return;
            }

            closeActivity();
        } else {
            showUpdateDialog();
        }
    }
}
