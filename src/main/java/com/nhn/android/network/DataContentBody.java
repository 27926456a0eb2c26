/*
 * Request body held as one byte array: it is read through a fresh stream on each getContent call,
 * written whole by writeTo, and sized by the array length. Two static factories build a
 * form-encoded body from name/value pairs or a JSON body from a string, and each sets the
 * Content-Type after construction.
 */
package com.nhn.android.network;

import com.nhn.android.baseapi.NameValuePair;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;

public class DataContentBody extends AbstractHttpEntity
{
  byte[] data;

  protected DataContentBody()
  {
  }

  /**
   * Leaves the Content-Type unset; the factories below set it after calling this constructor.
   */
  public DataContentBody(String content, String charset)
  {
    this.data = content.getBytes();
  }

  public DataContentBody(byte[] data)
  {
    setContentType("application/octet-stream");
    this.data = data;
  }

  /**
   * Joins pairs as name=value with '&', URL-encoding only the values while names go in as given.
   * Example: (q, "a b") and (n, "1") give q=a+b&n=1, and an empty array gives an empty body.
   */
  public static HttpEntity createUrlEncodedContent(NameValuePair[] pairs)
    throws Exception
  {
    int count = pairs.length;
    StringBuilder builder = new StringBuilder();
    for (int i = 0; i < count; i++)
    {
      if (i > 0)
        builder.append("&");
      builder.append(pairs[i].getName());
      builder.append("=");
      builder.append(URLEncoder.encode(pairs[i].getValue(), "UTF-8"));
    }
    DataContentBody body = new DataContentBody(builder.toString(), "UTF-8");
    body.setContentType("application/x-www-form-urlencoded");
    return body;
  }

  public static HttpEntity getDataContentBody(String content)
  {
    DataContentBody body = new DataContentBody(content, "UTF-8");
    body.setContentType("application/json");
    return body;
  }

  public void consumeContent()
    throws IOException, UnsupportedOperationException
  {
    throw new RuntimeException("Stub!");
  }

  /**
   * Each call wraps the same array in a new stream, so every caller starts reading from the first
   * byte.
   */
  public InputStream getContent()
    throws IOException, IllegalStateException
  {
    return new ByteArrayInputStream(this.data);
  }

  public Header getContentEncoding()
  {
    return this.contentEncoding;
  }

  /**
   * Counts bytes, not characters, so multi-byte text gives a length larger than the string's.
   */
  public long getContentLength()
  {
    return this.data.length;
  }

  public Header getContentType()
  {
    return this.contentType;
  }

  public boolean isChunked()
  {
    return this.chunked;
  }

  public boolean isRepeatable()
  {
    return false;
  }

  public boolean isStreaming()
  {
    return false;
  }

  public void setChunked(boolean chunked)
  {
    this.chunked = chunked;
  }

  public void setContentEncoding(Header contentEncoding)
  {
    this.contentEncoding = contentEncoding;
  }

  public void setContentEncoding(String value)
  {
    this.contentEncoding = new HttpHeader("Content-Encoding", value);
  }

  public void setContentType(Header contentType)
  {
    this.contentType = contentType;
  }

  public void setContentType(String value)
  {
    this.contentType = new HttpHeader("Content-Type", value);
  }

  public void writeTo(OutputStream stream)
    throws IOException
  {
    stream.write(this.data);
  }
}
