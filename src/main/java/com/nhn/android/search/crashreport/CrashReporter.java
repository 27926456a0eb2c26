/*
 * Collects device, app and navigation details into NeloLog custom fields and sends tagged reports
 * (notice, warning, debug, error, exception) through the sendReport inherited from
 * AbstractReportSender. One shared instance, made by getInstance, serves the report methods.
 * installDefaultHandler instead installs a separate instance as the process-wide uncaught
 * exception handler, which saves the stack trace through ErrorLog so that sendStoredReports can
 * send it on a later call. Most report methods first call putCommonMessages, which removes and
 * re-adds the shared fields, because custom fields stay set until removed. handleNativeCrashState
 * compares the state NativeCrashHandler saved on the previous run with the running app, reports a
 * restart when they match, and then re-saves that state.
 */
package com.nhn.android.search.crashreport;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.StatFs;
import android.text.TextUtils;

import com.nhn.android.baseapi.CommonBaseFragmentActivity;
import com.nhn.android.log.Logger;
import com.nhn.android.login.LoginManager;
import com.nhn.android.search.ConfigManager;
import com.nhn.android.search.R;
import com.nhn.android.search.SearchApplication;
import com.nhn.android.search.kin.QuestionDraft;
import com.nhn.android.search.preference.AppPreferences;
import com.nhn.android.system.DeviceID;
import com.nhn.webkit.WebEngine;
import com.nhn.webkit.WebEngineDataManager;
import com.nhncorp.nelo2.android.NeloLog;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts both as the report sender used across the app and, for the instance that
 * installDefaultHandler creates, as the default uncaught exception handler; the context it reads
 * is the one passed to the superclass constructor.
 */
public class CrashReporter extends AbstractReportSender implements Thread.UncaughtExceptionHandler {

    /**
     * Tag used only for the log line written when there is no previous handler to chain to.
     */
    private final static String LOG_TAG = "CrashReportSender";
    /**
     * Shared instance, created on the first getInstance call with a null previous handler; it is
     * never the object installed as the default handler.
     */
    private static CrashReporter instance = null;
    /**
     * Set once setDefaultUncaughtExceptionHandler succeeds, so later installDefaultHandler calls
     * do not install a second reporter.
     */
    private static boolean handlerInstalled = false;
    /**
     * Lets logUserAgent put the UserAgent field only on its first call in the process.
     */
    private static boolean userAgentLogged = false;
    /**
     * Handler that was the default before this one; uncaughtException always passes the crash on
     * to it after recording. Null for the shared instance.
     */
    private final Thread.UncaughtExceptionHandler previousHandler;
    /**
     * Set by handleNativeCrashState after a restart report, only when isNaverWebView is true; it
     * holds the page URL saved before the crash and otherwise stays null.
     */
    public static String lastSavedUrl = null;
    /**
     * Slide URL saved before the crash, set in the same step as lastSavedUrl.
     */
    public static String lastSlideUrl = null;
    /**
     * Second slide URL saved before the crash, set in the same step as lastSavedUrl.
     */
    public static String lastSecondSlideUrl = null;

    /**
     * Private, so instances come only from getInstance (with no previous handler) or
     * installDefaultHandler (with the handler it found).
     */
    private CrashReporter(Context context, Thread.UncaughtExceptionHandler previousHandler) {
        super(context);
        this.previousHandler = previousHandler;
    }

    /**
     * Lazily creates the shared instance; the context passed on later calls is ignored, because
     * the first one is kept.
     */
    public static CrashReporter getInstance(Context context) {
        if (instance == null) {
            instance = new CrashReporter(context, null);
        }
        return instance;
    }

    /**
     * Only the first user agent is recorded, and later calls do nothing even if the value differs.
     */
    public static final void logUserAgent(String userAgent){
        if (!userAgentLogged){
            NeloLog.putCustomMessage("UserAgent", userAgent);
            userAgentLogged = true;
        }

    }


