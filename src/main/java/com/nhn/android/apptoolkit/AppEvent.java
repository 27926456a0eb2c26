package com.nhn.android.apptoolkit;

/**
 * An event for McKernel: an id, the object that handles it and the result it carries.
 */
public class AppEvent {
    int mEventID;
    Object mObject;
    public int mResult;
    public Object mParam;

    public AppEvent(int eventID, Object object, int result, Object param) {
        mEventID = eventID;
        mObject = object;
        mResult = result;
        mParam = param;
    }

    public int getEventID() {
        return mEventID;
    }

    public Object getObject() {
        return mObject;
    }
}
