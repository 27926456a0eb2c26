/*
 * Forwards cookie calls by reflection to either the platform android.webkit.CookieManager or
 * XWalkCookieManager, choosing the class by an engine type read from WebEngine, or 0 when that
 * read fails. All state is static, so every instance shares one target object. getInstance fetches
 * the platform singleton for engine 0, while any other engine needs initInstance to supply the
 * object. Until a target is set, invoke does nothing and returns null.
 */
package com.nhn.webkit;

import android.os.Build;

import java.lang.reflect.Method;

public class CookieManager{
	
	/**
	 * Indexed by engine type, so getEngineType must yield 0 or 1.
	 */
	static String[] CLS_NAME = new String[] { "android.webkit.CookieManager","org.xwalk.core.XWalkCookieManager"};
	static String mClass = CLS_NAME[1];
	static int mEngineType=1;
	static Object mCookieManager = null;
	static CookieManager mInstance = null;
	
	protected CookieManager(){
		mEngineType = getEngineType();
		mClass = CLS_NAME[mEngineType];
	}
	
	public static boolean allowFileSchemeCookies() {
		// Needs a target: invoke returns null without one, and unboxing that null throws a
		// NullPointerException.
		Object ret = invoke("allowFileSchemeCookies"); 
		return (Boolean)ret;
	}
	
	/**
	 * Any reflective failure, such as WebEngine being absent, falls back to 0, the platform
	 * manager.
	 */
	public static int getEngineType(){
		try {
			Class<?> cls = Class.forName("com.nhn.webkit.WebEngine");
			if( cls != null )
				return (Integer)cls.getDeclaredMethod("getEngineType").invoke(cls);
		} catch (Exception e) { }
		return 0;
	}
	
	/**
	 * Creates the wrapper once. For engine 0 it also fetches the platform singleton; for other
	 * engines mCookieManager stays null until initInstance.
	 */
	public static CookieManager getInstance() {
		if(mInstance == null)
			mInstance = new CookieManager();
		
		if(mCookieManager == null ){
			try {
				if(mEngineType==0){
					Class<?> cls = Class.forName(CLS_NAME[0]);
					mCookieManager = cls.getDeclaredMethod("getInstance").invoke(cls);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
			
		
		return mInstance;
	}
	
	/**
	 * Installs a manager created elsewhere and refreshes the engine type and class name that the
	 * reflective calls use.
	 */
	public static void initInstance( Object cookMgr ){
		mCookieManager = cookMgr;
		mEngineType = getEngineType();
		mClass = CLS_NAME[mEngineType];
	}
	
	/**
	 * Parameter types come from each argument's runtime class (boolean for a Boolean), and the method must be declared on
	 * mClass itself. Any failure is printed and gives null.
	 */
	static Object invoke(String name, Object... args) {
		Object obj = null;
		if (mCookieManager != null) {
			Class<?>[] argsCls = null;
			try {
				// A call with no extra arguments passes an empty array, so a no-parameter method
				// is looked up; setCookie(url, value) looks up setCookie(String, String).
				if(args != null){
					argsCls = new Class<?>[args.length];
					for(int i = 0 ; i < args.length ; i++)
						argsCls[i] = (args[i] instanceof Boolean) ? boolean.class : Class.forName(args[i].getClass().getName());
				}
				Method method = Class.forName(mClass).getDeclaredMethod(name, argsCls);
				// Method.invoke ignores the receiver for static methods, so static methods of the
				// target class also work through this call.
				obj = method.invoke(mCookieManager, args);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return obj;
	}
	
	public static boolean isXWalkCookieActive() {
		try {
			Class<?> cls = Class.forName("com.nhn.webkit.WebEngine");
			if( cls != null )
				return (boolean)cls.getDeclaredMethod("isXWalkCookieActive").invoke(cls);
		} catch (Exception e) {}
		
		return false;
	}
	
	public static void setAcceptFileSchemeCookies( boolean accept ) {
		invoke("setAcceptFileSchemeCookies", accept); 
	}

	public boolean acceptCookie() {
		synchronized(this) {
			Object ret = invoke("acceptCookie");
			return (Boolean)ret;
		}
	}
	/**
	 * Any engine type other than 0 is treated as XWalk. The platform flush exists only from
	 * Lollipop on, so older versions skip it.
	 */
	public void flush(){
		if(mEngineType==0)// Android WebView
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				invoke("flush");
			}
		} else //XWalk
			invoke("flushCookieStore");
	}
	
	public String getCookie(String url) {
		Object ret = invoke("getCookie", url);
		// A missing cookie and a failed call both come back as an empty string.
		if(ret == null)
			ret="";
		return (String)ret;
	}

	public boolean isValid() {
		return (mCookieManager != null)?true:false;
	}

	public void removeAllCookie() {
		invoke("removeAllCookie");
	}

	public void removeExpiredCookie() {
		invoke("removeExpiredCookie");
	}

	public void removeSessionCookie() {
		invoke("removeSessionCookie");
	}

	public void setAcceptCookie(boolean accept) {
		synchronized(this) {
			invoke("setAcceptCookie", accept);
		}
	}

	public void setCookie(String url, String value) {
		invoke("setCookie", url, value);
		// Flushing after each set writes the cookie to storage at once.
		flush();
	}
}
