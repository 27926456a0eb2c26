package com.nhn.android.search.preference;

import android.content.Context;

import com.nhn.webkit.CookieManager;
import com.nhn.webkit.CookieSyncManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LocationCookieManager {
	static private final Pattern locationCookiePattern = Pattern.compile("(; )?m_loc=[^;]+");
	static private final Pattern numberPattern = Pattern.compile("[0-9]+[.]?[0-9]*");
	static private final Pattern locationPairPattern = Pattern.compile("[0-9]+[.]?[0-9]*:[0-9]+[.]?[0-9]*(@[^|]*)?");
	static private LocationUpdateListener callback = null;

	/**
	 * Told after the location cookie is written or cleared.
	 */
	public interface LocationUpdateListener {
		void onLocationUpdated();
	}

	/**
	 * Nothing to initialize.
	 */
	public static void initialize(Context appCxt){
	}
	
	/**
	 * @param cb callback. called after the location cookie is written or cleared
	 */
	public static void setCallback(LocationUpdateListener cb)	{
		callback = cb;
	}
	
	public static boolean setLocationCookie(double latitude, double longitude) {
		return updateLocationCookies(new GeoLocation(latitude, longitude), true);
	}

	public static boolean updateLocationCookies(GeoLocation loc, boolean chain) {
		return writeLocationCookies(loc, chain, false);
	}
	
	/**
	 * Write/update the m_loc cookie by the provided location information.
	 * The existing location-pairs in the cookie are appended, up to 5 pairs in total.
	 * @param loc The given location info.
	 * @param chain If true, the location is stored as the last one, and the first old pair
	 * equal to the previous location is dropped.
	 * @param skipLoc2 Skip setting m_loc2 during update. DEFAULT: false
	 */
	public static boolean writeLocationCookies(GeoLocation loc, boolean chain, boolean skipLoc2) {
		boolean isDone = false;
		try	{
			if(loc.isValid()==true) {
				GeoLocation prev = null;
				if(chain) {
					prev = AppPreferences.getInstance().getLastLocation();
					AppPreferences.getInstance().setLastLocation(loc);
				}
				StringBuilder b = new StringBuilder(); // Builder for m_loc
				
				int n = 1;
				// Build lat/lon for current location.
				b.append(loc.getLatitude());
				b.append(':');
				b.append(loc.getLongitude());
				String lonlat = b.toString(); // For m_loc2 
				
				// Build m_loc by the old cookies if possible.
				String ck = getDecryptedLocation();
				if(ck!=null) {
					Matcher m = locationPairPattern.matcher(ck);
			        while(n<5 && m.find()) {
			        	if(appendIfChanged(b, m.group(), prev, chain)) n++;
			        	else chain = false;
			        }
				}
				
				int tzOffset = TimeZone.getDefault().getRawOffset();

		        final String COOKIE_EXPIRES = "expires";
		        
		        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd-MMM-yyyy HH:mm:ss", Locale.US);
		        // 5*365*24*60*60*1000 msec = 157680000000
		        Date d = new Date(157680000000L + new Date().getTime() - tzOffset);
		        String asString = dateFormat.format(d);
		        asString +=" GMT";
		        
		        CookieManager.getInstance().setCookie("http://m.naver.com", "m_loc=" + AesHexCipher.encrypt(b.toString()) + ";path=/;" + "domain=.naver.com; " + COOKIE_EXPIRES + "=" + asString);

                /* Cookie m_loc2 expires after one minute. */
				if(skipLoc2 == false) {
			        Date d2 = new Date(60000 + new Date().getTime() - tzOffset);
			        String asString2 = dateFormat.format(d2);
			        asString2 +=" GMT";

               		CookieManager.getInstance().setCookie("http://m.naver.com", "m_loc2=" + AesHexCipher.encrypt(lonlat) + ";path=/;" + "domain=.naver.com; " + COOKIE_EXPIRES + "=" + asString2);
				}

		        CookieSyncManager.getInstance().sync();
		        isDone = true;

		        if(callback!=null)	{
		        	callback.onLocationUpdated();
		        }
		        AppPreferences.getInstance().putLong("keyMLocTimestamp", System.currentTimeMillis());
			}
		} catch(Exception e) {
			
		}
		
		return isDone;
	}
	
	private static boolean appendIfChanged(StringBuilder sb, String pair, GeoLocation prevLoc, boolean check)	{
		
		// compare to previous location info
		Matcher matcher = numberPattern.matcher(pair);
		
		boolean output;
		if(check==true && pair.contains("@")==false && prevLoc!=null) {
			output = false;
			if(matcher.find()) {
				double prevLat = Double.parseDouble(matcher.group());
				if(matcher.find()) {
					double prevLon = Double.parseDouble(matcher.group());
					
					output = (prevLat!=prevLoc.getLatitude() || prevLon!=prevLoc.getLongitude());
				}
			}
		} else {
			output = true;
		}
		
		if(output)	{
			sb.append('|');
			sb.append(pair);
		}
		
		return output;
	}
	
	/**
	 * refresh current location.
	 * @param chain refresh location pair in m_loc 
	 * @return true if the location cookie was written
	 */
	public static boolean refreshLocation(boolean chain){
		boolean locStored = false;
    	
    	// copy current location
    	GeoLocation loc = new GeoLocation();
    	if(RequestSender.getInstance().copyLocation(loc))	{
    		
            // refresh
            locStored = updateLocationCookies(loc, chain);
    	}
    	
		return locStored;
	}

    public static String readLocationCookie()	{
    	CookieSyncManager csm = CookieSyncManager.getInstance();
    	String m_loc = null;
    	if (csm != null) {
	    	CookieManager cookieManager = CookieManager.getInstance();
	    	if (cookieManager != null) {
				String cookieString = cookieManager.getCookie("https://m.naver.com");
				Matcher m = locationCookiePattern.matcher(cookieString);
				if (m.find()) {
					String location_cookie = m.group();
					m_loc = location_cookie.substring(1 + location_cookie.indexOf('='));
				}
			}
    	}
    	return m_loc;
    }
    
    /**
     * m_loc 쿠키를 비운다.
     */
    public static void clearLocationCookie()	{
    	try {
			CookieManager.getInstance().setCookie("http://m.naver.com", "m_loc=;" + "path=/;domain=.naver.com;");
			
	        CookieSyncManager.getInstance().sync();
	        
	        if(callback!=null) {
	        	callback.onLocationUpdated();
	        }
    	} catch(Exception e) {
    		
    	}
    }
    
	/**
	 * Keeps the newest location of the m_loc cookie as the last location, so it outlives a
	 * cookie reset.
	 */
	public static void saveCookies() {
		String loc = getDecryptedLocation();
		if (loc == null) {
			return;
		}
		Matcher m = numberPattern.matcher(loc);
		if (m.find()) {
			String lat = m.group();
			if (m.find()) {
				AppPreferences.getInstance().setLastLatLon(lat, m.group());
			}
		}
	}

	/**
	 * Decrypt the location info in the m_loc cookie.
     * The format of m_loc is lat:lon[@...][|lat:lon[@...]][..]
	 */
	public static String getDecryptedLocation() {
    	String location_cookie = null;
    	try {
	    	String m_loc = readLocationCookie();
	    	if(m_loc != null) {
	            location_cookie = AesHexCipher.decrypt(m_loc);
	    	}
    	} catch(Exception e) {
    		e.printStackTrace();
    	}
    	return location_cookie;
	}        
}
