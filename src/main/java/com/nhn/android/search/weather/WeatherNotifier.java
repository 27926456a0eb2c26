/*
 * Fetches overseas weather for a coordinate and posts it as a status-bar notification.
 * fetchWeather resolves the coordinate to a region code and distance with one blocking XML
 * request. It then fetches that region's forecast and maps transport, server, API and empty-data
 * failures to negative result codes in a WeatherData. A region code stored in app preferences
 * under KEY_GLOBAL_POSITION is shared state: fetchWeather reads and clears it, and
 * openAdjoinedWeatherPage writes it. showWeatherNotification and showAdjoinedNotification post
 * under the same notification ID, so whichever runs last replaces the other.
 */
package com.nhn.android.search.weather;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.naver.api.security.client.MACManager;
import com.nhn.android.apptoolkit.databinder.DataDoc;
import com.nhn.android.apptoolkit.databinder.DataElement;
import com.nhn.android.apptoolkit.databinder.DataSetElement;
import com.nhn.android.apptoolkit.databinder.DefaultDataBinder;
import com.nhn.android.search.R;
import com.nhn.android.search.crashreport.CrashReporter;
import com.nhn.android.search.preference.AppPreferences;
import com.nhn.android.search.stats.NClickTracker;
import com.nhn.android.search.ui.pages.SchemeProcessActivity;
import com.nhn.android.search.weather.WeatherNotiConstants.WeatherIcons;

import java.text.ParseException;
import java.util.ArrayList;

/**
 * 날씨 알림 메시지 생성기.
 */
public final class WeatherNotifier {

    /**
     * 조회된 지역과의 거리가 이 값을 넘으면 대체 날씨 정보를 사용할 수 있다.
     */
    private static final int GLOBAL_RANGE_DISTANCE = 40000;

    /**
     * Preferences key for the region code saved by openAdjoinedWeatherPage; it holds an empty
     * string after clearGlobalPosition and reads as null if never written.
     */
    private static final String KEY_GLOBAL_POSITION = "keyWeatherNotiGlobalPosition";

    /**
     * 날씨 정보를 조회한다.
     * 
     * @param longitude 경도
     * @param latitude 위도
     * @return 날씨 정보
     */
    public static WeatherData fetchWeather(Context context, double longitude, double latitude) {

        // Assigned on every branch: -3 when no usable region was found, -4 when the region fetch
        // throws, otherwise whatever fetchWeatherByRegion returned, possibly replaced by its
        // adjoined form.
        WeatherData result;

        //좌표로 날씨 지역 조회
        WorldLocationResult locationResult = lookupWorldLocation(longitude, latitude);
        // lookupWorldLocation never returns null, but found stays false when its request throws,
        // and a found result with an empty code is treated the same as not found.
        if (locationResult.found && !TextUtils.isEmpty(locationResult.code)) {

            //변경 전 글로벌 날씨 등록 지역
            String oldGlobalPosition = loadGlobalPosition();

            //거리가 멀면 대체 날씨 정보를 사용한다.
            boolean useGlobalWeather = false;
            // The comparison is strict, so a distance of exactly 40000 leaves the flag false and
            // 40001 sets it; distance is later divided by 1000 for a kilometre figure.
            if (locationResult.distance > GLOBAL_RANGE_DISTANCE) {
                useGlobalWeather = true;
            }

            //등록 시도 지역 != 기존 글로벌 날씨 등록 지역
            if (!locationResult.code.equals(oldGlobalPosition)) {

                //변경 전 등록지역이 있으면 삭제
                if (!TextUtils.isEmpty(oldGlobalPosition)) {
                    // When the resolved region differs from the stored one, any stored code is
                    // reset to empty while useGlobalWeather keeps its distance-based value.
                    clearGlobalPosition();
                }

            } else {

                //이미 등록된 지역이면 대체하지 않는다.
                useGlobalWeather = false;
            }

            // Reached with useGlobalWeather true only when the region is both far away and not the
            // stored one, because a region equal to the stored code forces it back to false.
            try {

                //날씨 조회
                result = fetchWeatherByRegion(context, locationResult.code, locationResult.distance);

                //날씨 정보가 없고 거리가 먼 경우 대체 정보 사용
                if (result.resultCode == -9 && useGlobalWeather) {
                    // The cast holds because fetchWeatherByRegion builds plain WeatherData only
                    // for codes -1, -3, -4 and -5, so a -9 result can only be the WeatherInfo it
                    // constructs.
                    WeatherInfo weatherInfo = (WeatherInfo) result;
                    // The caller receives the adjoined form instead of the -9 result, but only
                    // when the substitution rule above allowed it.
                    result = weatherInfo.toAdjoinedData();
                }

            } catch (Throwable e) {

                //해외 날씨 파싱에러
                e.printStackTrace();
                // Any Throwable lands here, including the exception rethrown by
                // fetchWeatherByRegion after a failed WeatherInfo construction, and becomes result
                // code -4.
                result = new WeatherData(-4);
            }

        } else {
            //해외 날씨 조회 불가
            result = new WeatherData(-3);
        }

        // The result is never null: each path assigns a WeatherData or a WeatherInfo.
        return result;
    }

