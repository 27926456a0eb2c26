/*
 * Decides, on each alarm fire and each arrival check, whether to keep tracking a stay abroad, and
 * reports the collected stats. process refreshes stats or stops the alarm, depending on country
 * and stay hours. checkArrival sends while abroad, at most once per
 * AbroadAlarmManager.defaultInterval, or reports arrival in Korea once. Sending takes two
 * requests: the fixed check endpoint first, then the full analyze URL if the /doAnalyze answer
 * allows it. A successful analyze request stamps the send time and, once "prefKeyArriveKorea" is
 * set, clears the tracking preferences and the alarm.
 */
package com.nhn.android.search.stats.abroadlogging;

import com.nhn.android.apptoolkit.databinder.DataDoc;
import com.nhn.android.apptoolkit.databinder.DataElement;
import com.nhn.android.apptoolkit.databinder.DataResultCode;
import com.nhn.android.apptoolkit.databinder.DefaultDataBinder;
import com.nhn.android.log.Logger;
import com.nhn.android.search.preference.AppPreferences;

import java.text.SimpleDateFormat;

public class AbroadInfoProcessor {
    /**
     * Binds the /doAnalyze value of the JSON response, which AnalyzeApiCallbackWithUrl tests
     * before the second request.
     */
    static class AnalyzeDoc extends DataDoc {
        @DataElement(name = "/doAnalyze")
        String analyzePath;
    }

    /**
     * Builds the query between the SOU and EOU markers in a fixed order; nullable strings go
     * through nullToEmpty, numbers are appended as is, ar reflects "prefKeyArriveKorea" at call
     * time and ts the current time.
     */
    private static String buildAnalyzeUrl(AbroadInfo info) {
        StringBuilder url = new StringBuilder();
        url.append("http://l.m.portal.example/t?SOU");
        url.append("&di=").append(nullToEmpty(info.deviceId));
        url.append("&mc=").append(nullToEmpty(info.mobileNetworkCode));
        url.append("&tz=").append(nullToEmpty(info.getEncodedTimeZone()));
        url.append("&sd=").append(info.stayHours);
        url.append("&du=").append(info.dataUsage);
        url.append("&sw=").append(nullToEmpty(info.getEncodedKeyword()));
        url.append("&act=naverapp.analyze");
        url.append("&ts=").append(System.currentTimeMillis());
        url.append("&avs=").append(AbroadStatsManager.getAppVersionCode());
        url.append("&ar=").append(getArriveKoreaFlag());
        url.append("&sd_s=").append(getRegisterDate());
        url.append("&nro=").append(info.networkRoaming);
        url.append("&ro=").append(info.roaming);
        url.append("&EOU");

        return url.toString();
    }


    public static void process() {

        try {

            int stayHours = AppPreferences.getInstance().getInt("stayHours", 0);
            Logger.d("AbroadInfoProcessor", "stayHours=" +stayHours + " , country="+ CountryFinder.getCountryCode());

            // 0시간이고 국내일 경우 시간 트래킹은 중지
            if (stayHours == 0 && CountryFinder.isKorea()) {
                Logger.d("AbroadInfoProcessor", "unregister");
                AbroadAlarmManager.getInstance().unregister();
            }
            else if (CountryFinder.isKorea() && stayHours > 0 || CountryFinder.isAbroad()) {
                Logger.d("AbroadInfoProcessor", "update analyze info");
                if (CountryFinder.isKorea()) {
                    AbroadAlarmManager.getInstance().unregister();
                }
                prepareAnalyze();
            }
            else {
                AbroadAlarmManager.getInstance().unregister();
            }


        } catch (Throwable e) {
            Logger.w("AbroadInfoProcessor", e.getMessage(), e);
        }
    }

    /**
     * Does nothing until arrival has been recorded; then it wipes the tracking preferences and
     * stops the alarm.
     */
    private static void finishTracking(boolean arrived) {
        if (arrived) {
            clearStoredPrefs();                             // 저장된 모든 정보 삭제
            AbroadAlarmManager.getInstance().unregister();  // 알람 해제
        }
    }

