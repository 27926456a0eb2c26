/*
 * Runs a recurring weather notification using AlarmManager alarms: a daily wake-up per
 * notification hour, an hourly update, and a one-shot show alarm, plus click, dismiss and retry
 * broadcasts. Their handlers start WeatherNotiService with a mode, hour and forecast flag.
 * handleUpdate takes the same three values, fetches weather for the last known network location,
 * and either shows the result at once or holds it in an exact alarm for the top of the
 * notification hour. fetchWeatherData turns every failure into a negative result code, and
 * showNotification draws those codes as an error notification with a retry action. Shared state
 * lives in AppPreferences: the enable flag, last update time, last result and weather codes, last
 * temperature, the no-clear flag, and a saved random offset that shifts every alarm by the same
 * amount. Every path posts or cancels the same notification id, 122.
 */
package com.nhn.android.search.weather;

import android.accounts.NetworkErrorException;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.HandlerThread;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.naver.api.security.client.MACManager;
import com.nhn.android.apptoolkit.databinder.DefaultDataBinder;
import com.nhn.android.apptoolkit.databinder.ResponseLoadListener;
import com.nhn.android.log.Logger;
import com.nhn.android.search.R;
import com.nhn.android.search.location.GeoPoint;
import com.nhn.android.search.location.LocationUtils;
import com.nhn.android.search.location.NLocationException;
import com.nhn.android.search.preference.AppPreferences;
import com.nhn.android.search.ui.pages.SchemeProcessActivity;
import com.nhn.android.search.weather.WeatherNotiConstants.WeatherIcons;

import java.util.Calendar;
import java.util.Random;

public final class WeatherNotiManager
{

