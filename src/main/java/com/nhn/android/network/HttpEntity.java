package com.nhn.android.network;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A request body: its headers, its length (-1 when unknown) and the bytes it writes.
 */
public interface HttpEntity
{
  public abstract void consumeContent()
    throws IOException, UnsupportedOperationException;

  public abstract InputStream getContent()
    throws IOException, IllegalStateException;

  public abstract Header getContentEncoding();

  public abstract long getContentLength();

  public abstract Header getContentType();

  public abstract boolean isChunked();

  public abstract boolean isRepeatable();

  public abstract boolean isStreaming();

  public abstract void writeTo(OutputStream stream)
    throws IOException;
}