    /**
     * Abroad, it may send and resets the arrival flag so a later return to Korea is reported
     * again. In Korea with hours and no recorded arrival, it reports arrival at once. In every
     * other case, an unknown country included, it ends tracking only if arrival was already
     * recorded.
     */
    public static void checkArrival() {

        String broadReceiveCnt = AppPreferences.getInstance().getString("debugBroadCastReceiveCount","");
        Logger.d("AbroadInfoProcessor", "before broadReceiveCnt=" + broadReceiveCnt);

        boolean arrived = AppPreferences.getInstance().getBoolean("prefKeyArriveKorea", false);

        if (CountryFinder.isAbroad()) { // 해외
            sendAnalyze();  // 해외인 경우 분석 호출하지만 실제 Api 호출은 하루에 1회만 수행
            AppPreferences.getInstance().putBoolean("prefKeyArriveKorea", false);           	// 국외로 나갔을 경우, 국내 유입 처리를 다시 한다.
        }
        else {  // 국내
            int stayHours = AppPreferences.getInstance().getInt("stayHours", 0);

            if (CountryFinder.isKorea() && stayHours > 0 && !arrived) { // 국내에 있으면서 체류시간이 0이 아니면서 국내 유입 처리가 되지 않은 상태
                Logger.d("AbroadInfoProcessor", "arrive Korea!");

                // Setting the flag before building the URL makes the URL carry ar=Y, and makes
                // this branch run only once per return.
                AppPreferences.getInstance().putBoolean("prefKeyArriveKorea", true);        	// 국내 유입처리
                try {
                    prepareAnalyze();
                    // Goes straight to the request and skips the once-per-interval check in
                    // buildAnalyzeUrlIfDue, so the arrival report is not delayed.
                    sendAnalyzeRequest(buildAnalyzeUrl(new AbroadInfo()));                      // 최종 유입을 서버로 전송
                } catch (Throwable e) {
                }
            } else {
                finishTracking(arrived);
            }
        }

    }

    private static void sendAnalyzeRequest(String analyzeUrl) {
        try {
            DefaultDataBinder binder = new DefaultDataBinder(DataDoc.JSON);
            Logger.d("AbroadInfoProcessor", "api url="+analyzeUrl);
            // Only the fixed check endpoint is opened here; the built URL rides in the callback
            // and is sent by sendRequest if the answer allows.
            binder.open("http://l.m.portal.example/t?", new AnalyzeDoc(), new AnalyzeApiCallbackWithUrl(analyzeUrl));
        } catch (Throwable e) {
        }
    }

    private static void sendRequest(String analyzeUrl) {
        try {
            DefaultDataBinder binder = new DefaultDataBinder(DataDoc.JSON);
            // Opens the full analyze URL; AnalyzeApiCallback handles the answer.
            binder.open(analyzeUrl,new AnalyzeDoc(), new AnalyzeApiCallback());
        } catch (Throwable e) {
        }
    }

    private static String nullToEmpty(String str) {
        return (str == null ? "" : str);
    }
    private static void sendAnalyze() {
        try	{

            // Stats are refreshed on each call even when nothing is sent.
            prepareAnalyze();

            String url = buildAnalyzeUrlIfDue();
            if( url != null ) {
                sendAnalyzeRequest(url);
            }


        }
        catch(Throwable e) {

        }
    }

    private static void prepareAnalyze(){
        AbroadStatsManager.updateStayHours();
        AbroadStatsManager.updateDataUsage();
        AbroadStatsManager.mergeKeywords();
    }

    /**
     * Returns a URL only when more than one interval has passed since
     * "prefKeyAnalyzeApiUrlSaveTime". With no stamp yet, it stores the alarm register time (or
     * now) as the stamp and returns null, so the first send waits a full interval from
     * registration. Example: stamp at T and now T + 25 h gives diff 90,000,000 > 86,400,000 and a
     * URL; at T + 23 h it gives null. Only a successful analyze request moves the stamp, so a
     * check answer of "N" lets the next call try again.
     */
    private static String buildAnalyzeUrlIfDue() {
        try	{
            long interval = AbroadAlarmManager.defaultInterval;
            long lastTime = 0;
            long sendTime = 0;

            if (AppPreferences.getInstance().contains("prefKeyAnalyzeApiUrlSaveTime")) {
                lastTime = AppPreferences.getInstance().getLong("prefKeyAnalyzeApiUrlSaveTime", 0L);
                sendTime = System.currentTimeMillis() - lastTime;
                if (sendTime > interval) {

                    AbroadInfo abroadInfo = new AbroadInfo();

                    return buildAnalyzeUrl(abroadInfo);
                } else {
                    Logger.d("AbroadInfoProcessor", "interval=" + interval + ", diff=" + sendTime + ", diff is small, not send analyze api");
                }
            } else {

                long registerTime = AppPreferences.getInstance().getLong("prefKeyAlarmRegisterTime",System.currentTimeMillis());
                AppPreferences.getInstance().putLong("prefKeyAnalyzeApiUrlSaveTime", registerTime);
                Logger.d("AbroadInfoProcessor", "never send analyze api, set send time="+new SimpleDateFormat("yy-MM-dd HH:mm:ss").format(registerTime));
            }

        }
        catch(Throwable e) {

        }

        return null;
    }

