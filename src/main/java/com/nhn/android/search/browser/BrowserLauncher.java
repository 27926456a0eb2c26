/*
 * Opens URLs and search queries in the in-app browser activity and runs app commands carried in
 * URLs. The URL-taking openInAppBrowser overloads first pass the URL to handleAppScheme. Only when
 * it returns false do they build an intent with clear-top and single-top flags, set the URL
 * through setUrlData, add an optional view mode and options, and start the activity.
 * handleAppScheme sends URLs the web view cannot load to UriActionRunner. It turns URLs with a
 * fixed app path on matching hosts into navigation, menu or update commands.
 */
package com.nhn.android.search.browser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.nhn.android.inappwebview.plugins.UriActionRunner;
import com.nhn.android.log.Logger;
import com.nhn.android.search.AppHelper;
import com.nhn.android.search.browser.multiwebview.MultiWebViewMode;
import com.nhn.android.search.cookie.SearchCookieManager;
import com.nhn.android.search.dao.mainv2.MenuPanelManager;
import com.nhn.android.search.dao.mainv2.PanelData;
import com.nhn.android.search.proto.TopicPanelHelper;
import com.nhn.android.search.ui.common.MainNavigator;
import com.nhn.android.search.ui.common.UpdateHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class BrowserLauncher {

	/**
	 * Returns the "subMenuCode" query value only for the menu code MYFEED, in any case; any other
	 * code or a null URI yields null.
	 */
	private static String getSubMenuCode(String menuCode, Uri uri) {
		String subMenuCode = null;
		if (!TextUtils.isEmpty(menuCode) && uri != null && menuCode.equalsIgnoreCase("MYFEED")) {
			subMenuCode = uri.getQueryParameter("subMenuCode");
		}
		return subMenuCode;
	}

	/**
	 * Example: query "a b" with sm "x" gives a URL ending in "query=a+b&sm=x". A null sm leaves
	 * "&sm=" with an empty value, and an encoding failure is logged and returns null.
	 */
	public static String buildSearchUrl(String query, String sm) {
		String url = null;

		try {
			StringBuilder url_ = new StringBuilder();
			url_.append("https://m.search.naver.com/search.naver?where=m&ie=utf8&query=")
					.append(URLEncoder.encode(query, "UTF-8")).append("&sm=");
			if (sm != null) {
				url_.append(sm);
			}

			url = url_.toString();

		} catch (UnsupportedEncodingException e) {
			Logger.e("DataProvider", "url encoding fail " + e);
		}

		return url;
	}

    public static void openInAppBrowser(Activity activity, String url, int requestCode) {
        openInAppBrowser(activity, url, null, null, requestCode);
    }

    public static void openInAppBrowser(Activity activity, String url, MultiWebViewMode mode, int requestCode) {
        openInAppBrowser(activity, url, mode, null, requestCode);
    }

	public static void openInAppBrowser(Activity activity, String url, MultiWebViewMode mode, BrowserIntentOptions options
			, int requestCode) {
        // A true result means the URL was consumed as an app command or an external launch, so no
        // browser activity starts and no result comes back for requestCode.
        if(!handleAppScheme(activity, url)) {
            Intent intent = new Intent(activity, InAppBrowserActivity.class);
            // Clear-top with single-top delivers the intent to an existing browser activity
            // instead of stacking a new one; options applied later can overwrite these flags.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            setUrlData(intent, url);
            putViewMode(intent, mode);

            if(options != null) {
                options.applyTo(intent);
            }

			activity.startActivityForResult(intent, requestCode);
        }
	}

	/**
	 * Starts the browser activity with no URL, only the "multiController" extra.
	 */
	public static void openMultiController(Context context) {
		Intent intent = new Intent(context, InAppBrowserActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("multiController", true);
		context.startActivity(intent);
	}

	public static void openInAppBrowser(Context context, String url) {
		openInAppBrowser(context, url, null, null);
	}

	public static void openInAppBrowser(Context context, String url, MultiWebViewMode mode) {
		openInAppBrowser(context, url, mode, null);
	}

	
	
	public static void openInAppBrowser(Context context, String url, MultiWebViewMode mode, BrowserIntentOptions options) {
		if(!handleAppScheme(context, url)) {
			 Intent intent = new Intent(context, InAppBrowserActivity.class);
			 intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			 setUrlData(intent, url);
			 putViewMode(intent, mode);

            if (options != null) {
                options.applyTo(intent);
            }

			context.startActivity(intent);
		}
	}

	public static void openSearchInAppBrowser(Context context, String query, String sm) {
		openSearchInAppBrowser(context, query, sm, null, null);
	}

    /**
     * Unlike openInAppBrowser, this never calls handleAppScheme; the built search URL goes
     * straight to setUrlData.
     */
    public static void openSearchInAppBrowser(Context context, String query, String sm, MultiWebViewMode mode, BrowserIntentOptions options) {
        Intent intent = new Intent(context, InAppBrowserActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        setUrlData(intent, buildSearchUrl(query, sm));
        putViewMode(intent, mode);

        if (options != null) {
            options.applyTo(intent);
        }

        context.startActivity(intent);
    }

    private static void putViewMode(Intent intent, MultiWebViewMode mode){
        if(intent == null || mode == null) {
            return;
        }
        intent.putExtra("EXTRA_MULTI_VIEW_MODE", mode);
    }

    /**
     * An empty URL leaves the intent without data or a "loadUrl" extra.
     */
    private static void setUrlData(Intent intent, String url) {
        if(intent == null || TextUtils.isEmpty(url)) {
            return;
        }
        Uri data = Uri.parse(url);
        if (TextUtils.isEmpty(data.getScheme())) {
            url = "http://" + url;
            data = Uri.parse(url);
        }
        intent.setData(data);
        intent.putExtra("loadUrl", url);
    }
    
    public static boolean openUri(Context context, Uri uri) {
    	return launchUri(context, uri.toString());
    }
    
    public static boolean launchUri(Context context, String url) {
    	boolean result = true;
    	// Custom-scheme URLs are never launched here and give false; other URLs give whatever
    	// launchByUri reports.
    	if(UriActionRunner.isCustomScheme(url) == false) {
    		result = UriActionRunner.launchByUri(context, url) == true;
    	} else {
    		result = false;
    	}
		
		return result;
	}
    
    /**
     * 앱 전용 URL 및 웹뷰에서 로드할 수 없는 URI 를 처리한다.
     * @param context
     * @param url
     * @return 처리했으면 true
     */
    public static boolean handleAppScheme(Context context, String url) {
    	
    	// A null URL is never treated as handled, so callers go on to open it in the browser.
    	if(url == null){
    		return false;
    	}
    	
    	// Uses the same scheme defaulting as setUrlData, so the checks below see an http URL for
    	// bare hosts.
    	Uri data = Uri.parse(url);
    	if(TextUtils.isEmpty(data.getScheme())) {	
    		url = "http://" + url;
    		data = Uri.parse(url);
    	}
        
    	String path = data.getPath();
    	// A URL without a path is left to the browser.
    	if (path == null) {
    		return false;
    	} else if(!UriActionRunner.isLoadableUriByWebView(url)){
    		UriActionRunner.launchByUri(AppHelper.getContext(), url);
    		return true;
    	} else if (data.getHost().endsWith("m.naver.com") == true
                && path.equals("/naverapp/")) {
    		
    		// A missing cmd becomes empty so the equals checks below can run; an unknown cmd still
    		// returns true at the end.
    		String cmd = data.getQueryParameter("cmd");
    		if (cmd == null) {
    			cmd = "";
    		}
    		
    		// A numeric version above 4, such as "5", requests an update instead of running the
    		// command. A version of "4", a non-number or no version falls through to the cmd
    		// checks.
    		String version = data.getQueryParameter("version");
    		if(version != null){
    			try{
    				int ver = Integer.parseInt(version);
    				if(ver > 4){
    					UpdateHelper.requestUpdate(true);
    					return true;
    				}			
    			}catch(Exception e){
    				
    			}
    		}
    		
            if(cmd.equals("addMenu")) {
            	
            	MainNavigator.MenuAddCommand command = new MainNavigator.MenuAddCommand();
            	// The panel id comes from "menuCode"; the sibling and subMenuCode are carried on
            	// the command to the main screen.
            	command.panelId = data.getQueryParameter("menuCode");
            	command.subMenuCode = getSubMenuCode(command.panelId, data);

            	command.sibling = data.getQueryParameter("sibling");
            	
            	// A numeric "order" for a known panel opens the topic move dialog and stops. A
            	// non-numeric order or an unknown panel falls through to the plain add below.
            	String order = data.getQueryParameter("order");
            	if(order != null){
            		try{
            			command.panelOrder = Integer.parseInt(order);
            			PanelData panelData = MenuPanelManager.getInstance().findPanel(command.panelId );
            			
            			if(panelData != null){
            				TopicPanelHelper topicPanelHelper = new TopicPanelHelper();
            				topicPanelHelper.showTopicMoveDialog(context, command);
            				return true;
            			}
            		}catch(NumberFormatException e){
            			
            		}
            	}
            	
            	PanelData panel = MenuPanelManager.getInstance().findPanel(command.panelId);
            	// A known but hidden panel gets the search-add cookie before navigation.
            	if (panel != null && !panel.isVisible()) {
            		SearchCookieManager.getInstance().setSearchAddCookie(command.panelId);
            	}

            	MainNavigator.goToMainWithMenu(context, command);
            	
            } else if(cmd.equals("showMenuEdit")) {
            	// Only the exact value "yes" targets home; any other value, or none, opens section
            	// management with false.
            	boolean isTargetHome = false;
            	String targetHome = data.getQueryParameter("targetHome");
            	if(targetHome != null){
            		isTargetHome = targetHome.equals("yes")?true:false;
            	}
            	MainNavigator.goToSectionManage(context, isTargetHome);
            } else if(cmd.equals("onMenu")) {
		        String menuCode   = data.getQueryParameter("menuCode");
		        String sibling    = data.getQueryParameter("sibling");
		        
		        PanelData panelData = MenuPanelManager.getInstance().findPanel(menuCode);
		        // A known menu opens the panel dialog at once; an unknown one first requests its
		        // name, passing the code and context to GetPanelNameListener.
		        if(panelData != null){
		        	new TopicPanelHelper().showPanelDialog(context, menuCode ,sibling);
		        } else {
		        	MenuPanelManager.getInstance().requestMenuName(menuCode, new GetPanelNameListener(menuCode, context));
		        }		        	
		        
            } else if(cmd.equals("onBanner")) {
            	String name = data.getQueryParameter("bannerName");
            	// Only the banner name toFooterLight, in any case, acts; other names fall through
            	// and still return true.
            	if("toFooterLight".equalsIgnoreCase(name)) {
    		       Bundle bundle = new Bundle();
    		       bundle.putBoolean("extra_footer_move", true);
    		       // context is cast to Activity here and for reloadHome, so these two commands
    		       // need an Activity caller.
    		       MainNavigator.goToMainWithExtras((Activity)context, bundle);
    		       return true;
    	        }
            } else if(cmd.equals("reloadHome")){
            	Bundle bundle = new Bundle();
            	bundle.putBoolean("extra_reload", true);
            	MainNavigator.goToMainWithExtras((Activity)context, bundle);
            	return true;
            }
    	} else {
    		return false;
    	}
    	// Every command-URL branch ends as handled, including unknown cmd values.
    	return true;
    }
    
}
