package com.nhn.android.network;

/**
 * Plain name/value header, as set by the entities for Content-Type and Content-Encoding.
 */
public class HttpHeader
  implements Header
{
  String mName;
  String mValue;

  public HttpHeader(String name, String value)
  {
    this.mName = name;
    this.mValue = value;
  }

  public String getName()
  {
    return this.mName;
  }

  public String getValue()
  {
    return this.mValue;
  }

  public String toString()
  {
    return this.mName + ": " + this.mValue;
  }
}
