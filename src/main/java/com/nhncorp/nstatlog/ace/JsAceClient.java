/*
 * Exposes logging calls to JavaScript running in a WebView through @JavascriptInterface methods
 * and forwards each one to a wrapped AceClient. Each method builds an AceFields of the matching
 * log type, tags it with the JavaScript library version last passed to setJsLibraryVersion, and
 * calls the client's request, so the same URL building, timestamps, headers and thread pool apply
 * as for native calls.
 */
package com.nhncorp.nstatlog.ace;

import android.webkit.JavascriptInterface;

public class JsAceClient {

    private AceClient delegator;
    /**
     * Null until setJsLibraryVersion is called; while null the vs parameter is left out of the
     * request URL.
     */
    private String jsLibraryVersion;

    /**
     * The delegator supplies the client info, server, cookies and executor used for every request
     * made here.
     */
    public JsAceClient(AceClient delegator) {
        this.delegator = delegator;
    }

    @JavascriptInterface
    public void campaign(String screenName, String campaignName, String campaignSource, String campaignMedia) {
        campaign(screenName, campaignName, campaignSource, campaignMedia, null);
    }

    @JavascriptInterface
    public void campaign(String screenName, String campaignName, String campaignSource, String campaignMedia, String campaignRef) {
        // campaignRef is carried as the event value, matching AceClient.campaign.
        AceFields aceFields = new AceFields(LogType.CAMPAIGN, screenName)
        .withCampaignName(campaignName)
        .withCampaignSource(campaignSource)
        .withCampaignMedia(campaignMedia)
        .withEventValue(campaignRef)
        .withJsLibraryVersion(jsLibraryVersion);
        delegator.request(aceFields);
    }

    @JavascriptInterface
    public void ecommerce(String screenName, String orders) {
        AceFields aceFields = new AceFields(LogType.ECOMMERCE, screenName)
                .withOrder(orders)
                .withJsLibraryVersion(jsLibraryVersion);
        delegator.request(aceFields);
    }

    @JavascriptInterface
    public void ecommerce(String screenName, String orderId, String productId, String productName, int count, long price) {
        // Builds a one-element order array and reuses the client's JSON builder, so the orders
        // value is a JSON array such as [{"oid":...}] rather than a single object.
        OrderField orderField = new OrderField()
                .withOrderId(orderId)
                .withProductId(productId)
                .withProductName(productName)
                .withCount(count)
                .withPrice(price);

        ecommerce(screenName, delegator.buildEcommerceOrdersContent(new OrderField[]{orderField}));
    }

    @JavascriptInterface
    public void event(String screenName, String category, String action) {
        event(screenName, category, action, null);
    }

    @JavascriptInterface
    public void event(String screenName, String category, String action, String label) {
        AceFields aceFields = new AceFields(LogType.EVENT, screenName)
                .withEventCategory(category)
                .withEventAction(action)
                .withEventValue(label)
                .withJsLibraryVersion(jsLibraryVersion);
        delegator.request(aceFields);
    }

    @JavascriptInterface
    public void exception(String screenName, String category, String action) {
        exception(screenName, category, action, null);
    }

    @JavascriptInterface
    public void exception(String screenName, String category, String action, String label) {
        AceFields aceFields = new AceFields(LogType.EXCEPTION, screenName)
                .withEventCategory(category)
                .withEventAction(action)
                .withEventValue(label)
                .withJsLibraryVersion(jsLibraryVersion);
        delegator.request(aceFields);
    }

    /**
     * Answers from the wrapped client's live connectivity check, so the page can test Wi-Fi or
     * WiMAX state before logging.
     */
    @JavascriptInterface
    public boolean isWifiConnected() {
        return delegator.isWifiConnected();
    }

    @JavascriptInterface
    public void nClick(String screenName, String category, String action, String label) {
        AceFields aceFields = new AceFields(LogType.NCLICK, screenName)
                .withEventCategory(category)
                .withEventAction(action)
                .withEventValue(label)
                .withJsLibraryVersion(jsLibraryVersion);
        delegator.request(aceFields);
    }

    /**
     * Applies to every later call through this bridge; requests already built keep the version
     * they were built with.
     */
    @JavascriptInterface
    public void setJsLibraryVersion(String jsLibraryVersion) {
        this.jsLibraryVersion = jsLibraryVersion;
    }

    @JavascriptInterface
    public void site(String screenName) {
        AceFields aceFields = new AceFields(LogType.SITE, screenName)
                .withJsLibraryVersion(jsLibraryVersion);
        delegator.request(aceFields);
    }

    /**
     * Only the double timing overload is exposed here; the value is sent as String.valueOf text,
     * e.g. 250 arrives as 250.0.
     */
    @JavascriptInterface
    public void timing(String screenName, String category, String variable, double value) {
        AceFields aceFields = new AceFields(LogType.TIMING, screenName)
                .withEventCategory(category)
                .withEventAction(variable)
                .withEventValue(String.valueOf(value))
                .withJsLibraryVersion(jsLibraryVersion);
        delegator.request(aceFields);
    }

}