    /**
     * 지역 코드를 이용하여 날씨 정보를 조회해온다.
     * 
     * @param globalRegionCode 날씨 조회용 코드
     * @param distance 실제 자신의 지역과의 거리
     * @return 조회한 날씨 정보
     * @throws ParseException 응답 파싱 에러시
     */
    private static WeatherData fetchWeatherByRegion(Context context, final String globalRegionCode,
            final int distance) throws ParseException {

        // Blocking mode is set on the profile before open; the checks below read the response
        // fields right after open returns.
        DefaultDataBinder binder = new DefaultDataBinder(0);
        binder.getDataProfile().mBlockingMode = true;

        String url = null;
        WorldWeatherResponse response = new WorldWeatherResponse();
        WorldWeatherHandler handler = new WorldWeatherHandler();
        try {
            // The region code is appended to the query string as given, without URL encoding.
            url = "http://apis.naver.com/mobileapps/weather/overseasNaverWeather.xml?serviceId=outside.openapi&regionCode="
                    + globalRegionCode;
            // url is replaced by its signed form from MACManager, and that signed form is also
            // what the crash report below receives.
            url = MACManager.getEncryptUrl(url);
            binder.open(url, response, handler);
        } catch (Exception ignore) {
            // Any exception from signing or opening marks the response failed, which the first
            // check below turns into -1.
            response.succeeded = false;
        }

        //1. 서버 오류 등을 체크
        if (!response.succeeded) {

            //서버 오류
            return new WeatherData(-1);

        } else if (!TextUtils.isEmpty(response.errorCode)) {

            //서버의 에러 코드 체크
            if (response.errorCode.equals("WE004") || response.errorCode.equals("WE005")) {
                // The checks run in a fixed order and the first match wins: transport failure,
                // message error code, result error code, then empty lists. WE004 and WE005 map to
                // -1 like a transport failure, WE007 to -3, and any other message error to -4.
                return new WeatherData(-1);

            } else if (response.errorCode.equals("WE007")) {
                return new WeatherData(-3);

            } else {
                //그외 에러
                return new WeatherData(-4);
            }

        } else if (!TextUtils.isEmpty(response.resultErrorCode)) {

            // The result error code is consulted only when no message error code was set; 025 maps
            // to -5 and any other value to -4.
            if (response.resultErrorCode.equals("025")) {
                //025 에러
                return new WeatherData(-5);
            }

            //그외 API 에러
            return new WeatherData(-4);

        } else if (response.hourlyForecasts == null || response.hourlyForecasts.isEmpty()
                || response.dailyForecasts == null || response.dailyForecasts.isEmpty()) {

            //시간별 날씨, 일별 날씨정보가 비어있음
            return new WeatherData(-4);
        }

        //2. 문제 없을 시에 사용될 WeatherData 객체 생성
        WeatherInfo weatherInfo = null;
        // Reached only when no error code is set and both the hourly and daily lists are non-null
        // and non-empty.
        try {
            // WeatherInfo receives the whole parsed response together with the region code and
            // distance from the location lookup.
            weatherInfo = new WeatherInfo(response, globalRegionCode, distance);
        } catch (Throwable e) {
            // The failure is reported with the signed URL and the response summary from
            // WorldWeatherResponse.toString before it propagates.
            CrashReporter crash = CrashReporter.getInstance(context);
            crash.report(context, url, response.toString(), e);
            // The rethrow lets fetchWeather's catch turn a construction failure into result code
            // -4 after it has been reported.
            throw e;
        }

        return weatherInfo;
    }

