/*
 * Carries one log request's fields. Log type and screen name are fixed at construction, and the
 * rest are set through with-methods that return this same object, so calls chain.
 */
package com.nhncorp.nstatlog.ace;

/**
 * The fields of one log request; unset fields stay null and are left out of the URL.
 */
public class AceFields {

    /**
     * Final for the object's life, so a different type or screen needs a new instance.
     */
    private final LogType logType;
    private final String screenName;
    private String eventCategory;
    private String eventAction;
    private String eventValue;
    private String campaignName;
    private String campaignSource;
    private String campaignMedia;
    private String order;
    private String jsLibraryVersion;

    /**
     * Every field other than these two starts null.
     */
    public AceFields(LogType logType, String screenName) {
        this.logType = logType;
        this.screenName = screenName;
    }

    /**
     * Each with-method overwrites its field and returns this object, as in new
     * AceFields(LogType.EVENT, "home").withEventCategory("menu").withEventAction("tap"). Setting a
     * field twice keeps the last value.
     */
    public AceFields withEventCategory(String eventCategory) {
        this.eventCategory = eventCategory;
        return this;
    }

    public AceFields withEventAction(String eventAction) {
        this.eventAction = eventAction;
        return this;
    }

    public AceFields withEventValue(String eventValue) {
        this.eventValue = eventValue;
        return this;
    }

    public AceFields withCampaignName(String campaignName) {
        this.campaignName = campaignName;
        return this;
    }

    public AceFields withCampaignSource(String campaignSource) {
        this.campaignSource = campaignSource;
        return this;
    }

    public AceFields withCampaignMedia(String campaignMedia) {
        this.campaignMedia = campaignMedia;
        return this;
    }

    public AceFields withOrder(String order) {
        this.order = order;
        return this;
    }

    public AceFields withJsLibraryVersion(String jsLibraryVersion) {
        this.jsLibraryVersion = jsLibraryVersion;
        return this;
    }

    public LogType getLogType() {
        return logType;
    }

    public String getScreenName() {
        return screenName;
    }

    public String getEventCategory() {
        return eventCategory;
    }

    public String getEventAction() {
        return eventAction;
    }

    public String getEventValue() {
        return eventValue;
    }

    public String getCampaignName() {
        return campaignName;
    }

    public String getCampaignSource() {
        return campaignSource;
    }

    public String getCampaignMedia() {
        return campaignMedia;
    }

    public String getOrder() {
        return order;
    }

    public String getJsLibraryVersion() {
        return jsLibraryVersion;
    }
}
