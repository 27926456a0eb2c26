/*
 * Pairs the fully buffered response bytes with the Content-Type string as the connection reported
 * it, which may be null.
 */
package com.nhn.android.network;

/**
 * The body of a response, held in memory.
 */
public class HttpContent
{
  byte[] mBytes;
  String mContentType;

  public HttpContent(byte[] bytes, String contentType)
  {
    this.mBytes = bytes;
    this.mContentType = contentType;
  }

  public byte[] getBytes()
  {
    return this.mBytes;
  }

  public String getContentType()
  {
    return this.mContentType;
  }

  public int getLength()
  {
    return (this.mBytes == null) ? 0 : this.mBytes.length;
  }
}
