/*
 * Collects the weather the notification shows into one object, built from a domestic weather
 * response, from a failure result code alone, or from a Bundle. toBundle and the Bundle
 * constructor mirror each other key by key, so the object can travel in intents and come back with
 * the same fields, including the hourly slots and the optional day summary. The response
 * constructor picks the current weather, the hourly slots, the day summary and the ticker text in
 * one pass.
 */
package com.nhn.android.search.weather;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * The weather of the notification. resultCode 0 means domestic weather was read; the negative
 * codes are the failures WeatherNotiManager tells apart (-1 network, -2 no location, -3 address
 * lookup, -4 unknown response, -5 no weather for the area); overseas weather is a WeatherInfo.
 */
public class WeatherData {
    public int resultCode;

    public String areaName;
    public int weatherCode;
    public String weatherText;
    public int temperature;
    public int rainProbability;
    public float rainfall;
    public String fineDust;
    public String tickerText;

    public DayWeather dayWeather;
    /**
     * Starts empty rather than null, so the failure-code constructor yields no slots and the other
     * constructors only append.
     */
    public ArrayList<HourWeather> hourlyWeathers = new ArrayList<HourWeather>();

    public WeatherData(int resultCode) {
        this.resultCode = resultCode;
    }

    /**
     * Domestic weather: the first short-term forecast is the current weather, the hourly
     * forecasts fill the slots, and forecastDay ("TODAY", "TOMORROW" or null) picks the summary.
     */
    public WeatherData(WeatherNotiService.WeatherResponse response, String forecastDay) {
        this.resultCode = 0;
        this.areaName = response.smallAreaName;
        // Expects at least one short-term forecast; get(0) on an empty list throws
        // IndexOutOfBoundsException.
        WeatherNotiService.ShortTermForecast now = response.shortTermForecasts.get(0);
        this.weatherCode = now.weatherCode;
        this.weatherText = now.weatherText;
        // Math.round on a float rounds half up to an int, so 21.5 becomes 22 and -2.5 becomes -2.
        this.temperature = Math.round(now.temperature);
        this.rainProbability = Math.round(now.rainProb);
        this.rainfall = now.oneHourRainAmt;
        this.fineDust = response.pm10Legend;
        for (WeatherNotiService.HourlyForecast h : response.hourlyForecasts) {
            hourlyWeathers.add(new HourWeather(h.applyHour, h.weatherCode, Math.round(h.temperature), Math.round(h.probRain)));
        }
        // Only the exact string "TOMORROW" picks tomorrow's summaries; "TODAY", null and any other
        // value fall to today's.
        ArrayList<WeatherNotiService.NoticeSummary> summaries = "TOMORROW".equals(forecastDay)
                ? response.tomorrowSummaries : response.todaySummaries;
        if (summaries != null && !summaries.isEmpty()) {
            this.dayWeather = DayWeather.from("TOMORROW".equals(forecastDay) ? "TOMORROW" : "TODAY", summaries.get(0));
        } else {
            // Without summaries the day is a bare "TODAY" whose texts are all null, so dayWeather
            // is never null after this constructor.
            this.dayWeather = new DayWeather("TODAY");
        }
        // A null area name leaves just the weather text; otherwise area and text are joined with a
        // comma and a space.
        this.tickerText = areaName == null ? weatherText : areaName + ", " + weatherText;
    }

    /**
     * Restores what toBundle stored.
     */
    public WeatherData(Bundle bundle) {
        // Keys absent from the bundle come back as 0 or null, the same values a failure-code
        // object holds.
        resultCode = bundle.getInt("resultCode");
        areaName = bundle.getString("areaName");
        weatherCode = bundle.getInt("weatherCode");
        weatherText = bundle.getString("weatherText");
        temperature = bundle.getInt("temperature");
        rainProbability = bundle.getInt("rainProbability");
        rainfall = bundle.getFloat("rainfall");
        fineDust = bundle.getString("fineDust");
        tickerText = bundle.getString("tickerText");
        int[] hours = bundle.getIntArray("hours");
        int[] codes = bundle.getIntArray("hourCodes");
        int[] temps = bundle.getIntArray("hourTemps");
        int[] rains = bundle.getIntArray("hourRains");
        // The four arrays are read by the same index, matching the equal-length arrays toBundle
        // writes; a bundle without "hours" gives no slots.
        if (hours != null) {
            for (int i = 0; i < hours.length; i++) {
                hourlyWeathers.add(new HourWeather(hours[i], codes[i], temps[i], rains[i]));
            }
        }
        // "day" is written only when dayWeather existed, so a null day summary stays null after
        // the round trip.
        String day = bundle.getString("day");
        if (day != null) {
            dayWeather = new DayWeather(day);
            dayWeather.summary = bundle.getString("summary");
            dayWeather.summaryPrefix = bundle.getString("summaryPrefix");
            dayWeather.temperatureText = bundle.getString("temperatureText");
            dayWeather.morningSky = bundle.getString("morningSky");
            dayWeather.afternoonSky = bundle.getString("afternoonSky");
            dayWeather.morningTemperature = bundle.getString("morningTemperature");
            dayWeather.afternoonTemperature = bundle.getString("afternoonTemperature");
        }
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("resultCode", resultCode);
        bundle.putString("areaName", areaName);
        bundle.putInt("weatherCode", weatherCode);
        bundle.putString("weatherText", weatherText);
        bundle.putInt("temperature", temperature);
        bundle.putInt("rainProbability", rainProbability);
        bundle.putFloat("rainfall", rainfall);
        bundle.putString("fineDust", fineDust);
        bundle.putString("tickerText", tickerText);
        int n = hourlyWeathers.size();
        // Each hourly slot is split across four parallel arrays; index i of every array belongs to
        // slot i.
        int[] hours = new int[n], codes = new int[n], temps = new int[n], rains = new int[n];
        for (int i = 0; i < n; i++) {
            HourWeather h = hourlyWeathers.get(i);
            hours[i] = h.hour;
            codes[i] = h.weatherCode;
            temps[i] = h.temperature;
            rains[i] = h.rainProbability;
        }
        bundle.putIntArray("hours", hours);
        bundle.putIntArray("hourCodes", codes);
        bundle.putIntArray("hourTemps", temps);
        bundle.putIntArray("hourRains", rains);
        if (dayWeather != null) {
            bundle.putString("day", dayWeather.day);
            bundle.putString("summary", dayWeather.summary);
            bundle.putString("summaryPrefix", dayWeather.summaryPrefix);
            bundle.putString("temperatureText", dayWeather.temperatureText);
            bundle.putString("morningSky", dayWeather.morningSky);
            bundle.putString("afternoonSky", dayWeather.afternoonSky);
            bundle.putString("morningTemperature", dayWeather.morningTemperature);
            bundle.putString("afternoonTemperature", dayWeather.afternoonTemperature);
        }
        return bundle;
    }
}
