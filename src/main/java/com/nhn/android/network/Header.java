package com.nhn.android.network;

/**
 * One HTTP header: a name and its value.
 */
public interface Header
{
  public abstract String getName();

  public abstract String getValue();
}