    /**
     * Alarm target that later shows weather already fetched, packed into the intent as a Bundle.
     * FLAG_CANCEL_CURRENT replaces any earlier pending intent for this action, so the newest
     * extras win. Extras are not part of intent matching, so passing null, as cancelWakeUpShow
     * does, still matches a stored intent for cancelling.
     */
    static PendingIntent createWakeUpShowPendingIntent(Context context, WeatherData weather)
    {
        Intent intent = new Intent("com.nhn.android.search.action.WEATHER_NOTI_WAKEUP_SHOW");

        if (weather != null)
            intent.putExtra("extra_weatherdata", weather.toBundle());

        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * Fired when the notification is swiped away; onNotiDismiss reads the flag to tell a forecast
     * notification from the plain one.
     */
    static PendingIntent createDismissPendingIntent(Context context, boolean haveForecast)
    {
        Intent intent = new Intent("com.nhn.android.search.action.WEATHER_NOTI_DISMISS");

        intent.putExtra("extra_with_forecast", haveForecast);

        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * All the broadcast helpers use request code 0 and distinct actions, so they never replace one
     * another. FLAG_CANCEL_CURRENT does replace an older intent of the same action, so the newest
     * forecast and retry flags are the ones onNotiClick reads.
     */
    static PendingIntent createClickPendingIntent(Context context, boolean haveForecast, boolean retry)
    {
        Intent intent = new Intent("com.nhn.android.search.action.WEATHER_NOTI_CLICK");

        intent.putExtra("extra_with_forecast", haveForecast);
        intent.putExtra("extra_retry", retry);

        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * Builds the morning label with the temperature truncated toward zero: "16.7" gives "오전 16°"
     * and "-3.8" gives "오전 -3°". With parenOmit true the sky text is inserted after the prefix,
     * and an empty sky returns null. Null also comes back when the temperature is empty or not
     * numeric, and callers then hide the whole morning/afternoon row.
     */
    private static String buildMorningText(DayWeather dayWeather, boolean parenOmit)
    {
        String morningSky = dayWeather.morningSky;
        String result = null;
        Integer morningTemp = null;
        try
        {
            // isNumeric accepts only an optional minus, digits and an optional fraction, so values
            // such as "3.", ".5" or "+5" leave the temperature unset and the label null.
            if (!TextUtils.isEmpty(dayWeather.morningTemperature) && isNumeric(dayWeather.morningTemperature))
                morningTemp = (int) Float.parseFloat(dayWeather.morningTemperature);
        }
        catch (NumberFormatException e)
        {
            e.printStackTrace();
            return result;
        }
        if (morningTemp != null)
        {
            if (!parenOmit || !TextUtils.isEmpty(morningSky))
            {
                result = "오전";
                if (parenOmit)
                {
                    result += " " + morningSky;
                }
                result = String.format("%s %d°", result, morningTemp);
            }
        }
        return result;
    }

    /**
     * Zeroes the stored update time. registUpdate calls it before rescheduling and onNotiDismiss
     * calls it when updates stop.
     */
    static void resetLastUpdated()
    {
        AppPreferences appPreferences = AppPreferences.getInstance();
        appPreferences.putLong("keyWeatherNotiLastUpdated", 0L);
    }

    static void saveLastUpdated(long lastUpdated)
    {
        AppPreferences appPreferences = AppPreferences.getInstance();
        appPreferences.putLong("keyWeatherNotiLastUpdated", lastUpdated);
    }

    /**
     * Removes the single weather notification; every post in this class uses id 122.
     */
    public static void cancelNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(122);
    }

    /**
     * Handles the daily alarm for one notification hour; -1 means no hour was supplied. The
     * service starts in wake-up mode only inside the notification hour or from minute 40 of the
     * hour before. scheduleWakeUps aims for hour-1:40 plus an offset under 20 minutes, so an
     * on-time alarm always qualifies. For hour 7, a delivery at 6:52 starts it, while one at 6:30
     * is ignored and the alarm stays registered.
     */
    static void onNotiWakeUp(Context context, int time)
    {
        Logger.d("Weather_d", " onNotiWakeUp " + time);

        if (time == -1)
            return;

        for (int notiTime : WeatherNotiConstants.notiHours)
        {
            if (notiTime == time)
            {
                Calendar cal = Calendar.getInstance();
                int hour = cal.get(Calendar.HOUR_OF_DAY);
                int minute = cal.get(Calendar.MINUTE);
                if (hour == notiTime || (hour == notiTime - 1 && minute >= 40))
                    startNotiService(context, 0, time, true);
                return;
            }
        }

        // An hour not found in notiHours has its alarm cancelled, so it will not fire again.
        cancelWakeUp(context, time);
    }

    /**
     * Blocks the calling thread for the location wait of up to 30 seconds and the blocking network
     * request. Only then does it store results and decide how to show them.
     */
    static void handleUpdate(Context context, int notiMode, int time, boolean withForecast)
    {
        Calendar cal = Calendar.getInstance();
        WeatherData weatherData = fetchWeatherData(context);

        // Success (0) and code -9 save the update time, weather code and temperature before
        // anything is shown, so getLastWeatherCode and getLastWeatherTemper reflect the newest
        // fetch. Mode 4 then only sends a local broadcast and stops. A failed mode-4 fetch falls
        // through and is shown like any other non-wake-up mode.
        if (weatherData.resultCode == 0 || weatherData.resultCode == -9)
        {
            saveLastUpdated(System.currentTimeMillis());

            saveLastWeatherCode(weatherData.weatherCode);
            saveLastWeatherTemper(weatherData.temperature);

            if (notiMode == 4)
            {
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("ACTION_WEATHER_COVER_UPDATE"));
                return;
            }
        }

        // The result code is stored for every outcome, including 0, and getLastCode reads it back.
        saveLastCode(weatherData.resultCode);

        Logger.d("Weather_d", " retreive result : " + weatherData.resultCode);

        // In wake-up mode nothing is shown yet; an exact alarm for minute 0 of the notification
        // hour today carries the fetched data. A fetch at 6:50 for hour 7 gives 07:00:00.000. If
        // that moment has already passed, AlarmManager delivers the alarm at once.
        if (notiMode == 0)
        {
            cal.set(Calendar.HOUR_OF_DAY, time);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            scheduleWakeUpShow(context, weatherData, cal.getTimeInMillis());
        }
        else
        {
            // Codes -9 and -10 go to WeatherNotifier and need weatherData to be a WeatherInfo
            // instance, or the cast throws ClassCastException.
            if(weatherData.resultCode == -9)
                WeatherNotifier.showWeatherNotification(context,(WeatherInfo) weatherData);
            else if(weatherData.resultCode == -10)
                WeatherNotifier.showAdjoinedNotification(context,(WeatherInfo) weatherData);
            else
                showNotification(context, weatherData, withForecast);
        }
    }

    /**
     * Starts the service in retry mode 1 with no hour. The forecast flag is false when the intent
     * is null or lacks the extra.
     */
    static void onNotiRetry(Context context, Intent intent)
    {
        boolean withForecast = false;
        if (intent != null)
        {
            withForecast = intent.getBooleanExtra("extra_with_forecast", false);
        }
        startNotiService(context, 1, -1, withForecast);
    }

    /**
     * Any pending show alarm is cancelled first; the match is on action alone, so the earlier data
     * is dropped. From KitKat on, plain set may be deferred and batched, so setExact is used to
     * keep the top-of-hour time.
     */
    public static void scheduleWakeUpShow(Context context, WeatherData weatherData, long time)
    {
        Logger.d("Weather_d", " registWakeUpShow " + weatherData);

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        PendingIntent pendingIntent = createWakeUpShowPendingIntent(context, weatherData);
        am.cancel(pendingIntent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            am.setExact(AlarmManager.RTC_WAKEUP, time, pendingIntent);
        else
            am.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
    }

    /**
     * On success it uses the forecast layout only when a forecast is wanted, dayWeather exists and
     * getCurrentForecastDay finds a window; otherwise it uses the simple layout. On failure, -3
     * just removes the notification. Other codes get a standard notification whose click and
     * action both retry.
     */
    static void showNotification(Context context, WeatherData weatherData, boolean withForecast)
    {
        Notification notification = null;

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        if (weatherData.resultCode == 0)
        {
            boolean expanded = false;

            if (withForecast && weatherData.dayWeather != null && hasForecastDay())
                expanded = true;

            RemoteViews smallView = new RemoteViews(context.getPackageName(), expanded ? R.layout.weather_noti_small_expanded
                    : R.layout.weather_noti_small);

            // The builder only supplies a Notification object; icon, views, ticker and intents are
            // then written straight to its public fields.
            notification = builder.build();

            // weatherCode indexes the icon arrays directly, so it must lie within their bounds
            // here and in both fill methods.
            notification.icon = WeatherIcons.smallIcons[weatherData.weatherCode];
            notification.contentView = smallView;

            if (!TextUtils.isEmpty(weatherData.tickerText))
                notification.tickerText = weatherData.tickerText;

            RemoteViews largeView = null;
            // bigContentView and priority exist only from Jelly Bean. Before that largeView stays
            // null, and both fill methods skip the large layout.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            {
                largeView = new RemoteViews(context.getPackageName(), expanded ? R.layout.weather_noti_large_expanded
                        : R.layout.weather_noti_large);
                notification.bigContentView = largeView;

                notification.priority = Notification.PRIORITY_DEFAULT;
            }

            boolean fillSuccess = true;
            // A forecast notification cancels itself on tap and passes withForecast true to the
            // click and dismiss handlers.
            if (expanded)
            {
                notification.contentIntent = createContentPendingIntent(context, true);
                notification.deleteIntent = createDismissPendingIntent(context, true);
                notification.flags |= Notification.FLAG_AUTO_CANCEL;

                fillSuccess = fillNotiViews(context, weatherData, smallView, largeView);
            }
            // Also runs when fillNotiViews returned false. The forecast intents are then replaced
            // by the plain ones, and the simple texts are written into the views already inflated;
            // flags set above remain.
            if (!expanded || !fillSuccess)
            {
                notification.contentIntent = createContentPendingIntent(context, false);
                notification.deleteIntent = createDismissPendingIntent(context, false);

                // Only the plain notification honours the user's no-clear setting from isNoClear.
                if (isNoClear())
                    notification.flags |= Notification.FLAG_NO_CLEAR;

                fillSimpleViews(context, weatherData, smallView, largeView);
            }
        }
        else
        {
            // -3 is produced when the address lookup returns empty text or the server reports
            // WE007; the notification is removed rather than replaced by an error.
            if (weatherData.resultCode == -3)
            {
                notificationManager.cancel(122);
                return;
            }

            // The click carries retry true, so onNotiClick requests a fresh update before opening
            // the weather page.
            builder.setContentIntent(createClickPendingIntent(context, false, true));
            builder.setContentTitle(context.getText(R.string.weather_noti_title));
            builder.setSmallIcon(R.drawable.weather_noti_small_icon);

            // Only -1, -2, -4 and -5 get a message line; any other failure code shows the title
            // alone.
            if (weatherData.resultCode == -2)
                builder.setContentText(context.getText(R.string.weather_noti_err_no_location));
            else if (weatherData.resultCode == -1)
                builder.setContentText(context.getText(R.string.weather_noti_err_no_network));
            else if(weatherData.resultCode == -4)
                builder.setContentText(context.getText(R.string.weather_noti_err_unknown_response));
            else if(weatherData.resultCode == -5)
                builder.setContentText(context.getText(R.string.weather_noti_err_server_response_param_error));

            builder.addAction(new NotificationCompat.Action(R.drawable.weather_noti_retry, "재시도", createRetryPendingIntent(context)));

            notification = builder.build();
        }

        // The old notification 122 is cancelled before the new one is posted, so it is replaced
        // rather than updated in place.
        if (notification != null) {
            notificationManager.cancel(122);
            notificationManager.notify(122, notification);
        }
    }

    /**
     * Stored as the text "true" or "false" so that a missing value stays distinguishable.
     * isUseWeatherNoti turns a missing value into false, and getUseWeatherNoti returns null for
     * it.
     */
    public static void setUseWeatherNoti(boolean isUse)
    {
        AppPreferences appPrefereces = AppPreferences.getInstance();

        appPrefereces.putString("keyWeatherNotiUse",
                        isUse ? Boolean.TRUE.toString() : Boolean.FALSE.toString());
    }

    static boolean saveLastCode(int code)
    {
        AppPreferences appPreferences = AppPreferences.getInstance();

        return appPreferences.putInt("keyWeatherNotiLastCode", code);
    }

    /**
     * Fills the forecast layout and returns false before touching any view when a tomorrow
     * forecast lacks either sky text, so the caller can fall back. For tomorrow, skies X and X
     * give the summary "오전, 오후 X", and X and Y give "오전 X, 오후 Y". Today's summary is
     * summaryPrefix, a comma, then summary, or summary alone when there is no prefix.
     */
    static boolean fillNotiViews(Context context, WeatherData weather, RemoteViews smallView, RemoteViews largeView)
    {
        DayWeather dayWeather = weather.dayWeather;
        // day must be non-null; only "TODAY" counts as today, and any other value is treated as
        // tomorrow.
        boolean today = dayWeather.day.equals("TODAY");

        String pubTime = today ? "오늘날씨" : "내일날씨";

        String nowTemperText = dayWeather.temperatureText;

        String summaryText = null;

        if (today)
        {
            if (!TextUtils.isEmpty(dayWeather.summaryPrefix))
                summaryText = dayWeather.summaryPrefix + ", " + dayWeather.summary;
            else
                summaryText = dayWeather.summary;
        }
        else
        {
            if ((TextUtils.isEmpty(dayWeather.morningSky) || TextUtils.isEmpty(dayWeather.afternoonSky)))
                return false;
            else
            {
                if (dayWeather.morningSky.equals(dayWeather.afternoonSky))
                    summaryText = String.format("오전, 오후 %s", dayWeather.morningSky);
                else
                    summaryText = String.format("오전 %s, 오후 %s", dayWeather.morningSky, dayWeather.afternoonSky);
            }
        }

        // The small view always uses labels without sky text. Both must be non-null, or the
        // morning/afternoon row is hidden.
        String morningText = buildMorningText(dayWeather, false);
        String afternoonText = buildAfternoonText(dayWeather, false);

        smallView.setImageViewResource(R.id.weatherIcon, WeatherIcons.largeIcons[weather.weatherCode]);
        smallView.setTextViewText(R.id.pubTime, pubTime);
        smallView.setTextViewText(R.id.summaryText, summaryText);
        smallView.setTextViewText(R.id.nowTemperText, nowTemperText);

        if (morningText != null && afternoonText != null)
        {
            smallView.setTextViewText(R.id.morningText, morningText);
            smallView.setTextViewText(R.id.afternoonText, afternoonText);
        }
        else
        {
            smallView.setViewVisibility(R.id.morningAfternoonTemperView, View.GONE);
        }
        // The button sends the retry broadcast instead of the notification's click intent.
        smallView.setOnClickPendingIntent(R.id.button, createRetryPendingIntent(context));

        if (largeView != null)
        {
            largeView.setImageViewResource(R.id.weatherIcon, WeatherIcons.largeIcons[weather.weatherCode]);

            // For today the large labels include the sky of each half. For tomorrow the skies are
            // already in the summary line, so the temperature slot shows dayWeather.summary
            // instead.
            if (today)
            {
                largeView.setTextViewText(R.id.pubTime, pubTime);
                largeView.setTextViewText(R.id.summaryText, summaryText);
                largeView.setTextViewText(R.id.nowTemperText, nowTemperText);

                String morningTextWithRain = buildMorningText(dayWeather, true);
                String afternoonTextWithRain = buildAfternoonText(dayWeather, true);

                if (morningTextWithRain != null && afternoonTextWithRain != null)
                {
                    largeView.setTextViewText(R.id.morningText, morningTextWithRain);
                    largeView.setTextViewText(R.id.afternoonText, afternoonTextWithRain);
                }
                else
                    largeView.setViewVisibility(R.id.morningAfternoonTemperView, View.GONE);
            }
            else
            {
                largeView.setTextViewText(R.id.pubTime, pubTime);
                largeView.setTextViewText(R.id.summaryText, summaryText);
                largeView.setTextViewText(R.id.nowTemperText, dayWeather.summary);

                if (morningText != null && afternoonText != null)
                {
                    largeView.setTextViewText(R.id.morningText, morningText);
                    largeView.setTextViewText(R.id.afternoonText, afternoonText);
                }
                else
                    largeView.setViewVisibility(R.id.morningAfternoonTemperView, View.GONE);
            }

            // Slot 0 of the hourly strip shows the current conditions. Slots 1 to 4 read
            // hourlyWeathers 0 to 3, so that list needs at least four entries.
            largeView.setImageViewResource(WeatherIcons.iconIds[0], WeatherIcons.largeIcons[weather.weatherCode]);
            largeView.setTextViewText(WeatherIcons.temperatureTextIds[0], weather.temperature + "°");
            largeView.setTextViewText(WeatherIcons.rainTextIds[0], weather.rainProbability + "%");

            // Fine dust counts as absent when it is empty, the text "null" or "준비중"; the slot then
            // shows precipitation. Rainfall above zero shows its amount in mm. With no rainfall, a
            // 30% probability hides the text and icon, and 60% shows "60%" with the icon.
            if (TextUtils.isEmpty(weather.fineDust) || "null".equals(weather.fineDust) || "준비중".equals(weather.fineDust))
            {
                largeView.setViewVisibility(R.id.fineDustLayout, View.GONE);
                largeView.setViewVisibility(R.id.precipitationTypeIcon, View.VISIBLE);

                if (weather.rainfall > 0)
                {
                    largeView.setViewVisibility(WeatherIcons.rainTextIds[0], View.VISIBLE);
                    largeView.setViewVisibility(WeatherIcons.rainIconIds[0], View.GONE);
                    largeView.setTextViewText(WeatherIcons.rainTextIds[0], weather.rainfall + "mm");
                }
                else if (weather.rainProbability < 50)
                {
                    // INVISIBLE rather than GONE keeps the column's space so the strip stays
                    // aligned.
                    largeView.setViewVisibility(WeatherIcons.rainTextIds[0], View.INVISIBLE);
                    largeView.setViewVisibility(WeatherIcons.rainIconIds[0], View.INVISIBLE);
                }
                else
                {
                    largeView.setViewVisibility(WeatherIcons.rainTextIds[0], View.VISIBLE);
                    largeView.setViewVisibility(WeatherIcons.rainIconIds[0], View.VISIBLE);
                    largeView.setTextViewText(WeatherIcons.rainTextIds[0], weather.rainProbability + "%");
                }
            }
            else
            {
                largeView.setViewVisibility(R.id.fineDustLayout, View.VISIBLE);
                largeView.setViewVisibility(R.id.precipitationTypeIcon, View.GONE);
                largeView.setTextViewText(R.id.fineDustText, weather.fineDust);

            }

            // Hours are printed with two digits, so 9 gives "09시". Below 50% the rain text and
            // icon are made invisible so the columns keep their width.
            for (int i = 1; i <= 4; i++)
            {
                HourWeather hourWeather = weather.hourlyWeathers.get(i - 1);

                largeView.setImageViewResource(WeatherIcons.iconIds[i], WeatherIcons.largeIcons[hourWeather.weatherCode]);
                largeView.setTextViewText(WeatherIcons.temperatureTextIds[i], hourWeather.temperature + "°");
                largeView.setTextViewText(WeatherIcons.hourTextIds[i], String.format("%02d시", hourWeather.hour));

                if (hourWeather.rainProbability < 50)
                {
                    largeView.setViewVisibility(WeatherIcons.rainTextIds[i], View.INVISIBLE);
                    largeView.setViewVisibility(WeatherIcons.rainIconIds[i], View.INVISIBLE);
                }
                else
                {
                    largeView.setTextViewText(WeatherIcons.rainTextIds[i], hourWeather.rainProbability + "%");
                }
            }
            largeView.setOnClickPendingIntent(R.id.button, createRetryPendingIntent(context));
        }
        return true;
    }

    /**
     * "12" and "-3.5" match, while "3.", ".5", "+1" and " 1" do not. str must be non-null, since
     * matches is called on it.
     */
    public static boolean isNumeric(String str)
    {
        return str.matches("-?\\d+(\\.\\d+)?");
    }

    /**
     * Returns the saved per-install offset and creates it on first use. nextDouble is in [0, 1),
     * so the product runs from 0 to 1,193,999 ms, just under 20 minutes. Zero is drawn again
     * because 0 is the stored "unset" value. Once saved, registUpdate and scheduleWakeUps both
     * reuse the same offset.
     */
    static long getUpdateTimeOffset()
    {
        long offsetMillis = getUpdateTimePending();

        if (offsetMillis == 0)
        {
            do
            {
                offsetMillis = (long) (new Random().nextDouble() * 1.194E06);
            } while (offsetMillis == 0);
            saveUpdateTimePending(offsetMillis);
        }
        return offsetMillis;
    }

    /**
     * With flags 0, an existing PendingIntent for this action is reused as it is; it carries no
     * extras.
     */
    static PendingIntent createRetryPendingIntent(Context context)
    {
        Intent intent = new Intent("com.nhn.android.search.action.WEATHER_NOTI_RETRY");
        return PendingIntent.getBroadcast(context, 0, intent, 0);
    }

    /**
     * The hour travels in the data URI "time:<hour>". Data takes part in intent matching while
     * extras do not, so each hour gets its own alarm that cancelWakeUp and cancelWakeUps can
     * target.
     */
    static PendingIntent createWakeUpPendingIntent(Context context, int time)
    {
        return PendingIntent.getBroadcast(context, 0, new Intent("com.nhn.android.search.action.WEATHER_NOTI_WAKEUP",
                Uri.parse("time:" + time)), 0);
    }

    /**
     * A content click never has the retry flag; only error notifications set it.
     */
    static PendingIntent createContentPendingIntent(Context context, boolean withForecast)
    {
        return createClickPendingIntent(context, withForecast, false);
    }

    /**
     * Mirrors buildMorningText for the afternoon half, with the same truncation, numeric check and
     * null cases.
     */
    private static String buildAfternoonText(DayWeather dayWeather, boolean parenOmit)
    {
        String afternoonSky = dayWeather.afternoonSky;
        String result = null;
        Integer afternoonTemp = null;
        try
        {
            if (!TextUtils.isEmpty(dayWeather.afternoonTemperature) && isNumeric(dayWeather.afternoonTemperature))
                afternoonTemp = (int) Float.parseFloat(dayWeather.afternoonTemperature);
        }
        catch (NumberFormatException e)
        {
            e.printStackTrace();
            return result;
        }
        if (afternoonTemp != null)
        {
            if (!parenOmit || !TextUtils.isEmpty(afternoonSky))
            {
                result = "오후";
                if (parenOmit)
                {
                    result += " " + afternoonSky;
                }
                result = String.format("%s %d°", result, afternoonTemp);
            }
        }
        return result;
    }

    private static void saveUpdateTimePending(long timePeding)
    {
        AppPreferences appPreferences = AppPreferences.getInstance();

        appPreferences.putLong("keyWeatherNotiUpdateTimePending", timePeding);
    }

    /**
     * hour is the notification hour in wake-up mode and -1 otherwise. Modes used in this
     * class are 0 wake-up, 1 retry, 2 update and 4 cover update.
     */
    private static void startNotiService(Context context, int notiMode, int hour, boolean haveForecast)
    {
        Logger.d("Weather_d", "updateNoti " + String.format("[mode : %d][hour : %d]", notiMode, hour));
        Intent intent = new Intent(context, WeatherNotiService.class);
        intent.putExtra("extra_notimode", notiMode);
        intent.putExtra("extra_time", hour);
        intent.putExtra("extra_with_forecast", haveForecast);
        context.startService(intent);
    }

    /**
     * Rebuilds the WeatherData saved in the show alarm and restarts the hourly alarm in forecast
     * mode. It then shows the data with a forecast allowed. Last, it cancels the used
     * PendingIntent if one still exists; getExistingWakeUpShowIntent returns null otherwise.
     */
    static void onNotiWakeUpShow(Context context, Intent intent)
    {
        Logger.d("Weather_d", " onNotiWakeUpShow");
        Bundle bundle = intent.getBundleExtra("extra_weatherdata");
        WeatherData weatherData = new WeatherData(bundle);
        registUpdate(context, true);
        showNotification(context, weatherData, true);

        PendingIntent wuIntent = getExistingWakeUpShowIntent(context);
        if (wuIntent != null)
        {
            wuIntent.cancel();
        }
    }

    /**
     * Fills the plain current-conditions layout. The precipitation line joins the parts with a
     * comma. Dust X with no rainfall and 70% gives "미세먼지 X, 강수 70%". The same dust with 40% gives
     * "미세먼지 X" only, and no dust with 40% gives "강수 40%". Rainfall above zero always appends its
     * mm/h amount.
     */
    static void fillSimpleViews(Context context, WeatherData weather, RemoteViews smallView, RemoteViews largeView)
    {
        String areaName = weather.areaName;

        smallView.setImageViewResource(R.id.weatherIcon, WeatherIcons.largeIcons[weather.weatherCode]);
        smallView.setTextViewText(R.id.weatherTemperature, weather.temperature + "°");
        smallView.setTextViewText(R.id.locationText, areaName + ", " + weather.weatherText);

        String rainPty = "";
        if (!TextUtils.isEmpty(weather.fineDust) && !"null".equals(weather.fineDust) && !"준비중".equals(weather.fineDust))
            rainPty = "미세먼지 " + weather.fineDust;

        if (weather.rainfall > 0)
        {
            if (!TextUtils.isEmpty(rainPty))
                rainPty += ", ";
            rainPty += "강수 " + weather.rainfall + "mm/h";
        }
        else if (TextUtils.isEmpty(rainPty) || weather.rainProbability > 50)
        {
            if (!TextUtils.isEmpty(rainPty))
                rainPty += ", ";
            rainPty += "강수 " + weather.rainProbability + "%";
        }

        smallView.setTextViewText(R.id.precipitationText, rainPty);
        smallView.setOnClickPendingIntent(R.id.button, createRetryPendingIntent(context));

        if (largeView != null)
        {
            largeView.setImageViewResource(R.id.weatherIcon, WeatherIcons.largeIcons[weather.weatherCode]);
            largeView.setTextViewText(R.id.weatherTemperature, weather.temperature + "°");
            largeView.setTextViewText(R.id.locationText, areaName + ", " + weather.weatherText);

            // The same precipitation text is rebuilt for the large view by identical rules.
            String rainPty2 = "";
            if (!TextUtils.isEmpty(weather.fineDust) && !"null".equals(weather.fineDust) && !"준비중".equals(weather.fineDust))
                rainPty2 = "미세먼지 " + weather.fineDust;

            if (weather.rainfall > 0)
            {
                if (!TextUtils.isEmpty(rainPty2))
                    rainPty2 += ", ";
                rainPty2 += "강수 " + weather.rainfall + "mm/h";
            }
            else if (TextUtils.isEmpty(rainPty2) || weather.rainProbability > 50)
            {
                if (!TextUtils.isEmpty(rainPty2))
                    rainPty2 += ", ";
                rainPty2 += "강수 " + weather.rainProbability + "%";
            }

            largeView.setTextViewText(R.id.precipitationText, rainPty2);

            // All five slots read hourlyWeathers 0 to 4, so this list needs five entries, unlike
            // the forecast layout where slot 0 shows current conditions.
            for (int i = 0; i < 5; i++)
            {
                HourWeather hourWeather = weather.hourlyWeathers.get(i);

                largeView.setImageViewResource(WeatherIcons.iconIds[i], WeatherIcons.largeIcons[hourWeather.weatherCode]);
                largeView.setTextViewText(WeatherIcons.temperatureTextIds[i], hourWeather.temperature + "°");
                largeView.setTextViewText(WeatherIcons.hourTextIds[i], String.format("%02d시", hourWeather.hour));

                if (hourWeather.rainProbability < 50)
                {
                    largeView.setViewVisibility(WeatherIcons.rainTextIds[i], View.INVISIBLE);
                    largeView.setViewVisibility(WeatherIcons.rainIconIds[i], View.INVISIBLE);
                }
                else
                {
                    largeView.setTextViewText(WeatherIcons.rainTextIds[i], hourWeather.rainProbability + "%");
                }
            }
            largeView.setOnClickPendingIntent(R.id.button, createRetryPendingIntent(context));
        }
    }

    /**
     * Read only when the plain notification is built.
     */
    public static void setNoClear(boolean noClear)
    {
        AppPreferences appPreferences = AppPreferences.getInstance();
        appPreferences.putBoolean("keyWeatherNotiNoClear", Boolean.valueOf(noClear));
    }

    static boolean saveLastWeatherCode(int weatherCode)
    {
        AppPreferences appPreferences = AppPreferences.getInstance();
        return appPreferences.putInt("keyWeatherNotiLastWeatherCode", weatherCode);
    }

    /**
     * Defaults to 0, the success code, when nothing is stored; onNotiDismiss also writes 0.
     */
    static int getLastCode()
    {
        AppPreferences appPreferences = AppPreferences.getInstance();
        return appPreferences.getInt("keyWeatherNotiLastCode", 0);
    }

    /**
     * Registers the daily wake-up alarms again after an upgrade, only when the feature is switched
     * on.
     */
    static void onAfterUpgrade(Context context)
    {
        Logger.d("Weather_d", " onAfterUpgrade");
        if (isUseWeatherNoti())
            scheduleWakeUps(context);
    }

    /**
     * Matches the wake-up alarm by its time URI, so only that hour's alarm is removed.
     */
    private static void cancelWakeUp(Context context, int time)
    {
        Logger.d("Weather_d", "clearWakeUp " + time);

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(createWakeUpPendingIntent(context, time));
    }

    /**
     * For a forecast click, the hourly alarm goes back to non-forecast mode. A forecast or retry
     * click also requests an immediate mode-2 update. The weather page always opens through the
     * scheme activity. FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a non-activity
     * context, and CLEAR_TOP with SINGLE_TOP reuse an existing instance.
     */
    static void onNotiClick(Context context, Intent intent)
    {
        boolean haveForecast = false;
        if (intent != null)
        {
            haveForecast = intent.getBooleanExtra("extra_with_forecast", false);
            boolean retry = intent.getBooleanExtra("extra_retry", false);
            if (haveForecast)
                registUpdate(context, false);
            if (haveForecast || retry)
                requestUpdate(context, false);
        }

        Intent newIntent = new Intent(context, SchemeProcessActivity.class);
        newIntent.setData(Uri.parse("naverapp://weather_noti?to=page"));
        newIntent.putExtra("extra_with_forecast", haveForecast);
        newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(newIntent);
    }

    /**
     * Reschedules the hourly alarm, then starts the service in mode 2 so the notification is
     * refreshed right away with the given forecast flag.
     */
    public static void requestUpdate(Context context, boolean haveForecast)
    {
        registUpdate(context, haveForecast);
        Intent intent = new Intent(context, WeatherNotiService.class);
        intent.putExtra("extra_notimode", 2);
        intent.putExtra("extra_with_forecast", haveForecast);
        context.startService(intent);
    }

    static boolean saveLastWeatherTemper(int temperature)
    {
        AppPreferences appPreferences = AppPreferences.getInstance();
        return appPreferences.putInt("keyWeatherNotiLastWeatherTemper", temperature);
    }

    /**
     * Returns -1 until a successful or -9 fetch has stored a code.
     */
    public static int getLastWeatherCode()
    {
        AppPreferences appPreferences = AppPreferences.getInstance();
        return appPreferences.getInt("keyWeatherNotiLastWeatherCode", -1);
    }

    /**
     * Goes through requestUpdate, which registers the hourly alarm in non-forecast mode and starts
     * an update now.
     */
    static void cancelUpdate(Context context)
    {
        requestUpdate(context, false);
    }

    /**
     * Dismissing a forecast notification returns to normal hourly updates with an immediate
     * refresh. Dismissing the plain notification, or receiving a null intent, stops the hourly
     * alarm, clears the WeatherNotifier position and resets the stored time and code. The daily
     * wake-up alarms stay in place, so the next notification hour shows again.
     */
    static void onNotiDismiss(Context context, Intent intent)
    {
        if (intent != null)
        {
            boolean haveForecast = intent.getBooleanExtra("extra_with_forecast", false);

            if (haveForecast)
                requestUpdate(context, false);
            else
            {
                WeatherNotifier.clearGlobalPosition();
                cancelUpdateAlarm(context);
                resetLastUpdated();
                saveLastCode(0);
            }
        }
        else
        {
            WeatherNotifier.clearGlobalPosition();
            cancelUpdateAlarm(context);
            resetLastUpdated();
            saveLastCode(0);
        }
    }

    /**
     * Sets an hourly repeating alarm at the next :40 mark plus the offset; RTC does not wake the
     * device. At 10:25 the first trigger is 10:40 plus offset, and at 10:50 it is 11:40 plus
     * offset. At 10:40:30 the minute is not above 40, so the trigger is 10:40:00 plus offset and
     * may already have passed; AlarmManager then fires it at once.
     */
    public static void registUpdate(Context context, boolean withForecast)
    {
        resetLastUpdated();

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent updatePendingIntent = createUpdatePendingIntent(context, withForecast);

        Calendar c = Calendar.getInstance();
        if (c.get(Calendar.MINUTE) > 40)
            c.add(Calendar.HOUR_OF_DAY, 1);
        c.set(Calendar.MINUTE, 40);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);

        int offset = (int) getUpdateTimeOffset();
        long trigger = c.getTimeInMillis() + offset;

        // Cancelling first matches by action alone, so an alarm set with the other forecast flag
        // is replaced as well.
        am.cancel(updatePendingIntent);
        am.setRepeating(AlarmManager.RTC, trigger, 3600000L, updatePendingIntent);

        Logger.d("Weather_d", " registUpdate " + trigger + "[t : "
                                             + 3600000L + "][withForecast : " + withForecast + "]");
    }

