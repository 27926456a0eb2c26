package com.nhn.android.search.weather;

import com.nhn.android.apptoolkit.databinder.DataResultCode;
import com.nhn.android.apptoolkit.databinder.DefaultDataBinder;

/**
 * Marks an overseas weather response as received when the binder bound it.
 */
public class WorldWeatherHandler implements DefaultDataBinder.DataBinderListener {

    @Override
    public void onResult(int resultCode, DefaultDataBinder dataBinder) {
        if (dataBinder.getResultDoc() instanceof WeatherNotifier.WorldWeatherResponse) {
            ((WeatherNotifier.WorldWeatherResponse) dataBinder.getResultDoc()).succeeded = DataResultCode.isSuccess(resultCode);
        }
    }
}
