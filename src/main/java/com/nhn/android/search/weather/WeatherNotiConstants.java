package com.nhn.android.search.weather;

import com.nhn.android.data.ServerConfig;
import com.nhn.android.search.R;

/**
 * 오늘의 날씨 Noti 상수 
 */
public final class WeatherNotiConstants {

    /** 날씨알림 데이터 조회 URL */
	final static String regionUrl = ServerConfig.weatherNotiApiUrl
			+ "?serviceId=outside.openapi&regionCode=";
	
	/** 날씨특보 데이터 조회 URL */
	final static String bulletinUrlTemplate = ServerConfig.weatherBulletinApiUrl
			+ "?serviceId=outside.openapi&regionCode=[[REGION_CODE]]&type=[[BULLETIN_TYPE]]&ymdt=[[BULLETIN_YMDT]]";

	/** 스케줄 시간 (오전 06 시  / 오후 08 시)*/
	final static int[] notiHours = { 6, 20 };

	/** 날씨 특보 Noti 타입 */
    public final static String[] bulletinTypeNames = {"", "SUDDEN_RAIN", "SUDDEN_SNOW", "HEAVY_RAIN", "HEAVY_SNOW",
        "STRONG_RAIN", "STRONG_RAINSHOWER", "STRONG_THUNDER", "STRONG_SNOW", "STRONG_SNOWSHOWER",
        "ADMIN_A", "ADMIN_B", "ADMIN_C", "ADMIN_D", "ADMIN_E", "ADMIN_F", "ADMIN_G", "ADMIN_H",
        "WARN", "DUST" };


    /**
     * Small icon resource ids, 18 entries. Entry 0 holds 0, which is not a resource id.
     */
    final static int[] smallIconIds = { 0, R.drawable.weather_small_sunny,
        R.drawable.weather_small_partly_cloudy, R.drawable.weather_small_cloudy, R.drawable.weather_small_rain,
        R.drawable.weather_small_cloudy, R.drawable.weather_small_cloudy, R.drawable.weather_small_snow,
        R.drawable.weather_small_rain, R.drawable.weather_small_rain, R.drawable.weather_small_cloudy,
        R.drawable.weather_small_thunder, R.drawable.weather_small_fog, R.drawable.weather_small_rain,
        R.drawable.weather_small_rain, R.drawable.weather_small_dust, R.drawable.weather_small_thunder,
        R.drawable.weather_small_windy };

	/**
	 * Large icon resource ids, also 18 entries with 0 at entry 0, the same length as smallIconIds.
	 */
	public final static int[] largeIconIds = { 0, R.drawable.weather_large_sunny,
			R.drawable.weather_large_partly_cloudy, R.drawable.weather_large_cloudy,
			R.drawable.weather_large_rain, R.drawable.weather_large_cloudy,
			R.drawable.weather_large_snow, R.drawable.weather_large_sleet,
			R.drawable.weather_large_rain, R.drawable.weather_large_shower,
			R.drawable.weather_large_cloudy, R.drawable.weather_large_fog,
			R.drawable.weather_large_snow_rain, R.drawable.weather_large_rain,
			R.drawable.weather_large_thunder, R.drawable.weather_large_dust,
			R.drawable.weather_large_windy, R.drawable.weather_large_windy };

	/**
	 * Icons by weather code and the view ids of the notification's forecast slots. The weather
	 * icon arrays are the two arrays above; the other names are the same arrays.
	 */
	public static final class WeatherIcons {
		public final static int[] smallIcons = smallIconIds;
		public final static int[] SMALL_ICONS = smallIconIds;
		public final static int[] STATE_ICONS = smallIconIds;
		public final static int[] largeIcons = largeIconIds;
		public final static int[] WEATHER_ICONS = largeIconIds;
		public final static int[] COVER_ICONS = largeIconIds;

		/** Forecast slots of the large notification, left to right. */
		public final static int[] iconIds = { R.id.weatherHourIcon0, R.id.weatherHourIcon1,
				R.id.weatherHourIcon2, R.id.weatherHourIcon3, R.id.weatherHourIcon4 };
		public final static int[] temperatureTextIds = { R.id.weatherHourTemp0, R.id.weatherHourTemp1,
				R.id.weatherHourTemp2, R.id.weatherHourTemp3, R.id.weatherHourTemp4 };
		public final static int[] hourTextIds = { R.id.weatherHourText0, R.id.weatherHourText1,
				R.id.weatherHourText2, R.id.weatherHourText3, R.id.weatherHourText4 };
		public final static int[] rainTextIds = { R.id.weatherRainText0, R.id.weatherRainText1,
				R.id.weatherRainText2, R.id.weatherRainText3, R.id.weatherRainText4 };
		public final static int[] rainIconIds = { R.id.weatherRainIcon0, R.id.weatherRainIcon1,
				R.id.weatherRainIcon2, R.id.weatherRainIcon3, R.id.weatherRainIcon4 };
		public final static int[] ICON_IMAGE_IDS = iconIds;
		public final static int[] TEMPERATURE_TEXT_IDS = temperatureTextIds;
		public final static int[] HOUR_TEXT_IDS = hourTextIds;
	}

	/**
	 * Background of a weather-warning (WARN) notification, by the bulletin's bgType (one of the
	 * weather bulletin type names above), drawn with the matching weather icon.
	 */
	public enum BreakBGMapping {
		SUDDEN_RAIN(4), SUDDEN_SNOW(7), HEAVY_RAIN(4), HEAVY_SNOW(7), STRONG_RAIN(4),
		STRONG_RAINSHOWER(9), STRONG_THUNDER(11), STRONG_SNOW(7), STRONG_SNOWSHOWER(7);

		private final int weatherCode;

		BreakBGMapping(int weatherCode) {
			this.weatherCode = weatherCode;
		}

		public int getDrawableId() {
			return largeIconIds[weatherCode];
		}
	}

}
