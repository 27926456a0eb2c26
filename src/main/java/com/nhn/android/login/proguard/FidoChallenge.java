package com.nhn.android.login.proguard;

import android.util.Base64;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads only the first object of a JSON array request. Every string field starts empty, so getters
 * return "" for anything absent.
 */
public class FidoChallenge
{
  private String authenticatorKeyId = "";
  private String challenge = "";
  private String content = "";
  private String keyId = "";
  private List<String> keyIdList = null;
  private String op = "";
  private String serverData = "";
  
  public FidoChallenge(String paramString)
    throws JSONException
  {
    // Malformed JSON throws JSONException; an empty array leaves all fields at their defaults.
    JSONArray localJSONArray = new JSONArray(paramString);
    if ((localJSONArray == null) || (localJSONArray.length() < 1)) {
      return;
    }
    JSONObject localJSONObject = localJSONArray.getJSONObject(0);
    if (localJSONObject == null) {
      return;
    }
    // Keys match case-insensitively; if one key appears in two casings, the one iterated last
    // wins.
    Iterator localIterator = localJSONObject.keys();
    while (localIterator.hasNext())
    {
      String str = (String)localIterator.next();
      if ("challenge".equalsIgnoreCase(str)) {
        this.challenge = localJSONObject.getString(str);
      } else if ("header".equalsIgnoreCase(str)) {
        parseHeader(localJSONObject.getJSONObject(str));
      } else if ("transaction".equalsIgnoreCase(str)) {
        parseTransaction(localJSONObject.getJSONArray(str));
      } else if ("policy".equalsIgnoreCase(str)) {
        // These casts assume policy is an object and authenticators is an array; any other type
        // throws ClassCastException, not JSONException.
        parsePolicy((JSONObject)localJSONObject.get(str));
      } else if ("authenticators".equalsIgnoreCase(str)) {
        parseAuthenticators((JSONArray)localJSONObject.get(str));
      }
    }
  }
  
  private void parseAuthenticators(JSONArray paramJSONArray)
    throws JSONException
  {
    if ((paramJSONArray == null) || (paramJSONArray.length() < 1)) {
      return;
    }
    // Only the keyID of the first authenticator is used.
    JSONObject localJSONObject = paramJSONArray.getJSONObject(0);
    if ((localJSONObject == null) || (localJSONObject == null) || (!localJSONObject.has("keyID"))) {
      return;
    }
    String str = localJSONObject.getString("keyID");
    if (str != null) {
      this.authenticatorKeyId = str;
    }
  }
  
  private void parseHeader(JSONObject paramJSONObject)
    throws JSONException
  {
    if (paramJSONObject == null) {
      return;
    }
    Iterator localIterator = paramJSONObject.keys();
    while (localIterator.hasNext())
    {
      String str = (String)localIterator.next();
      if ("serverData".equalsIgnoreCase(str)) {
        this.serverData = paramJSONObject.getString(str);
      } else if ("op".equalsIgnoreCase(str)) {
        this.op = paramJSONObject.getString(str);
      }
    }
  }
  
  private void parsePolicy(JSONObject paramJSONObject)
    throws JSONException
  {
    if ((paramJSONObject == null) || (!paramJSONObject.has("accepted"))) {
      return;
    }
    JSONArray localJSONArray1 = paramJSONObject.getJSONArray("accepted");
    if ((localJSONArray1 == null) || (localJSONArray1.length() < 1)) {
      return;
    }
    // accepted is an array of arrays; only the first entry of the first inner array is read.
    JSONArray localJSONArray2 = localJSONArray1.getJSONArray(0);
    if ((localJSONArray2 == null) || (localJSONArray2.length() < 1)) {
      return;
    }
    JSONObject localJSONObject = localJSONArray2.getJSONObject(0);
    if ((localJSONObject != null) && (localJSONObject.has("keyIDs")))
    {
      JSONArray localJSONArray3 = localJSONObject.getJSONArray("keyIDs");
      if (localJSONArray3 != null)
      {
        List<String> localArrayList = new ArrayList<>();
        for (int i = 0; i < localJSONArray3.length(); i++) {
          localArrayList.add(localJSONArray3.get(i).toString());
        }
        this.keyIdList = localArrayList;
        // An empty keyIDs array leaves keyId as "" while keyIdList becomes an empty list.
        if (localArrayList.size() > 0) {
          this.keyId = localArrayList.get(0);
        }
      }
    }
  }
  
  private void parseTransaction(JSONArray paramJSONArray)
    throws JSONException
  {
    if ((paramJSONArray == null) || (paramJSONArray.length() < 1)) {
      return;
    }
    JSONObject localJSONObject = paramJSONArray.getJSONObject(0);
    // Only a text/plain transaction is decoded; any other content type leaves content empty.
    if ((localJSONObject != null) && (localJSONObject.has("contentType")) && (localJSONObject.has("content"))
        && ("text/plain".equalsIgnoreCase(localJSONObject.getString("contentType"))))
    {
      // Content is URL-safe Base64 (flag 8), decoded to bytes and read in the default charset,
      // which is UTF-8 on Android. Input that is not valid Base64 throws IllegalArgumentException.
      this.content = new String(Base64.decode(localJSONObject.getString("content"), 8));
    }
  }
  
  public String getAuthenticatorKeyId()
  {
    return this.authenticatorKeyId;
  }
  
  public String getChallenge()
  {
    return this.challenge;
  }
  
  public String getContent()
  {
    return this.content;
  }
  
  public String getOp()
  {
    return this.op;
  }
  
  public String getServerData()
  {
    return this.serverData;
  }
}
