/*
 * Turns analytics calls (site, event, campaign, e-commerce, timing and others) into HTTP GET
 * requests whose query string carries screen, app, device, time and network data, and runs each
 * request on the executor passed in. Each public log method builds an AceFields and hands it to
 * request, which builds the URL and headers on the caller's thread and then queues an
 * HttpGetRequest. The previous event time is shared state: it is loaded from
 * SharedPrefParamRepository at construction, swapped under a lock on every URL build and written
 * back by saveLastEventTime. The constructor must set aceServer before setComponentsFromContext,
 * because the cookie repository is created from it.
 */
package com.nhncorp.nstatlog.ace;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.nhncorp.nstatlog.ClientInfo;
import com.nhncorp.nstatlog.CookieRepository;
import com.nhncorp.nstatlog.WebkitCookieRepository;
import com.nhncorp.nstatlog.httpclient.AndroidConnectorFactory;
import com.nhncorp.nstatlog.httpclient.ConnectionOptions;
import com.nhncorp.nstatlog.httpclient.HttpConnector;
import com.nhncorp.nstatlog.httpclient.HttpGetRequest;
import com.nhncorp.nstatlog.util.CookieUtils;
import com.nhncorp.nstatlog.util.EncodeUtils;
import com.nhncorp.nstatlog.util.ParamBuilder;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;

public class AceClient {

    public static final String TAG = "aceClient";

    public static final String ACE_HOST_REAL = "ace.naver.com";
    public static final String ACE_HOST_TEST = "alpha-ace.naver.com";

    private static final String NID_COOKIE_KEY = "NID_SES";
    private static final String HOST_HEADER = "ace.naver.com";

    private static final int DEFAULT_CONNECT_TIMEOUT_MILLISEC = 10000;
    private static final int DEFAULT_READ_TIMEOUT_MILLISEC = 10000;

    /**
     * Read once when the class loads, so a later change of the default locale does not reach the
     * ln parameter.
     */
    private static final String locale = Locale.getDefault().toString();

    private final String aceServer;
    private final String userAgent;
    private final String deviceId;
    private String appName;
    private String resolution;
    private String networkProviderName;
    /**
     * Time of the last built request in epoch milliseconds; replaced by the value loaded from
     * preferences during construction.
     */
    private long previousEventTime = -1;

    private final HttpConnector httpConnector;
    private CookieRepository cookieRepository;
    private SharedPrefParamRepository paramRepository;

    private ExecutorService executorPool;

    private ConnectivityManager connManager;

    /**
     * May be turned off during construction if the cookie repository cannot be created; nothing
     * turns it back on.
     */
    private boolean useLoginCookie;

    public AceClient(Context context, String aceServer, ClientInfo clientInfo, ExecutorService executorPool,
            boolean useLoginCookie) {
        this.aceServer = addScheme(aceServer);
        this.userAgent = buildUserAgent(clientInfo);

        this.deviceId = clientInfo.getDeviceId();
        this.appName = clientInfo.getAppName();
        this.resolution = clientInfo.getResolution();
        this.networkProviderName = clientInfo.getNetworkOperatorName();

        ConnectionOptions opt = new ConnectionOptions().withConnectTimeout(DEFAULT_CONNECT_TIMEOUT_MILLISEC)
                .withReadTimeout(DEFAULT_READ_TIMEOUT_MILLISEC);
        this.httpConnector = AndroidConnectorFactory.create(opt);

        this.executorPool = executorPool;
        this.useLoginCookie = useLoginCookie;
        setComponentsFromContext(context);
    }

    /**
     * The value goes in as given, so callers pass it through urlEncode first; a null value leaves
     * the parameter out entirely.
     */
    private void appendIfNotNull(StringBuilder builder, String paramName, String paramValue) {
        if (paramValue != null) {
            builder.append("&" + paramName + "=" + paramValue);
        }
    }

