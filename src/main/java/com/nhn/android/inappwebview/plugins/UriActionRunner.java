/*
 * Static helpers that open non-web URLs in other apps. launchByDefaultUri takes the text before
 * the first colon as the scheme, looks up a method name in mSchemeMap and calls that public static
 * (Context, String) method by reflection. launchByUnknowUri tries a view intent and then a send
 * intent, and launchByUri chains the two. Most launchers return false when the start throws, while
 * doOpenNewIntent shows a message and still returns true. mSelfScheme, when set, starts matching
 * links without a new task.
 */
package com.nhn.android.inappwebview.plugins;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.Pair;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.nhn.android.search.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UriActionRunner {

	/**
	 * Sends the Uri with ACTION_SEND; a parse or start failure, including no matching app, returns
	 * false.
	 */
	public static boolean doActionSend(Context context, String strUrl)
	{
		boolean bRet = false;
		try
		{
			Uri uri = Uri.parse(strUrl);
			Intent mPostIntent = new Intent(Intent.ACTION_SEND, uri);
			// NEW_TASK is added unless the scheme matches mSelfScheme, ignoring case. If
			// mSelfScheme is set and the URL has no scheme, getScheme returns null and the
			// exception makes the result false.
			if (mSelfScheme == null || uri.getScheme().equalsIgnoreCase(mSelfScheme) == false) {
                mPostIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(mPostIntent);
            bRet = true;

		}
		catch(Exception e)
		{
			bRet = false;
		}
		
		return bRet;
	}
	
	/**
	 * Same flag rule as doActionSend; a failure is printed and the result turns false.
	 */
	public static boolean doActionView(Context context, String strUrl) {

		boolean bRet = true;

		try {
			Uri uri = Uri.parse(strUrl);
			Intent myActionViewIntent = new Intent(Intent.ACTION_VIEW, uri);
			if (mSelfScheme == null || uri.getScheme().equalsIgnoreCase(mSelfScheme) == false) {
                myActionViewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(myActionViewIntent);
        } catch (Exception e) {
			e.printStackTrace();
			bRet = false;
		}

		return bRet;
	}

	/**
	 * ACTION_DIAL only opens the dialer with the number filled in; no call is placed.
	 */
	public static boolean doMakeCall(Context context, String strUrl)
	{
		boolean bRet = false;
		try
		{
			Intent mMakeCallIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(strUrl));
			mMakeCallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(mMakeCallIntent);
			bRet = true;
		}
		catch(Exception e)
		{
			bRet = false;
		}
		
		return bRet;
	}

    /**
     * Handles intent: URIs and returns true on every path that returns, so the plugin treats the
     * URL as handled even when only a message is shown.
     */
    public static boolean doOpenNewIntent(Context context, String strUrl)
    {
    	Intent intent = null;
    	String packageName = null;
        try
        {
        	intent = Intent.parseUri(strUrl, Intent.URI_INTENT_SCHEME);
        	// With BROWSABLE set, no component or selector and no URI grant flags, the link can
        	// reach only activities that accept browsable intents and cannot pass on access to
        	// content Uris.
        	intent.addCategory(Intent.CATEGORY_BROWSABLE);
        	intent.setComponent(null);
        	intent.setSelector(null);
        	intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
        			| Intent.FLAG_GRANT_WRITE_URI_PERMISSION
        			| Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
        			| Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
        	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        }
        catch(URISyntaxException e)
        {
        	//intent:문법에 맞지 않을 경우 
        	try {
        		e.printStackTrace();

        		Toast.makeText(context, 
        				R.string.appcore_msg_wrong_uri_scheme_format, 
        				Toast.LENGTH_LONG).show();
        		return true;
        	} catch (Exception e2) {
        		// fall through to the no-app message
        	}
        }
        catch (Exception e1) {
        	//이 scheme 을 해석할 수 있는 app이 없거나, 설치되어 있지 않을때. Google Play로 이동시키도록 처리 
			try {
				packageName = intent.getPackage();
				if (packageName != null) {
					List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent,
							PackageManager.MATCH_DEFAULT_ONLY);
					if ((list == null) || list.isEmpty()) {
						launchGooglePlay(context, packageName);
						return true;
					}
				}
			} catch (Exception e) {
				// fall through to the no-app message
			}
		}

		Toast.makeText(context, 
    			R.string.appcore_msg_no_app_for_uri, 
    			Toast.LENGTH_LONG).show();
        return true;
    }

    /**
     * Opens the store page for the package through a market: URI; returns false if no app handles
     * it.
     */
    public static boolean launchGooglePlay(Context context, String pakageName) {
		boolean bRet;
		try
        {
        	final String baseURI = "market://details?id=" + pakageName;
            Intent mPostIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(baseURI));
            mPostIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(mPostIntent);
            bRet = true;
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        	bRet = false;
        }
		return bRet;
	}
	
	public static boolean doOpenSMS(Context context, String strUrl)
	{
		boolean bRet = false;
		String strSmsUri = "sms:";
		if (strUrl.startsWith("mms://")) {
            bRet = doActionView(context, strUrl);
        } else {
            GenericUri uri = new GenericUri(strUrl);

            if (uri.getHierPart() != null) {
                strSmsUri += uri.getHierPart();
            }

            String smsBody = null;
            if (uri.getQueryList() != null && uri.getQueryList().size() > 0) {
                // A 'body' or 'sms_body' query value is URL-decoded and becomes the sms_body
                // extra. With several values the last one wins, and a value that fails to decode
                // is used raw.
                for (Pair<String, String> p : uri.getQueryList()) {
                    if (p.first.equals("body") || p.first.equals("sms_body")) {
                        try {
                            smsBody = URLDecoder.decode(p.second);
                        } catch (Exception e) {
                            e.printStackTrace();
                            smsBody = p.second;
                        }
                    }
                }
            }
            try {
                Intent mPostIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(strSmsUri));
                mPostIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                if (smsBody != null) {
                    mPostIntent.putExtra("sms_body", smsBody);
                }
                context.startActivity(mPostIntent);
                bRet = true;
            } catch (Exception e) {
                bRet = false;
            }
        }
		return bRet;
	}

	/**
	 * Returns false when there is no colon, the colon comes first, or the scheme is not in
	 * mSchemeMap. The lookup is case-sensitive, so 'TEL:' is not matched. Example: 'tel:123' gives
	 * scheme 'tel' and method doActionView. getMethod needs the target to be public, and the
	 * receiver passed to invoke is ignored for static methods.
	 */
	public static boolean launchByDefaultUri(Context context,  String strUrl) {
		boolean bRet = false;

		int delimIdx = strUrl.indexOf(':');
		if (delimIdx > 0) {
			String scheme = strUrl.substring(0, delimIdx);
			String methodName = mSchemeMap.get(scheme);
			if (methodName != null) {
				Class<?> params[] = {
						Context.class, String.class
				};
				Class<?> cls = UriActionRunner.class;
				Method method;
				try {
					method = cls.getMethod(methodName, params);
					bRet = (Boolean) method.invoke(cls, context, strUrl);

				} catch (IllegalArgumentException e) {
					e.printStackTrace();
					bRet = false;
				} catch (IllegalAccessException e) {
					e.printStackTrace();
					bRet = false;
				} catch (InvocationTargetException e) {
					e.printStackTrace();
					bRet = false;
				} catch (Exception e) {
					e.printStackTrace();
					bRet = false;
				}
			} else {
				bRet = false;

			}
		}

		return bRet;
	}

	/**
	 * Falls back to ACTION_SEND only when ACTION_VIEW could not start.
	 */
	public static boolean launchByUnknowUri(Context context, String strUrl)
	{
		boolean bRet = false;

		bRet = doActionView(context, strUrl);
        if (bRet == false) {
            bRet = doActionSend(context, strUrl);
        }

        return bRet;
	}
	
	public static boolean launchByUri(Context context,  String strUrl) {
		boolean bRet = false;

		bRet = launchByDefaultUri(context, strUrl);

        if (bRet == true) {
            bRet = true;
        } else {
            bRet = launchByUnknowUri(context, strUrl);
            if (bRet == true) {
                bRet = true;
            } else {
                bRet = false;
            }
        }
        return bRet;
	}

	/**
	 * Returns false only for a URL that URLUtil accepts and whose scheme is also in mSchemeMap;
	 * anything else counts as custom.
	 */
	public static boolean isCustomScheme(String strUrl)
	{
		if (isLoadableUriByWebView(strUrl) == true && isDefaultScheme(strUrl) == true)
		{
			return false;
		}
		return true;
	}

	public static boolean isDefaultScheme(String strUrl)
	{
		int delimIdx = strUrl.indexOf(':');
		if (delimIdx > 0)
		{
			String scheme = strUrl.substring(0, delimIdx);
			String methodName = mSchemeMap.get(scheme);
			if (methodName !=	null) //default support iten
			{
				return true;
			}
		}
		return false;
	}

	
	/**
	 * Delegates to URLUtil.isValidUrl, which accepts only the schemes it knows, such as http: and
	 * https:.
	 */
	public static boolean isLoadableUriByWebView(String strUrl) {
		return URLUtil.isValidUrl(strUrl);
	}



	/**
	 * Either a declared telephony feature or a phone type other than NONE is enough.
	 */
	public static boolean supportsTelephony(Context context) {
        PackageManager pm = context.getPackageManager();
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        return pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY) ||
               telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }



	/**
	 * Maps a scheme to the name of a public static boolean method in this class taking (Context,
	 * String). The map is public and mutable, so entries added at runtime are dispatched too. A
	 * name with no such method makes launchByDefaultUri return false.
	 */
	public static Map<String, String>	mSchemeMap;
	static {
		mSchemeMap = new HashMap<String, String>(8);
		mSchemeMap.put("tel",		"doActionView");
		mSchemeMap.put("mailto",	"doActionView");
		mSchemeMap.put("sms",		"doOpenSMS");
        mSchemeMap.put("mms",		"doOpenSMS");
        mSchemeMap.put("geo",		"doActionView");      
        mSchemeMap.put("market",	"doActionView");      
        mSchemeMap.put("intent",	"doOpenNewIntent");      
	}
	
	/**
	 * Null by default; when set, doActionView and doActionSend skip NEW_TASK for URLs with this
	 * scheme.
	 */
	public static String mSelfScheme = null;
}
