package com.nhn.android.network;

import java.util.List;
import java.util.Map;

/**
 * The response of one session: status code, headers and content. It is handed to
 * HttpSessionHandler.onResult.
 */
public class HttpMessage
{
  HttpContent mContent;
  Map<String, List<String>> mHeaders;
  int mStatusCode;
  String mUrl;

  public HttpMessage(String url)
  {
    this.mUrl = url;
  }

  public void clear()
  {
    this.mContent = null;
    this.mHeaders = null;
  }

  public HttpContent getContent()
  {
    return this.mContent;
  }

  public Map<String, List<String>> getHeaders()
  {
    return this.mHeaders;
  }

  public int getStatusCode()
  {
    return this.mStatusCode;
  }

  public String getUrl()
  {
    return this.mUrl;
  }
}
