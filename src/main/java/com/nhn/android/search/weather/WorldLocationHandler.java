/*
 * Sets the found flag of a world location result after the data binder finishes.
 */
package com.nhn.android.search.weather;

import android.text.TextUtils;

import com.nhn.android.apptoolkit.databinder.DataResultCode;
import com.nhn.android.apptoolkit.databinder.DefaultDataBinder;

/**
 * Marks a world location lookup as found when the binder bound a region code.
 */
public class WorldLocationHandler implements DefaultDataBinder.DataBinderListener {

    @Override
    public void onResult(int resultCode, DefaultDataBinder dataBinder) {
        if (dataBinder.getResultDoc() instanceof WeatherNotifier.WorldLocationResult) {
            WeatherNotifier.WorldLocationResult result = (WeatherNotifier.WorldLocationResult) dataBinder.getResultDoc();
            // Found needs both a successful binding and a non-empty region code; a successful
            // response with an empty or null code still leaves found false.
            result.found = DataResultCode.isSuccess(resultCode) && !TextUtils.isEmpty(result.code);
        }
    }
}
