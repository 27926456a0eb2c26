package com.nhncorp.nstatlog.ace;

/**
 * Kind of a log request; its value is sent as the t parameter.
 */
public enum LogType {
    SITE("site"),
    EVENT("event"),
    CAMPAIGN("campaign"),
    ECOMMERCE("ecommerce"),
    EXCEPTION("exception"),
    TIMING("timing"),
    NCLICK("nclick");

    private final String value;

    LogType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
