package com.nhn.android.network;

/**
 * The app's user agent string, built once from the service name and app version and shared by
 * every request that asks for it.
 */
public class UserAgent
{
  static String mUserAgent = null;

  public static synchronized void create(String service, String version)
  {
    mUserAgent = "NAVER(inapp; " + service + "; " + version + ")";
    HttpBaseSession.mDefaultUserAgent = mUserAgent;
  }

  public static synchronized String get()
  {
    return mUserAgent;
  }

  public static synchronized void clearUserAgent()
  {
    mUserAgent = null;
  }
}
