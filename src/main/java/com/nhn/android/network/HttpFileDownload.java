/*
 * Downloads a URL into a local file on its own thread and reports through an Android Handler.
 * start launches run on a new thread; run connects with 15-second timeouts and an optional cookie,
 * may append an extension chosen from the response MIME type, then copies the body in 1024-byte
 * chunks until end of stream or until stop clears the volatile running flag. Messages carry
 * PROGRESS with a percentage, RESULT_SUCCESS with the final path, or RESULT_FAILURE with the path
 * after an I/O error.
 */
package com.nhn.android.network;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class HttpFileDownload
  implements Runnable
{
  /**
   * Message what codes sent to mHandler.
   */
  public static final int PROGRESS = 100;
  public static final int RESULT_FAILURE = 400;
  public static final int RESULT_SUCCESS = 200;
  public boolean mAppendExtension;
  public String mCookie;
  public String mDefaultExtension;
  Handler mHandler = null;
  public boolean mNotiProgress;
  /**
   * Used when the constructor gets a null or empty path.
   */
  public String mPathName = "/sdcard/albumimage.jpg";
  public float mReceivedRatio;
  volatile boolean mRunning = false;
  Thread mThread = null;
  public long mTotSize = 0L;
  String mUrl;

  public HttpFileDownload(String url, String pathName, Handler handler)
  {
    this(url, pathName, handler, false, null);
  }

  public HttpFileDownload(String url, String pathName, Handler handler, boolean appendExtension, String extension)
  {
    this.mUrl = url;
    this.mHandler = handler;
    if ((pathName != null) && (pathName.length() > 0))
      this.mPathName = pathName;
    this.mAppendExtension = appendExtension;
    this.mDefaultExtension = extension;
  }

  public static String getFileNameFromURL(String url)
  {
    return url.substring(1 + url.lastIndexOf('/')).trim();
  }

  public void run()
  {
    InputStream input = null;
    FileOutputStream output = null;
    try
    {
      URLConnection connection = new URL(this.mUrl).openConnection();
      byte[] buffer = new byte[1024];
      if (connection != null)
      {
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        if (this.mCookie != null)
          connection.setRequestProperty("Cookie", this.mCookie);
        input = connection.getInputStream();
        long received = 0L;
        long length = connection.getContentLength();
        // The size falls back to the bytes available right now, and mTotSize is forced to at least
        // 1 so the ratio below never divides by zero.
        if (length <= 0L)
          length = input.available();
        if (length > 0L)
          this.mTotSize = length;
        if (this.mTotSize == 0L)
          this.mTotSize = 1L;
        if (this.mAppendExtension)
        {
          String contentType = connection.getContentType();
          String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(contentType);
          if ((TextUtils.isEmpty(extension)) && (!TextUtils.isEmpty(this.mDefaultExtension)))
            extension = this.mDefaultExtension;
          // Example: path /sdcard/x with type image/png becomes /sdcard/x.png.
          if (!TextUtils.isEmpty(extension))
            this.mPathName = String.format("%s.%s", new Object[] { this.mPathName, extension });
        }
        output = new FileOutputStream(new File(this.mPathName));
        this.mRunning = true;
        while (this.mRunning)
        {
          int read = input.read(buffer);
          if (read > 0)
          {
            output.write(buffer, 0, read);
            received += read;
            // Example: 512 of 2048 bytes gives ratio 0.25 and a progress value of 25; progress
            // messages need a non-null handler, since it is used here without a check.
            this.mReceivedRatio = ((float)received / (1.0F * (float)this.mTotSize));
            if (this.mNotiProgress)
              this.mHandler.obtainMessage(PROGRESS, (int)(100.0F * this.mReceivedRatio), 0).sendToTarget();
            continue;
          }
          if (read == -1)
          {
            // Streams are closed and nulled before reporting, so the cleanup after the loop skips
            // them.
            input.close();
            output.close();
            input = null;
            output = null;
            if (this.mHandler != null)
            {
              Message message = this.mHandler.obtainMessage(RESULT_SUCCESS, this.mPathName);
              this.mHandler.sendMessage(message);
            }
            this.mRunning = false;
            break;
          }
        }
      }
      // Also reached when stop ended the loop, in which case no result message is sent.
      if (input != null)
        input.close();
      if (output != null)
        output.close();
      return;
    }
    catch (IOException exception)
    {
      this.mRunning = false;
      closeQuietly(input);
      closeQuietly(output);
      exception.printStackTrace();
      if (this.mHandler != null)
        this.mHandler.sendMessage(this.mHandler.obtainMessage(RESULT_FAILURE, this.mPathName));
    }
  }

  private static void closeQuietly(Closeable closeable)
  {
    if (closeable == null)
      return;
    try
    {
      closeable.close();
    }
    catch (IOException ignored)
    {
    }
  }

  public void setCookie(String cookie)
  {
    this.mCookie = cookie;
  }

  public boolean start()
  {
    this.mThread = new Thread(this);
    this.mThread.start();
    return true;
  }

  /**
   * The copy loop sees the cleared flag before its next read; the worker thread is also
   * interrupted.
   */
  public void stop()
  {
    this.mRunning = false;
    if (this.mThread == null)
      return;
    this.mThread.interrupt();
  }
}