    public static int getLastWeatherTemper()
    {
        AppPreferences appPreferences = AppPreferences.getInstance();
        return appPreferences.getInt("keyWeatherNotiLastWeatherTemper", -1);
    }

    static PendingIntent createUpdatePendingIntent(Context context, boolean withForecast)
    {
        Intent intent = new Intent("com.nhn.android.search.action.WEATHER_NOTI_UPDATE");
        intent.putExtra("extra_with_forecast", withForecast);

        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * Re-registers the daily wake-ups and requests an update now. The forecast flag is true only
     * while the clock is inside a forecast window.
     */
    public static void refreshNoti(Context context)
    {
        scheduleWakeUps(context);
        requestUpdate(context, hasForecastDay());
    }

    public static Boolean isUseWeatherNoti()
    {
        AppPreferences appPreferences = AppPreferences.getInstance();
        String ret = appPreferences.getString("keyWeatherNotiUse", null);
        if (ret == null)
            return false;

        return Boolean.parseBoolean(ret);
    }

    /**
     * Cancels the show alarm, every daily wake-up, the hourly update and the notification itself;
     * the stored enable flag is left as it is.
     */
    public static void removeAll(Context context)
    {
        cancelWakeUpShow(context);
        cancelWakeUps(context);
        cancelUpdateAlarm(context);
        WeatherNotifier.clearGlobalPosition();

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(122);
    }

    public static Boolean getUseWeatherNoti()
    {
        AppPreferences appPreferences = AppPreferences.getInstance();
        String ret = appPreferences.getString("keyWeatherNotiUse", null);
        if (ret == null)
            return null;

        return Boolean.parseBoolean(ret);
    }

    /**
     * Names other screens use for the stored weather and for starting the notification.
     */
    public static int getWeatherCode()
    {
        return getLastWeatherCode();
    }

    public static int getTemperature()
    {
        return getLastWeatherTemper();
    }

    public static Boolean isNotiEnabled()
    {
        return getUseWeatherNoti();
    }

    public static void startNoti(Context context)
    {
        refreshNoti(context);
    }

    public static void requestUpdate(Context context)
    {
        requestWeatherUpdateNow(context);
    }

    /**
     * Mode 4 on success only saves the values and sends the local cover-update broadcast; it does
     * not register the hourly alarm.
     */
    public static void requestWeatherUpdateNow(Context context)
    {
        Intent intent = new Intent(context, WeatherNotiService.class);
        intent.putExtra("extra_notimode", 4);
        intent.putExtra("extra_with_forecast", false);
        context.startService(intent);
    }

    static long getUpdateTimePending()
    {
        AppPreferences appPreferences = AppPreferences.getInstance();
        return appPreferences.getLong("keyWeatherNotiUpdateTimePending", 0L);
    }

    /**
     * For each notification hour, sets a daily RTC_WAKEUP alarm at hour-1:40 plus the offset,
     * moved to tomorrow when that time has passed. For hour 7 and an offset of 600000 ms the alarm
     * is 6:50:00; at 8:00 it becomes 6:50 tomorrow. The lenient Calendar turns hour -1 into 23:40
     * of the previous day, which is past, so the alarm lands at 23:40 today.
     */
    public static void scheduleWakeUps(Context context)
    {
        Logger.d("Weather_d", " registWakeUp");

        PendingIntent pendingIntent;
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        long offset = getUpdateTimeOffset();

        for (int wakeUpHour : WeatherNotiConstants.notiHours)
        {
            pendingIntent = createWakeUpPendingIntent(context, wakeUpHour);

            Calendar calendar = Calendar.getInstance();

            calendar.set(Calendar.HOUR_OF_DAY, wakeUpHour - 1);
            calendar.set(Calendar.MINUTE, 40);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            calendar.add(Calendar.MILLISECOND, (int) offset);

            if (System.currentTimeMillis() >= calendar.getTimeInMillis())
                calendar.add(Calendar.DAY_OF_MONTH, 1);

            am.cancel(pendingIntent);
            am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), 24 * 60 * 60 * 1000, pendingIntent);
        }
    }

    /**
     * FLAG_NO_CREATE returns the stored show intent for this action, or null when there is none.
     */
    static PendingIntent getExistingWakeUpShowIntent(Context context)
    {
        Intent intent = new Intent("com.nhn.android.search.action.WEATHER_NOTI_WAKEUP_SHOW");
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_NO_CREATE);
    }

    public static boolean isNoClear()
    {
        AppPreferences appPreferences = AppPreferences.getInstance();
        return appPreferences.getBoolean("keyWeatherNotiNoClear", false);
    }

    /**
     * Uses only the last known network-provider location; no new fix is requested. The location,
     * address and weather calls are mapped to result codes: -2 no location, -1 network or no data,
     * -3 empty address or WE007, -4 unexpected content, -5 result error "025". Success builds
     * WeatherData with the current forecast day, which may be null.
     */
    private static WeatherData fetchWeatherData(final Context context)
    {
        final GeoPoint gpsLocation = new GeoPoint();

        // Fills in the current position and wakes up the caller waiting on the context
        HandlerThread handlerThread = new HandlerThread("thread-weather-gps") {
            @Override
            protected void onLooperPrepared() {
                try {
                    LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                    Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

                    if (location != null) {
                        gpsLocation.setLatitude(location.getLatitude());
                        gpsLocation.setLongitude(location.getLongitude());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // notifyAll needs the context monitor, which the caller gives up only while
                    // waiting. So the wake-up cannot happen before the caller reaches wait.
                    synchronized (context) {
                        context.notifyAll();
                    }
                }
            }
        };
        synchronized (context) {
            handlerThread.start();

            // The thread may already have stored a position before taking the lock; in that case
            // the caller skips waiting.
            if (gpsLocation.isEmpty()) {
                try {
                    context.wait(30000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        handlerThread.quit();

        WeatherData weatherData;

        if (gpsLocation.isEmpty())
        {
            weatherData = new WeatherData(-2);
        }
        else
        {
            String currentLocationAddress = null;
            try
            {
                // Arguments go longitude first, then latitude.
                currentLocationAddress = LocationUtils.getAddressFromCoord(
                        gpsLocation.longitude, gpsLocation.latitude);
            }
            catch (NetworkErrorException e)
            {
                return new WeatherData(-1);
            }
            catch (NLocationException e)
            {
                // When the address lookup fails this way, the coordinates go straight to
                // WeatherNotifier, whose result is returned as it is.
                return WeatherNotifier.fetchWeather(context, gpsLocation.longitude, gpsLocation.latitude);
            }

            if (TextUtils.isEmpty(currentLocationAddress))
                weatherData = new WeatherData(-3);
            else
            {
                WeatherNotifier.clearGlobalPosition();

                DefaultDataBinder dataBinder = new DefaultDataBinder(0);

                // Blocking mode lets the response be read right after open returns, so the
                // listener callbacks are left empty.
                dataBinder.getDataProfile().mBlockingMode = true;

                WeatherNotiService.WeatherResponse response = new WeatherNotiService.WeatherResponse();

                ResponseLoadListener loadListener = new ResponseLoadListener()
                {
                    @Override
                    public void onPreDataLoad()
                    {
                    }

                    @Override
                    public void onLoadComplete()
                    {
                    }

                    @Override
                    public void onLoadCancel()
                    {
                    }
                };

                try
                {
                    String encrypted = MACManager.getEncryptUrl(WeatherNotiConstants.regionUrl + currentLocationAddress);
                    Logger.d("WeatherNoti_d", "encrypted : " + encrypted);
                    dataBinder.open(encrypted, response, loadListener);
                }
                catch (Exception e)
                {
                    // Any failure while building the URL or loading marks the response as empty,
                    // which becomes -1 below.
                    response.hasData = false;
                }

                if (!response.hasData)
                    weatherData = new WeatherData(-1);
                else
                {
                    if (!TextUtils.isEmpty(response.messageErrorCode))
                    {
                        Logger.d("WeatherNoti_d", "error : " + response.messageErrorCode);
                        // WE004 and WE005 count as network errors (-1) and WE007 as no address
                        // (-3); any other message code is -4.
                        if (response.messageErrorCode.equals("WE004")
                                || response.messageErrorCode.equals("WE005"))
                            weatherData = new WeatherData(-1);
                        else if(response.messageErrorCode.equals("WE007"))
                            weatherData = new WeatherData(-3);
                        else
                            weatherData = new WeatherData(-4);
                    }
                    else if (!TextUtils.isEmpty(response.resultErrorCode))
                    {
                        if(response.resultErrorCode.equals("025"))
                            weatherData = new WeatherData(-5);
                        else
                            weatherData = new WeatherData(-4);
                    }
                    else
                    {
                        // Both forecast lists must be present and non-empty; otherwise the result
                        // is -4.
                        if (response.shortTermForecasts == null || response.shortTermForecasts.isEmpty()
                        || response.hourlyForecasts == null || response.hourlyForecasts.isEmpty())
                            weatherData = new WeatherData(-4);
                        else
                            weatherData = new WeatherData(response, getCurrentForecastDay());
                    }
                }
            }
        }
        return weatherData;
    }

    /**
     * Returns "TODAY" from minute 31 of the hour before notiHours[0] through minute 29 four hours
     * later. For notiHours[0] = 7 that is 6:31 to 10:29, and 6:30 is outside. The same window
     * around notiHours[1] gives "TOMORROW". Any other time gives null, and TODAY wins if the
     * windows overlap.
     */
    private static String getCurrentForecastDay()
    {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        int minute = Calendar.getInstance().get(Calendar.MINUTE);

        int morningDataStart = WeatherNotiConstants.notiHours[0] - 1;
        int morningDataEnd = morningDataStart + 4;

        int afternoonDataStart = WeatherNotiConstants.notiHours[1] - 1;
        int afternoonDataEnd = afternoonDataStart + 4;

        if ((hour == morningDataStart && minute > 30) || hour > morningDataStart) {
            if ((hour == morningDataEnd && minute < 30) || hour < morningDataEnd) return "TODAY";
        }
        if ((hour == afternoonDataStart && minute > 30) || hour > afternoonDataStart) {
            if ((hour == afternoonDataEnd && minute < 30) || hour < afternoonDataEnd) return "TOMORROW";
        }
        return null;
    }

    /**
     * The forecast flag passed here does not matter, since extras are ignored when the alarm is
     * matched.
     */
    private static void cancelUpdateAlarm(Context context)
    {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(createUpdatePendingIntent(context, false));
    }

    private static boolean hasForecastDay()
    {
        return getCurrentForecastDay() != null ? true : false;
    }

    private static void cancelWakeUps(Context context)
    {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        for (int wakeUpHour: WeatherNotiConstants.notiHours)
        {
            PendingIntent pendingIntent = createWakeUpPendingIntent(context, wakeUpHour);

            am.cancel(pendingIntent);
        }
    }

    /**
     * Cancelling the PendingIntent itself, not only the alarm, makes getExistingWakeUpShowIntent
     * return null afterwards.
     */
    private static void cancelWakeUpShow(Context context)
    {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = createWakeUpShowPendingIntent(context, null);

        am.cancel(pendingIntent);
        pendingIntent.cancel();
    }
}
