package com.nhn.android.search.cachbee;

/**
 * The CashBee card module app and the service of it that CashBeeManager binds to.
 */
public class CashBeeConstants {
    public static final String PACKAGE_NAME = "com.ebcard.cashbeemodule";
    public static final String SERVICE_CLASS_NAME = "com.ebcard.cashbeemodule.service.RemoteService";
}
