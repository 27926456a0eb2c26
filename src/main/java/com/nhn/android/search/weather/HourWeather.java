/*
 * Holds one hourly forecast slot as four ints; WeatherData fills them from rounded forecast values
 * and flattens them into Bundle arrays.
 */
package com.nhn.android.search.weather;

/**
 * One hourly forecast slot.
 */
public class HourWeather {
    public int hour;
    public int weatherCode;
    public int temperature;
    public int rainProbability;

    public HourWeather(int hour, int weatherCode, int temperature, int rainProbability) {
        this.hour = hour;
        this.weatherCode = weatherCode;
        this.temperature = temperature;
        this.rainProbability = rainProbability;
    }
}
