/*
 * Static holder for server endpoints and client identity strings. Most endpoint fields are final
 * and read once from ConfigManager during class initialization, each with a built-in default. The
 * mutable fields serverOverride, apiHost and clientName start null and are filled by
 * DataManager.initialize, so their getters return null until it has run.
 */
package com.nhn.android.data;

import com.nhn.android.search.ConfigManager;

public class ServerConfig {

    /**
     * Four host entries; only the fourth is read here, as the default host.
     */
    private final static String[] serverNames = { "dev.api.portal.example", "test server", "staging server", "api.portal.example", };

    /**
     * Index 3 selects the last entry of serverNames.
     */
    public static String defaultServerHost = serverNames[3];

    /**
     * Both start null and nothing in this class assigns them.
     */
    public static String fallbackHost = null;
    public static String tokenValue = null;

    /**
     * The final fields are evaluated in declaration order when ServerConfig is first used, so
     * ConfigManager.getInstance must work at that moment, and later changes to the configuration
     * do not reach these fields.
     */
    public static final String clickLogHost = ConfigManager.getInstance().getString("nclicks", "clicks.portal.example");
    public static final String mobileApiUrl = ConfigManager.getInstance().getString("mobileapp-api",
            "http://api.portal.example");
    public static final String mobileApiHttpsUrl = ConfigManager.getInstance().getString("mobileapp-api-https",
            "https://api.portal.example");


    public static final String noticeUrl = ConfigManager.getInstance().getString("notice",
            "http://api.appnotice.portal.example");

    public static final String bookmarkUrl = ConfigManager.getInstance().getString("bookmark",
            "http://bookmark.portal.example");
    public static final String bookmarkApiUrl = ConfigManager.getInstance().getString("bookmarkv2",
            "http://api.bookmark.portal.example/api2");
    public static final String bookmarkWebUrl = ConfigManager.getInstance().getString("bookmarkv2_url",
            "http://m.bookmark.portal.example/mobile/index.jsp");
    public static final String kinWebUrl = ConfigManager.getInstance().getString("kin-web", "http://m.kin.portal.example");

    public static final String wordCompleteUrl = ConfigManager.getInstance().getString("wordcomplete-web",
            "https://mac.search.portal.example/app/index.html");
    public static final String searchSuggestUrl = ConfigManager.getInstance().getString("searchsuggest-web",
            "https://mac.search.portal.example/app/keyword.html");
    /**
     * The default passed here is null, so this field can be null.
     */
    public static final String searchingPrefix = ConfigManager.getInstance().getString("all_searching_prefix", null);
    public static final String weatherNotiApiUrl = ConfigManager.getInstance().getString("weather-noti-api", 
            "http://api.portal.example/mobileapps/weather/domesticWeather.xml");
    public static final String weatherBulletinApiUrl = ConfigManager.getInstance().getString("weather-bulletin-api", 
            "http://api.portal.example/mobileapps/weather/noticeChange.xml");
    // 슬라이드에서왼쪽에 접근가능한 전체 서비스 목록
    public static final String slideAllServiceApiUrl = ConfigManager.getInstance().getString("slide-allservice-api",
            "http://api.portal.example/mobileapps/main/mobileservice.xml");
    public static final String naverLabPageUrl = ConfigManager.getInstance().getString("naverlab-page-url",
            "https://m.portal.example/lab");
    public static final String mySectionSearchUrl = ConfigManager.getInstance().getString("mysection-search-url", 
            "https://m.search.portal.example/search.jsp?where=m&ie=utf8&sm=mob_mmu&query=");
    public static final String conversationApiUrl = ConfigManager.getInstance().getString("conversation-api",
    		"https://s.search.portal.example/p/dsagent/v1/events.jsp");
    public static final String conversationPageUrl = ConfigManager.getInstance().getString("conversation-page",
    		"https://s.search.portal.example/p/dsagent/search.jsp");
    public static final String imageSearchStyleUrl = ConfigManager.getInstance().getString("image-search-style-url",
    		"http://m.shopping.portal.example/search/image.jsp");
    public static final String defaultCoverApiUrl = ConfigManager.getInstance().getString("default-cover-api",
    		"http://api.portal.example/mobileapps/main/cover.json");

    public static final String ttsGetApiUrl = ConfigManager.getInstance().getString("tts-get-api",
    		"https://api.portal.example/mobileapps/labsapi/tts/");

    public static final String sbiApiUrl = ConfigManager.getInstance().getString("sbi-api",
    		"http://api.portal.example/mobileapps/sbi-svc/");
    
    
    /**
     * Mutable flags with plain defaults of zero retries and debugging off.
     */
    public static int retryCount = 0;
    public static boolean debugEnabled = false;

    /**
     * DataManager.initialize sets this to the application's package name.
     */
    public static String serverOverride = null;

    /**
     * Holds the user-agent style string built in DataManager.initialize, of the form
     * package/version (android release; model).
     */
    public static String apiHost = null;
    public static String clientName = null;

    /**
     * Returns null until setApiHost has been called.
     */
    public static String getApiHost() {
        return apiHost;
    }

    public static void setServerOverride(String serverOverride) {
        ServerConfig.serverOverride = serverOverride;
    }

    /**
     * Returns null until setClientName has been called.
     */
    public static String getClientName() {
        return clientName;
    }

    public static void setApiHost(String apiHost) {
        ServerConfig.apiHost = apiHost;
    }

    public static void setClientName(String clientName) {
        ServerConfig.clientName = clientName;
    }

}
