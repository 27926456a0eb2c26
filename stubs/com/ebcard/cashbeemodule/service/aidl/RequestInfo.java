// Stand-in for the CashBee card module's request parcel (payment app, not installed here).
package com.ebcard.cashbeemodule.service.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public class RequestInfo implements Parcelable {
    private final int requestCode;
    private final String paramJson;

    public RequestInfo(int requestCode, String paramJson) {
        this.requestCode = requestCode;
        this.paramJson = paramJson;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(requestCode);
        dest.writeString(paramJson);
    }

    public static final Creator<RequestInfo> CREATOR = new Creator<RequestInfo>() {
        @Override
        public RequestInfo createFromParcel(Parcel in) {
            return new RequestInfo(in.readInt(), in.readString());
        }

        @Override
        public RequestInfo[] newArray(int size) {
            return new RequestInfo[size];
        }
    };
}
