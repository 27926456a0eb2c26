package com.nhn.android.network;

import com.nhn.android.baseapi.NameValuePair;

import java.net.URLEncoder;
import java.util.Vector;

/**
 * Form parameters of a request, in the order added. A POST session sends them as an
 * application/x-www-form-urlencoded body.
 */
public class HttpRequestParam extends Vector<NameValuePair>
{
  public void add(String name, String value)
  {
    add(new NameValuePair(name, value));
  }

  public void add(String name, int value)
  {
    add(name, String.valueOf(value));
  }

  public void add(HttpRequestParam params)
  {
    if (params != null)
      addAll(params);
  }

  /**
   * Joins the pairs as name=value with '&', both URL-encoded as UTF-8; a null value is sent empty.
   */
  public String toUrlEncodedString()
  {
    StringBuilder builder = new StringBuilder();
    for (int i = 0; i < size(); i++)
    {
      NameValuePair pair = elementAt(i);
      if (i > 0)
        builder.append('&');
      try
      {
        builder.append(URLEncoder.encode(pair.mName, "UTF-8"));
        builder.append('=');
        if (pair.mValue != null)
          builder.append(URLEncoder.encode(pair.mValue, "UTF-8"));
      }
      catch (Exception exception)
      {
        throw new IllegalStateException(exception);
      }
    }
    return builder.toString();
  }
}
