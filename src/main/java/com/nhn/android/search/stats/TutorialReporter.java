/*
 * Sends a tutorial log request through HttpLogSender. The request carries the tutorial's before
 * and after selections, the login state and the default tutorial code, plus common device
 * parameters. reportTutorial builds the address with Uri.Builder and passes it to send; lists are
 * joined with ';' and missing values go out empty.
 */
package com.nhn.android.search.stats;

import android.net.Uri;
import android.net.Uri.Builder;
import android.text.TextUtils;

import com.nhn.android.log.Logger;
import com.nhn.android.login.LoginManager;
import com.nhn.android.search.BuildConfig;
import com.nhn.android.search.SearchApplication;
import com.nhn.android.search.dao.mainv2.MenuPanelManager;
import com.nhn.android.system.DeviceID;

import java.util.List;

public class TutorialReporter extends HttpLogSender {
    
    public TutorialReporter() {
        super(true, true);
        // Set to null after the parent constructor, so this sender has no userAgent value of its
        // own.
        this.userAgent = null;
    }

    /**
     * A null or empty list gives an empty string; otherwise the items are joined with ';'. The
     * result is logged either way.
     */
    private String joinList(List<String> list) {

        String result = "";

        if (list != null) {
            if (list.size() > 0) {
                result = TextUtils.join(";", list);
            }
        }

        Logger.d("LogReportCheck", result);

        return result;
    }

    // CommonParameters
    private void appendCommonParams(Builder builder) {

        // di is the device id, ts the current time in milliseconds, ot the fixed value A and avs
        // the build version code. sad holds the login AG digest only while logged in and is empty
        // otherwise.
        String di = DeviceID.getUniqueDeviceId(SearchApplication.getAppContext());
        long ts = System.currentTimeMillis();

        String sadStr = "";

        if (LoginManager.getInstance().isLoggedIn()) {
            sadStr = LoginManager.getInstance().getAGDigest();
        }

        builder.appendQueryParameter("di", di);
        builder.appendQueryParameter("ts", "" + ts);
        builder.appendQueryParameter("ot", "A");
        builder.appendQueryParameter("avs", "" + BuildConfig.VERSION_CODE);
        builder.appendQueryParameter("sad", sadStr);
    }

    private String buildTutorialUrl(String bdty, List<String> bdls, String apty, List<String> apls) {

        Builder builder = Uri.parse("http://l.msdl.portal.example/napp").buildUpon();
        builder.appendQueryParameter("act", "tutorial");

        appendCommonParams(builder);

        boolean isLoggedIn = LoginManager.getInstance().isLoggedIn();
        String initialPath = MenuPanelManager.getInstance().getTutoDefaultCode();

        // CheckLog
        Logger.d("LogReportCheck", "--------------");

        // ParserParams
        builder.appendQueryParameter("lgin", isLoggedIn ? "y" : "n");
        builder.appendQueryParameter("bdty", bdty);
        builder.appendQueryParameter("bdls", joinList(bdls));
        // Falls back to empty when the panel manager has no default tutorial code.
        builder.appendQueryParameter("rcls", initialPath != null ? initialPath : "");
        builder.appendQueryParameter("apty", apty);
        builder.appendQueryParameter("apls", joinList(apls));

        // CheckLog
        Logger.d("LogReportCheck", "--------------");

        return builder.toString();
    }

    /**
     * Builds the full address and hands it to HttpLogSender.send.
     */
    public void reportTutorial(String bdty, List<String> bdls, String apty, List<String> apls) {
        String reportUrl = buildTutorialUrl(bdty, bdls, apty, apls);

        Logger.d("LogReportCheck", "TutorialReport url=" + reportUrl);

        if (reportUrl != null) {
            send(reportUrl);
        }
    }

}
