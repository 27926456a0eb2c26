/*
 * Reads, writes and expires login-related cookies, mostly through the com.nhn.webkit CookieManager
 * and, when copying, through the platform android.webkit one. Readers such as getNidCookie and
 * getAllNidCookie first purge expired entries and then fetch the cookie string for
 * COOKIE_DOMAIN_NID. The check and parse helpers split that string on semicolons into name=value
 * entries. Writers build Set-Cookie style strings and pass them through setCookie to applyCookies,
 * which writes each one and then flushes or syncs the store. Removal works by overwriting cookies
 * with a past expiry date rather than deleting them.
 */
package com.nhn.android.login.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.nhn.android.login.data.ResponseData;
import com.nhn.android.login.logger.Logger;
import com.nhn.android.login.proguard.LoginConfig;
import com.nhn.android.login.proguard.LoginRequestBase;
import com.nhn.webkit.CookieManager;
import com.nhn.webkit.CookieSyncManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

@SuppressWarnings("deprecation")
public class CookieUtil {
	/**
	 * URL under which this class reads login cookies, and under which the SAUTO cookie, the NNB
	 * deletion and copied cookies are written.
	 */
	public static final String COOKIE_DOMAIN_NID = "https://nid.naver.com";
	public static final String COOKIE_DOMAIN_ME2DAY = "me2day.net";
	