    /**
     * All five values are written as JSON strings, count and price included, e.g. count 3 and
     * price 1500 become "cnt":"3","price":"1500". A null text field makes escapeJson return null,
     * which StringBuilder writes as the word null between the quotes.
     */
    private String buildEcommerceOrderContent(OrderField orderField) {
        StringBuilder builder = new StringBuilder();

        builder.append('{');
        builder.append("\"oid\":\"").append(escapeJson(orderField.getOrderId())).append("\",");
        builder.append("\"pid\":\"").append(escapeJson(orderField.getProductId())).append("\",");
        builder.append("\"name\":\"").append(escapeJson(orderField.getProductName())).append("\",");
        builder.append("\"cnt\":\"").append(orderField.getCount()).append("\",");
        builder.append("\"price\":\"").append(orderField.getPrice()).append("\"");
        builder.append('}');

        return builder.toString();
    }

    private String escapeJson(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder escaped = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '"' || c == '\\') {
                escaped.append('\\').append(c);
            } else if (c < 0x20) {
                escaped.append(String.format(Locale.US, "\\u%04x", (int) c));
            } else {
                escaped.append(c);
            }
        }
        return escaped.toString();
    }

    /**
     * The Host header is fixed regardless of aceServer. The session cookie is added only when
     * login cookies are enabled and the server uses https, and only if the cookie store holds a
     * value for that key.
     */
    private Map<String, Object> buildHeaders() {
        Map<String, Object> headers = ParamBuilder.newParams(
                ParamBuilder.pair("User-Agent", userAgent)
                );
        headers.put("Accept", "*/*");
        headers.put("Host", HOST_HEADER);

        if (useLoginCookie && isSecureServer()) {
            String nidCookie = CookieUtils.findCookieVaule(cookieRepository.getCookie(),
                    NID_COOKIE_KEY);
            if (nidCookie != null) {
                headers.put("Cookie", NID_COOKIE_KEY + "=" + nidCookie);
            }
        }
        return headers;
    }

    private String buildUrl(AceFields aceFields) {
        StringBuilder builder = new StringBuilder(aceServer + "/m?");

        // sn, app, sr and ln are appended even when null, in which case urlEncode returns null and
        // the text null is sent; ni and the later optional fields are dropped when null.
        builder.append("sn=" + urlEncode(aceFields.getScreenName()));
        builder.append("&t=" + aceFields.getLogType().getValue());
        builder.append("&app=" + urlEncode(appName));
        appendIfNotNull(builder, "ni", urlEncode(deviceId));

        long currentTime = System.currentTimeMillis();
        long beforeTime = 0;
        // The read and the write happen together under the lock so concurrent requests form one
        // chain, e.g. events built at 1000 and 1500 ms send bt=1000 nt=1500 for the second.
        synchronized (this) {
            beforeTime = previousEventTime;
            previousEventTime = currentTime;
        }

        builder.append("&bt=" + beforeTime);
        builder.append("&nt=" + currentTime);
        builder.append("&sr=" + urlEncode(resolution));
        builder.append("&ln=" + urlEncode(locale));
        appendIfNotNull(builder, "e_cat", urlEncode(aceFields.getEventCategory()));
        appendIfNotNull(builder, "e_act", urlEncode(aceFields.getEventAction()));
        appendIfNotNull(builder, "e_val", urlEncode(aceFields.getEventValue()));
        appendIfNotNull(builder, "cp_name", urlEncode(aceFields.getCampaignName()));
        appendIfNotNull(builder, "cp_src", urlEncode(aceFields.getCampaignSource()));
        appendIfNotNull(builder, "cp_media", urlEncode(aceFields.getCampaignMedia()));
        appendIfNotNull(builder, "order", urlEncode(aceFields.getOrder()));

        boolean wifiConnected = isWifiConnected();
        int wifiConnectedInt = wifiConnected ? 1 : 0;
        builder.append("&wi=" + wifiConnectedInt);
        // The network operator name is sent only when neither Wi-Fi nor WiMAX is connected.
        if (!wifiConnected) {
            appendIfNotNull(builder, "np", urlEncode(networkProviderName));
        }

        // va is a fixed value; vs appears only when the fields carry a JavaScript library version,
        // as JsAceClient sets.
        builder.append("&va=2.2.0");
        appendIfNotNull(builder, "vs", urlEncode(aceFields.getJsLibraryVersion()));
        return builder.toString();
    }

    /**
     * If WebkitCookieRepository cannot be created, the error is logged and login cookies are
     * disabled, so buildHeaders does not read the repository that was never set.
     */
    private void initCookieRepository(Context context) {
        synchronized (this) {
            if (useLoginCookie) {
                try {
                    cookieRepository = new WebkitCookieRepository(aceServer, context);
                } catch (Exception e) {
                    Log.w(TAG, "fail to init WebkitCookieRepository", e);
                    useLoginCookie = false;
                }
            }
        }
    }

    private boolean isSecureServer() {
        return aceServer.toLowerCase().startsWith("https://");
    }

    /**
     * Null passes through unchanged so appendIfNotNull can still drop the parameter.
     */
    private String urlEncode(String param) {
        if (param != null) {
            param = EncodeUtils.encodeUtf8(param);
        }
        return param;
    }

    protected String addScheme(String aceServer) {
        String lowerCasedServer = aceServer.toLowerCase();
        if (lowerCasedServer.startsWith("http://") || lowerCasedServer.startsWith("https://")) {
            return aceServer;
        }
        return "http://" + aceServer;
    }

    /**
     * Package-private so JsAceClient can reuse it. Joins the order objects into a JSON array with
     * commas between them: one order gives [{...}], two give [{...},{...}], and an empty array
     * gives [].
     */
    String buildEcommerceOrdersContent(OrderField[] orderFields) {
        StringBuilder builder = new StringBuilder();

        builder.append('[');
        boolean isAppended = false;
        for (OrderField oF : orderFields) {
            if (isAppended) {
                builder.append(',');
            }
            isAppended = true;
            builder.append(buildEcommerceOrderContent(oF));
        }
        builder.append(']');

        return builder.toString();
    }

    /**
     * Produces text such as aceApps (osVersion; model; appName; appVersion), with the four values
     * inserted as returned by ClientInfo.
     */
    protected String buildUserAgent(ClientInfo aceClientInfo) {
        final String appName = aceClientInfo.getAppName();
        final String appVersion = aceClientInfo.getAppVersion();
        return String.format("aceApps (%s; %s; %s; %s)", aceClientInfo.getOsVersion(),
                aceClientInfo.getDeviceModel(), appName, appVersion);
    }

    public void campaign(String screenName, String campaignName, String campaignSource,
            String campaignMedia) {
        campaign(screenName, campaignName, campaignSource, campaignMedia, null);
    }

    /**
     * campaignRef travels in the e_val parameter because it is stored as the event value.
     */
    public void campaign(String screenName, String campaignName, String campaignSource,
            String campaignMedia, String campaignRef) {
        AceFields aceFields = new AceFields(LogType.CAMPAIGN, screenName)
                .withCampaignName(campaignName).withCampaignSource(campaignSource)
                .withCampaignMedia(campaignMedia).withEventValue(campaignRef);
        request(aceFields);
    }

    public void ecommerce(String screenName, String orders) {
        AceFields aceFields = new AceFields(LogType.ECOMMERCE, screenName).withOrder(orders);
        request(aceFields);
    }

    public void ecommerce(String screenName, String orderId, String productId, String productName,
            int count, long price) {
        OrderField orderField = new OrderField().withOrderId(orderId).withProductId(productId)
                .withProductName(productName).withCount(count).withPrice(price);
        ecommerce(screenName, orderField);
    }

    /**
     * A null array sends nothing, while an empty array still sends an order value of [].
     */
    public void ecommerce(String screenName, OrderField... orderFields) {
        if (orderFields != null) {
            String contents = buildEcommerceOrdersContent(orderFields);
            ecommerce(screenName, contents);
        }
    }

    public void event(String screenName, String category, String action) {
        event(screenName, category, action, null);
    }

    public void event(String screenName, String category, String action, String label) {
        AceFields aceFields = new AceFields(LogType.EVENT, screenName)
                .withEventCategory(category).withEventAction(action).withEventValue(label);
        request(aceFields);
    }

    public void exception(String screenName, String category, String action) {
        exception(screenName, category, action, null);
    }

    public void exception(String screenName, String category, String action, String label) {
        AceFields aceFields = new AceFields(LogType.EXCEPTION, screenName)
                .withEventCategory(category).withEventAction(action).withEventValue(label);
        request(aceFields);
    }

    /**
     * True if either Wi-Fi or WiMAX reports connected; a type the device does not report is
     * treated as not connected.
     */
    public boolean isWifiConnected() {
        NetworkInfo wifiInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo wimaxInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
        if (wifiInfo == null && wimaxInfo == null) {
            return false;
        }
        return (wifiInfo != null && wifiInfo.isConnected() || wimaxInfo != null
                && wimaxInfo.isConnected());
    }

    public void nClick(String screenName, String category, String action, String label) {
        AceFields aceFields = new AceFields(LogType.NCLICK, screenName).withEventCategory(category)
                .withEventAction(action).withEventValue(label);
        request(aceFields);
    }

    /**
     * The URL, including its timestamps, and the headers are built on the calling thread before
     * the request is queued, so nt reflects when the call was made, not when the HTTP request
     * runs. The request itself runs later on the shared pool, which may drop it when full.
     */
    public void request(AceFields aceFields) {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG,
                    "Start : " + aceFields.getLogType() + " Log from "
                            + aceFields.getScreenName());
        }
        String url = buildUrl(aceFields);

        HttpGetRequest request = new HttpGetRequest(url, buildHeaders(), httpConnector,
                AceClient.TAG);
        executorPool.execute(request);
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "Executed : " + aceFields.getLogType() + " Log from "
                    + aceFields.getScreenName());
        }
    }

    /**
     * Persists the last built request time so that the next AceClient constructed reads it back as
     * its starting bt value. Does nothing when paramRepository is null.
     */
    public void saveLastEventTime() {
        if (paramRepository != null) {
            paramRepository.saveTime(previousEventTime);
            Log.d(TAG, "saveLastEventTime : " + previousEventTime);
        }
    }

    /**
     * The cookie repository is created first and the stored event time is loaded last, replacing
     * the -1 default.
     */
    protected void setComponentsFromContext(Context context) {
        initCookieRepository(context);
        this.connManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        this.paramRepository = new SharedPrefParamRepository(context);

        this.previousEventTime = paramRepository.loadTime();
    }

    /**
     * Replaces the cookie source read by buildHeaders; it matters only while login cookies are
     * enabled and the server is https.
     */
    public void setCookieRepository(CookieRepository cookieRepository) {
        this.cookieRepository = cookieRepository;
    }

    public void site(String screenName) {
        AceFields aceFields = new AceFields(LogType.SITE, screenName);
        request(aceFields);
    }

    /**
     * The value is sent as String.valueOf text, e.g. 1.5 gives e_val=1.5 and 2 gives 2.0, while
     * the long overload below gives 2.
     */
    public void timing(String screenName, String category, String variable, double value) {
        AceFields aceFields = new AceFields(LogType.TIMING, screenName)
                .withEventCategory(category).withEventAction(variable)
                .withEventValue(String.valueOf(value));
        request(aceFields);
    }

    public void timing(String screenName, String category, String variable, long value) {
        AceFields aceFields = new AceFields(LogType.TIMING, screenName)
                .withEventCategory(category).withEventAction(variable)
                .withEventValue(String.valueOf(value));
        request(aceFields);
    }

}
