package com.nhn.android.apptoolkit.databinder;

/**
 * A DataBinderListener told in three steps: onPreDataLoad when the result arrives, then
 * onLoadComplete on success or onLoadCancel otherwise. On success the filled document is marked
 * loaded: its public boolean hasData, where it has one, is set.
 */
public abstract class ResponseLoadListener implements DefaultDataBinder.DataBinderListener {

    public abstract void onPreDataLoad();

    public abstract void onLoadComplete();

    public abstract void onLoadCancel();

    @Override
    public void onResult(int resultCode, DefaultDataBinder dataBinder) {
        onPreDataLoad();
        if (DataResultCode.isSuccess(resultCode)) {
            DataDoc doc = dataBinder.getResultDoc();
            try {
                doc.getClass().getField("hasData").setBoolean(doc, true);
            } catch (Exception e) {
                // a document without the flag
            }
            onLoadComplete();
        } else {
            onLoadCancel();
        }
    }
}