    /**
     * 좌표로 조회한 지역 정보.
     */
    public static class WorldLocationResult extends DataDoc {

        /**
         * Carries no DataElement annotation, so no XML path is mapped to it; lookupWorldLocation
         * sets it false on exception and fetchWeather requires it to be true.
         */
        public boolean found = false;

        /**
         * 지역 코드
         */
        @DataElement(name = "/message/result/items/item/code")
        public String code;

        /**
         * 실제 자신이 존재하는 위치와 지역간의 거리
         */
        @DataElement(name = "/message/result/items/item/distance")
        public int distance;
    }

    /**
     * Builds the lookup URL from the coordinates, opens it in blocking mode and always returns a
     * result object, whose found flag is false when the request threw.
     */
    private static WorldLocationResult lookupWorldLocation(double longitude, double latitude) {
        DefaultDataBinder binder = new DefaultDataBinder(0);
        binder.getDataProfile().mBlockingMode = true;
        WorldLocationResult result = new WorldLocationResult();
        WorldLocationHandler handler = new WorldLocationHandler();
        try {
            String path = "http://weather.map.naver.com/api/getWorldWeather.nhn?x=[[LONGITUDE]]&y=[[LATITUDE]]&version=1.1&caller=naver_app";
            // String concatenation uses Double.toString, so 127.0 becomes "127.0", and a very
            // small value such as 0.0001 becomes "1.0E-4" in the query.
            String url = path.replace("[[LONGITUDE]]", "" + longitude) //
                    .replace("[[LATITUDE]]", "" + latitude);
            binder.open(url, result, handler);
        } catch (Exception ignore) {
            // On failure code and distance keep their defaults of null and 0, and found is false,
            // so fetchWeather reports -3.
            result.found = false;
        }

        return result;
    }

    /**
     * 글로벌 위치 등록값 삭제.
     */
    static void clearGlobalPosition() {
        // Writes an empty string instead of removing the key, so loadGlobalPosition afterwards
        // returns "" and TextUtils.isEmpty treats it as no registration.
        AppPreferences.getInstance().putString(KEY_GLOBAL_POSITION, "");
    }

    /**
     * 날씨 알림 게시.
     * 
     * @param context 문맥
     * @param data 데이터
     */
    public static void showWeatherNotification(final Context context, final WeatherInfo data) {

        String globalCode = data.displayName;

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // The builder only produces the Notification object; its fields are then set directly
        // below.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);

        RemoteViews contentView = new RemoteViews(context.getPackageName(),
                R.layout.weather_notification_basic_layout);

        //Notification 생성
        Notification notification = notificationBuilder.build();
        // weatherCode indexes the WeatherIcons arrays directly, so it must be a valid index in
        // SMALL_ICONS, WEATHER_ICONS and STATE_ICONS.
        notification.icon = WeatherIcons.SMALL_ICONS[data.weatherCode];
        // The RemoteViews are attached before they are filled in; the setters below still take
        // effect because notify runs only after all of them.
        notification.contentView = contentView;
        // A null or empty ticker text leaves the notification's ticker unset.
        if (!TextUtils.isEmpty(data.tickerText)) {
            notification.tickerText = data.tickerText;
        }
        RemoteViews bigContentView = null;
        // The expanded layout is built only on API 16 and above; otherwise bigContentView stays
        // null and the whole detailed block below is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

            bigContentView = new RemoteViews(context.getPackageName(),
                    R.layout.weather_notification_big_layout);
            notification.bigContentView = bigContentView;
            notification.priority = Notification.PRIORITY_DEFAULT;
        }

