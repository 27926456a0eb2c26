/*
 * Builds the device identity strings sent with requests. These are the model name with its
 * whitespace removed, a unique device id taken from DeviceAppInfo, and a user-agent string made
 * from the library name, module versions, Android release and model.
 */
package com.nhn.android.login.proguard;

import android.content.Context;
import android.os.Build;

import com.nhn.android.login.util.DeviceAppInfo;

public class DeviceInfo
{ 
  public static String getDeviceModel()
  {
    // Removing all whitespace turns a model such as "AB 12 X" into "AB12X", so the value holds no
    // spaces when it is placed in a header or parameter.
    return Build.MODEL.replaceAll("\\s", "");
  }

  public static String getUniqueDeviceId(Context context)
  {
    return DeviceAppInfo.getUniqueDeviceIdAceClient(context);
  }

  public static String getUserAgent()
  {
    String userAgent;
    try {
    	Object[] args = new Object[5];
    	args[0] = LoginConstants.LIB_NAME;
    	args[1] = "6.1.11";
    	args[2] = "1.1.0";
    	args[3] = android.os.Build.VERSION.RELEASE;
    	args[4] = android.os.Build.MODEL.replaceAll("\\s", "");
    	userAgent = String.format("%s (LoginMod/%s; FIDO/%s; Android/%s; Model/%s)", args);
    } catch(Exception e) {
    	// If formatting fails, this shorter string is used instead; it has no Android or Model
    	// parts and no space before the parenthesis.
    	userAgent = LoginConstants.LIB_NAME+"(LoginMod/"+"6.1.11"+"; FIDO/"+"1.1.0"+")";
    }
    return userAgent;
  }
}
