package com.nhn.android.search.cachbee;

/**
 * One request to the CashBee module: its code and JSON parameter, and for requests from the web
 * page also the time it was made and the user it was made for.
 */
public class CashBeeRequest {
    private int requestCode;
    private String requestParam;
    private long timestamp;
    private String naverId;

    public int getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public String getRequestParam() {
        return requestParam;
    }

    public void setRequestParam(String requestParam) {
        this.requestParam = requestParam;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getNaverId() {
        return naverId;
    }

    public void setNaverId(String naverId) {
        this.naverId = naverId;
    }
}
