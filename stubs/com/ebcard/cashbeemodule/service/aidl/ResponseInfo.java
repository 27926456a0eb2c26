// Stand-in for the CashBee card module's response parcel (payment app, not installed here).
package com.ebcard.cashbeemodule.service.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public class ResponseInfo implements Parcelable {
    private final int requestCode;
    private final int responseCode;
    private final String responseData;
    private final String responseMessage;

    public ResponseInfo(int requestCode, int responseCode, String responseData, String responseMessage) {
        this.requestCode = requestCode;
        this.responseCode = responseCode;
        this.responseData = responseData;
        this.responseMessage = responseMessage;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getResponseData() {
        return responseData;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(requestCode);
        dest.writeInt(responseCode);
        dest.writeString(responseData);
        dest.writeString(responseMessage);
    }

    public static final Creator<ResponseInfo> CREATOR = new Creator<ResponseInfo>() {
        @Override
        public ResponseInfo createFromParcel(Parcel in) {
            return new ResponseInfo(in.readInt(), in.readInt(), in.readString(), in.readString());
        }

        @Override
        public ResponseInfo[] newArray(int size) {
            return new ResponseInfo[size];
        }
    };
}
