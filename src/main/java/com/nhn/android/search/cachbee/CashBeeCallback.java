/*
 * Callback through which the manager hands back JSON result strings and URL messages.
 */
package com.nhn.android.search.cachbee;

public interface CashBeeCallback {

    public void onResult(String responseData, CashBeeRequest request);

    public void onMessage(String message);
}