    /**
     * Joins the resumed activity stack from the last element to the first, using "\n^ " between
     * entries. Example: a stack of [A, B, C] gives "C\n^ B\n^ A". Returns null for a null or empty
     * stack, and also when reading the stack throws, because the catch leaves activityList null.
     */
    public static String getResumedActivityStack() {
        String activityList = null;
        try {
            if (CommonBaseFragmentActivity.sResumedStack == null
                    || CommonBaseFragmentActivity.sResumedStack.size() <= 0){
                return null;
            }

            StringBuilder sb = new StringBuilder();
            int i = 0;
            int size = CommonBaseFragmentActivity.sResumedStack.size();
            // Starts at the end of the list, so the newest entry comes first; the separator goes
            // before every entry except that first one.
            for (i = size - 1; i >= 0 ; i--) {
                if (i != size - 1) {
                    sb.append("\n^ ");
                }
                sb.append(CommonBaseFragmentActivity.sResumedStack.get(i));
            }
            activityList = sb.toString();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return activityList;
    };

    /**
     * Sets the fields for a report about the previous run's native crash. It removes the session
     * fields (LastUrl, LivingTime, FatalThread, DNS fields and others) and does not put them back,
     * so none of the current session's values go with this report. The domain comes from url,
     * which handleNativeCrashState always passes non-empty. activityList is the stack saved before
     * the crash, not the current one.
     */
    private void putRestartMessages(String url, String ua, String activityList){
        NeloLog.removeCustomMessage("NClicks");
        NeloLog.removeCustomMessage("ActivityList");
        NeloLog.removeCustomMessage("LastUrl");
        NeloLog.removeCustomMessage("FatalThread");
        NeloLog.removeCustomMessage("LivingTime");
        NeloLog.removeCustomMessage("IsLightMode");
        NeloLog.removeCustomMessage("LastPageDomain");
        NeloLog.removeCustomMessage("ChromeVersion");
        NeloLog.removeCustomMessage("RestartTerm");
        NeloLog.removeCustomMessage("DWDns");
        NeloLog.removeCustomMessage("DWLookedUp");
        String prevNClicks = AppPreferences.getInstance().getString(
                "KeyPrevNClicks", "");
        String lastNClicks = AppPreferences.getInstance().getString(
                "KeyLastNClicks", "");
        // XWork is put without removing it first; putCommonMessages is where it is removed and put
        // again.
        NeloLog.putCustomMessage("XWork", WebEngine.isNaverWebView() ? "true":"false");

        {
            // Any failure while reading the device ID is swallowed. Because this method does not
            // remove DeviceSupportID beforehand, a failure leaves whatever value was set earlier.
            try {
                String deviceSupportID = DeviceID.getUniqueDeviceId(SearchApplication.getAppContext());
                if (TextUtils.isEmpty(deviceSupportID)){
                    deviceSupportID = "";
                }
                NeloLog.putCustomMessage("DeviceSupportID", deviceSupportID);
            } catch (Throwable t) {
            }
        }
        // NClicks is "prev < last" when both are set, only "last" when prev is empty, and is left
        // unset when last is empty, even if prev has a value. Example: prev "home.search", last
        // "home.news" gives "home.search < home.news".
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(lastNClicks)){
            if (!TextUtils.isEmpty(prevNClicks)){
                sb.append(prevNClicks);
                sb.append(" < ");
            }
            sb.append(lastNClicks);
            NeloLog.putCustomMessage("NClicks", sb.toString());
        }
        Uri uri = Uri.parse(url);
        String domain = uri.getScheme() + "://" + uri.getHost();
        String chrome = null;
        if (!TextUtils.isEmpty(ua)){
            // group() returns the whole match, including the prefix, and \S* stops at the first
            // whitespace. Example: a user agent containing "Chrome/90.0.4430.91 Mobile" gives
            // "Chrome/90.0.4430.91".
            Pattern reChrome = Pattern.compile("Chrome\\/(\\S*)");
            Matcher maChrome = reChrome.matcher(ua);
            if (maChrome.find()){
                chrome = maChrome.group();
            }
        }
        // Falls back to the OS release when the user agent is empty or has no Chrome token.
        // Example: "Android 11".
        if (TextUtils.isEmpty(chrome)){
            chrome = "Android " + Build.VERSION.RELEASE;
        }

        NeloLog.putCustomMessage("IsLightMode", SearchApplication.isLightMode ? "true" : "false");
        NeloLog.putCustomMessage("LastPageDomain", domain);
        NeloLog.putCustomMessage("ChromeVersion", chrome);
        // RestartTerm is the number of whole seconds between when NativeCrashHandler saved the URL
        // and now. Example: saved 125,800 ms ago gives "125". It is skipped when no save time is
        // recorded (zero or less).
        long mills = NativeCrashHandler.getMillsUrlSaved();
        if (mills > 0) {
            long term = (System.currentTimeMillis() - mills) / 1000;
            NeloLog.putCustomMessage("RestartTerm", term + "");
        }
        if (!TextUtils.isEmpty(activityList)) {
            NeloLog.putCustomMessage("ActivityList", activityList);
        }
        // The lab revision defaults to 0 when it has never been saved.
        int labSavedRev = AppPreferences.getInstance().getInt(
                "keyLabFeatureSavedRev",
                0);
        NeloLog.putCustomMessage("LabSavedRev", labSavedRev + "");
    }

