/*
 * A process-wide singleton sets, reads and clears portal cookies through the webkit CookieManager
 * and CookieSyncManager. init must run with a non-null context before most methods do anything,
 * because they return early while cookieManager is null. The exceptions are setSubMenuCookie,
 * setLaonLastMsgCookie and clearLaonLastTalkCookie, which call the managers' getInstance directly.
 * resetCookies clears every cookie but keeps login and identity cookies plus a few settings, then
 * writes them back. Expiry strings are built either with formatGmtTime, which uses a GMT
 * formatter, or with formatExpires, which formats in local time after shifting by the raw zone
 * offset.
 */
package com.nhn.android.search.cookie;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import com.nhn.android.log.Logger;
import com.nhn.android.search.proto.NaverCookieConfig;
import com.nhn.android.search.preference.AppPreferences;
import com.nhn.android.search.preference.LocationCookieManager;
import com.nhn.android.search.proto.LightNaverCookieController;
import com.nhn.webkit.CookieManager;
import com.nhn.webkit.CookieSyncManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

public class SearchCookieManager {
	private static SearchCookieManager instance = null;

	/**
	 * The instance is created lazily, and the class lock makes sure only one is ever created.
	 */
	public static SearchCookieManager getInstance() {
		synchronized (SearchCookieManager.class) {
			if (instance == null) {
				instance = new SearchCookieManager();
			}
			return instance;
		}
	}

	private CookieSyncManager syncManager = null;
	private CookieManager cookieManager = null;
	private Context context = null;
    private String domain = null;