        //클릭 핸들러
        notification.contentIntent = createClickIntent(context, data.globalRegionCode);

        //피드백 핸들러
        notification.deleteIntent = WeatherNotiManager.createDismissPendingIntent(context, false);

        //지우지 않는다를 체크했으면 상단 고정시킨다.
        if (WeatherNotiManager.isNoClear())
            notification.flags = notification.flags | Notification.FLAG_NO_CLEAR;

        // The compact layout gets the large weather icon and the state icon for the same
        // weatherCode.
        contentView.setImageViewResource(R.id.imgWeatherBig,
                WeatherIcons.WEATHER_ICONS[data.weatherCode]);
        contentView.setImageViewResource(R.id.imgWeatherState,
                WeatherIcons.STATE_ICONS[data.weatherCode]);
        // The title is inserted into a format string resource.
        String noti = context.getString(R.string.weather_noti_title, data.title);
        String region = data.displayName;
        String distanceStr;
        // Below 10000 the distance shows in kilometres with one decimal, so 2500 gives "2.5"; from
        // 10000 up integer division drops the fraction, so 15800 gives "15".
        if (data.distance < 10000) {
            distanceStr = String.format("%.1f", data.distance / 1000f);
        } else {
            distanceStr = String.format("%d", data.distance / 1000);
        }

        String tempStr;
        // A zero difference uses the "same" text. A positive one gets an explicit plus sign, so 3
        // becomes "+3", and a negative one is passed as a number whose own minus sign shows, so -2
        // stays -2.
        if (data.temperatureDiff == 0) {
            tempStr = context.getString(R.string.weather_noti_temp_same);
        } else {
            Object tempDiff;
            if (data.temperatureDiff > 0) {
                tempDiff = "+" + data.temperatureDiff;
            } else {
                tempDiff = data.temperatureDiff;
            }
            tempStr = context.getString(R.string.weather_noti_temp_diff,
                    tempDiff);
        }

