/*
 * Fetches per-service new-item counts for one user from an XML preview API and collects them into
 * serviceNewCounts. setUserInfo supplies the user and cookie. requestNotiList then builds the
 * quick link or mileage URL, defines the XPath columns, MAC-signs the URL and opens it. updateRow
 * runs once per parsed serviceInfo row and writes that row's service code and count into the map.
 */
package com.nhn.android.search.cookie;

import android.text.TextUtils;

import com.naver.api.security.client.MACManager;
import com.nhn.android.apptoolkit.DbRow;
import com.nhn.android.apptoolkit.ListConnection;
import com.nhn.android.apptoolkit.XPathColumnList;
import com.nhn.android.data.ServerConfig;
import com.nhn.android.search.ConfigManager;

import java.util.HashMap;
import java.util.Map;

public class QuickLinkNotiConnection extends ListConnection {

    /**
     * Only the quick link URL reads the config key. Each has one %s, which is filled with userId.
     */
    private static final String quickLinkPreviewUrl = ConfigManager.getInstance().getString("quickLinkNoti", ServerConfig.mobileApiUrl + "/mobileapps/main/preview.xml?caller=android&userId=%s");
    /**
     * This URL is used when requestNotiList is passed true.
     */
    private static final String mileagePreviewUrl = ServerConfig.mobileApiUrl + "/mobileapps/main/preview.xml?serviceCode=mileage&caller=android&bizTalk=yes&userId=%s";

    private String userId = "";

    /**
     * Entries are only added or overwritten, never removed, so service codes from earlier requests
     * stay in the map.
     */
    public Map<String, Integer> serviceNewCounts;

    public QuickLinkNotiConnection() {
        super();

        serviceNewCounts = new HashMap<String, Integer>();
    }

    private void defineColumns() {
        XPathColumnList tableDef = XPathColumnList.newInstance();
        tableDef.create(ElementNames.TABLE_NAME);
        tableDef.addColumnXPath(ElementNames.SERVICE_CODE, Paths.SERVICE_CODE);
        tableDef.addColumnXPath(ElementNames.NEW_COUNT, Paths.NEW_COUNT);
        setXPathColumn(Paths.ROOT, tableDef);
    }

    public void setUserInfo(String userId, String cookie) {
        this.userId = userId;
        // mCookie is the cookie field inherited from the base connection.
        this.mCookie = cookie;
    }

    public boolean requestNotiList(boolean user) {

        // Without a user id nothing is requested and false is returned; null and empty both count
        // as missing.
        if (userId == null || userId.length() <= 0) {
            return false;
        }

        String url;
        if (user) {
            url = String.format(mileagePreviewUrl, userId);
        } else {
            url = String.format(quickLinkPreviewUrl, userId);
        }
        create(0, false, null);

        defineColumns();
        try {
            // If signing the URL fails, the method returns false before any request is made.
            url = MACManager.getEncryptUrl(url);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return openURL(url, 0);
    }

    @Override
    protected void onUpdatedTable() {
        super.onUpdatedTable();
    }

    @Override
    protected boolean updateRow(DbRow sDbRow, DbRow dbRow) {
        String serviceCode = sDbRow.getValue(ElementNames.SERVICE_CODE);
        String count = sDbRow.getValue(ElementNames.NEW_COUNT);
        if (TextUtils.isEmpty(count)) {
            count = "0";
        }
        // For example, a row with serviceCode X and an empty newCount stores X mapped to 0; a
        // non-numeric count throws NumberFormatException here.
        serviceNewCounts.put(serviceCode, new Integer(count));

        return false;
    }

    interface Paths {
        /**
         * ROOT selects each serviceInfo element; SERVICE_CODE and NEW_COUNT are child paths read
         * within it.
         */
        static final String ROOT = "/message/result/serviceInfos/serviceInfo";
        static final String SERVICE_CODE = "serviceCode";
        static final String NEW_COUNT = "newCount";
    }

    interface ElementNames {
        static final String TABLE_NAME = "QuickLinkNoti_TBL";
        static final String SERVICE_CODE = "serviceCode";
        static final String NEW_COUNT = "newCount";
    }
}
