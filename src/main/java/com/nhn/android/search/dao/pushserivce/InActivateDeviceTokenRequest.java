package com.nhn.android.search.dao.pushserivce;

/**
 * Turns push off for the device token: the same request as ActivateDeviceTokenRequest on its own path.
 */
public class InActivateDeviceTokenRequest extends ActivateDeviceTokenRequest {

    @Override
    protected String path() {
        return "/push/inactivateDeviceToken.json";
    }
}
