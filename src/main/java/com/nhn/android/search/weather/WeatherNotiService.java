/*
 * Runs weather notification work on the IntentService worker thread. onStartCommand runs first on
 * the main thread and can hold back a mode 1 intent while the screen is off. In that case it parks
 * the intent in a ScreenOnReceiver and returns without queueing it. When the screen turns on, the
 * receiver feeds the same intent back into onStartCommand, which then queues it. The
 * handlingIntent flag is shared between the two threads: it is set when a mode 0 intent is
 * accepted and cleared when that intent finishes.
 */
package com.nhn.android.search.weather;

import android.app.IntentService;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.PowerManager;

import com.nhn.android.apptoolkit.databinder.DataDoc;
import com.nhn.android.apptoolkit.databinder.DataElement;
import com.nhn.android.apptoolkit.databinder.DataSetElement;
import com.nhn.android.log.Logger;

import java.util.ArrayList;

public class WeatherNotiService extends IntentService {

    /**
     * Registered at most once while a mode 1 intent waits for the screen. It is unregistered when
     * a later non-mode-3 intent is accepted, or when the service is destroyed.
     */
    private ScreenOnReceiver screenOnReceiver = null;

    /**
     * Volatile because it is set on the main thread in onStartCommand and cleared on the worker
     * thread in onHandleIntent.
     */
    private volatile boolean handlingIntent = false;

    public WeatherNotiService() {
        super("WeatherNotiService");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        if (screenOnReceiver != null) {
            unregisterReceiver(screenOnReceiver);
            screenOnReceiver = null;
        }

        super.onDestroy();

        Logger.d("Weather_d", " onDestroy");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Logger.d("Weather_d", "[-] onHandleIntent ");

        try {
            int mode = intent.getIntExtra("extra_notimode", -1);

            // 날씨 특보
            if (mode == 3) {
                // Bulletin intents are handled before the enabled check, so they run even when
                // weather notifications are off.
                WeatherBulletinNotifier.handleBulletinIntent(this, intent);
                return;
            }

            // 모드 4는 날씨알림 사용 여부와 무관하게 처리
            if (mode != 4 &&
                    !WeatherNotiManager.isUseWeatherNoti()) {
                return;
            }

            int hour = intent.getIntExtra("extra_time", -1);
            boolean withForecast = intent.getBooleanExtra("extra_with_forecast", false);

            Logger.d("Weather_d", "onHandleIntent "
                    + String.format("[mode : %d][hour : %d][withForecast : " + withForecast + "]", mode, hour));

            if (mode == -1) {
                return;
            }

            // Mode 0 needs an hour from extra_time; without one the intent is dropped.
            if (mode == 0 && hour == -1) {
                return;
            }

            WeatherNotiManager.handleUpdate(this, mode, hour, withForecast);

            Logger.d("Weather_d", "[+] onHandleIntent ");
        } finally {
            // Only a mode 0 intent clears the flag, and it does so in finally, so an exception in
            // handleUpdate still releases mode 1 intents waiting on it.
            if (handlingIntent && intent.getIntExtra("extra_notimode", -1) == 0) {
                handlingIntent = false;
            }
        }
    }

    /**
     * Keeps one deferred intent and its start id. A later deferral overwrites both, so only the
     * newest mode 1 intent is replayed.
     */
    private static class ScreenOnReceiver extends BroadcastReceiver {
        private Intent intent;
        /**
         * Overwritten by onStartCommand before the receiver can fire, so this default is not what
         * gets replayed.
         */
        private int startId = 1;

        public void setIntent(Intent intent) {
            this.intent = intent;
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            if (this.intent != null) {

                Logger.d("Weather_d", " ScreenOnReceiver " + context);

                // The cast holds because the receiver is registered by the service itself, which
                // becomes the context passed here.
                Service service = (Service) context;
                service.onStartCommand(this.intent, 0, startId);
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        final int mode = intent.getIntExtra("extra_notimode", -1);

        Logger.d("Weather_d", " onStartCommand " + mode);

        // Intents without a mode are never queued, so they never reach onHandleIntent.
        if (mode == -1) {
            return START_STICKY_COMPATIBILITY;
        }


        if (mode == 1) {

            PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);

            if (!powerManager.isScreenOn()) {

                 // While a mode 0 update is running or a wake-up-show intent is already pending, a
                 // screen-off mode 1 intent is neither parked nor queued.
                 if (handlingIntent || WeatherNotiManager.getExistingWakeUpShowIntent(this) != null) {
                    return START_REDELIVER_INTENT;
                }

                Logger.d("Weather_d", " android.intent.action.SCREEN_OFF");

                // 화면이 꺼져 있으면 화면이 켜질 때까지 처리를 미룬다
                if (screenOnReceiver == null) {
                    IntentFilter screenOnIntentFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
                    screenOnReceiver = new ScreenOnReceiver();
                    try {
                        registerReceiver(screenOnReceiver, screenOnIntentFilter);
                    } catch (Exception e) {

                    }
                }

                // The replayed call reaches this check again with the screen now on, so it falls
                // through and is queued normally.
                screenOnReceiver.setIntent(intent);
                screenOnReceiver.startId = startId;

                return START_REDELIVER_INTENT;
            }
        }

        // Mode 3 leaves any deferred mode 1 intent in place. Every other mode, including a
        // replayed mode 1, unregisters the receiver, which discards the parked intent.
        if (mode != 3) {

            if (mode == 0) {
                handlingIntent = true;
            }

            if (screenOnReceiver != null) {
                unregisterReceiver(screenOnReceiver);
                screenOnReceiver = null;
            }
        }

        // The superclass queues the intent for onHandleIntent on the worker thread.
        return super.onStartCommand(intent, flags, startId);
    }