	/**
	 * Expires each cookie currently listed by getNidCookie(false) except NID_SAUTO, so that cookie
	 * survives. Each one is rewritten with a past expiry on the shared parent domain through
	 * setCookie. The fixed list of eight names is written only when no current name was found, for
	 * example when nothing is stored and getNidCookie returns an empty string.
	 */
	public static void removeNaverLoginCookie(){
        List<String> logoutCookie = new ArrayList<String>();
        logoutCookie.add("isadult=expired;expires=Wed, 02-Jun-1999 00:00:00 GMT;path=/;domain=.naver.com;");
        logoutCookie.add("nid_inf=expired;expires=Wed, 02-Jun-1999 00:00:00 GMT;path=/;domain=.naver.com;");
        logoutCookie.add("NID_ID=expired;expires=Wed, 02-Jun-1999 00:00:00 GMT;path=/;domain=.naver.com;");
        logoutCookie.add("NID_AUT=expired;expires=Wed, 02-Jun-1999 00:00:00 GMT;path=/;domain=.naver.com;");
        logoutCookie.add("NID_SES=expired;expires=Wed, 02-Jun-1999 00:00:00 GMT;path=/;domain=.naver.com;");
        logoutCookie.add("NIPD=expired;expires=Wed, 02-Jun-1999 00:00:00 GMT;path=/;domain=.naver.com;");
        logoutCookie.add("NVMM=expired;expires=Wed, 02-Jun-1999 00:00:00 GMT;path=/;domain=.naver.com;");
        logoutCookie.add("NID_MATCH_M=expired;expires=Wed, 02-Jun-1999 00:00:00 GMT;path=/;domain=.naver.com;");
        
        // The trailing ';' after each entry yields no extra element, since split drops trailing
        // empty strings. An empty input gives one empty element, which the length check below
        // skips.
        String[] storingCookie = getNidCookie(false).split(";");
        List<String> logoutIndividualCookie = new ArrayList<String>();
        for(int i=0; i<storingCookie.length; i++) {
        	String[] cookie = storingCookie[i].split("=");
        	if("NID_SAUTO".equalsIgnoreCase(cookie[0]))	continue;
        	if(cookie[0].length() > 0) {
        		String logoutAction = cookie[0] + "=expired;expires=Wed, 02-Jun-1999 00:00:00 GMT;path=/;domain=.naver.com;";
        		logoutIndividualCookie.add(logoutAction);
        		if(LoginConfig.debugMode) Logger.debug("CookieUtil", "logoutCookie" + logoutAction);
        	}
        }
        try {
			if(logoutIndividualCookie != null && logoutIndividualCookie.size() >= 1) setCookie("https://naver.com", logoutIndividualCookie);
			else setCookie("https://naver.com", logoutCookie);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * True only when the COOKIE_DOMAIN_NID cookie string contains both NID_SES= and NID_AUT=.
	 * Unlike getNidCookie, it does not purge expired cookies first. A null manager is logged as an
	 * error and counts as no cookie.
	 */
	public static boolean isExistLoginCookie(){
		CookieManager cookieManager = CookieManager.getInstance();
		if(cookieManager != null) {
			String cookie = cookieManager.getCookie(COOKIE_DOMAIN_NID);
			if(cookie != null && cookie.contains("NID_SES=") && cookie.contains("NID_AUT=")) {
				if(LoginConfig.debugMode) Logger.debug("CookieUtil", "exist login-cookie :"+cookie);
				return true;
			} else {
				if(LoginConfig.debugMode) Logger.debug("CookieUtil", "not exist login-cookie!");
			}
		} else {
			Logger.error("CookieUtil", "CookieManager is null");
		}
		
		return false;
	}
	
	/**
	 * True when an NNB= entry appears in the COOKIE_DOMAIN_NID cookie string; a missing cookie
	 * string or a null manager gives false.
	 */
	public static boolean isExistBCookie(){
		CookieManager cookieManager = CookieManager.getInstance();
		if(cookieManager != null) {
			String cookie = cookieManager.getCookie(COOKIE_DOMAIN_NID);
			if(cookie != null && cookie.contains("NNB=")) {
				Logger.debug("CookieUtil", "exist B-cookie");
				return true;
			}
		} else
            Logger.debug("CookieUtil", "CookieManager ==> null");
        return false;
    }
	
	/**
	 * The argument is an expiry date string, such as getCookieExpire returns, not a whole cookie.
	 * Null, an unparsable date and any time strictly past the expiry count as expired. An expiry
	 * equal to now still counts as valid, because only now.after(expireDate) flips the result.
	 */
	public static boolean isTokenExpired(String cookie) {
		boolean flag = true;
		
		if(cookie == null) return flag;
		Date expireDate = CookieUtil.getDateFromCookieExpire(cookie);
		Date now = new Date();
		if(expireDate != null && !now.after(expireDate)) flag = false;
		
		return flag;
	}
	
	/**
	 * Parses dates shaped as Day, dd-Mon-yyyy HH:mm:ss zone, using English names and GMT. An empty
	 * string or a parse failure returns null, and a null argument throws because length() is
	 * called on it.
	 */
	public static Date getDateFromCookieExpire(String cookieExpire){
		Date expirationDate = null;
		SimpleDateFormat format = new SimpleDateFormat("EEE, dd-MMM-yyyy HH:mm:ss z",Locale.ENGLISH);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		try {
			if(cookieExpire.length() > 0) expirationDate = format.parse(cookieExpire);
		} catch (ParseException e) { e.printStackTrace(); } 
		
		return expirationDate;
	}
	
	/**
	 * Splits on ';' plus any following whitespace and finds the first entry whose name equals key
	 * exactly, case-sensitively. It returns the text after that entry's first '=', not including
	 * any text after a second '='. For "a=1; NID_SES=xyz" and key NID_SES the result is xyz. A
	 * matching name with no '=' gives an empty string, while no match or empty input gives null.
	 */
	public static String findCookieValue(String cookieStr, String key) {
		String cookieValue = null;
		if(cookieStr != null && cookieStr.length() > 0) {
			String[] cookies = cookieStr.split(";\\s*");
			for(int i=0; i<cookies.length; i++) {
				String[] cookieKeyValue = cookies[i].split("=");
				if(key.equals(cookieKeyValue[0])) {
					if(cookieKeyValue.length >= 2) cookieValue = cookieKeyValue[1];
					else cookieValue = "";
					break;
				}
			}
		}
		return cookieValue;
	}
	
	/**
	 * Returns the text after expires= (or Expires=) up to the next ';' or the end of the string.
	 * For "a=b; expires=X; path=/" the match is at index 5, so the characters from index 13 up to
	 * the ';' give X. Null or empty input, no match, or a match at position 0 returns an empty
	 * string.
	 */
	public static String getCookieExpire(String cookieStr){
    	String cookieExpire = "";
		int expirationIndex = -1;
		if(cookieStr != null && cookieStr.length() > 0 ) {
			expirationIndex = cookieStr.indexOf("expires=");
			if(expirationIndex == -1) expirationIndex = cookieStr.indexOf("Expires=");
			if(expirationIndex < 0 ) return cookieExpire;

			int expirationEnd = cookieStr.indexOf(';', expirationIndex);
			if(expirationEnd < 0) expirationEnd = cookieStr.length();
			if(expirationIndex > 0) cookieExpire = cookieStr.substring(expirationIndex + 8, expirationEnd);
		}
		return cookieExpire;
	}
	
	/**
	 * extract naver login cookie
	 */
	public static String getAllNidCookie(){
		// Purging first keeps expired entries out of the returned string; the result can be null
		// when nothing is stored.
		CookieManager manager = CookieManager.getInstance();
		manager.removeExpiredCookie();
		return manager.getCookie(COOKIE_DOMAIN_NID);
	}
	
	/**
	 * Returns the value of the first NID_SAUTO entry that splits into exactly two parts on '='.
	 * Any other shape, or no such entry, yields null.
	 */
	public static String getSAuto(){
		String cookie = getAllNidCookie();
 		if(cookie != null && cookie.length() > 0) {
 			String[] cookies = cookie.split(";\\s*");
 			for(int i=0; i<cookies.length; i++) {
 				if(cookies[i].startsWith("NID_SAUTO")) {
 					String[] sAutoStrings = cookies[i].split("=");
 					if(sAutoStrings.length == 2) return sAutoStrings[1];
				}
 			}
 		}
		return null;
	}
	
	/**
	 * Keeps only entries whose names start with NID or nid, plus NNB or NB entries when includeNnb
	 * is set, each followed by ';' with no space. For stored "NID_AUT=a; NNB=b; x=c" the result is
	 * "NID_AUT=a;", or "NID_AUT=a;NNB=b;" with includeNnb. Returns an empty string, never null,
	 * when nothing matches.
	 */
	public static String getNidCookie(boolean includeNnb) {
		CookieManager manager = CookieManager.getInstance();
		manager.removeExpiredCookie();
		String cookie = manager.getCookie(COOKIE_DOMAIN_NID);
		StringBuilder sb = new StringBuilder();
 		if(cookie != null && cookie.length() > 0) {
 			String[] cookies = cookie.split(";\\s*");
 			for(int i=0; i<cookies.length; i++) {
 				if(cookies[i].startsWith("NID") || cookies[i].startsWith("nid")) {
 					sb.append(cookies[i]).append(";");
				} else if(includeNnb && (cookies[i].startsWith("NNB") || cookies[i].startsWith("NB"))) {
					sb.append(cookies[i]).append(";");
				}
 			}
 		}
		return sb.toString();
	}
	
	/**
	 * Unlike isExistLoginCookie, one of NID_AUT or NID_SES is enough, and getNidCookie purges
	 * expired cookies first.
	 */
	public static boolean hasAnyNidCookie() {
		boolean ret = false;
		String cookie = getNidCookie(false);
		if(!TextUtils.isEmpty(cookie) && (cookie.contains("NID_AUT") || cookie.contains("NID_SES"))) {
			ret = true;
		} else {
			ret = false;
		}
		return ret;
	}
	
	/**
	 * when you set cookie
	 */
	public static void setCookie(String url, List<String> cookies) throws InterruptedException {
		// Always goes through the com.nhn.webkit branch of applyCookies.
		applyCookies(url, cookies, true);
	}
	
	@SuppressWarnings("deprecation")
	private static void applyCookies(String url, List<String> cookies, boolean isFromNativeCookie) throws InterruptedException {
		if(LoginConfig.debugMode) Logger.info("CookieUtil", "setCookie url: "+url);
		
		if(isFromNativeCookie) {
 			CookieManager cookieManager = CookieManager.getInstance();
 			for(String cookie : cookies) {
 				cookieManager.setCookie(url, cookie);
 				if(LoginConfig.debugMode) Logger.info("CookieUtil", "setCookie: "+cookie);
			}
 			
 			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                cookieManager.flush();
 			else
 				CookieSyncManager.getInstance().sync();
		} else {
 			android.webkit.CookieManager cookieManager = android.webkit.CookieManager.getInstance();
 			for(String cookie : cookies) {
 				cookieManager.setCookie(url, cookie);
 				if(LoginConfig.debugMode) Logger.info("CookieUtil", "setCookie: "+cookie);
			}
 			
 			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                cookieManager.flush();
 			else
 				android.webkit.CookieSyncManager.getInstance().sync();
 		}
	}
	
	public static void setSAuto(String sAutoValue) {
		Date today = new Date();
		// Thirty days in milliseconds is 2,592,000,000, which is above the int maximum, so the
		// 1000L literal keeps the product in long arithmetic.
		today.setTime(today.getTime() + (1000L) * 60 * 60 * 24 * 30);
		
		SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd-MMM-yyyy HH:mm:ss z", Locale.US);
		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
		String dateString = sdf.format(today);
		
		String expires = "expires=" + dateString;
		String path = "; path=/";
		String domain = "; domain=.nid.naver.com;";
		// The cookie string takes the form NID_SAUTO=value; expires=date; path=/ followed by the
		// domain attribute.
		String sAutoCookie = "NID_SAUTO" + "=" + sAutoValue + "; " + expires + path + domain;
		// If the last '+' lies at or after the expires part, the string is cut just before it.
		// When '+' occurs only in the value, or not at all (index -1), cut becomes the full length
		// and nothing is removed.
		int cut = sAutoCookie.lastIndexOf("+");
		if(cut < sAutoCookie.indexOf(expires)) cut = sAutoCookie.length();
		sAutoCookie = sAutoCookie.substring(0, cut);
		
		List<String> sAutoList = new ArrayList<String>();
		sAutoList.add(sAutoCookie);
		if(LoginConfig.debugMode) Logger.info("CookieUtil", "set SAUTO-cookie : " + sAutoCookie);
		// Written under COOKIE_DOMAIN_NID, where getSAuto later reads it; an interruption is
		// logged and not rethrown.
		try {	setCookie(CookieUtil.COOKIE_DOMAIN_NID, sAutoList);
		} catch (InterruptedException e) { Logger.logException(e); }
	}
	
	/**
	 * get cookie from map
	 */
	public static List<String> getCookieFromHeaderMap(Map<String, List<String>> headerMap) {
		// Collects every value of any header whose name matches Set-Cookie, ignoring case, and
		// appends ';' to values that lack one. A map with no such header gives an empty list.
		List<String> cookies = new ArrayList<String>();
		for(String key : headerMap.keySet()) {
			if("Set-Cookie".equalsIgnoreCase(key)) {
				for(String cookie : headerMap.get(key)) {
					if(!cookie.endsWith(";")) cookie += ";";
					cookies.add(cookie);
					if(LoginConfig.debugMode) Logger.debug("CookieUtil", "cookie:" + cookie);
				}
			}
		}
		return cookies;
	}
	
	public static void setBCookie(Context context, String clientName, boolean isMainThread){
        // LoginConfig.nnbFormat is filled with clientName, and the whole query is then URL-encoded
        // as EUC_KR. If that charset is unsupported, the raw text is used instead.
        String queryString = String.format(LoginConfig.nnbFormat, clientName);
        String encodedQuery;
        try {
            encodedQuery = URLEncoder.encode(queryString, "EUC_KR");
        } catch (UnsupportedEncodingException e1) {
            Logger.error("CookieUtil", queryString + " isn't able to be converted by URLEncoder()");
            encodedQuery = queryString;
        }
        StringBuffer sb = new StringBuffer(String.format("http://lcs.naver.com/m?u=%s&EOU", encodedQuery));
        /************************************** end of query string *****************************************/
        
        ResponseData resData = new ResponseData();

        // Both calls send the current login cookies and the getUserAgentForNNB string. On the
        // main-thread path the response is kept in resData. The other overload takes null as an
        // extra argument and its result is not stored, so resData stays the empty instance created
        // above.
        if(isMainThread) {
            resData = LoginRequestBase.request(context, sb.toString(), getAllNidCookie(), DeviceAppInfo.getUserAgentForNNB(context), true);

        } else {
            LoginRequestBase.request(context, sb.toString(), getAllNidCookie(), DeviceAppInfo.getUserAgentForNNB(context), null, true);
        }

        if(LoginConfig.debugMode) {
            Logger.debug("CookieUtil", "setBCookie() nnb request :"+sb.toString());
            Logger.debug("CookieUtil", "setBCookie() celient name :"+queryString);
            Logger.debug("CookieUtil", "setBCookie() res :"+resData);
        }
    }

    /**
     * Overwrites NNB with a past expiry under COOKIE_DOMAIN_NID, then flushes or syncs by API
     * level in the same way as applyCookies.
     */
    public static void deleteBCookie(){
        CookieManager cookieManager = CookieManager.getInstance();
        Logger.debug("CookieUtil", "NNB deleted!");
        cookieManager.setCookie(COOKIE_DOMAIN_NID, "NNB='';expires=Mon, 1 Oct 1999 00:00:00 UTC;");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            cookieManager.flush();
        else
            CookieSyncManager.getInstance().sync();
    }

    /**
     * Reads the cookie string from the com.nhn.webkit manager and splits it into name=value
     * entries. Each entry is written to the platform android.webkit manager under the same URL.
     * Nothing happens when no cookie is stored.
     */
    public static void copyNidCookiesFromXwalkToNative() {
        // copy only when a non-default cookie engine is in use
        if(CookieManager.getEngineType() != 0) {
            String rawCookieString = CookieManager.getInstance().getCookie(CookieUtil.COOKIE_DOMAIN_NID);
            if(rawCookieString == null) return;
            List<String> nativeCookieList = Arrays.asList(rawCookieString.split(";\\s*"));

            try {
                applyCookies(CookieUtil.COOKIE_DOMAIN_NID, nativeCookieList, false);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