    /**
     * Refreshes every shared field before a report. Each field is removed first, so values that
     * are not available this time (XWalkVersion, DeviceSupportID, LivingTime) are left out rather
     * than carried over from an earlier report. Every report method except
     * reportDownloadSslFailure and handleNativeCrashState calls this method first, and methods
     * that add DWDns or DWLookedUp must do so after it, because it removes those fields.
     */
    private void putCommonMessages(){
        NeloLog.removeCustomMessage("NClicks");
        NeloLog.removeCustomMessage("ActivityList");
        NeloLog.removeCustomMessage("LastUrl");
        NeloLog.removeCustomMessage("FatalThread");
        NeloLog.removeCustomMessage("LivingTime");
        NeloLog.removeCustomMessage("IsLoggedIn");
        NeloLog.removeCustomMessage("IsLightMode");
        NeloLog.removeCustomMessage("LastPageDomain");
        NeloLog.removeCustomMessage("ChromeVersion");
        NeloLog.removeCustomMessage("RestartTerm");
        NeloLog.removeCustomMessage("DWDns");
        NeloLog.removeCustomMessage("DWLookedUp");
        NeloLog.removeCustomMessage("XWork");
        NeloLog.removeCustomMessage("XWalkVersion");
        NeloLog.removeCustomMessage("DeviceSupportID");
        String prevNClicks = AppPreferences.getInstance().getString(
                "KeyPrevNClicks", "");
        String lastNClicks = AppPreferences.getInstance().getString(
                "KeyLastNClicks", "");
        // LivingTime is given in milliseconds since the application start time. It is skipped when
        // the start time is not positive.
        long millis = SearchApplication.getStartTimeMillis();
        if (millis > 0){
            long now = System.currentTimeMillis();
            NeloLog.putCustomMessage("LivingTime", (now - millis) + "");
        }
        boolean naverWebView = WebEngine.isNaverWebView();
        NeloLog.putCustomMessage("XWork", naverWebView ? "true":"false");
        // XWalkVersion is set only for the isNaverWebView engine. An empty resource gives "", and
        // the field stays removed otherwise.
        if (naverWebView){
            String xWalkVersion = AppPreferences.getResourceString(
                    R.string.keyXWalkEngineVersion);
            if (TextUtils.isEmpty(xWalkVersion)){
                xWalkVersion = "";
            }
            NeloLog.putCustomMessage("XWalkVersion", xWalkVersion);
        }
        {
            // A failure here leaves DeviceSupportID absent, since the field was removed above.
            try {
                String deviceSupportID = DeviceID.getUniqueDeviceId(SearchApplication.getAppContext());
                if (TextUtils.isEmpty(deviceSupportID)){
                    deviceSupportID = "";
                }
                NeloLog.putCustomMessage("DeviceSupportID", deviceSupportID);
            } catch (Throwable t) {
            }
        }
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(lastNClicks)){
            if (!TextUtils.isEmpty(prevNClicks)){
                sb.append(prevNClicks);
                sb.append(" < ");
            }
            sb.append(lastNClicks);
            NeloLog.putCustomMessage("NClicks", sb.toString());
        }
        // "not recorded" marks that no URL has been logged yet.
        String lastUrl = WebEngineDataManager.mUrlLog == null ?
                "not recorded" : WebEngineDataManager.mUrlLog;
        NeloLog.putCustomMessage("LastUrl", lastUrl);
        String activityList = getResumedActivityStack();
        if(!TextUtils.isEmpty(activityList)){
        	NeloLog.putCustomMessage("ActivityList", activityList);
        } else {
        	NeloLog.removeCustomMessage("ActivityList");
		}
        NeloLog.putCustomMessage("IsLightMode", SearchApplication.isLightMode ? "true" : "false");
        int labSavedRev = AppPreferences.getInstance().getInt(
                "keyLabFeatureSavedRev",
                0);
        NeloLog.putCustomMessage("LabSavedRev", labSavedRev + "");
        // IsLoggedIn is the login state at the moment of the report.
        NeloLog.putCustomMessage("IsLoggedIn",
                LoginManager.getInstance().isLoggedIn() ? "true":"false");
        int firstInstallVersion = AppPreferences.getResourceInt(
                R.string.pref_key_firstInstallVersion);
        NeloLog.putCustomMessage("FirstInstallAppVer",
                firstInstallVersion + "");
        // DiskRemainByte is "available/total" in bytes for external storage, computed as block
        // size times block count. Example: 4096-byte blocks, 1,000,000 total and 250,000 available
        // give "1024000000/4096000000". Any failure is swallowed, and because this field is not
        // removed above, the previous value then stays.
        try {
            String sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            if (null != sdcardPath) {
                StatFs  statFs      = new StatFs(sdcardPath);
                if (null != statFs) {
                    long    blockSize   = statFs.getBlockSize();
                    long    blockCount  = statFs.getBlockCount();
                    long    blockAvail  = statFs.getAvailableBlocks();

                    long    total   = blockSize * blockCount;
                    long    avail   = blockSize * blockAvail;

                    String  diskStat    = avail + "/" + total;

                    NeloLog.putCustomMessage("DiskRemainByte", diskStat);
                }
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Returns message unchanged when it is non-null. Otherwise it returns the full printStackTrace
     * text of throwable, or "" when throwable is also null.
     */
    @Override
    public String buildReportMessage(Context context, String message, Exception e, Throwable throwable) {
        StringWriter stackTrace = new StringWriter();
        if (message == null){
            if (throwable != null){
                throwable.printStackTrace(new PrintWriter(stackTrace));
                message = stackTrace.toString();
            } else {
                message = "";
            }
        }
        return message;
    }

    /**
     * Starts NeloLog and sets the fields that stay fixed for the process. If the context is not an
     * Application, Activity or Service, it returns before NeloLog.init, and none of these fields
     * are set.
     */
    public final void initNelo(){
        String  strVersion  = ReportConstants.getAppVersionName(context);
        String  ncs         = AppPreferences.getInstance().getString("keyLCSBCookieData", "");
        String  googlePlay  = ReportConstants.getPlayServicesInfo(context);
        // The debug flag is a bit test on the application flags. For example, flags with
        // FLAG_DEBUGGABLE set give true, whatever the other bits are.
        boolean dbgFlag     = 0 != (SearchApplication.getAppContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE);
        boolean rootable    = RootDetector.isRooted();
        String  fingerprint = ReportConstants.getBuildFingerprint();
        String  runtimeVer  = ReportConstants.getVmVersion();
        Application application = null;

        if (context instanceof Application) {
            application = (Application)context;
        } else if (context instanceof Activity) {
            application = ((Activity)context).getApplication();
        } else if (context instanceof Service) {
            application = ((Service)context).getApplication();
        } else return;

        // The collector is a setting (key "nelo-collector", an http://host:port address), as ServerConfig's hosts are.
        Uri collector = Uri.parse(ConfigManager.getInstance().getString("nelo-collector", "http://nelo-collector.example:10006"));
        // Host and port come from the parsed collector address; Uri.getPort returns -1 when the
        // address has no explicit port.
        NeloLog.init(application, collector.getHost(), collector.getPort(), "YOUR_NELO_PROJECT_ID", strVersion, ncs);
        // Clears any earlier UserAgent field after init.
        NeloLog.removeCustomMessage("UserAgent");
        NeloLog.putCustomMessage("Debuggable", dbgFlag ? "true" : "false");
        NeloLog.putCustomMessage("Rootable", rootable ? "true" : "false");
        NeloLog.putCustomMessage("Fingerprint", fingerprint);
        NeloLog.putCustomMessage("RuntimeVer", runtimeVer);
        NeloLog.putCustomMessage("GooglePlay", googlePlay);

        NeloLog.putCustomMessage("Process", SearchApplication.getProcessName());
        try {
        	// Records which package installed the app, with "unknown" for a null or empty result;
        	// a lookup failure is printed and the field is left unset.
        	PackageManager pm = SearchApplication.getAppContext().getPackageManager();
        	String installerPackageName = pm.getInstallerPackageName("com.nhn.android.search");
        	if (TextUtils.isEmpty(installerPackageName))
        		installerPackageName = "unknown";
        	NeloLog.putCustomMessage("Installer", installerPackageName);
        } catch (Throwable t) {
        	t.printStackTrace();
        }
    }

    /**
     * WebView 업데이트로 인한 앱 종료 복구
     * @param reason 종료 원인 코드
     */
    public void reportWebViewRecovered(int reason){
        // Sends a notice such as "WEBVIEW_UPDATE_DIE_RECOVERED - 3" for reason 3; any failure is
        // only printed.
        try {
            putCommonMessages();
            String err = "WEBVIEW_UPDATE_DIE_RECOVERED - " + reason;
            sendReport(new NoticeReport(err));
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }


    /**
     * Reports a failed page load together with the DNS servers and the resolved address.
     * Runs on a worker thread when called from the main thread.
     */
    public void reportSearchBlocked(int errorCode, String description, String failingUrl) {
        // Sends a notice describing a failed page load. On the main thread it hands the same
        // arguments to a SearchBlockedTask on a new thread and returns, since Android forbids the
        // DNS lookup below on the main thread. Off the main thread, it reads the DNS servers,
        // resolves a fixed host and sends "SEARCH_BLOCKED - " plus JSON. Any exception, including
        // a reflection failure, drops the report silently.
        try {
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                Runnable reportRunnable = new SearchBlockedTask(this, errorCode,
                        description, failingUrl);
                Thread thread = new Thread(reportRunnable);
                thread.start();
                return;
            }
            // for dns log
            Method getMethod = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
            ArrayList<String> dnsServers = new ArrayList<String>();
            for(String strProp : new String[] {"net.dns1", "net.dns2",
                    "net.dns3", "net.dns4"}) {
                String strDNS = (String) getMethod.invoke(null, strProp);
                if ((strDNS != null) && (!"".equals(strDNS))) {
                    if (!dnsServers.contains(strDNS)){
                        dnsServers.add(strDNS);
                    }
                }
            }
            String publicIP = null;
            try {
                // A failed lookup leaves publicIP null, so the "address" key is left out and the
                // report still goes ahead.
                InetAddress inet = InetAddress.getByName("m.search.portal.example");
                if (inet != null){
                    publicIP = inet.getHostAddress();
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
            putCommonMessages();
            JSONObject jsonObject = new JSONObject();
            if (!TextUtils.isEmpty(failingUrl)){
                jsonObject.put("url", failingUrl);
            }
            if (!TextUtils.isEmpty(publicIP)){
                jsonObject.put("address", publicIP);
            }
            jsonObject.put("code", errorCode);
            if (!TextUtils.isEmpty(description)){
                jsonObject.put("desc", description);
            }

            // When no DNS server was read, the report is still sent, just without a "dns" key.
            if (!dnsServers.isEmpty()){
            	JSONArray jsonarray  = new JSONArray();
            	for(String dns : dnsServers){
            		if (!TextUtils.isEmpty(dns)) {
            			jsonarray.put(dns);
            		}
            	}
            	if (jsonarray.length() == 0)
            		return;
            	jsonObject.put("dns", jsonarray);
                dnsServers.clear();
            }
            String err = "SEARCH_BLOCKED - " + jsonObject.toString();
            sendReport(new NoticeReport(err));
        } catch (Throwable t) {
            // do nothing
        }
    }

    /**
     * 날씨 서버 에러.
     */
    public void reportWeatherError(Context context, String requestUrl, String toStringResponse, Throwable e){
        try {
            String ex = buildReportMessage(context, null, null, e);
            String reason = String.format("[ex : %s][req : %s][resp : %s]", ex, requestUrl, toStringResponse);
            putCommonMessages();
            String err = "WEATHER_GLOBAL_ERROR - " + reason;
            sendReport(new WarningReport(err));
        } catch (Throwable t) {
            // do nothing
        }
    }

    /**
     * Unlike the report methods, this has no try block, so failures reach the caller. WARN
     * sends an empty message, and ERROR and FATAL ignore e.
     */
    public void sendByLevel(SendLevel level, Exception e, Throwable throwable){
        // putCommonMessages runs before the switch for every level, and a null level throws from
        // the switch itself. For FATAL, the message is the describeMemory text for the context's
        // class, a blank line and then the stack trace, and the report also carries the question
        // draft text and the URL NativeCrashHandler saved. DEBUG adds a trailing newline to the
        // message.
        putCommonMessages();
        switch (level){
            case INFO:
                sendReport(new NoticeReport(buildReportMessage(context, null, e, throwable)));
                break;
            case DEBUG:
                String err = buildReportMessage(context, null, e, throwable) + "\n" + "";
                sendReport(new DebugReport(err));
                break;
            case ERROR:
                err = buildReportMessage(context, null, null, throwable);
                sendReport(new ErrorReport(err));
                break;
            case WARN:
                sendReport(new WarningReport(""));
                break;
            case FATAL:
                err = buildReportMessage(context, null, null, throwable);
                String actInfo = describeMemory(context.getClass());
                sendReport(new ExceptionReport(actInfo + "\n\n" + err, QuestionDraft.getDraftText(), NativeCrashHandler.getSavedUrl()));
                break;
        }
    }

    /**
     * Adds only the non-empty values among imageUrl, pageUrl and where, so empty inputs give
     * "IMG_DOWN_COVER - {}"; any failure is dropped silently.
     */
    public void reportCoverImageDownload(String pageUrl, String imageUrl, String where){
        try {
            JSONObject obj = new JSONObject();
            if (!TextUtils.isEmpty(imageUrl)){
                obj.put("imageUrl", imageUrl);
            }
            if (!TextUtils.isEmpty(pageUrl)){
                obj.put("pageUrl", pageUrl);
            }
            if (!TextUtils.isEmpty(where)){
                obj.put("where", where);
            }
            putCommonMessages();
            sendReport(new NoticeReport("IMG_DOWN_COVER - " + obj.toString()));
        } catch (Throwable e) {
            // do nothing
        }
    }

    /**
     * Reports the DNS servers and the address resolved for realUrl.
     * Runs on a worker thread when called from the main thread.
     */
    public void reportDnsWarning(String message, String url, String realUrl, String type) {
        // Works like reportSearchBlocked, with the same main-thread handoff (here to a
        // DnsWarningTask), but it resolves the host of realUrl and sends "DNS_WARNING - " plus
        // JSON only when at least one DNS server was read; otherwise nothing is sent.
        try {
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                Runnable reportRunnable = new DnsWarningTask(this, message, url,
                        realUrl, type);
                Thread thread = new Thread(reportRunnable);
                thread.start();
                return;
            }
            // for dns log
            Method getMethod = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
            ArrayList<String> dnsServers = new ArrayList<String>();
            for(String strProp : new String[] {"net.dns1", "net.dns2",
                    "net.dns3", "net.dns4"}) {
                String strDNS = (String) getMethod.invoke(null, strProp);
                if ((strDNS != null) && (!"".equals(strDNS))) {
                    if (!dnsServers.contains(strDNS)){
                        dnsServers.add(strDNS);
                    }
                }
            }
            String publicIP = null;
            if (!TextUtils.isEmpty(realUrl)){
                try {
                    String host = Uri.parse(realUrl).getHost();
                    InetAddress inet = TextUtils.isEmpty(host) ? null : InetAddress.getByName(host);
                    if (inet != null){
                        publicIP = inet.getHostAddress();
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
            if (!dnsServers.isEmpty()){
                // putCommonMessages must run before DWLookedUp and DWDns are put below, because it
                // removes both fields.
                putCommonMessages();
                JSONObject jsonObject = new JSONObject();
                if (!TextUtils.isEmpty(url)){
                    jsonObject.put("url", url);
                }
                if (!TextUtils.isEmpty(message)){
                    jsonObject.put("msg", message);
                }
                if (!TextUtils.isEmpty(realUrl)){
                    jsonObject.put("realUrl", realUrl);
                }
                if (!TextUtils.isEmpty(publicIP)){
                    jsonObject.put("address", publicIP);
                    NeloLog.putCustomMessage("DWLookedUp", publicIP);
                }
                if (!TextUtils.isEmpty(type)){
                    jsonObject.put("type", type);
                }

                // DWDns holds only the first server read, that is, net.dns1 when it was set.
                if (dnsServers != null && dnsServers.size() >= 1) {
                    NeloLog.putCustomMessage("DWDns", dnsServers.get(0));
                }
                JSONArray jsonarray  = new JSONArray();
            	for(String dns : dnsServers){
            		if (!TextUtils.isEmpty(dns)) {
            			jsonarray.put(dns);
            		}
            	}
            	if (jsonarray.length() == 0)
            		return;
            	jsonObject.put("dns", jsonarray);
                dnsServers.clear();
                int labSavedRev = AppPreferences.getInstance().getInt(
                        "keyLabFeatureSavedRev",
                        0);
                NeloLog.putCustomMessage("LabSavedRev", labSavedRev + "");

                sendReport(new NoticeReport("DNS_WARNING - "
                        + jsonObject.toString()));
            }
        } catch (Throwable t) {
            // do nothing
        }
    }

    /**
     * 홈커버 생성중 에러 발생.
     * @param where 에러 발생 장소 표시
     * @param raw 목표 데이터
     * @param e 에러
     */
    public void reportHomeCoverError(String where, String raw, Throwable e){
        // The JSON is indented two spaces per level through toString(2); empty where or raw values
        // are left out, and e goes to the ExceptionReport as its cause.
        try {
            JSONObject obj = new JSONObject();
            if (!TextUtils.isEmpty(where)){
                obj.put("where", where);
            }
            if (!TextUtils.isEmpty(raw)){
                obj.put("raw", raw);
            }
            putCommonMessages();
            sendReport(new ExceptionReport("HOME_COVER_ERR - " + obj.toString(2), e));
        } catch (Throwable t) {
            // do nothing
        }
    }

    /**
     * 마이그레이션 실패.
     */
    public void reportMigrationFailure(String why, Throwable e){
        // Sends "MIGRATION_FAIL - " plus why as an exception report with e attached; failures are
        // dropped silently.
        try {
            putCommonMessages();
            sendReport(new ExceptionReport("MIGRATION_FAIL - " + why, e));
        } catch (Throwable t) {
            // do nothing
        }
    }

    /**
     * The JSON array is built outside the try, so a failure while building it reaches the caller.
     * Example: ["a","b"] gives "ASSISTANT_QUEUE - [\"a\",\"b\"]".
     */
    public void reportAssistantQueue(List<String> queue){
        String q = new JSONArray(queue).toString();
        try {
            putCommonMessages();
            sendReport(new DebugReport("ASSISTANT_QUEUE - " + q));
        } catch (Throwable t) {
            // do nothing
        }
    }

    /**
     * Calls initNelo first, then installs a new reporter as the default handler only if a default
     * handler already exists and none has been installed by this class yet. The new reporter
     * chains to the handler that was there before.
     */
    public void installDefaultHandler(){
        initNelo();
        Thread.UncaughtExceptionHandler exHandler = null;
        synchronized (CrashReporter.class) {
            exHandler = Thread.getDefaultUncaughtExceptionHandler();
        }
        if (exHandler != null) {
            // An existing CrashReporter is not chained, so a crash is never recorded twice by two
            // reporters in a row.
            if (exHandler instanceof CrashReporter) {
                exHandler = null;
            }

            if (!handlerInstalled){
                CrashReporter reporter = new CrashReporter(context, exHandler);
                try {
                    Thread.setDefaultUncaughtExceptionHandler(reporter);
                    handlerInstalled = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reports a crash from the previous run only when it matches the running app. The web engine
     * flag saved then must equal the current one, the saved app version must be non-empty and
     * equal to the current one, and the saved user agent must match unless it is empty or "none".
     * At least one of the four saved URLs must also be set. In each case, "none" counts the same
     * as empty.
     */
    public void handleNativeCrashState(Context context){
        try {
            if (NativeCrashHandler.wasHiggs() != WebEngine.isNaverWebView()){
                return;
            }
            String userAgent = ReportConstants.getUserAgent(context);
            String appVersion = ReportConstants.getAppVersionName(context);
            String savedUrl = NativeCrashHandler.getSavedUrl();
            String slideUrl = NativeCrashHandler.getSavedSlideUrl(false);
            String secondSlideUrl = NativeCrashHandler.getSavedSlideUrl(true);
            String searchSuggestUrl = NativeCrashHandler.getSearchSuggestUrl();
            String crashedUA = NativeCrashHandler.getUserAgent();
            String crashedVersion = NativeCrashHandler.getAppVersion();
            if (TextUtils.isEmpty(crashedVersion)){
                return;
            }
            if (!TextUtils.equals(crashedVersion, appVersion)){
                return;
            }
            if (!TextUtils.isEmpty(crashedUA) && !"none".equals(crashedUA)){
                if (!crashedUA.equals(userAgent)){
                    return;
                }
            }
            
			if ((TextUtils.isEmpty(savedUrl) || "none".equals(savedUrl))
					&& (TextUtils.isEmpty(slideUrl) || "none".equals(slideUrl))
					&& (TextUtils.isEmpty(secondSlideUrl) || "none".equals(secondSlideUrl))
					&& (TextUtils.isEmpty(searchSuggestUrl) || "none".equals(searchSuggestUrl))) {
				return;
			}

            String activityList = NativeCrashHandler.getActivityStack();
            JSONObject restartInfo = new JSONObject();
            // Later URLs overwrite lastUrl, so the priority is searchSuggestUrl, then
            // secondSlideUrl, then slideUrl, then savedUrl. Example: savedUrl "u1" and slideUrl
            // "u2" give lastUrl "u2"; that value feeds LastPageDomain.
            String lastUrl = null;
            if (!TextUtils.isEmpty(savedUrl) && !"none".equals(savedUrl)){
                restartInfo.put("url", savedUrl);
                lastUrl = savedUrl;
            }
            if (!TextUtils.isEmpty(slideUrl) && !"none".equals(slideUrl)){
                restartInfo.put("slideUrl", slideUrl);
                lastUrl = slideUrl;
            }
            if (!TextUtils.isEmpty(secondSlideUrl) && !"none".equals(secondSlideUrl)){
                restartInfo.put("secondSlideUrl", secondSlideUrl);
                lastUrl = secondSlideUrl;
            }
            if (!TextUtils.isEmpty(searchSuggestUrl) && !"none".equals(searchSuggestUrl)){
                restartInfo.put("searchSuggestUrl", searchSuggestUrl);
                lastUrl = searchSuggestUrl;
            }
            if (TextUtils.isEmpty(lastUrl)){
                return;
            }

            // By this point, crashedVersion is non-empty and equals appVersion, so "info" is added
            // whenever the saved version is not "none". Without a usable saved user agent,
            // "sdk_int" such as "Android 11" goes into the top-level object instead of a userAgent
            // entry.
            if ((!TextUtils.isEmpty(crashedUA) && !"none".equals(crashedUA)
                    && !TextUtils.isEmpty(userAgent)) || (!TextUtils.isEmpty(crashedVersion)
                    && !"none".equals(crashedVersion) && !TextUtils.isEmpty(appVersion))){
                JSONObject info = new JSONObject();
                if (!TextUtils.isEmpty(crashedUA) && !"none".equals(crashedUA) && !TextUtils.isEmpty(userAgent)){
                    info.put("userAgent", userAgent);
                } else {
                    restartInfo.put("sdk_int", "Android " + Build.VERSION.RELEASE);
                }
                if (!TextUtils.isEmpty(crashedVersion)
                        && !"none".equals(crashedVersion) && !TextUtils.isEmpty(crashedVersion)){
                    info.put("appVersion", appVersion);
                }
                restartInfo.put("info", info);
            }

            if (WebEngine.isNaverWebView()) {
                restartInfo.put("xwalkver", AppPreferences.getResourceString(R.string.keyXWalkEngineVersion));
            }
            // The restart fields are put just before sending, so the report carries the saved
            // URL's domain and the saved activity stack.
            putRestartMessages(lastUrl, userAgent, activityList);
            sendReport(new ExceptionReport("NATIVE_CRASH_RESTART - " + restartInfo.toString(2)));
            if (WebEngine.isNaverWebView()) {
                CrashReporter.lastSavedUrl = savedUrl;
                CrashReporter.lastSlideUrl = slideUrl;
                CrashReporter.lastSecondSlideUrl = secondSlideUrl;
            }
        } catch (Throwable t) {
        } finally {
            // the saved crash state is always cleared and the current state stored
            try {
                NativeCrashHandler.removeSavedUrl();
                NativeCrashHandler.removeSlideUrl(false);
                NativeCrashHandler.removeSlideUrl(true);
                NativeCrashHandler.removeSearchSuggestUrl();
                NativeCrashHandler.saveIsHiggs(WebEngine.isNaverWebView());
                // The user agent and version are saved only when non-empty, so an empty value
                // keeps the previous one for the next comparison.
                String userAgent = ReportConstants.getUserAgent(context);
                String appVersionCode = ReportConstants.getAppVersionName(context);
                if (!TextUtils.isEmpty(userAgent)){
                	NativeCrashHandler.getInstance().saveUserAgent(userAgent);
                }
                if (!TextUtils.isEmpty(appVersionCode)){
                	NativeCrashHandler.getInstance().saveAppVersion(appVersionCode);
                }
            } catch (Throwable t) {
            }
        }
    }

    /**
     * 음성인식 오류 보고
     */
    public void reportAssistantMic(String why){
        // Sends "ASSISTANT_MIC- " plus why as a debug report; failures are dropped silently.
        try {
            putCommonMessages();
            sendReport(new DebugReport("ASSISTANT_MIC- " + why));
        } catch (Throwable t) {
            // do nothing
        }
    }

    /**
     * Reports the DNS servers and the resolved portal address.
     * Runs on a worker thread when called from the main thread.
     */
    public void reportDnsHack(String url, String targetStr, String value) {
        // Same flow as reportDnsWarning, with a DnsHackTask handoff on the main thread, but it
        // resolves a fixed host and sends "DNS_HACK_HANDLED - " plus JSON, where "type" holds
        // targetStr; nothing is sent when no DNS server was read.
        try {
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                Runnable reportRunnable = new DnsHackTask(this, url, targetStr, value);
                Thread thread = new Thread(reportRunnable);
                thread.start();
                return;
            }
            // for dns log
            Method getMethod = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
            ArrayList<String> dnsServers = new ArrayList<String>();
            for(String strProp : new String[] {"net.dns1", "net.dns2",
                    "net.dns3", "net.dns4"}) {
                String strDNS = (String) getMethod.invoke(null, strProp);
                if ((strDNS != null) && (!"".equals(strDNS))) {
                    if (!dnsServers.contains(strDNS)){
                        dnsServers.add(strDNS);
                    }
                }
            }
            String publicIP = null;
            try {
                InetAddress inet = InetAddress.getByName("m.portal.example");
                if (inet != null){
                    publicIP = inet.getHostAddress();
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
            if (!dnsServers.isEmpty()){
                putCommonMessages();
                JSONObject jsonObject = new JSONObject();
                if (!TextUtils.isEmpty(url)){
                    jsonObject.put("url", url);
                }
                if (!TextUtils.isEmpty(publicIP)){
                    jsonObject.put("address", publicIP);
                    NeloLog.putCustomMessage("DWLookedUp", publicIP);
                }
                if (!TextUtils.isEmpty(targetStr)){
                    jsonObject.put("type", targetStr);
                }
                if (!TextUtils.isEmpty(value)){
                    jsonObject.put("value", value);
                }

                if (dnsServers != null && dnsServers.size() >= 1) {
                    NeloLog.putCustomMessage("DWDns", dnsServers.get(0));
                }
                JSONArray jsonarray  = new JSONArray();
            	for(String dns : dnsServers){
            		if (!TextUtils.isEmpty(dns)) {
            			jsonarray.put(dns);
            		}
            	}
            	if (jsonarray.length() == 0)
            		return;
            	jsonObject.put("dns", jsonarray);
                dnsServers.clear();
                int labSavedRev = AppPreferences.getInstance().getInt(
                        "keyLabFeatureSavedRev",
                        0);
                NeloLog.putCustomMessage("LabSavedRev", labSavedRev + "");

                sendReport(new NoticeReport("DNS_HACK_HANDLED - "
                        + jsonObject.toString()));
            }
        } catch (Throwable t) {
            // do nothing
        }
    }

    /**
     * 다운로드 SSL 실패시.
     */
    public void reportDownloadSslFailure(String why){
        // Does not call putCommonMessages, so this report carries the fields left by whichever
        // report ran before it.
        try {
            sendReport(new WarningReport("DOWNLOAD_SSL_FAIL - " + why));
        } catch (Throwable t) {
            // do nothing
        }
    }

    /**
     * 사용자 조작 없이 날씨가 꺼진 경우.
     */
    public void reportWeatherTurnoff(String what){
        // Sends "WEATHER_TURNOFF_NOTBYUSER - " plus what as a notice; failures are only printed.
        try {
            putCommonMessages();
            sendReport(new NoticeReport("WEATHER_TURNOFF_NOTBYUSER - " + what));
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Has no try block, so failures from putCommonMessages or sendReport reach the caller.
     */
    public void reportWheelError(String post){
        putCommonMessages();
        sendReport(new DebugReport(post));
    }

    /**
     * Used by all the single-string aliases below; it has no try block, so failures reach the
     * caller.
     */
    public void reportWarning(String post){
        putCommonMessages();
        sendReport(new WarningReport(post));
    }

    /**
     * Sends the stack trace that the last Java crash saved, then drops it.
     */
    public void sendStoredReports() {
        // ErrorLog holds the stack trace that uncaughtException saved. If sendReport throws, clear
        // is never reached and the trace is kept for the next call; an empty load is simply
        // cleared.
        String saved = ErrorLog.load();
        if (!TextUtils.isEmpty(saved)) {
            putCommonMessages();
            sendReport(new ErrorReport(saved));
        }
        ErrorLog.clear();
    }

    // ---- names callers use for the reports above ----

    public static CrashReporter getReporter(Context context) {
        // Returns the same shared instance as getInstance.
        return getInstance(context);
    }

    public static String getActivityStack() {
        return getResumedActivityStack();
    }

    public static void setUserAgent(String userAgent) {
        logUserAgent(userAgent);
    }

    /**
     * The three SendLevel overloads below all forward unchanged to sendByLevel.
     */
    public void report(SendLevel level, Exception e, Throwable throwable) {
        sendByLevel(level, e, throwable);
    }

    public void sendReport(SendLevel level, Exception e, Throwable throwable) {
        sendByLevel(level, e, throwable);
    }

    public void reportNativeError(SendLevel level, Exception e, Throwable throwable) {
        sendByLevel(level, e, throwable);
    }

    /**
     * Each single-string alias from here on sends post as a warning through reportWarning.
     */
    public void report(String post) {
        reportWarning(post);
    }

    public void sendReport(String post) {
        reportWarning(post);
    }

    public void addLog(String post) {
        reportWarning(post);
    }

    public void log(String post) {
        reportWarning(post);
    }

    public void reportIssue(String post) {
        reportWarning(post);
    }

    public void reportMessage(String post) {
        reportWarning(post);
    }

    public void sendLog(String post) {
        reportWarning(post);
    }

    /**
     * Sends a migration-failure exception report.
     */
    public void report(String why, Throwable e) {
        reportMigrationFailure(why, e);
    }

    /**
     * Both three-argument overloads send a home-cover error report.
     */
    public void report(String where, String raw, Throwable e) {
        reportHomeCoverError(where, raw, e);
    }

    public void sendReport(String where, String raw, Throwable e) {
        reportHomeCoverError(where, raw, e);
    }

    /**
     * Sends a weather error warning built from the response.
     */
    public void report(Context context, String requestUrl, String response, Throwable e) {
        reportWeatherError(context, requestUrl, response, e);
    }

    /**
     * Sends a SEARCH_BLOCKED notice.
     */
    public void reportError(int errorCode, String description, String failingUrl) {
        reportSearchBlocked(errorCode, description, failingUrl);
    }

    /**
     * Sends an ASSISTANT_QUEUE debug report.
     */
    public void reportHistory(List<String> queue) {
        reportAssistantQueue(queue);
    }

    public void reportJsError(String message, String url, String pageUrl, String type) {
        // pageUrl becomes realUrl, so the address lookup uses pageUrl's host, and the report is a
        // DNS_WARNING.
        reportDnsWarning(message, url, pageUrl, type);
    }

    public void reportSlowDrawFailure(int reason) {
        // Sends a WEBVIEW_UPDATE_DIE_RECOVERED notice for the given reason.
        reportWebViewRecovered(reason);
    }

    public void reportSslFailure(String why) {
        // Sends a DOWNLOAD_SSL_FAIL warning.
        reportDownloadSslFailure(why);
    }

    public void reportWeatherNotiDisabled(String what) {
        // Sends a WEATHER_TURNOFF_NOTBYUSER notice.
        reportWeatherTurnoff(what);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        try {
            String stackTrace = buildReportMessage(context, null, null, e);
            ErrorLog.save(stackTrace);
            putCommonMessages();
            if (t != null){
                if (!TextUtils.isEmpty(t.getName())){
                    NeloLog.putCustomMessage("FatalThread", t.getName());
                }
            }

            String ncs = AppPreferences.getInstance().getString("keyLCSBCookieData", "");
            // The user ID comes from the stored cookie data, read again at crash time.
            NeloLog.setUserID(ncs);
            if (!WebEngine.isNaverWebView() && t == context.getMainLooper().getThread()) {
                NativeCrashHandler.removeSavedUrl();
                NativeCrashHandler.removeSlideUrl(false);
                NativeCrashHandler.removeSlideUrl(true);
            }
        } catch (Throwable throwable) {
            Logger.e("NELO2_NAPP", "fail to send", throwable);
        } finally {
            // Runs in every case, so whatever handler was the default before installation still
            // receives the crash.
            if (previousHandler != null) {
                previousHandler.uncaughtException(t, e);
            } else {
                Logger.e(LOG_TAG, "default uncaught exception is null.");
            }
        }
    }
}
