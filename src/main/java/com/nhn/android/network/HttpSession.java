/*
 * Adapts the base session's two-call handler (progress and result) to the step callbacks of its
 * nested listener: a progress percent becomes onProgress(current, 100), and dispatch fans a result
 * out by its status.
 */
package com.nhn.android.network;

/**
 * A session that reports its response in steps (headers, redirect, completion or error, then
 * finish) to its own HttpSession.HttpSessionHandler. It runs on the HttpBaseSession transport.
 */
public class HttpSession extends HttpBaseSession
{
  public interface HttpSessionHandler
  {
    void onHeaders(HttpSession connection, RequestHeaders headers);

    void onComplete(HttpSession connection, int statusCode, RequestHeaders headers, byte[] data);

    void onError(HttpSession connection, String url, HttpSessionError error);

    void onFinish(HttpSession connection);

    void onPostProgress(HttpSession connection, int current, int total);

    void onProgress(HttpSession connection, int current, int total);

    void onRedirect(HttpSession connection, String url);
  }

  HttpSessionHandler mListener;

  public HttpSession(HttpSessionHandler listener)
  {
    super(null);
    this.mListener = listener;
    // The adapter reads mListener on every call, so a listener set later is the one that gets
    // notified.
    this.mHandler = new com.nhn.android.network.HttpSessionHandler()
    {
      public void onProgress(int progress, Object data)
      {
        if (HttpSession.this.mListener != null)
          HttpSession.this.mListener.onProgress(HttpSession.this, progress, 100);
      }

      public void onResult(int result, Object data)
      {
        HttpSession.this.dispatch(result, (HttpMessage)data);
      }
    };
  }

  /**
   * The listener is read once into a local so that one dispatch goes to a single listener even if
   * the field changes meanwhile.
   */
  void dispatch(int result, HttpMessage message)
  {
    HttpSessionHandler listener = this.mListener;
    if (listener == null)
      return;
    RequestHeaders headers = new RequestHeaders((message != null) ? message.getHeaders() : null);
    // Example: 302 gives onHeaders, onRedirect, onError("HTTP 302") and onFinish; 200 gives
    // onHeaders, onComplete and onFinish; -1 gives only onError and onFinish.
    if (result > 0)
      listener.onHeaders(this, headers);
    if ((result >= 300) && (result < 400))
      listener.onRedirect(this, headers.getValue("location:"));
    if ((result >= 200) && (result < 300))
    {
      HttpContent content = message.getContent();
      listener.onComplete(this, result, headers, (content != null) ? content.getBytes() : null);
    }
    else
    {
      listener.onError(this, (message != null) ? message.getUrl() : null, new HttpSessionError(result, "HTTP " + result));
    }
    listener.onFinish(this);
  }
}
