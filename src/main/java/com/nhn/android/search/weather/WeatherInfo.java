/*
 * Builds the overseas weather from a world weather response: current conditions, the first hourly
 * forecast and up to three daily forecasts, all temperatures rounded to ints. toAdjoinedData
 * copies only the region and current conditions into a second object with its own result code.
 */
package com.nhn.android.search.weather;

/**
 * Overseas weather (resultCode -9): the current weather of the region, the next hourly forecast
 * and three daily forecasts. toAdjoinedData gives the same weather as that of a nearby region
 * (resultCode -10), shown when the user is far from the region.
 */
public class WeatherInfo extends WeatherData {
    public String globalRegionCode;
    public int distance;
    public String countryName;
    public String cityName;
    public String displayName;
    public String title;
    public int temperatureDiff;

    public int hourlyHour;
    public int hourlyWeatherCode;
    public int hourlyTemperature;

    public int[] dailyWeatherCodes = new int[3];
    public int[] dailyMinTemperatures = new int[3];
    public int[] dailyMaxTemperatures = new int[3];

    /** The response carries no monthly climate, so the forecast panel is shown. */
    public boolean hasMonthlyClimate = false;
    public int climateMonth;
    public int climateMinTemperature;
    public int climateMaxTemperature;
    public float climateRainDays;
    public float climateRainAmount;

    /**
     * Within this class only toAdjoinedData calls this constructor, which leaves every field but
     * the result code at its initial value.
     */
    private WeatherInfo(int resultCode) {
        super(resultCode);
    }

    public WeatherInfo(WeatherNotifier.WorldWeatherResponse response, String globalRegionCode, int distance) {
        super(-9);
        this.globalRegionCode = globalRegionCode;
        this.distance = distance;
        this.countryName = response.countryName;
        this.cityName = response.cityName;
        // displayName reads "city, country" and also serves as title and area name below.
        this.displayName = response.cityName + ", " + response.countryName;
        this.title = displayName;
        this.weatherCode = response.weatherCode;
        this.weatherText = response.weatherText;
        this.temperature = Math.round(response.temperature);
        // The difference from Seoul is rounded the same way as the temperature.
        this.temperatureDiff = Math.round(response.tmprDiffBySeoul);
        this.areaName = displayName;
        this.tickerText = displayName + ", " + response.weatherText;

        // Expects at least one hourly forecast; only the first is kept.
        WeatherNotifier.HourlyForecast hourly = response.hourlyForecasts.get(0);
        this.hourlyHour = hourly.applyHour;
        this.hourlyWeatherCode = hourly.weatherCode;
        this.hourlyTemperature = Math.round(hourly.temperature);

        // Runs min(3, number of daily forecasts) times; with two forecasts, index 2 of each daily
        // array stays 0.
        for (int i = 0; i < dailyWeatherCodes.length && i < response.dailyForecasts.size(); i++) {
            WeatherNotifier.DailyForecast daily = response.dailyForecasts.get(i);
            dailyWeatherCodes[i] = daily.weatherCode;
            dailyMinTemperatures[i] = Math.round(daily.minTemperature);
            dailyMaxTemperatures[i] = Math.round(daily.maxTemperature);
        }
    }

    public WeatherInfo toAdjoinedData() {
        // The copy carries region and current conditions only; its hourly, daily and climate
        // fields keep their initial values, and its hourly list stays empty.
        WeatherInfo adjoined = new WeatherInfo(-10);
        adjoined.globalRegionCode = globalRegionCode;
        adjoined.distance = distance;
        adjoined.countryName = countryName;
        adjoined.cityName = cityName;
        adjoined.displayName = displayName;
        adjoined.title = title;
        adjoined.weatherCode = weatherCode;
        adjoined.weatherText = weatherText;
        adjoined.temperature = temperature;
        adjoined.temperatureDiff = temperatureDiff;
        adjoined.areaName = areaName;
        adjoined.tickerText = tickerText;
        return adjoined;
    }
}
