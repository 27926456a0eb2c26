/*
 * Connects a native crash library to Java crash reporting and keeps, in one private preferences
 * file, the state needed to restore the browser after a crash. The static block loads the library
 * once, and registerNativeCrashHandler hooks up the native side. sendWebCoreCrash and
 * sendNativeCrashDump become NativeError reports only while CrashReportManager's sending switch is
 * on. Callers save the last URLs, activity stack, user agent and app version ahead of time. On the
 * next start, restoreProcess reads the crash text file in the app files directory and may reopen
 * the saved URL once and report the crash.
 */
package com.nhn.android.search.crashreport;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.nhn.android.log.Logger;
import com.nhn.android.search.SearchApplication;
import com.nhn.android.search.browser.BrowserLauncher;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class NativeCrashHandler {
    /**
     * Every save, get and remove method here uses this file, and clearRetryUrl wipes all of it.
     */
    public static final String PREF_INAPPWEBVIEW = "inappwebview";
    private static final String LIB_NAME = "CrashHandler";
    /**
     * Set once System.loadLibrary succeeds, and reset to false if linking fails so that a later
     * loadLibrary call tries again.
     */
    private static boolean isLoaded = false;
    
    public static final String KEY_URL = "last_url";
    public static final String KEY_SEARCHSUGGEST_URL = "searchsuggest_url";
    public static final String KEY_SLIDE_URL = "last_slide_url";
    public static final String KEY_SECONDSLIDE_URL = "last_secondslide_url";
    public static final String KEY_RETRY_COUNT = "retry_count";
    public static final String KEY_ACTIVITY_STACK = "last_activity_stack";
    public static final String KEY_USER_AGENT = "last_user_agent";
    public static final String KEY_APP_VERSION = "last_app_version";
    public static final String KEY_IS_HIGGS = "last_is_higgs";
    /**
     * Key for the time of the last URL save, in epoch milliseconds from System.currentTimeMillis.
     */
    public static final String KEY_URL_SAVED_MILLS = "url_saved_mills";
    private static NativeCrashHandler instance;
    /**
     * Context from the last registerNativeCrashHandler call. It is null after unregistering and is
     * passed to CrashReportManager.getInstance when a crash is reported.
     */
    Context context = null;
    public static NativeCrashHandler getInstance() {
        synchronized (NativeCrashHandler.class) {
        	if(instance == null){
        		instance = new NativeCrashHandler();
        	}
            return instance;
        }
    }
    
    private NativeCrashHandler(){
    	
    }

    /*
     * return : false (fail)
     */
    private native boolean registerNativeCrash();
    
    /**
     * Calling a native method whose library is not linked throws UnsatisfiedLinkError, and this
     * call does not catch it.
     */
    private native void unResigerNativeCrash() ;
    
    
    /**
     * Loads the native crash handler library.
     */
    static{
        // Runs when the class is first initialized, before getInstance or any static method here
        // can be used.
        loadLibrary();
    }

    public static void loadLibrary(){
    	try{
    		// The flag stops repeated loads, so once the library is loaded later calls do nothing.
    		if( !isLoaded ){
    			System.loadLibrary(LIB_NAME);
    			isLoaded = true;
    		}
    	}
    	catch(UnsatisfiedLinkError error){
    		isLoaded = false;
    		// The error is swallowed: fillInStackTrace only refreshes its stack trace, and nothing
    		// is logged or rethrown, so failure shows only in the isLoaded flag.
    		error. fillInStackTrace();
    	}
    	catch(Exception e){
    		e. fillInStackTrace();
    	}
    }
    
    public void registerNativeCrashHandler(Context context){
    	// Stored before registering so that makeCrashReport has a context when a crash callback
    	// arrives.
    	this.context = context;
    	boolean isLoadSuccess = false;
    	//register Runtime
		try{
			// The native method returns false on failure and throws UnsatisfiedLinkError when the
			// library is not linked; both cases lead to the retry below.
			isLoadSuccess = registerNativeCrash();
		}
		catch(UnsatisfiedLinkError error){
			isLoadSuccess = false;
		}
		
		//로딩 실패?
		if(!isLoadSuccess ){
			Logger.e(LIB_NAME, "Could not register for native crash as nativeCrashHandler_onLoad was not called in JNI context");
			// Retries loading the library for later calls; registration itself is not tried again
			// here.
			loadLibrary();
		}
    }
    
    /**
     * 콜백 해제
     */
    public void unRegisterNativeCrashHandler(){
    	this.context = null;
    	//C++ <- java 
    	unResigerNativeCrash();
    }
    
    public String lastUrl = "";

    public void sendWebCoreCrash(String msg){
    	makeCrashReport(msg);
    }
    public void sendNativeCrashDump(String msg){
    	makeCrashReport(msg);
    }
    /**
     * Wraps the text in a NativeError, which prefixes the message, and reports it at ERROR level
     * through the application context with no extra message. Nothing is sent while the sending
     * switch is off.
     */
    private void makeCrashReport(String msg){
    	if(CrashReportManager.getInstance(context).isSending()){
    		NativeError e = new NativeError(msg);
        	CrashReporter.getInstance(SearchApplication.getAppContext()).report(AbstractReportSender.SendLevel.ERROR, null, e);
    	}
    }
    
    public static String readFileAsString(String filePath) {
        // The buffer is sized from the file length cast to int. A missing file has length 0,
        // opening it then throws, and null is returned. A file that opens and reads is decoded
        // with the platform default charset.
        byte[] buffer = new byte[(int) new File(filePath).length()];
        BufferedInputStream f = null;
        try {
            f = new BufferedInputStream(new FileInputStream(filePath));
            f.read(buffer);
        } catch (IOException e) {
            return null;
        } finally {
            if (f != null) {
                try {
                    // Close failures are ignored, so a successful read still returns its text.
                    f.close();
                } catch (IOException ignored) {
                }
            }
        }
        return new String(buffer);
    }
    private static String getCrashTextFilePath(){
    	// An empty string means no path could be built, because there was no application context,
    	// no files directory, or the lookup threw.
    	String pathName = "";
    	try{
    		if( SearchApplication.getAppContext() != null ){
    			if( SearchApplication.getAppContext().getFilesDir() != null )
    				pathName = SearchApplication.getAppContext().getFilesDir().getAbsolutePath() + File.separator + "/native_crash.txt";
    		}    		
    	}
    	catch(Exception e){}
        return pathName;
    }    
    public static String crashSignalCheck(){
		// The result is the file's text, an empty string when there is no path or no file, or null
		// when reading fails.
		String signalCode = "";    		
		File path_signal = null;
		
        if(getCrashTextFilePath().length() == 0){
        }
        else{
            path_signal = new File(getCrashTextFilePath());
            if(path_signal != null && path_signal.exists() ){
                signalCode = readFileAsString(path_signal.getPath());
                // The file is deleted only after non-empty content was read, so one crash is
                // reported once; an empty file stays where it is.
                if( signalCode != null && !signalCode.equals("")){
            		fileDelete();
                }
            }
        }

        return signalCode;
    }
    
    private static void fileDelete(){
    	 if(getCrashTextFilePath().length() == 0){
         }
         else{
        	 File path_signal = new File(getCrashTextFilePath());
        	 if( path_signal!= null )
        		 path_signal.delete();
         }    	
    }

    
    public void saveUrl(String url){
 	   // The writers here use commit, so the value is written to disk before the method returns
 	   // rather than later, as apply would do.
 	   SharedPreferences pref = SearchApplication.getAppContext().getSharedPreferences(PREF_INAPPWEBVIEW, Context.MODE_PRIVATE);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putString(KEY_URL, url)
                        .commit();
            }
        }
        // Saving any URL (main, search suggest or slide) also refreshes the timestamp that
        // getMillsUrlSaved reads.
        saveUrlSavedMills();
    }

    public void saveSearchSuggestUrl(String url){
  	   SharedPreferences pref = SearchApplication.getAppContext().getSharedPreferences(PREF_INAPPWEBVIEW, Context.MODE_PRIVATE);
         if (pref != null) {
             SharedPreferences.Editor editor = pref.edit();
             if (editor != null) {
                 editor.putString(KEY_SEARCHSUGGEST_URL, url)
                         .commit();
             }
         } 
         saveUrlSavedMills();
     }
    
    public static String getSearchSuggestUrl(){
    	// Getters fall back to the string "none" when the key is absent, and restoreBrowserAlert
    	// tests for exactly that value.
    	String savedUrl = "none";
    	 SharedPreferences pref = SearchApplication.getAppContext().getSharedPreferences(PREF_INAPPWEBVIEW, Context.MODE_PRIVATE);
         if (pref != null) {
        	 savedUrl = pref.getString(KEY_SEARCHSUGGEST_URL, "none");
         }
         return savedUrl;
    }
    
    
    public static void removeSearchSuggestUrl(){
    	 SharedPreferences pref = SearchApplication.getAppContext().getSharedPreferences(PREF_INAPPWEBVIEW, Context.MODE_PRIVATE);
         if (pref != null) {
             SharedPreferences.Editor editor = pref.edit();
             if (editor != null) {
                 editor.remove(KEY_SEARCHSUGGEST_URL)
                         .commit();
             }
         }     
    }
    
    public void saveSlideUrl(String url, boolean isSecondSlide){
    	// The second-slide key is used when isSecondSlide is true, and the first-slide key
    	// otherwise.
    	String key = KEY_SLIDE_URL;
    	if(isSecondSlide){
    		key = KEY_SECONDSLIDE_URL;
    	}
  	   SharedPreferences pref = SearchApplication.getAppContext().getSharedPreferences(PREF_INAPPWEBVIEW, Context.MODE_PRIVATE);
         if (pref != null) {
             SharedPreferences.Editor editor = pref.edit();
             if (editor != null) {
                 editor.putString(key, url)
                         .commit();
             }
         } 
         saveUrlSavedMills();
     }
    
    public static String getSavedSlideUrl(boolean isSecondSlide){
    	String key = KEY_SLIDE_URL;
    	if(isSecondSlide){
    		key = KEY_SECONDSLIDE_URL;
    	}
    	String savedUrl = "none";
    	 SharedPreferences pref = SearchApplication.getAppContext().getSharedPreferences(PREF_INAPPWEBVIEW, Context.MODE_PRIVATE);
         if (pref != null) {
        	 savedUrl = pref.getString(key, "none");
         }
         return savedUrl;
    }
    
    
    public static void removeSlideUrl(boolean isSecondSlide){
    	String key = KEY_SLIDE_URL;
    	if(isSecondSlide){
    		key = KEY_SECONDSLIDE_URL;
    	}
    	
    	 SharedPreferences pref = SearchApplication.getAppContext().getSharedPreferences(PREF_INAPPWEBVIEW, Context.MODE_PRIVATE);
         if (pref != null) {
             SharedPreferences.Editor editor = pref.edit();
             if (editor != null) {
                 editor.remove(key)
                         .commit();
             }
         }     
    }
    
   
    public static void removeSavedUrl(){
    	 SharedPreferences pref = SearchApplication.getAppContext().getSharedPreferences(PREF_INAPPWEBVIEW, Context.MODE_PRIVATE);
         if (pref != null) {
             SharedPreferences.Editor editor = pref.edit();
             if (editor != null) {
                 editor.remove(KEY_URL)
                         .commit();
             }
         }     
    }
    
    public static String getSavedUrl(){
    	String savedUrl = "none";
    	 SharedPreferences pref = SearchApplication.getAppContext().getSharedPreferences(PREF_INAPPWEBVIEW, Context.MODE_PRIVATE);
         if (pref != null) {
        	 savedUrl = pref.getString(KEY_URL, "none");
         }
         return savedUrl;
    }
    
    /**
     * Retry flags use the URL itself as the key, so a URL equal to one of the KEY_ constants would
     * share that entry. Returns false when no flag was saved.
     */
    public static boolean getRetryUrl(String url){
 	   boolean isRetry = false;
 	   SharedPreferences pref = SearchApplication.getAppContext().getSharedPreferences(PREF_INAPPWEBVIEW, Context.MODE_PRIVATE);
         if (pref != null) {
         	isRetry = pref.getBoolean(url, false);
         }
         return isRetry;
    }
    
    public static void clearRetryUrl(){
    	SharedPreferences pref = SearchApplication.getAppContext().getSharedPreferences(PREF_INAPPWEBVIEW, Context.MODE_PRIVATE);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                // Removes every key in the file, not just retry flags: the saved URLs, timestamp,
                // activity stack, user agent, app version and is-Higgs flag go too.
                editor.clear()
                        .commit();
            }
        }  
    }
    public static void removeRetryUrl(String url){
    	 SharedPreferences pref = SearchApplication.getAppContext().getSharedPreferences(PREF_INAPPWEBVIEW, Context.MODE_PRIVATE);
         if (pref != null) {
             SharedPreferences.Editor editor = pref.edit();
             if (editor != null) {
                 editor.remove(url)
                         .commit();
             }
         }     
    }
    
    /**
     * restoreBrowserAlert stores true here; storing false reads the same as having no flag.
     */
    public static void saveRetryUrl(String url, boolean isRetry){
    	SharedPreferences pref = SearchApplication.getAppContext().getSharedPreferences(PREF_INAPPWEBVIEW, Context.MODE_PRIVATE);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putBoolean(url, isRetry)
                        .commit();
            }
        }     
    }
    public static long getMillsUrlSaved(){
    	// 0 means no URL save time has been recorded.
    	long savedMills = 0;
    	 SharedPreferences pref = SearchApplication.getAppContext().getSharedPreferences(PREF_INAPPWEBVIEW, Context.MODE_PRIVATE);
         if (pref != null) {
        	 savedMills = pref.getLong(KEY_URL_SAVED_MILLS, savedMills);
         }
         return savedMills;
    }

    private void saveUrlSavedMills(){
    	 SharedPreferences pref = SearchApplication.getAppContext().getSharedPreferences(PREF_INAPPWEBVIEW, Context.MODE_PRIVATE);
         if (pref != null) {
             SharedPreferences.Editor editor = pref.edit();
             if (editor != null) {
                 editor.putLong(KEY_URL_SAVED_MILLS, System.currentTimeMillis())
                         .commit();
             }
         } 
    }
    
    public static void removeUrlSavedMills(){
   	 SharedPreferences pref = SearchApplication.getAppContext().getSharedPreferences(PREF_INAPPWEBVIEW, Context.MODE_PRIVATE);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.remove(KEY_URL_SAVED_MILLS)
                        .commit();
            }
        }     
   }

    public static void saveActivityStack(){
    	// A null or empty stack removes the key instead of storing it, so getActivityStack then
    	// returns "none".
    	String stack = CrashReporter.getActivityStack();
  	   SharedPreferences pref = SearchApplication.getAppContext().getSharedPreferences(PREF_INAPPWEBVIEW, Context.MODE_PRIVATE);
         if (pref != null) {
             SharedPreferences.Editor editor = pref.edit();
             if (editor != null) {
            	 if( TextUtils.isEmpty(stack)){
            		 editor.remove(KEY_ACTIVITY_STACK)
            		 	.commit();
            	 }
            	 else{
            		 editor.putString(KEY_ACTIVITY_STACK, stack)
            		 	.commit();  
            	 }
             }
         } 
     }
    
    public static String getActivityStack(){
    	String stack = "none";
   	 SharedPreferences pref = SearchApplication.getAppContext().getSharedPreferences(PREF_INAPPWEBVIEW, Context.MODE_PRIVATE);
        if (pref != null) {
       	 stack = pref.getString(KEY_ACTIVITY_STACK, stack);
        }
        return stack;
    }
    
    public void saveUserAgent(String userAgent){
   	    SharedPreferences pref = SearchApplication.getAppContext().getSharedPreferences(PREF_INAPPWEBVIEW, Context.MODE_PRIVATE);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putString(KEY_USER_AGENT, userAgent)
                        .commit();
            }
        }  
    }
    
    public static String getUserAgent(){
    	String agent = "none";
   	    SharedPreferences pref = SearchApplication.getAppContext().getSharedPreferences(PREF_INAPPWEBVIEW, Context.MODE_PRIVATE);
        if (pref != null) {
       	 agent = pref.getString(KEY_USER_AGENT, agent);
        }
        return agent;
    }
    
    public static void removeUserAgent(){
    	 SharedPreferences pref = SearchApplication.getAppContext().getSharedPreferences(PREF_INAPPWEBVIEW, Context.MODE_PRIVATE);
         if (pref != null) {
             SharedPreferences.Editor editor = pref.edit();
             if (editor != null) {
                 editor.remove(KEY_USER_AGENT)
                         .commit();
             }
         }    
    }
   
    
    public static void restoreBrowserAlert(Context context){
    	// Reopens the last saved URL in the in-app browser and marks it as retried, so
    	// restoreProcess will not reopen that URL after a further crash.
    	String url = getSavedUrl();
    	if( url != null && !url.equals("none")){
    		BrowserLauncher.openInAppBrowser(context, url);
        	NativeCrashHandler.saveRetryUrl(url, true);
    	}
    }
   
    
    public void saveAppVersion(String version){
    	   SharedPreferences pref = SearchApplication.getAppContext().getSharedPreferences(PREF_INAPPWEBVIEW, Context.MODE_PRIVATE);
           if (pref != null) {
               SharedPreferences.Editor editor = pref.edit();
               if (editor != null) {
                   editor.putString(KEY_APP_VERSION, version)
                           .commit();
               }
           }  
    }

    public static String getAppVersion(){
   	    String version = "none";
   	    SharedPreferences pref = SearchApplication.getAppContext().getSharedPreferences(PREF_INAPPWEBVIEW, Context.MODE_PRIVATE);
           if (pref != null) {
        	   version = pref.getString(KEY_APP_VERSION, version);
           }
           return version;
      }
    
    public static void saveIsHiggs(boolean isHiggs){
   	    SharedPreferences pref = SearchApplication.getAppContext().getSharedPreferences(PREF_INAPPWEBVIEW, Context.MODE_PRIVATE);
           if (pref != null) {
               SharedPreferences.Editor editor = pref.edit();
               if (editor != null) {
                   editor.putBoolean(KEY_IS_HIGGS, isHiggs)
                           .commit();
               }
           }  
   }

   /**
    * Returns false when the flag was never saved.
    */
   public static boolean wasHiggs(){
  	    boolean isHiggs = false;
  	    SharedPreferences pref = SearchApplication.getAppContext().getSharedPreferences(PREF_INAPPWEBVIEW, Context.MODE_PRIVATE);
          if (pref != null) {
        	  isHiggs = pref.getBoolean(KEY_IS_HIGGS, false);
          }
          return isHiggs;
     }
  
   
   public static void removeIsHiggs(){
   	 SharedPreferences pref = SearchApplication.getAppContext().getSharedPreferences(PREF_INAPPWEBVIEW, Context.MODE_PRIVATE);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.remove(KEY_IS_HIGGS)
                        .commit();
            }
        }    
   }
   
   public static void removeAppVersion(){
  	 SharedPreferences pref = SearchApplication.getAppContext().getSharedPreferences(PREF_INAPPWEBVIEW, Context.MODE_PRIVATE);
       if (pref != null) {
           SharedPreferences.Editor editor = pref.edit();
           if (editor != null) {
               editor.remove(KEY_APP_VERSION)
                       .commit();
           }
       }    
  } 
   
    
    public void restoreProcess(Context context){
    	// Reading the crash file deletes it when it has content, so the restore path below runs at
    	// most once per crash file.
    	String crashReason = NativeCrashHandler.crashSignalCheck();
 		Logger.e("CrashHandler", "crashReason= " + crashReason);
 		Logger.e("CrashHandler", "retryCount= " + NativeCrashHandler.getRetryUrl( NativeCrashHandler.getSavedUrl()));
 		Logger.e("CrashHandler", "isNativeCrashSending =" + CrashReportManager.getInstance(context).isSending());
 		// All of these are required: a non-empty crash reason, a saved URL not yet retried,
 		// RESTORE mode and target device ALL, so the default PAN target skips restore. For
 		// example, after a crash with saved URL u and no retry flag, u is reopened and flagged,
 		// and the crash text is reported if sending is on.
 		if( crashReason != null
 				&& crashReason.length() > 0 
 				&& !NativeCrashHandler.getRetryUrl( NativeCrashHandler.getSavedUrl())
 				&& CrashReportManager.getInstance(context).getMode() == ReportConstants.Mode.RESTORE
 				&& CrashReportManager.getInstance(context).getTargetDevice() == ReportConstants.RestoreTargetDevice.ALL
 				){
 			restoreBrowserAlert(context);
 			if(CrashReportManager.getInstance(context).isSending()){
 				makeCrashReport(crashReason);
 			}
 		}
    }
	

}