	/**
	 * addTime is in milliseconds from now; 2592000000 is 30 days. The "HH" pattern prints hours 0
	 * to 23, so midnight appears as 00.
	 */
	public String formatGmtTime(long addTime){
        Date dnow = new Date();
        long now = dnow.getTime();

        dnow.setTime(now + addTime);

        SimpleDateFormat dt = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z",
                                                   Locale.US);
        dt.setTimeZone(TimeZone.getTimeZone("GMT"));
        String stringDate = dt.format(dnow);
        return stringDate;
    }

	/**
	 * The startsWith check only filters candidates; the exact key comparison decides the match.
	 * For example, with cookieName "NID" the entry "NID_AUT=x" passes startsWith, but its key
	 * "NID_AUT" is not "NID", so it is skipped. Because the value is everything after the first
	 * '=', values that contain '=' come back whole.
	 */
	public static String findCookie(String url, String cookieName) {
		String cookiesString = CookieManager.getInstance().getCookie(url);
		String cookieValue = null;
		if (cookiesString != null && cookiesString.length() > 0) {
			String[] cookies = cookiesString.split(";\\s*");
			for (String data : cookies) {
				data = data.trim();
				if (data.startsWith(cookieName)) {

					int fIdx = data.indexOf("=");
					if (fIdx == -1)
						continue;

					String key = data.substring(0, fIdx);
					cookieValue = data.substring(fIdx + 1, data.length());

					if (cookieName != null && cookieName.equals(key)) {
						return cookieValue;
					}
				}
			}
		}
		return null;
	}

	public void init(Context context) {
		// With a null context nothing is stored, so the guarded methods stay no-ops.
		if (context == null) {
			Logger.e("SearchServiceCore", "Init Context NULL ERROR!!");
			return;
		}
		this.context = context;
		initManagers(this.context);
	}

	/**
	 * This runs only once, while syncManager is still unset.
	 */
	private void initManagers(Context context) {
		if(syncManager == null){
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			// Finds the pid of the process whose name equals the fixed package string; it stays 0
			// if none matches.
			List<ActivityManager.RunningAppProcessInfo> pids = am.getRunningAppProcesses();
			int mainPid = 0;
			if (pids != null) {
				for (int i = 0; i < pids.size(); ++i) {
					ActivityManager.RunningAppProcessInfo info = pids.get(i);
					if(info.processName.equals("com.nhn.android.search")){
						mainPid = info.pid;
					}
				}
			}
			try{
				syncManager = CookieSyncManager.createInstance(context);
				syncManager = CookieSyncManager.getInstance();
				cookieManager = CookieManager.getInstance();
			}catch(IllegalStateException e){
				// After an IllegalStateException, the second attempt is made only in that matched
				// process, and without the getInstance call.
				if(mainPid != 0 && Process.myPid() == mainPid){
					syncManager = CookieSyncManager.createInstance(context);
					cookieManager = CookieManager.getInstance();
				}
			}
		}
	}

	public void setSubMenuCookie(String state, long expires){
		CookieManager.getInstance().setCookie(
				NaverCookieConfig.cookieUrl, "MM_SUB_MENU="
						+ state + "; expires="
						+ formatExpiresFromNow(expires));
		// A sync is needed so the new cookie reaches persistent storage.
		CookieSyncManager.getInstance().sync();
	}

    public boolean setSearchAddCookie(String state) {

		if (cookieManager == null)
			return false;
		// No expires attribute is given, so this is a session cookie.
		String cookie = "MM_S_ADD=" + state + ";path=/;";

		cookieManager.setCookie(NaverCookieConfig.cookieUrl, cookie);
		syncManager.sync();

		// wait until the new cookie can be read back
		for (int i = 0; i < 20 && TextUtils.isEmpty(parseCookieValue(cookieManager.getCookie(NaverCookieConfig.cookieUrl), "MM_S_ADD")); i++) {
			try {
				Thread.sleep(50);
			} catch (Exception e) {
			}
		}
		return true;
	}

	public CookieManager getCookieManager() {
		return cookieManager;
	}

    /**
     * The formatter prints in the default zone, so subtracting the raw offset makes it print the
     * GMT clock time before " GMT" is appended. Here mtime is an absolute epoch time in
     * milliseconds.
     */
    private String formatExpires(long mtime, long expires){
        int offset = TimeZone.getDefault().getRawOffset();
        SimpleDateFormat dt = new SimpleDateFormat("EEE, dd-MMM-yyyy HH:mm:ss", Locale.US);
        String dateText = dt.format(mtime + expires - offset) + " GMT";
        return dateText;
    }

    /**
     * Same as formatExpires, but mtime is a delay added to the current time.
     */
    private String formatExpiresFromNow(long mtime){
        int offset = TimeZone.getDefault().getRawOffset();
        SimpleDateFormat dt = new SimpleDateFormat("EEE, dd-MMM-yyyy HH:mm:ss", Locale.US);
        String dateText = dt.format(mtime + new Date().getTime() - offset) + " GMT";
        return dateText;
    }

	public void setAdDomainCookie(String encoded_domain) {
		if (cookieManager == null)
			return;

        // The same encoded value is written for both ad domains, each with its own domain
        // attribute.
        String DaDdCookie = "DA_DD=" + encoded_domain + ";path=/;domain=.ad.portal.example";

        String DaDdCookieVeta = "DA_DD=" + encoded_domain + ";path=/;domain=.veta.portal.example";
        cookieManager.setCookie("http://ad.portal.example", DaDdCookie);
        cookieManager.setCookie("http://veta.portal.example", DaDdCookieVeta);

		syncManager.sync();
	}

    /**
     * It needs no cookie manager and returns null for empty input or a missing key. A key present
     * without '=' gives "". Only the text between the first and second '=' is returned.
     */
    public static String parseCookieValue(String cookie, String key){
        if(cookie == null || cookie.length() <= 0){
            return null;
        }

        String[] values = cookie.split(";\\s*");
        for(int i=0; i<values.length; i++){
           String[] pos = values[i].split("=");
           if(key.equals(pos[0])){
               if(pos.length >= 2){
                   return pos[1];
               }else{
                   return "";
               }
           }
        }

    	return null;
    }

	/**
	 * formatExpires is given 0, so expires is taken as an absolute time, not an offset from now.
	 */
	public void setLaonLastMsgCookie(String state, long expires) {
		CookieManager.getInstance().setCookie(
				"https://talk.portal.example", "LAON_LAST_MSG="
						+ state + "; expires="
						+ formatExpires(expires, 0));
		CookieSyncManager.getInstance().sync();
	}

	public CookieSyncManager getSyncManager() {
		return syncManager;
	}

	public String getCookieValue(String url, String key) {
		if (cookieManager == null)
			return null;

		if (TextUtils.isEmpty(url) || TextUtils.isEmpty(key)) {
			return null;
		}

		return parseCookieValue(cookieManager.getCookie(url), key);
	}



    public void restoreNnbCookie() {
        if(cookieManager == null){
			return;
		}
        // The empty default means nothing is written when no value was saved; no sync happens
        // here.
        String encNNB = AppPreferences.getInstance().getString("keyLCSBCookieData", "");
        if (encNNB.length() > 0) {
            String cookie_NNB = "NNB=" + encNNB + ";path=/;domain=.portal.example";
            cookieManager.setCookie(NaverCookieConfig.cookieUrl, cookie_NNB);
        }
    }

   /**
    * This expects init to have set cookieManager. The cookies to keep are collected before
    * removeAllCookie, because afterwards they can no longer be read.
    */
   public void resetCookies() {
	   String curCookies = cookieManager.getCookie("https://m.portal.example");
	   String cookie;
	   Vector<String> vPortalCookies = new Vector<String>();
	   if(curCookies == null){
		   curCookies = "";
	   }

       String[] values = curCookies.split(";\\s*");

       for(int i=0; i<values.length; i++){
           cookie = values[i].trim();
           // Keeps login cookies (NID_, nid_) and the NNB identity cookie; the entry is trimmed
           // only for this check.
           if(cookie.startsWith("NID_") || cookie.startsWith("nid_") || cookie.startsWith("NNB")){
               vPortalCookies.add(values[i]);
           }
       }

	   // The light setting and MM_PL_FORCED are read now so they can be restored after the wipe.
	   String lightCookie = LightNaverCookieController.getLightSettingValue();
	   String forceWap = parseCookieValue(curCookies, "MM_PL_FORCED");

	   LocationCookieManager.saveCookies();

       cookieManager.removeAllCookie();
	   try {
           // The pause gives the removal time to finish before the cookies are written again.
           Thread.sleep(200);
	   } catch (InterruptedException e) {}
       for(String portalCookie : vPortalCookies) {

           if (portalCookie.startsWith("NID_") || portalCookie.startsWith("nid_")) {
               // Login cookies get a fresh 30-day expiry; NNB is written back with no expiry, so
               // it becomes a session cookie.
               cookie = portalCookie + ";expires=" + formatGmtTime(2592000000L) + ";path=/;domain=.portal.example";
           } else {
               cookie = portalCookie + ";path=/;domain=.portal.example";
           }
           cookieManager.setCookie(NaverCookieConfig.cookieUrl, cookie);
       }

	   if(!TextUtils.isEmpty(lightCookie)){
		   LightNaverCookieController.setLightSetting(lightCookie);
	   }

	   // Only the value "1" is restored, and setMmPlForcedCookie always writes that value.
	   if("1".equals(forceWap)){
		   setMmPlForcedCookie();
	   }

	   CookieSyncManager.getInstance().sync();
	   try {
		   Thread.sleep(200);
	   } catch (InterruptedException e) {}
   }

   public void setMmPlForcedCookie(){
		String forced = parseCookieValue(cookieManager.getCookie(NaverCookieConfig.cookieUrl), "MM_PL_FORCED");
		if(TextUtils.isEmpty(forced)){
			// 311040000000 ms is 3600 days. The cookie is written only when it is missing or
			// empty, so an existing value is not overwritten.
			String cookie = "MM_PL_FORCED=1" + ";expires=" + formatGmtTime(311040000000L) + ";path=/";

			cookieManager.setCookie(NaverCookieConfig.cookieUrl, cookie);
		}
	}
   
   public void clearLaonLastTalkCookie() {
	   CookieManager.getInstance().setCookie(
				"https://talk.portal.example", "LAON_LAST_TALK=;expires=Thu, 01 Jan 1970 00:00:01 GMT");
		CookieSyncManager.getInstance().sync();
	}

	   public void clearDaCookies(){
			if (cookieManager == null)
				   return;
			
			// Each ad domain is cleared and synced on its own, and only when it has a non-empty
			// DA_DD, so a missing cookie causes no write.
			String DA_DD = parseCookieValue(cookieManager.getCookie("http://ad.portal.example"), "DA_DD");
		   if(!(TextUtils.isEmpty(DA_DD))){
	    cookieManager.setCookie("http://ad.portal.example",
				"DA_DD=;path=/;domain=.ad.portal.example;expires=Thu, 01 Jan 1970 00:00:01 GMT");
	    syncManager.sync();
		}
		String VETA_DA_DD = parseCookieValue(cookieManager.getCookie("http://veta.portal.example"), "DA_DD");
		   if(!(TextUtils.isEmpty(VETA_DA_DD))){
	    cookieManager.setCookie("http://veta.portal.example",
				"DA_DD=;path=/;domain=.veta.portal.example;expires=Thu, 01 Jan 1970 00:00:01 GMT");
	    syncManager.sync();
		}
	    
	    }
	   
	   
}
