/*
 * Holds a background task's outcome: a numeric code and the response data. On failure it also
 * holds the exception, the network result category and a detail string, all three set together by
 * setError.
 */
package com.nhn.android.login.proguard;

public class TaskResult
{
  private int code;
  private String data;
  private String message;
  private String detail;
  private Exception exception = null;
  private NetworkResultCode resultCode;
  
  public TaskResult(String message)
  {
    this.message = message;
    // A new result starts as SUCCESS with code -1 and no data until the setters run.
    this.code = -1;
    this.data = null;
	this.resultCode = NetworkResultCode.SUCCESS;
  }
  
  public String getData()
  {
    return this.data;
  }

  public void setError(Exception exception, NetworkResultCode resultCode, String detail)
  {
    this.exception = exception;
    this.resultCode = resultCode;
    this.detail = detail;
  }
  
  public void setData(String data)
  {
    this.data = data;
  }
  
  public void setCode(int code)
  {
    this.code = code;
  }

  public int getCode()
  {
    return this.code;
  }
  
  public NetworkResultCode getResultCode()
  {
	return this.resultCode;
  }
  
  public String getDetail()
  {
    return this.detail;
  }
  
  public Exception getException()
  {
	return this.exception;
  }
}
