/*
 * Fetches per-service notification counts for the logged-in user and passes them to registered
 * listeners. loadNotiCount builds a QuickLinkNotiConnection and registers it with AppCoreService
 * together with a CountSearchListener. It sends the request only when both a user id and a cookie
 * are present. The CountSearchListener holds the same static list that addListener and
 * removeListener edit, so it notifies the listeners registered when the response arrives, not when
 * the request was made.
 */
package com.nhn.android.search.dao.main;

import android.text.TextUtils;

import com.nhn.android.apptoolkit.AppCoreService;
import com.nhn.android.apptoolkit.ListConnection;
import com.nhn.android.apptoolkit.ListConnectionHandler;
import com.nhn.android.log.Logger;
import com.nhn.android.login.LoginManager;
import com.nhn.android.search.cookie.QuickLinkNotiConnection;

import java.util.ArrayList;

public final class HomeNotiManager {

	/**
	 * Static, so listeners stay registered across calls until removed; entries are unique by
	 * equals because addListener checks indexOf first.
	 */
	private static ArrayList<NotiListener> listeners = new ArrayList<NotiListener>();

	public interface NotiListener {
		public void onNotiCountChanged(boolean isMeNew, boolean isCafeNew,
				int meCount, int mailCount, int noteCount, int mileageCount,int bizCount);

	}

	public static void removeListener(NotiListener listener) {
        if(listeners != null)
        {
        	if (listeners.indexOf(listener) >= 0) {
    			listeners.remove(listener);
    		}
        }
	}

	/**
	 * force is passed unchanged to requestNotiList. When logged out, or logged in with an empty
	 * user id or cookie, nothing is requested and only a log line is written, so listeners get no
	 * callback.
	 */
	public static void loadNotiCount(boolean force) {
        QuickLinkNotiConnection countSearchConn = new QuickLinkNotiConnection();
        AppCoreService.getInstance().registerToMsgWnd(countSearchConn,
                new CountSearchListener(listeners));
        if (LoginManager.getInstance().isLoggedIn()){
            String cookie,userid;
            LoginManager login = LoginManager.getInstance();
            userid = login.getUserId();
            cookie = login.getCookie();
            if(TextUtils.isEmpty(userid) || TextUtils.isEmpty(cookie)){
                Logger.e("NaverHomeNotiManager","loadNaverMeNotiCount() request error mShortcutNotiConnector.loadData() login.getUserId() = "+userid+" login.getCookie() empty = " + TextUtils.isEmpty(cookie));
            }else{
                countSearchConn.setUserInfo(userid, cookie);
                countSearchConn.requestNotiList(force);
            }
        }else{
            Logger.d("NaverHomeNotiManager","loadNaverMeNotiCount() isLoggedIn() = false, mShortcutNotiConnector = null");
        }
	}

	public static void addListener(NotiListener listener) {
        if(listeners != null)
        {
        	if (listeners.indexOf(listener) == -1) {
    			listeners.add(listener);
    		}
        }
	}

	private final static class CountSearchListener implements
			ListConnectionHandler {

		private final ArrayList<NotiListener> listeners;

		private CountSearchListener(ArrayList<NotiListener> listeners) {
			this.listeners = listeners;
		}

		@Override
		public void onProgress(int progress, Object result) {
		}

		@Override
		public void onResult(int resultCode, ListConnection connection) {
			// close runs for every non-null connection whatever the result code or login state, so
			// the connection is released even when nothing is delivered.
			if (connection != null) {
                if(LoginManager.getInstance().isLoggedIn())
                {
                    // Results are dropped if the user logged out while the request was in flight,
                    // or if the code is not 200.
                    if (resultCode == 200) {
                        QuickLinkNotiConnection countSearchConn = null;
                        try {
                            countSearchConn = (QuickLinkNotiConnection) connection;

                            // Counts are looked up by service key in the connection's
                            // serviceNewCounts map; a key absent from the response yields null.
                            Integer meCount = countSearchConn.serviceNewCounts.get("commcast");
                            Integer cafeNew = countSearchConn.serviceNewCounts.get("cafen");
                            Integer mailCount = countSearchConn.serviceNewCounts.get("mail");
                            Integer noteCount = countSearchConn.serviceNewCounts.get("note");
                            Integer mileageCount = countSearchConn.serviceNewCounts.get("mileage");
                            Integer bizCount = countSearchConn.serviceNewCounts.get("biztalk");
                            Logger.d("NaverHomeNotiManager", "CafeCountSearchListener cafeNew : " + cafeNew
                                    + "meCount = " + meCount + "mailCount ="+mailCount +"noteCount="+noteCount+"mileageCount ="+mileageCount);
                            if (listeners != null) {
                                for (NotiListener listener : listeners) {
                                    // isMeNew is always true; isCafeNew is true only for a cafen
                                    // count above zero, e.g. 3 gives true, 0 or null gives false.
                                    // Missing mileage or biztalk counts are sent as -1.
                                    listener.onNotiCountChanged(true, cafeNew != null && cafeNew > 0, meCount, mailCount,noteCount,mileageCount ==null ? -1 : mileageCount,bizCount ==null ? -1 : bizCount );
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                connection.close();
			}

		}
	}
}