     /**
      * Filled by the data binder from the XML paths below. The short-term list is read from the
      * now-town branch, while the hourly list is read from the town branch.
      */
     public static class WeatherResponse extends DataDoc {
        @DataElement(name = "/result/error_code")
        public String resultErrorCode;

        @DataElement(name = "/message/error/code")
        public String messageErrorCode;
        @DataElement(name = "/message/result/domesticNaverWeathers/domesticNaverWeather/naverRegionNowTownWeathers/naverRegionTownWeather/smallAreaName")
        public String smallAreaName;
        @DataSetElement(cls = ShortTermForecast.class, path = "/message/result/domesticNaverWeathers/domesticNaverWeather/naverRegionNowTownWeathers/naverRegionTownWeather/shortTermForecasts/shortTermForecast")
        public ArrayList<ShortTermForecast> shortTermForecasts;
        @DataSetElement(cls = HourlyForecast.class, path = "/message/result/domesticNaverWeathers/domesticNaverWeather/naverRegionTownWeathers/naverRegionTownWeather/hourlyForecasts/hourlyForecast")
        public ArrayList<HourlyForecast> hourlyForecasts;
        @DataSetElement(cls = NoticeSummary.class, path = "/message/result/domesticNaverWeathers/domesticNaverWeather/noticeTodaySummarys/noticeSummary")
        public ArrayList<NoticeSummary> todaySummaries;
        @DataSetElement(cls = NoticeSummary.class, path = "/message/result/domesticNaverWeathers/domesticNaverWeather/noticeTomorrowSummarys/noticeSummary")
        public ArrayList<NoticeSummary> tomorrowSummaries;

        @DataElement(name = "/message/result/domesticNaverWeathers/domesticNaverWeather/naverRegionAirFcasts/naverRegionAirFcast/pm10Legend")
        public String pm10Legend;        	   
  

        /**
         * Carries no binding annotation, so it stays false unless set by code outside the binder.
         */
        public boolean hasData = false;
    }

     

    public static class NoticeSummary {
        @DataElement(name = "largeAreaName")
        public String largeAreaName;
        @DataElement(name = "middleAreaName")
        public String middleAreaName;
        @DataElement(name = "smallAreaName")
        public String smallAreaName;
        @DataElement(name = "summaryType")
        public String summaryType;
        @DataElement(name = "rainText")
        public String rainText;
        @DataElement(name = "temperatureText")
        public String temperatureText;
        @DataElement(name = "applyYmd")
        public String applyYmd;
        @DataElement(name = "amWeatherCode")
        public String amWeatherCode;
        @DataElement(name = "amWeatherText")
        public String amWeatherText;
        @DataElement(name = "amTemperature")
        public String amTemperature;
        @DataElement(name = "amRainProb")
        public String amRainProb;
        @DataElement(name = "pmWeatherCode")
        public String pmWeatherCode;
        @DataElement(name = "pmWeatherText")
        public String pmWeatherText;
        @DataElement(name = "pmTemperature")
        public String pmTemperature;
        @DataElement(name = "pmRainProb")
        public String pmRainProb;
    }

    /**
     * Per-hour forecast entry. Rain probability here is bound from probRain, while
     * ShortTermForecast binds it from rainProb.
     */
    public static class HourlyForecast {
        @DataElement(name = "temperature")
        public float temperature;
        @DataElement(name = "applyHour")
        public int applyHour;
        @DataElement(name = "weatherCode")
        public int weatherCode;
        @DataElement(name = "probRain")
        public float probRain;
    }

    public static class ShortTermForecast {
        @DataElement(name = "temperature")
        public float temperature;
        @DataElement(name = "applyHour")
        public int applyHour;
        @DataElement(name = "weatherCode")
        public int weatherCode;
        @DataElement(name = "weatherText")
        public String weatherText;
        @DataElement(name = "oneHourRainAmt")
        public float oneHourRainAmt;
        @DataElement(name = "rainProb")
        public float rainProb;

    }
}
