package com.nhn.android.login.proguard;

/**
 * Result of processRequest, holding a code, data, message and any error.
 */
public class TaskResult
{
  private int code;
  private String data;
  private String message;
  private String detail;
  private Exception exception = null;
  private NetworkResultCode resultCode;
  
  /**
   * Starts with code -1, no data and resultCode SUCCESS; only setError changes resultCode.
   */
  public TaskResult(String paramString)
  {
    this.message = paramString;
    this.code = -1;
    this.data = null;
	this.resultCode = NetworkResultCode.SUCCESS;
  }
  
  public String getData()
  {
    return this.data;
  }

  /**
   * Records the exception, its network result code and a detail string together.
   */
  public void setError(Exception paramException, NetworkResultCode paramResultCode, String paramDetail)
  {
    this.exception = paramException;
    this.resultCode = paramResultCode;
    this.detail = paramDetail;
  }
  
  public void setData(String paramString)
  {
    this.data = paramString;
  }
  
  public void setCode(int paramInt)
  {
    this.code = paramInt;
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
