package com.nhn.android.login.proguard;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parsed server response. statusCode and description are required; a missing one throws
 * JSONException.
 */
public class UafResponse
{
  private String description;
  private OperationType operation;
  private String statusCode;
  private String uafRequest;
  
  public UafResponse(String paramString)
    throws JSONException
  {
    JSONObject localJSONObject = new JSONObject(paramString);
    this.statusCode = localJSONObject.getString("statusCode");
    this.description = localJSONObject.getString("description");
    this.uafRequest = null;
    if (localJSONObject.has("uafRequest"))
    {
      // Kept as JSON array text, the form the FidoChallenge constructor parses.
      JSONArray localJSONArray = localJSONObject.getJSONArray("uafRequest");
      if (localJSONArray != null) {
        this.uafRequest = localJSONArray.toString();
      }
    }
    if (localJSONObject.has("op"))
    {
      try
      {
        // valueOf is case-sensitive: "Reg" matches, but "reg" or any unknown value leaves
        // operation null.
        this.operation = OperationType.valueOf(localJSONObject.getString("op"));
      }
      catch (Exception localException)
      {
        this.operation = null;
      }
    }
    else
    {
      this.operation = null;
    }
    if ((this.operation != null) && !OperationType.Dereg.equals(this.operation) && !OperationType.Reg.equals(this.operation) && (OperationType.Auth.equals(this.operation))) {
    }
  }
  
  public String getDescription()
  {
    return this.description;
  }
  
  public OperationType getOperation()
  {
    return this.operation;
  }
  
  public String getStatusCode()
  {
    return this.statusCode;
  }
  
  public String getUafRequest()
  {
    return this.uafRequest;
  }
  
  public enum OperationType
  {
   Dereg,Reg,Auth
  }
}
