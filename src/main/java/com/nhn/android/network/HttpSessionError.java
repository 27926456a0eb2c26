package com.nhn.android.network;

/**
 * Why a session failed: the HTTP status (or -1 when no response came) and a message.
 */
public class HttpSessionError
{
  public int mCode;
  public String mMessage;

  public HttpSessionError(int code, String message)
  {
    this.mCode = code;
    this.mMessage = message;
  }

  public int getCode()
  {
    return this.mCode;
  }

  public String getMessage()
  {
    return this.mMessage;
  }
}