    private static void finishIfArrived() {
        boolean arrived = AppPreferences.getInstance().getBoolean("prefKeyArriveKorea", false);
        finishTracking(arrived);
    }

    /**
     * Removes the tracking keys but leaves "prefKeyArriveKorea", which checkArrival resets only
     * when it next finds the device abroad.
     */
    private static void clearStoredPrefs() {
        AppPreferences.getInstance().remove("infoKeySearchKeyword");
        AppPreferences.getInstance().remove("infoDataUsage");
        AppPreferences.getInstance().remove("stayHours");
        AppPreferences.getInstance().remove("prefKeyLastBootTime");
        AppPreferences.getInstance().remove("prefKeyAlarmRegisterTime");
        AppPreferences.getInstance().remove("prefKeyAnalyzeApiUrlSaveTime");
        AppPreferences.getInstance().remove("prefKeySearchKeywordList");
        AppPreferences.getInstance().remove("beforeInfoDataUsage");
        AppPreferences.getInstance().remove("prefKeyStartDataUsageValue");
        AppPreferences.getInstance().remove("prefKeyLastAnalyzeApiResponseCode");
    }


    private static String getRegisterDate() {
        try {
            // A missing key formats time 0 instead of returning ""; the catch returns "" only on a
            // formatting failure.
            long registerTime = AppPreferences.getInstance().getLong("prefKeyAlarmRegisterTime", 0L);
            String registerTimeStr = new SimpleDateFormat("yyyyMMdd").format(registerTime);
            return registerTimeStr;
        } catch (Throwable e) {
        }
        return "";
    }
    private static String getArriveKoreaFlag() {
        boolean arrived = AppPreferences.getInstance().getBoolean("prefKeyArriveKorea", false);
        return arrived ? "Y" : "N";
    }


    /**
     * Answer of the check request: a success whose /doAnalyze is set (and not "N") sends the
     * analyze request itself.
     */
    static class AnalyzeApiCallbackWithUrl implements DefaultDataBinder.DataBinderListener {
        private final String analyzeUrl;

        AnalyzeApiCallbackWithUrl(String analyzeUrl) {
            this.analyzeUrl = analyzeUrl;
        }

        @Override
        public void onResult(int resultCode, DefaultDataBinder dataBinder) {
            Logger.d("AbroadInfoProcessor", "check api result=" + resultCode);
            if (DataResultCode.isSuccess(resultCode)) {
                AnalyzeDoc doc = (AnalyzeDoc) dataBinder.getResultDoc();
                // A null, empty or "N" (any case) path skips the analyze request.
                if (doc != null && doc.analyzePath != null && doc.analyzePath.length() > 0 && !"N".equalsIgnoreCase(doc.analyzePath)) {
                    sendRequest(analyzeUrl);
                }
            }
        }
    }

    /**
     * Answer of the analyze request: a success stamps the send time that buildAnalyzeUrlIfDue
     * measures from; the response code is kept either way, then tracking ends if the user has
     * arrived.
     */
    static class AnalyzeApiCallback implements DefaultDataBinder.DataBinderListener {
        @Override
        public void onResult(int resultCode, DefaultDataBinder dataBinder) {
            Logger.d("AbroadInfoProcessor", "analyze api result=" + resultCode);
            // Stored on failure too; the send stamp moves only on success.
            AppPreferences.getInstance().putInt("prefKeyLastAnalyzeApiResponseCode", resultCode);
            if (DataResultCode.isSuccess(resultCode)) {
                AppPreferences.getInstance().putLong("prefKeyAnalyzeApiUrlSaveTime", System.currentTimeMillis());
                finishIfArrived();
            }
        }
    }
}
