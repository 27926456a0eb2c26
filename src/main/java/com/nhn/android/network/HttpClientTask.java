/*
 * run lets the request handler replace the URL, stores a fresh HttpMessage on the session and
 * calls request, which configures the connection, sends a POST body through sendBody and reads the
 * body through readAll. The connection is kept in a volatile field so that abort, called from
 * another thread, can disconnect it, and an aborted task reports nothing. session.mRunning is true
 * while run is active.
 */
package com.nhn.android.network;

import android.util.Pair;

import com.nhn.android.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

/**
 * Runs one request of a session on HttpURLConnection: applies the session's settings, sends the
 * body, reads the whole response into an HttpMessage and reports it through the session's
 * handler (onResult with the HTTP status, or -1 when the request failed).
 */
public class HttpClientTask
  implements Runnable
{
  public static final int RESULT_FAILURE = -1;
  /**
   * abort sets this from any thread; readAll checks it before each read, and run checks it before
   * reporting.
   */
  volatile boolean mAborted = false;
  volatile HttpURLConnection mConnection;
  HttpBaseSession mSession;
  Object mOwner;

  public HttpClientTask(HttpBaseSession session, Object owner)
  {
    this.mSession = session;
    this.mOwner = owner;
  }

  public void abort()
  {
    this.mAborted = true;
    // Copying the field to a local keeps a concurrent clear in run's finally from turning it null
    // between the check and the disconnect.
    HttpURLConnection connection = this.mConnection;
    if (connection != null)
      connection.disconnect();
  }

  public void run()
  {
    HttpBaseSession session = this.mSession;
    session.mRunning = true;
    String url = session.mURL.toString();
    if (session.mRequestHandler != null)
    {
      String requestUrl = session.mRequestHandler.getRequestURL(url);
      if (requestUrl != null)
        url = requestUrl;
    }
    HttpMessage message = new HttpMessage(url);
    // The message is stored before the request so the session holds it even on failure, with
    // whatever parts were filled in.
    session.mResponse = message;
    int result = RESULT_FAILURE;
    try
    {
      result = request(session, url, message);
    }
    catch (Exception exception)
    {
      Logger.write(exception);
      result = RESULT_FAILURE;
    }
    finally
    {
      // The connection is disconnected again here because request may throw before reaching its
      // own disconnect.
      HttpURLConnection connection = this.mConnection;
      if (connection != null)
        connection.disconnect();
      this.mConnection = null;
    }
    session.mRunning = false;
    HttpSessionHandler handler = session.mHandler;
    if (!this.mAborted && handler != null)
      handler.onResult(result, message);
  }

  int request(HttpBaseSession session, String url, HttpMessage message)
    throws IOException
  {
    // The connection is stored at once so abort can reach it while it connects or reads.
    HttpURLConnection connection = (HttpURLConnection)new URL(url).openConnection();
    this.mConnection = connection;
    connection.setConnectTimeout(HttpBaseSession.CONNECTION_TIMEOUT);
    connection.setReadTimeout(HttpBaseSession.READ_TIMEOUT);
    connection.setUseCaches(session.mReponseCacheOn);
    // The session's own agent takes priority over the class-wide default; with neither set, the
    // connection's default agent stays.
    String userAgent = (session.mUserAgent != null) ? session.mUserAgent : HttpBaseSession.mDefaultUserAgent;
    if (userAgent != null)
      connection.setRequestProperty("User-Agent", userAgent);
    if ((session.mCookie != null) && (session.mCookie.length() > 0))
      connection.setRequestProperty("Cookie", session.mCookie);
    if (session.mCompression)
      connection.setRequestProperty("Accept-Encoding", "gzip");
    if (session.mHeaderList != null)
    {
      // Unlike the set calls above, addRequestProperty keeps earlier values, so a name listed
      // twice is sent twice.
      for (Pair header : session.mHeaderList)
        connection.addRequestProperty(String.valueOf(header.first), String.valueOf(header.second));
    }
    // The request handler runs after every header above is set, so it can override any of them.
    if (session.mRequestHandler != null)
      session.mRequestHandler.handleRequest(connection, session);

    // POST gets its method inside sendBody, and any method value other than DELETE or POST falls
    // back to GET.
    if (session.mMethod == HttpBaseSession.METHOD_DELETE)
      connection.setRequestMethod("DELETE");
    else if (session.mMethod == HttpBaseSession.METHOD_POST)
      sendBody(session, connection);
    else
      connection.setRequestMethod("GET");

    int status = connection.getResponseCode();
    message.mStatusCode = status;
    message.mHeaders = connection.getHeaderFields();
    // From status 400 up, the body comes from the error stream because getInputStream would throw;
    // the status is still returned as the result, not -1.
    InputStream input = (status >= 400) ? connection.getErrorStream() : connection.getInputStream();
    if (input != null)
    {
      if ("gzip".equalsIgnoreCase(connection.getContentEncoding()))
        input = new GZIPInputStream(input);
      message.mContent = new HttpContent(readAll(session, connection, input), connection.getContentType());
    }
    connection.disconnect();
    return status;
  }

  /**
   * The body source is picked in this order: multipart entity, entity, raw string as UTF-8, then
   * the session's form parameters, and only the form parameters default the content type to
   * form-urlencoded. An entity's own Content-Type is used when the session sets none. A known
   * length gives fixed-length streaming; an entity without a positive length is sent chunked.
   */
  void sendBody(HttpBaseSession session, HttpURLConnection connection)
    throws IOException
  {
    connection.setRequestMethod("POST");
    connection.setDoOutput(true);
    String contentType = session.mRequestContentType;
    HttpEntity entity = null;
    byte[] body = null;
    if (session.mMultiPartContent != null)
      entity = session.mMultiPartContent;
    else if (session.mContent != null)
      entity = session.mContent;
    else if (session.mRequestContent != null)
      body = session.mRequestContent.getBytes("UTF-8");
    else
    {
      HttpRequestParam params = session.getRequestParam();
      body = params.toUrlEncodedString().getBytes("UTF-8");
      if (contentType == null)
        contentType = "application/x-www-form-urlencoded";
    }
    if ((contentType == null) && (entity != null) && (entity.getContentType() != null))
      contentType = entity.getContentType().getValue();
    if (contentType != null)
      connection.setRequestProperty("Content-Type", contentType);
    if (body != null)
      connection.setFixedLengthStreamingMode(body.length);
    else if (entity.getContentLength() > 0L)
      connection.setFixedLengthStreamingMode(entity.getContentLength());
    else
      connection.setChunkedStreamingMode(HttpBaseSession.READ_BUFFUER_SIZE);
    OutputStream output = connection.getOutputStream();
    try
    {
      if (body != null)
        output.write(body);
      else
        entity.writeTo(output);
      output.flush();
    }
    finally
    {
      output.close();
    }
  }

  /**
   * Reads the body, reporting progress in percent when the length is known and copying it to the
   * session's data writer, if any.
   */
  byte[] readAll(HttpBaseSession session, HttpURLConnection connection, InputStream input)
    throws IOException
  {
    // Progress is reported only when Content-Length is known. For example, with 2000 bytes total,
    // 500 received gives onProgress(25); a missing length (-1) gives no progress calls.
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    HttpDataWriter writer = session.mDataWriter;
    long total = connection.getContentLength();
    long received = 0L;
    byte[] buffer = new byte[HttpBaseSession.READ_BUFFUER_SIZE];
    try
    {
      if (writer != null)
        writer.begin();
      int read;
      while (!this.mAborted && (read = input.read(buffer)) > 0)
      {
        output.write(buffer, 0, read);
        if (writer != null)
          writer.write(buffer, 0, read);
        received += read;
        HttpSessionHandler handler = session.mHandler;
        if ((total > 0L) && (handler != null))
          handler.onProgress((int)(received * 100L / total), session);
      }
    }
    finally
    {
      // The writer is closed in finally, so its trailer is written and the file closed even when
      // reading fails.
      input.close();
      if (writer != null)
        writer.close();
    }
    // An abort surfaces as an IOException, which makes run treat the request as failed.
    if (this.mAborted)
      throw new IOException("aborted");
    return output.toByteArray();
  }
}