        // The compact and expanded layouts receive the same five texts and the same distance
        // string.
        contentView.setTextViewText(R.id.textNoti, noti);
        contentView.setTextViewText(R.id.textAdjoined, region);
        contentView.setTextViewText(R.id.textTempDiff, tempStr);
        contentView.setTextViewText(R.id.textTimeAndTemp, data.countryName + " "
                + data.cityName);
        contentView.setTextViewText(R.id.textDistance,
                context.getString(R.string.weather_noti_dist, distanceStr));
        // The refresh button on the compact view fires the retry intent from WeatherNotiManager.
        contentView.setOnClickPendingIntent(R.id.imgWeatherRefresh,
                WeatherNotiManager.createRetryPendingIntent(context));
        // The expanded layout repeats the compact fields and adds one hourly slot plus two or
        // three daily slots, or two daily slots and a monthly-climate panel.
        if (bigContentView != null) {
            bigContentView.setImageViewResource(R.id.imgWeatherBig,
                    WeatherIcons.WEATHER_ICONS[data.weatherCode]);
            bigContentView.setImageViewResource(R.id.imgWeatherState,
                    WeatherIcons.STATE_ICONS[data.weatherCode]);

            bigContentView.setTextViewText(R.id.textNoti, noti);
            bigContentView.setTextViewText(R.id.textAdjoined, region);
            bigContentView.setTextViewText(R.id.textTempDiff, tempStr);
            bigContentView.setTextViewText(R.id.textTimeAndTemp, data.countryName + " "
                    + data.cityName);
            bigContentView.setTextViewText(R.id.textDistance,
                    context.getString(R.string.weather_noti_dist, distanceStr));

            //공통 - 시간 + 날씨 + 기온
            bigContentView.setTextViewText(WeatherIcons.HOUR_TEXT_IDS[0],
                    String.format("%02d\uc2dc", data.hourlyHour));
            // Slot 0 holds the hourly entry; its hour is zero-padded to two digits, so 7 prints as
            // "07".
            bigContentView.setImageViewResource(WeatherIcons.ICON_IMAGE_IDS[0],
                    WeatherIcons.WEATHER_ICONS[data.hourlyWeatherCode]);
            bigContentView.setTextViewText(WeatherIcons.TEMPERATURE_TEXT_IDS[0],
                    String.format("%d\u00b0", data.hourlyTemperature));

            //일별 날씨 1
            bigContentView.setImageViewResource(WeatherIcons.ICON_IMAGE_IDS[1],
                    WeatherIcons.WEATHER_ICONS[data.dailyWeatherCodes[0]]);
            // Slots 1 and 2 read indexes 0 and 1 of the daily arrays, which therefore need at
            // least two entries, and three when there is no monthly climate. %d requires integral
            // min and max values.
            bigContentView.setTextViewText(WeatherIcons.TEMPERATURE_TEXT_IDS[1],
                    String.format("%d/%d\u00b0", data.dailyMinTemperatures[0], data.dailyMaxTemperatures[0]));

            //일별 날씨 2
            bigContentView.setImageViewResource(WeatherIcons.ICON_IMAGE_IDS[2],
                    WeatherIcons.WEATHER_ICONS[data.dailyWeatherCodes[1]]);
            bigContentView.setTextViewText(WeatherIcons.TEMPERATURE_TEXT_IDS[2],
                    String.format("%d/%d\u00b0", data.dailyMinTemperatures[1], data.dailyMaxTemperatures[1]));

            // The monthly-climate panel takes the place of the third daily slot: layoutExtra is
            // hidden and the climate layout is shown.
            if (data.hasMonthlyClimate) {

                bigContentView.setViewVisibility(R.id.layoutExtra, View.GONE);
                bigContentView.setViewVisibility(R.id.layoutMonthlyClimate, View.VISIBLE);

                //월간 기온/강수량
                bigContentView.setTextViewText(R.id.textMonthlyClimateDate,
                        String.format("\uc791\ub144 %d\uc6d4 \ud3c9\uade0", data.climateMonth));
                // The climate min and max temperatures are printed with %d, which accepts only
                // integral types.
                bigContentView.setTextViewText(R.id.textMonthlyClimateTemperature,
                        String.format("%d ~ %d\u00b0", data.climateMinTemperature, data.climateMaxTemperature));
                // Rain days and rain amount print with one decimal, so 3.0 days shows as "3.0".
                bigContentView.setTextViewText(R.id.textMonthlyClimateRainDays,
                        String.format("%.1f\uc77c, %.1fmm", data.climateRainDays, data.climateRainAmount));

            } else {

                // Without monthly climate, the third daily slot is shown and filled from index 2
                // of the daily arrays.
                bigContentView.setViewVisibility(R.id.layoutExtra, View.VISIBLE);
                bigContentView.setViewVisibility(R.id.layoutMonthlyClimate, View.GONE);

                //일별 날씨 3
                bigContentView.setImageViewResource(WeatherIcons.ICON_IMAGE_IDS[3],
                        WeatherIcons.WEATHER_ICONS[data.dailyWeatherCodes[2]]);
                bigContentView.setTextViewText(WeatherIcons.TEMPERATURE_TEXT_IDS[3],
                        String.format("%d/%d\u00b0", data.dailyMinTemperatures[2], data.dailyMaxTemperatures[2]));
            }
            //피드백 핸들러
            bigContentView.setOnClickPendingIntent(R.id.imgWeatherRefresh,
                    WeatherNotiManager.createRetryPendingIntent(context));
        }

