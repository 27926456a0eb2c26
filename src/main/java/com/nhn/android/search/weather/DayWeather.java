package com.nhn.android.search.weather;

/**
 * The day summary shown in the notification: "TODAY" or "TOMORROW", the sky and temperature of
 * the morning and the afternoon, and the summary texts of the weather service.
 */
public class DayWeather {
    public String day;
    public String summary;
    public String summaryPrefix;
    public String temperatureText;
    public String morningSky;
    public String afternoonSky;
    public String morningTemperature;
    public String afternoonTemperature;

    DayWeather(String day) {
        this.day = day;
    }

    /**
     * From one notice summary of the weather response.
     */
    static DayWeather from(String day, WeatherNotiService.NoticeSummary s) {
        DayWeather d = new DayWeather(day);
        d.summaryPrefix = s.summaryType;
        d.summary = s.rainText;
        d.temperatureText = s.temperatureText;
        d.morningSky = s.amWeatherText;
        d.afternoonSky = s.pmWeatherText;
        d.morningTemperature = s.amTemperature;
        d.afternoonTemperature = s.pmTemperature;
        return d;
    }
}
