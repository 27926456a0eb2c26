/*
 * Holds the settings for one HTTP request and starts an HttpClientTask built around this session.
 * Callers pick a method with create, fill in parameters, headers and a body (entity, multipart or
 * string), then call open, which parses the URL and hands the task to HttpThreadPool or to a new
 * thread. close cancels or waits for the task, drops the handler and clears the kept response.
 * Timeouts, buffer size and the default user agent are static and shared by every session.
 */
package com.nhn.android.network;

import android.util.Pair;

import com.nhn.android.log.Logger;

import java.net.URL;
import java.net.URLConnection;
import java.security.SecureRandom;
import java.util.Vector;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class HttpBaseSession
{
  /**
   * Non-final statics, so changing one affects every session.
   */
  public static int CONNECTION_TIMEOUT = 10000;
  /**
   * Method codes stored in mMethod by create(int).
   */
  public static final int METHOD_DELETE = 2;
  public static final int METHOD_GET = 0;
  public static final int METHOD_POST = 1;
  public static int READ_BUFFUER_SIZE = 4096;
  public static int READ_TIMEOUT = 10000;
  /**
   * Static, so calling setDefaultUserAgent on any instance changes it for all sessions.
   */
  static String mDefaultUserAgent = "NAVER(inapp; search; 210)";
  static boolean mIsHostTrusted = false;
  private HttpClientTask mClientTask;
  public boolean mCompression;
  public HttpEntity mContent;
  public String mCookie;
  public HttpDataWriter mDataWriter;
  HttpSessionHandler mHandler = null;
  protected Vector<Pair> mHeaderList;
  int mMethod;
  public MultipartBody mMultiPartContent;
  public boolean mReponseCacheOn;
  String mRequestContent;
  String mRequestContentType;
  protected RequestHandler mRequestHandler = null;
  HttpRequestParam mRequestParams;
  HttpMessage mResponse;
  boolean mRunning = false;
  Thread mThread;
  public boolean mTestMode;
  URL mURL = null;
  /**
   * Chooses between the shared thread pool and a dedicated thread, both in open and in close.
   */
  public boolean mUseExecutor = true;
  public String mUserAgent = null;

  public HttpBaseSession(HttpSessionHandler handler)
  {
    this.mHandler = handler;
  }

  // Installs a default SSL socket factory that checks server certificates with the platform's default trust managers.
  private static void installDefaultSslSocketFactory()
  {
    if (!mIsHostTrusted)
    {
      try
      {
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, null, new SecureRandom());
        HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
        return;
      }
      catch (Exception exception)
      {
        exception.printStackTrace();
        return;
      }
    }
  }

  public void abort()
  {
    if (this.mClientTask != null)
      this.mClientTask.abort();
  }

  /**
   * With the executor the pool is asked to cancel the task; otherwise the task is aborted and the
   * caller waits up to one second for the thread, skipping the wait when close runs on that
   * thread, since a thread joining itself would only sit out the timeout.
   */
  public void close()
  {
    if (this.mUseExecutor)
      HttpThreadPool.getInstance().cancel(this.mClientTask);
    else if ((this.mThread != null) && (this.mThread.isAlive()) && (this.mThread != Thread.currentThread()))
    {
      abort();
      try
      {
        this.mThread.join(1000L);
      }
      catch (InterruptedException exception)
      {
        Logger.write(exception);
      }
    }
    // This reset runs whichever path was taken above; a kept response is cleared in place rather
    // than dropped.
    this.mRunning = false;
    this.mHandler = null;
    this.mClientTask = null;
    if (this.mResponse != null)
      this.mResponse.clear();
  }

  void closeSocket()
  {
  }

  public boolean create()
  {
    return true;
  }

  public boolean create(int method)
  {
    this.mMethod = method;
    // Only METHOD_POST gets a fresh parameter set here. This replaces any parameters
    // collected before.
    if (method == METHOD_POST)
      this.mRequestParams = new HttpRequestParam();
    return true;
  }

  /**
   * Creates the set on first use, so parameters can also be collected after create(METHOD_GET),
   * which makes none.
   */
  public HttpRequestParam getRequestParam()
  {
    if (this.mRequestParams == null)
      this.mRequestParams = new HttpRequestParam();
    return this.mRequestParams;
  }

  public HttpMessage getResponse()
  {
    return this.mResponse;
  }

  public boolean open(String url)
  {
    try
    {
      this.mURL = new URL(url);
    }
    catch (Exception exception)
    {
      return false;
    }
    int port = this.mURL.getPort();
    // Without an explicit port only http and https are accepted.
    if (((port == 0) || (port == -1)) && (!this.mURL.getProtocol().equalsIgnoreCase("http"))
        && (!this.mURL.getProtocol().equalsIgnoreCase("https")))
      return false;
    if (this.mUseExecutor)
    {
      // The task is stored in mClientTask before it starts, so abort and close can reach it.
      HttpThreadPool.getInstance().execute(this.mClientTask = new HttpClientTask(this, this));
    }
    else
    {
      this.mThread = new Thread(this.mClientTask = new HttpClientTask(this, this));
      this.mThread.start();
    }
    return true;
  }

  void setDefaultUserAgent(String userAgent)
  {
    mDefaultUserAgent = userAgent;
  }

  public void setHeaderList(Vector<Pair> headerList)
  {
    this.mHeaderList = headerList;
  }

  public void setReponseCacheMode(boolean responseCacheOn)
  {
    this.mReponseCacheOn = responseCacheOn;
  }

  /**
   * Each overload sets the content type and its own body field only, so a body given earlier
   * through another overload stays set.
   */
  public void setRequestContent(String contentType, HttpEntity content)
  {
    this.mRequestContentType = contentType;
    this.mContent = content;
  }

  public void setRequestContent(String contentType, MultipartBody multiPartContent)
  {
    this.mRequestContentType = contentType;
    this.mMultiPartContent = multiPartContent;
  }

  public void setRequestContent(String contentType, String content)
  {
    this.mRequestContentType = contentType;
    this.mRequestContent = content;
  }

  public void setRequestHandler(RequestHandler requestHandler)
  {
    this.mRequestHandler = requestHandler;
  }

  public void setUserAgent(String userAgent)
  {
    this.mUserAgent = userAgent;
  }

  /**
   * Hook set through setRequestHandler: one method maps a URL string to another, and the other
   * receives the URLConnection together with this session.
   */
  public static abstract interface RequestHandler
  {
    public abstract String getRequestURL(String url);

    public abstract void handleRequest(URLConnection connection, HttpBaseSession session);
  }
}
