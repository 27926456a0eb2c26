/*
 * Works out which action label a download list entry should show, and opens, selects or checks
 * apps in the downloader activity's list. Installation state comes from the package manager, where
 * a missing package shows up as NameNotFoundException. Version checks go through
 * AppVersionUtil.isInstalledAtLeast, and whether a file is on disk is checked by looking in the
 * external Download folder. openApp and selectApp find a package's row with indexOfPackage, then
 * change the shared adapter and list view and clear the activity's downloader.selectionPending
 * flag.
 */
package com.nhn.android.search.appdownloader2.list;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.nhn.android.search.appdownloader2.AppDownloaderActivity;
import com.nhn.android.search.appdownloader2.AppVersionUtil;
import com.nhn.android.search.appdownloader2.appinfo.AppInfo;
import com.nhn.android.system.RuntimePermissions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppDownloadHelper {
    
    /**
     * Finds the first row whose package name matches, ignoring case, and returns -1 if there is
     * none; packageName must not be null.
     */
    private static int indexOfPackage(List<AppInfo> items, String packageName) {
    	int index = -1;
    	int length = items.size();
    	for (int i = 0; i < length; i++) {
    		AppInfo item = items.get(i);
    		if (packageName.equalsIgnoreCase(item.getPackageName())) {
    			index = i;
    			break;
    		}
    	}
    	return index;
    }
    
    /**
     * Labels are chosen in a fixed order: OPEN, then PRICE, then INSTALL, then UPDATE, then
     * DOWNLOAD. For example, an installed but older package with price "0" and no file on disk
     * gives UPDATE. A null packageName gives an empty string.
     */
    public static String getActionLabel(Context context, String packageName, String lastVer, String versionCode, String price, String filePath) {

    	PackageInfo packageInfo = null;
    	try {
    		// A missing package leaves packageInfo null, which later means not installed.
    		packageInfo = context.getPackageManager().getPackageInfo(packageName,0);
    	} catch (PackageManager.NameNotFoundException e) {
    	}

    	boolean isDownloaded = false;
    	boolean existsPackage = false;
    	boolean upToDate = false;
    	boolean hasPrice = false;

    	if (packageName != null) {

    		existsPackage = packageInfo != null ? true : false;
    		upToDate = existsPackage && AppVersionUtil.isInstalledAtLeast(packageName, versionCode, lastVer, context);
    		// The price is parsed as a float, so "0" and "0.00" both count as free; text that is
    		// not a number throws NumberFormatException.
    		hasPrice = price != null && Float.parseFloat(price) != 0 ? true : false;
    		isDownloaded = filePath != null ? isDownloaded(filePath) : false;

    		if (upToDate) {
    			return "OPEN";
    		} else {
    			if (hasPrice) {
    				return "PRICE";
    			} else {
    				if (isDownloaded) {
    					return "INSTALL";
    				} else {
    					if (existsPackage) { 
    						return "UPDATE";
    					} else		
    						return "DOWNLOAD";
    				}
    			}
    		}
    	}
        return "";
    }
    		
    public static ArrayList<AppInfo> getAppList(int currentTabIndex, AppDownloaderActivity activity) {
    	ArrayList<AppInfo> items;
    	// The tab index is not used; the adapter's current items are cast to ArrayList.
    	items = (ArrayList<AppInfo>) activity.getMainView().getAdapter().getItems();
		return items;
    }

	public static void openApp(AppDownloaderActivity activity, String packageName) {

		List<AppInfo> items = null;
		
		if (packageName != null) {
			// Without storage permission nothing else happens. If the prompt may still be shown,
			// the permission is requested and openApp is called again with the same arguments
			// after the request.
			if (!RuntimePermissions.isGrantedStorage(activity)) {
				if (!RuntimePermissions.isNeverShowAgain(activity, RuntimePermissions.REQUEST_STORAGE)) {
					RuntimePermissions.requestStorage(activity, new RuntimePermissions.OnAfterRequestPermissionListener() {
						@Override
						public void onAfterRequest() {
							openApp(activity, packageName);
						}
					});
				}
				return;
			}
		
			activity.downloader.selectionPending = false;
			// The store's own entry is restored into the adapter first, so that the index lookup
			// below can find it.
			if ("com.nhn.android.appstore".equals(packageName)) {
				activity.getMainView().getAdapter().restoreSelfItem(true);
				activity.getMainView().getAdapter().notifyDataSetChanged();
			}
		    items = activity.getMainView().getAdapter().getItems();
			final int selectedIndex = indexOfPackage(items, packageName);
			if (selectedIndex != -1) {
				// Posting with a zero delay sets the selection after the current message has been
				// handled, not right away.
				activity.getMainView().getAppListView().postDelayed(new Runnable() {
					@Override
					public void run() {
						activity.getMainView().getAdapter().setSelectedPosition(selectedIndex);
						activity.getMainView().getAdapter().notifyDataSetChanged();					
					}
				}, 0);
	
				boolean installed = AppVersionUtil.isInstalledAtLeast(items.get(selectedIndex).getPackageName(), items.get(selectedIndex).getVersionCode(), items.get(selectedIndex).getLastVersion(), activity);
				if (installed) {
					// If openAppScheme returns true, the activity is left open. Otherwise the
					// package's launch intent is started when there is one, and the activity
					// finishes either way.
					if (!(activity.openAppScheme())) {					
						Intent intent = activity.getPackageManager().getLaunchIntentForPackage(items.get(selectedIndex).getPackageName());
						if (intent != null) 
						    activity.startActivity(intent);
						activity.finish(); 
					}
				} else
					activity.getMainView().getAdapter().addPendingTag(packageName);
			}
		}
	}

    public static boolean needsUpdate(Context context, AppInfo item) {
    	boolean outdated = false;
    	PackageInfo packageInfo = null;
    	boolean upToDate = false;

    	try {
    		// Only the exception matters here: it means the package is not installed, which
    		// returns false.
    		packageInfo = context.getPackageManager().getPackageInfo(item.getPackageName(),0);
    		
    		upToDate = AppVersionUtil.isInstalledAtLeast(item.getPackageName(), item.getVersionCode(), item.getLastVersion(), context);
    		if (!upToDate)
    			outdated = true;
    	} catch (PackageManager.NameNotFoundException e) {
    		return false;
    	}

    	return outdated;
    }

    /**
     * Returns false for an uninstalled package and true only for an outdated installed one.
     */
    public static boolean isOutdatedByName(Context context, String packageName, String versionCode, String lastVer) {
    	
    	PackageInfo packageInfo = null;
    	boolean outdated = false;
    	boolean upToDate = false;

    	try {
    		packageInfo = context.getPackageManager().getPackageInfo(packageName,0);
    		
    		upToDate = AppVersionUtil.isInstalledAtLeast(packageName, versionCode, lastVer, context);
    		
    		if (!upToDate)
    			outdated = true;
    	} catch (PackageManager.NameNotFoundException e) {
    		return false;
    	}
    	
    	return outdated;

    }
    
    /**
     * Checks two names in the external Download folder, both built from the text between the last
     * '/' and the last '?' (or the end). For ".../gameab?v=1" these are "Download/gameab" and
     * "Download/game.apk", since the last two characters are replaced by ".apk". Either file
     * existing and being readable returns true.
     */
    public static boolean isDownloaded(String filePath) {
	        String fp = "";
	        String apkFp = "";
	        final int slashIndex = filePath.lastIndexOf('/');
	        int questionIndex = filePath.lastIndexOf('?');
	        if (questionIndex == -1) {
	                questionIndex = filePath.length();
	        }
	        
	        if (slashIndex < filePath.length()) {
	        	fp =  Environment.getExternalStorageDirectory() + "/Download" + filePath.substring(slashIndex, questionIndex);
	         	apkFp =  Environment.getExternalStorageDirectory() + "/Download" + filePath.substring(slashIndex, questionIndex-2) + ".apk";
	        }
	       
	        File file = new File(fp);
	        File apkFile = new File(apkFp);

	        boolean fileExist = (file!=null && file.exists() && file.canRead()) ? true : false;
	        boolean apkExist = (apkFile!=null && apkFile.exists() && apkFile.canRead()) ? true : false;
	        boolean result = fileExist || apkExist;
	        
	        return result;
	}
	
	/**
	 * Only scrolls the list to the package's row; the adapter selection is left unchanged and
	 * nothing is launched.
	 */
	public static void selectApp(AppDownloaderActivity activity, String packageName) {
		if (packageName != null) {
			activity.downloader.selectionPending = false;
			List<AppInfo> items = activity.getMainView().getAdapter().getItems();
			final int selectedIndex = indexOfPackage(items, packageName);
			if (selectedIndex != -1) {
	    		activity.getMainView().getAppListView().setSelection(selectedIndex);
			}
		}
	}
}