        // Cancelling before notify reposts under ID 122, the same ID showAdjoinedNotification
        // uses, so the adjoined notification is replaced as well.
        if (notification != null) {
            //날씨 알림 ID
            notificationManager.cancel(122);
            notificationManager.notify(122, notification);
        }
    }

    /**
     * 해외 날씨 페이지를 연다.
     * 
     * @param context context
     */
    public static void openWeatherPage(Context context, String globalCode) {
        // The region page is opened through SchemeProcessActivity with a VIEW intent whose data is
        // the weather page URL carrying the region code.
        Intent intent = new Intent(context, SchemeProcessActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("http://m.weather.naver.com/m/main.nhn?regionCode=" + globalCode));
        // NEW_TASK is needed because context may not be an Activity; CLEAR_TOP with SINGLE_TOP
        // reuses an existing instance at the top of the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);

        // The click is logged after the activity start has been requested.
        NClickTracker.getInstance().sendClick("nwr.weather");
    }

    /**
     * Stores the region code that fetchWeather later compares against; it is called only from
     * openAdjoinedWeatherPage.
     */
    private static void saveGlobalPosition(String value) {
        AppPreferences.getInstance().putString(KEY_GLOBAL_POSITION, value);
    }

    /**
     * Returns null when the key was never written and "" after clearGlobalPosition; fetchWeather
     * handles both through TextUtils.isEmpty.
     */
    private static String loadGlobalPosition() {
        return AppPreferences.getInstance().getString(KEY_GLOBAL_POSITION, null);
    }

    /**
     * 인접 지역 날씨 알림 게시.
     * 
     * @param context 문맥
     * @param data 데이터
     */
    public static void showAdjoinedNotification(final Context context, final WeatherInfo data) {

        //정보 취합
        String contents = String.format("%s \uadfc\ucc98(%dkm \ubc18\uacbd)", data.cityName, data.distance / 1000);

        // contents above joins the city name with distance / 1000 in whole kilometres, so 40500
        // gives 40.
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);

        // The adjoined layout shows only the large weather icon, the display name, the contents
        // text and a refresh button.
        RemoteViews contentView = new RemoteViews(context.getPackageName(),
                R.layout.weather_notification_adjoined_layout);
        contentView.setImageViewResource(R.id.imgWeatherBig, WeatherIcons.WEATHER_ICONS[data.weatherCode]);
        contentView.setTextViewText(R.id.textCityName, data.displayName);
        contentView.setTextViewText(R.id.textTimeAndTemp, contents);

        //피드백 핸들러
        contentView.setOnClickPendingIntent(R.id.imgWeatherRefresh,
                WeatherNotiManager.createRetryPendingIntent(context));

        //세팅하고 만든다.
        notificationBuilder.setContent(contentView);
        // The small icon is a fixed drawable here, unlike showWeatherNotification, which picks it
        // from weatherCode.
        notificationBuilder.setSmallIcon(R.drawable.ico_infonoti);

        //클릭 핸들러
        PendingIntent clickIntent = createRepositionIntent(context, data.globalRegionCode);
        // Clicking sends the reposition broadcast with the region code, not the click broadcast
        // used by showWeatherNotification.
        notificationBuilder.setContentIntent(clickIntent);

        //Notification 생성
        Notification notification = notificationBuilder.build();
        // Same ID 122 as showWeatherNotification, so either notification replaces the other.
        if (notification != null) {
            notificationManager.cancel(122);
            notificationManager.notify(122, notification);
        }
    }

    /**
     * 해외 지역을 등록하고 해외 날씨 페이지를 연다.
     * 
     * @param context context
     */
    public static void openAdjoinedWeatherPage(Context context, String globalRegionCode) {

        //글로벌 위치 등록
        saveGlobalPosition(globalRegionCode);

        //날씨 알림 갱신
        WeatherNotiManager.requestUpdate(context, false);

        //클릭 로그
        NClickTracker.getInstance().sendClick("nwr.adjoined");

        //해외 날씨 접속
        Intent intent = new Intent(context, SchemeProcessActivity.class);
        // By now the region is saved before the update is requested, so any later fetch that reads
        // KEY_GLOBAL_POSITION sees this code, and fetchWeather no longer substitutes adjoined data
        // for it.
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("http://m.weather.naver.com/m/main.nhn?regionCode="
                + globalRegionCode));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The same flags as openWeatherPage make this work from a non-Activity context and reuse
        // an existing instance.
        context.startActivity(intent);
    }

    /**
     * Uses request code 0 with FLAG_UPDATE_CURRENT, so a later call with the same action updates
     * the existing PendingIntent's extra instead of creating a second one.
     */
    private static PendingIntent createClickIntent(Context context, String globalRegionCode) {
        Intent intent = new Intent("com.nhn.android.search.action.WEATHER_NOTI_GLOBAL_CLICK");
        intent.putExtra("extra_global_code", globalRegionCode);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static PendingIntent createRepositionIntent(Context context, String globalRegionCode) {
        // The reposition action differs from the click action, so this PendingIntent stays
        // distinct from the click one even though both use request code 0.
        Intent intent = new Intent("com.nhn.android.search.action.WEATHER_NOTI_GLOBAL_REPOSITION");
        intent.putExtra("extra_global_code", globalRegionCode);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * 월드날씨 응답.
     * 
     * 월드날씨 목록, 시간별날씨
     */
    @SuppressWarnings("unused")
    public static class WorldWeatherResponse extends DataDoc {

        /**
         * 공통 에러 체크.
         */
        @DataElement(name = "/result/error_code")
        public String resultErrorCode;

        /**
         * 날씨 API 의 에러 체크.
         */
        @DataElement(name = "/message/error/code")
        public String errorCode;

        /**
         * Carries no DataElement annotation; fetchWeatherByRegion sets it false when opening
         * throws and treats false as a transport failure, returning -1.
         */
        public boolean succeeded = false;

        /**
         * 국가명
         */
        @DataElement(name = "/message/result/overseasNaverWeathers/overseasNaverWeather/worldRegionCurrentWeathers/worldRegionCurrentWeather/countryName")
        public String countryName;

        /**
         * 도시명
         */
        @DataElement(name = "/message/result/overseasNaverWeathers/overseasNaverWeather/worldRegionCurrentWeathers/worldRegionCurrentWeather/cityName")
        public String cityName;

        /**
         * 서울과의 온도차
         */
        @DataElement(name = "/message/result/overseasNaverWeathers/overseasNaverWeather/worldRegionCurrentWeathers/worldRegionCurrentWeather/tmprDiffBySeoul")
        public float tmprDiffBySeoul;

        /**
         * 날씨코드
         */
        @DataElement(name = "/message/result/overseasNaverWeathers/overseasNaverWeather/worldRegionCurrentWeathers/worldRegionCurrentWeather/weatherCodeV2")
        public int weatherCode;

        /**
         * 날씨
         */
        @DataElement(name = "/message/result/overseasNaverWeathers/overseasNaverWeather/worldRegionCurrentWeathers/worldRegionCurrentWeather/weatherTextV2")
        public String weatherText;

        /**
         * 기온
         */
        @DataElement(name = "/message/result/overseasNaverWeathers/overseasNaverWeather/worldRegionCurrentWeathers/worldRegionCurrentWeather/temperature")
        public float temperature;

        /**
         * 시간
         */
        @DataElement(name = "/message/result/overseasNaverWeathers/overseasNaverWeather/worldRegionCurrentWeathers/worldRegionCurrentWeather/forecastYmdt")
        public String forecastTime;

        /**
         * 로컬 시간
         */
        @DataElement(name = "/message/result/overseasNaverWeathers/overseasNaverWeather/worldRegionCurrentWeathers/worldRegionCurrentWeather/localTime")
        public String localTime;

        /**
         * 시간별 날씨
         */
        @DataSetElement(cls = HourlyForecast.class, path = "/message/result/overseasNaverWeathers/overseasNaverWeather/worldRegionHourlyWeathers/worldRegionHourlyForecast/hourlyForecasts/hourlyForecast")
        public ArrayList<HourlyForecast> hourlyForecasts;

        /**
         * 일별 날씨
         */
        @DataSetElement(cls = DailyForecast.class, path = "/message/result/overseasNaverWeathers/overseasNaverWeather/worldRegionWeeklyForecasts/worldRegionWeeklyForecast/dailyWorldForecasts/dailyWorldForecast")
        public ArrayList<DailyForecast> dailyForecasts;

        /**
         * 월간 생활날씨
         */
        @DataSetElement(cls = MonthlyClimate.class, path = "/message/result/overseasNaverWeathers/overseasNaverWeather/worldRegionClimateFcasts/worldRegionClimateFcast/monthClimateForecasts/monthClimateFcast")
        public ArrayList<MonthlyClimate> monthlyClimates;

        /**
         * Produces the response summary attached to crash reports: error codes, weather code,
         * city, local and forecast times, then the hourly and daily lists.
         */
        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();

            builder.append(String.format(
                    "[errorApi:%s, error:%s, code:%d, city:%s, local:%s ymd:%s] - ", resultErrorCode,
                    errorCode, weatherCode, cityName, localTime, forecastTime));

            // Each list section prints "null" or "empty" to tell a missing list from one with no
            // entries; monthly climates are left out of the summary.
            builder.append("{hourly - ");
            if (hourlyForecasts == null) {
                builder.append("null");
            } else if (hourlyForecasts.isEmpty()) {
                builder.append("empty");
            } else {
                for (HourlyForecast forecast : hourlyForecasts) {
                    builder.append(forecast.toString());
                }
            }
            builder.append("}");

            builder.append("{daily - ");
            if (dailyForecasts == null) {
                builder.append("null");
            } else if (dailyForecasts.isEmpty()) {
                builder.append("empty");
            } else {
                for (DailyForecast forecast : dailyForecasts) {
                    builder.append(forecast.toString());
                }
            }
            builder.append("}");

            return builder.toString();
        }
    }

    /**
     * 시간별 날씨 정보.
     */
    public static class HourlyForecast {

        /**
         * 날씨
         */
        @DataElement(name = "weatherCodeV2")
        public int weatherCode;

        /**
         * 기온
         */
        @DataElement(name = "temperature")
        public float temperature;

        /**
         * 예보일자
         */
        @DataElement(name = "applyYmd")
        public String applyYmd;

        /**
         * 예보시간
         */
        @DataElement(name = "applyHour")
        public int applyHour;

        /**
         * Formats the temperature with one decimal alongside the code, date and hour.
         */
        @Override
        public String toString() {
            return String.format("[code:%d, tmpr:%.1f, ymd:%s, hour:%d]", weatherCode, temperature,
                    applyYmd, applyHour);
        }
    }

    /**
     * 일별 날씨 정보.
     */
    public static class DailyForecast {

        /**
         * 예보일자
         */
        @DataElement(name = "applyYmd")
        public String applyYmd;

        /**
         * 날씨
         */
        @DataElement(name = "weatherCodeV2")
        public int weatherCode;

        /**
         * 최저기온
         */
        @DataElement(name = "minTemperature")
        public float minTemperature;

        /**
         * 최고기온
         */
        @DataElement(name = "maxTemperature")
        public float maxTemperature;

        @Override
        public String toString() {
            // The minimum prints with %.1f but the maximum with %s, so a maximum of 25.0f appears
            // as Float.toString gives it, "25.0".
            return String.format("[code:%d, minTmpr:%.1f, maxTmpr:%s ymd:%s]", weatherCode,
                    minTemperature, maxTemperature, applyYmd);
        }
    }

    /**
     * 월간 생활날씨 정보.
     */
    public static class MonthlyClimate {

        /**
         * 월
         */
        @DataElement(name = "month")
        public int month;

        /**
         * 최저기온
         */
        @DataElement(name = "minTemperature")
        public float minTemperature;

        /**
         * 최고기온
         */
        @DataElement(name = "maxTemperature")
        public float maxTemperature;

        /**
         * 평균 강수일
         */
        @DataElement(name = "avgRainDays")
        public float avgRainDays;

        /**
         * 평균 강수량(mm)
         */
        @DataElement(name = "avgRainAmount")
        public float avgRainAmount;
    }
}
