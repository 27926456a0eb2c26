package com.nhn.android.network;

import java.io.File;
import java.io.InputStream;

/**
 * One part of a MultipartBody. Exactly one of file, inputStream and data carries the content.
 */
public class Part
{
  public String contentType;
  public byte[] data;
  public File file;
  public InputStream inputStream;
  public String name;
  MultipartBody mBody;

  public Part(MultipartBody body, String name, byte[] data, String contentType)
  {
    this.mBody = body;
    this.name = name;
    this.data = data;
    this.contentType = contentType;
  }
}
