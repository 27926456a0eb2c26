/*
 * Parses a JSON array of requests but reads only its first element. From it the code takes the
 * challenge, the header values, the decoded text content of the first transaction, the first
 * accepted key id and the first authenticator's key id. The constructor walks the request keys
 * without regard to case and passes each nested part to its own helper. Every helper returns early
 * on missing or empty input, which leaves its field at the empty-string default that the getters
 * then return.
 */
package com.nhn.android.login.proguard;

import android.util.Base64;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FidoChallenge
{
  private String authenticatorKeyId = "";
  private String challenge = "";
  private String content = "";
  private String keyId = "";
  /**
   * Stays null unless the policy contains a keyIDs array; it is set even when that array is empty.
   */
  private List<String> keyIdList = null;
  private String op = "";
  private String serverData = "";
  
  public FidoChallenge(String json)
    throws JSONException
  {
    // Throws JSONException if the text is not a JSON array, so a top-level object makes the
    // constructor fail instead of leaving empty fields.
    JSONArray requests = new JSONArray(json);
    if ((requests == null) || (requests.length() < 1)) {
      return;
    }
    JSONObject request = requests.getJSONObject(0);
    if (request == null) {
      return;
    }
    // Keys are matched without regard to case, so "Challenge" and "challenge" both fill the
    // challenge field; keys that are not recognised are skipped.
    Iterator keys = request.keys();
    while (keys.hasNext())
    {
      String key = (String)keys.next();
      if ("challenge".equalsIgnoreCase(key)) {
        this.challenge = request.getString(key);
      } else if ("header".equalsIgnoreCase(key)) {
        parseHeader(request.getJSONObject(key));
      } else if ("transaction".equalsIgnoreCase(key)) {
        parseTransaction(request.getJSONArray(key));
      } else if ("policy".equalsIgnoreCase(key)) {
        // These two cases cast the result of get() instead of calling a typed getter, so a value
        // of the wrong JSON type throws ClassCastException rather than JSONException.
        parsePolicy((JSONObject)request.get(key));
      } else if ("authenticators".equalsIgnoreCase(key)) {
        parseAuthenticators((JSONArray)request.get(key));
      }
    }
  }
  
  /**
   * Only the first authenticator entry is read. Its keyID becomes authenticatorKeyId, and if there
   * is no keyID the empty default is kept.
   */
  private void parseAuthenticators(JSONArray authenticators)
    throws JSONException
  {
    if ((authenticators == null) || (authenticators.length() < 1)) {
      return;
    }
    JSONObject authenticator = authenticators.getJSONObject(0);
    if ((authenticator == null) || (authenticator == null) || (!authenticator.has("keyID"))) {
      return;
    }
    String keyId = authenticator.getString("keyID");
    if (keyId != null) {
      this.authenticatorKeyId = keyId;
    }
  }
  
  private void parseHeader(JSONObject header)
    throws JSONException
  {
    if (header == null) {
      return;
    }
    // The serverData and op keys are also matched without regard to case; other header keys are
    // ignored.
    Iterator keys = header.keys();
    while (keys.hasNext())
    {
      String key = (String)keys.next();
      if ("serverData".equalsIgnoreCase(key)) {
        this.serverData = header.getString(key);
      } else if ("op".equalsIgnoreCase(key)) {
        this.op = header.getString(key);
      }
    }
  }
  
  /**
   * Follows the path accepted[0][0].keyIDs. For {"accepted":[[{"keyIDs":["a","b"]}]]}, keyIdList
   * becomes [a, b] and keyId becomes "a".
   */
  private void parsePolicy(JSONObject policy)
    throws JSONException
  {
    if ((policy == null) || (!policy.has("accepted"))) {
      return;
    }
    JSONArray accepted = policy.getJSONArray("accepted");
    if ((accepted == null) || (accepted.length() < 1)) {
      return;
    }
    JSONArray firstAccepted = accepted.getJSONArray(0);
    if ((firstAccepted == null) || (firstAccepted.length() < 1)) {
      return;
    }
    JSONObject firstEntry = firstAccepted.getJSONObject(0);
    if ((firstEntry != null) && (firstEntry.has("keyIDs")))
    {
      JSONArray keyIds = firstEntry.getJSONArray("keyIDs");
      if (keyIds != null)
      {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < keyIds.length(); i++) {
          // toString also accepts id values that are not strings; for example, the number 7
          // becomes "7".
          ids.add(keyIds.get(i).toString());
        }
        this.keyIdList = ids;
        if (ids.size() > 0) {
          this.keyId = ids.get(0);
        }
      }
    }
  }
  
  /**
   * Reads only the first transaction, and only when it has both fields and its contentType is
   * text/plain in any case; any other type leaves content empty.
   */
  private void parseTransaction(JSONArray transactions)
    throws JSONException
  {
    if ((transactions == null) || (transactions.length() < 1)) {
      return;
    }
    JSONObject transaction = transactions.getJSONObject(0);
    if ((transaction != null) && (transaction.has("contentType")) && (transaction.has("content"))
        && ("text/plain".equalsIgnoreCase(transaction.getString("contentType"))))
    {
      // Content is URL-safe Base64 (Base64.URL_SAFE), decoded to bytes and read in the default charset,
      // which is UTF-8 on Android. Input that is not valid Base64 throws IllegalArgumentException.
      this.content = new String(Base64.decode(transaction.getString("content"), Base64.URL_SAFE));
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
