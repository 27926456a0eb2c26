/*
 * Base HTTP entity holding the chunked flag and the Content-Encoding and Content-Type headers for
 * subclasses to read and replace.
 */
package com.nhn.android.network;

import java.io.IOException;

public abstract class AbstractHttpEntity
  implements HttpEntity
{
  /**
   * Plain protected fields, so subclasses may read or assign them directly instead of going
   * through the setters.
   */
  protected boolean chunked;
  protected Header contentEncoding;
  protected Header contentType;

  public void consumeContent()
    throws IOException, UnsupportedOperationException
  {
    throw new RuntimeException("Stub!");
  }

  public Header getContentEncoding()
  {
    return this.contentEncoding;
  }

  public Header getContentType()
  {
    return this.contentType;
  }

  public boolean isChunked()
  {
    return this.chunked;
  }

  public void setChunked(boolean chunked)
  {
    this.chunked = chunked;
  }

  public void setContentEncoding(Header contentEncoding)
  {
    this.contentEncoding = contentEncoding;
  }

  /**
   * Wraps the value in a header with the fixed name Content-Encoding, replacing any header set
   * before; the Content-Type string setter below follows the same pattern.
   */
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
}
