/*
 * Shared base for list requests that fetch XML from the configured kin server. request registers
 * the handler, signs the URL and opens a GET. create attaches the current login cookie first, and
 * updateItem stores the numeric code while the reply is parsed. close undoes the handler
 * registration, so each request should be paired with a close.
 */
package com.nhn.android.search.dao.kin;

import com.naver.api.security.client.MACManager;
import com.nhn.android.apptoolkit.AppCoreService;
import com.nhn.android.apptoolkit.ListConnection;
import com.nhn.android.apptoolkit.ListConnectionHandler;
import com.nhn.android.data.ServerConfig;
import com.nhn.android.login.LoginManager;
import com.nhn.android.search.ConfigManager;

public class KinBaseList extends ListConnection {
    /**
     * Uses ServerConfig.mobileApiUrl when the config has no "kin" entry; it is evaluated once,
     * when the class loads.
     */
    static String baseUrl = ConfigManager.getInstance().getString("kin", ServerConfig.mobileApiUrl);

    int resultCode = 0;

    void setFilterColumns() {
        setXPathFilterList(new String[] {
            "/dirInfos/code"
        });
    }

    public boolean request(String url, ListConnectionHandler handler) {
        AppCoreService.getInstance().registerToMsgWnd(this, handler);
        String reqUrl = url;
        try {
            // If signing throws, the unsigned URL is opened instead.
            reqUrl = MACManager.getEncryptUrl(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return openURL(reqUrl, METHOD_GET);
    }

    public int getResultCode() {
        return resultCode;
    }

    @Override
    public void close() {
        super.close();

        AppCoreService.getInstance().unregisterToMsgWnd(this);
    }

    @Override
    public boolean create(boolean force) {
        mCookie = LoginManager.getInstance().getCookie();

        return super.create(force);
    }

    @Override
    protected boolean updateItem(String name, String value) {

        if (name.equalsIgnoreCase("code")) {
            resultCode = Integer.parseInt(value);
        }
        return true;
    }
}
