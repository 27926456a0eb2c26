/*
 * Callbacks for progress and results, each an int code with data.
 */
package com.nhn.android.network;

public abstract interface HttpSessionHandler
{
  public abstract void onProgress(int progress, Object data);

  public abstract void onResult(int result, Object data);
}
