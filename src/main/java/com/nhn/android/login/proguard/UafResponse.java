/*
 * Parses a server JSON object into a status code, a description, the uafRequest array as JSON
 * text, and an operation type.
 */
package com.nhn.android.login.proguard;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UafResponse
{
  private String description;
  private OperationType operation;
  private String statusCode;
  private String uafRequest;
  
  public UafResponse(String json)
    throws JSONException
  {
    JSONObject response = new JSONObject(json);
    // getString throws JSONException when statusCode or description is missing, so both are
    // required for construction to succeed.
    this.statusCode = response.getString("statusCode");
    this.description = response.getString("description");
    this.uafRequest = null;
    if (response.has("uafRequest"))
    {
      JSONArray uafRequestArray = response.getJSONArray("uafRequest");
      if (uafRequestArray != null) {
        // The array is stored in serialized form, so getUafRequest returns a JSON array string, or
        // null if the key was absent.
        this.uafRequest = uafRequestArray.toString();
      }
    }
    if (response.has("op"))
    {
      try
      {
        // valueOf matches exact constant names, so "Reg" works but "reg" or "REG" throws and
        // leaves operation null.
        this.operation = OperationType.valueOf(response.getString("op"));
      }
      catch (Exception e)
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
