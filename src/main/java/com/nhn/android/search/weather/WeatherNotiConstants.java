package com.nhn.android.search.weather;

import com.nhn.android.data.ServerConfig;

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
    final static int[] smallIconIds = { 0, 2130838530,
        2130838531, 2130838532, 2130838533,
        2130838532, 2130838532, 2130838534,
        2130838533, 2130838533, 2130838532,
        2130838535, 2130838536, 2130838533,
        2130838533, 2130838537, 2130838535,
        2130838538 };

	/**
	 * Large icon resource ids, also 18 entries with 0 at entry 0, the same length as smallIconIds.
	 */
	public final static int[] largeIconIds = { 0, 2130837666,
			2130837668, 2130837667,
			2130837669, 2130837667,
			2130837671, 2130837674,
			2130837669, 2130837672,
			2130837667, 2130837676,
			2130837659, 2130837669,
			2130837675, 2130837665,
			2130837681, 2130837681 };

}
