package com.nhn.android.network;

import com.nhn.android.log.Logger;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Copies a response body to a file as it is received, between an optional preamble and an optional
 * trailer (written on close).
 */
public class HttpDataWriter
{
  String mPath;
  byte[] mPreamble;
  byte[] mPostamble;
  FileOutputStream mStream;

  public HttpDataWriter(String path)
  {
    this.mPath = path;
  }

  public boolean open()
  {
    close();
    try
    {
      this.mStream = new FileOutputStream(this.mPath);
      return true;
    }
    catch (IOException exception)
    {
      Logger.write(exception);
      return false;
    }
  }

  public void setPremable(byte[] preamble)
  {
    this.mPreamble = preamble;
  }

  public void setPostamble(byte[] postamble)
  {
    this.mPostamble = postamble;
  }

  /**
   * Starts a new file for a response: the file is emptied and the preamble written first.
   */
  public void begin()
    throws IOException
  {
    if (!open())
      throw new IOException("cannot open " + this.mPath);
    if (this.mPreamble != null)
      this.mStream.write(this.mPreamble);
  }

  public void write(byte[] buffer, int offset, int length)
    throws IOException
  {
    if (this.mStream != null)
      this.mStream.write(buffer, offset, length);
  }

  public void close()
  {
    if (this.mStream != null)
    {
      try
      {
        if (this.mPostamble != null)
          this.mStream.write(this.mPostamble);
        this.mStream.close();
      }
      catch (IOException exception)
      {
        Logger.write(exception);
      }
      this.mStream = null;
    }
  }

  public String getPath()
  {
    return this.mPath;
  }
}
