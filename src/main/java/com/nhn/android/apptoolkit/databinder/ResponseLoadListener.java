package com.nhn.android.apptoolkit.databinder;

/**
 * A DataBinderListener told in three steps: onPreDataLoad when the result arrives, then
 * onLoadComplete on success or onLoadCancel otherwise.
 */
public abstract class ResponseLoadListener implements DefaultDataBinder.DataBinderListener {

    public abstract void onPreDataLoad();

    public abstract void onLoadComplete();

    public abstract void onLoadCancel();

    @Override
    public void onResult(int resultCode, DefaultDataBinder dataBinder) {
        onPreDataLoad();
        if (DataResultCode.isSuccess(resultCode)) {
            onLoadComplete();
        } else {
            onLoadCancel();
        }
    }
}
