/*
 * Checked exception that generateKey throws when no account exists for the effective id.
 */
package com.nhn.android.login.proguard;

public class FidoKeyException
extends Exception
{
  public FidoKeyException(String message)
  {
  }
}
