package com.nhn.android.network;

/**
 * Told how far a MultipartBody has written a streamed part: onStart with the size, onProgress
 * with the bytes written so far, then onFinish.
 */
public interface ProgressListener
{
  public abstract void onStart(long size, String name, Part part);

  public abstract void onProgress(long written, String name, Part part);

  public abstract void onFinish(String name, Part part);
}
