/*
 * Wraps the platform android.webkit.CookieSyncManager, or DummyCookieSyncManager, through
 * reflection, choosing the class once from WebEngine's type code when this class initializes.
 * createInstance must run first: it replaces the shared wrapper and creates the target through
 * that class's static createInstance(Context). Before that, getInstance returns null and invoke
 * does nothing.
 */
package com.nhn.webkit;

import android.content.Context;

import java.lang.reflect.Method;

public class CookieSyncManager{

	static String[] CLS_NAME = new String[] { "android.webkit.CookieSyncManager","com.nhn.webkit.DummyCookieSyncManager"};
	static String mClass = CLS_NAME[WebEngine.mEngineType.getTypeCode()];
	static Object mCookieSyncManager = null;
	static CookieSyncManager mInstance = null;

	public static CookieSyncManager createInstance(Context context) {
		// getInstance takes the same class lock, so it waits until creation, including the target
		// lookup, has finished.
		synchronized (CookieSyncManager.class) {
			mInstance = new CookieSyncManager();
			Class<?> cls;
			try {
				cls = Class.forName(mClass);
				mCookieSyncManager = cls.getDeclaredMethod("createInstance",Context.class).invoke(cls, context); 
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return CookieSyncManager.mInstance;
		}
	}
	
	public static CookieSyncManager getInstance() {
		synchronized (CookieSyncManager.class) {
			return CookieSyncManager.mInstance;
		}
	}
	
	static Object invoke(String name, Object... args) {
		Object obj = null;
		if (mCookieSyncManager != null) {
			Class<?>[] argsCls = null;
			try {
				if(args != null){
					argsCls = new Class<?>[args.length];
					// Argument types come from runtime classes with no primitive mapping; every
					// method forwarded below takes no arguments.
					for(int i = 0 ; i < args.length ; i++)
						argsCls[i] = Class.forName(args[i].getClass().getName());
				}
				Method method = Class.forName(mClass).getDeclaredMethod(name, argsCls);
				obj = method.invoke(mCookieSyncManager, args);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return obj;
	}
	
	public void flush() {
		invoke("flush");
	}

	public boolean isValid() {
		return (mCookieSyncManager != null)?true:false;
	}

	public void resetSync() {
		invoke("resetSync");
	}

	public void run() {
		invoke("run");
	}

	public void startSync(){
		invoke("startSync");
	}
	
	public void stopSync(){
		invoke("stopSync");
	}
	
	public void sync(){
		invoke("sync");
	}
}
