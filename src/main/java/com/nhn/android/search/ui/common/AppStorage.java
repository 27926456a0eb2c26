/*
 * Resolves and prepares the app's storage folders: a root under external storage, plus cache,
 * images and named data folders beneath it. On Android 6.0 and later the root falls back into the
 * internal files folder when the external app folder is absent. Most getters first call
 * isExternalStorageAvailable and then build paths from getExternalRootPath. The WithFallback
 * variants switch to the internal package folder when that check fails. Only some getters create
 * folders; ensureDirectories creates the root, cache and images folders, and clearCache empties
 * the cache folder.
 */
package com.nhn.android.search.ui.common;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.nhn.android.search.AppHelper;

import java.io.File;

public class AppStorage{
	/**
	 * Appended to the internal files folder by getExternalRootPath when the external app folder is
	 * not a directory on Android 6.0 and later.
	 */
	static String externalDataPath = "/Android/data/com.nhn.android.search";

	/**
	 * Returns null when external storage is unavailable; otherwise returns name under the root and
	 * creates it, ignoring whether mkdirs succeeds.
	 */
	public static File getDataDir(Context context, String name) {
		if(!isExternalStorageAvailable()) {
			return null;
		}

		File dataDir = new File(getExternalRootPath(context), name);
		if(!dataDir.exists()){
			dataDir.mkdirs();
		}
		return dataDir;
	}

	public static File getDataDirWithFallback(Context context, String name, boolean useInternalStorageASsub) {
		File dataDir = getDataDir(context, name);
		if(dataDir == null && useInternalStorageASsub){
			// The fallback is name under the package's internal directory, as in
			// getCacheSubDirWithFallback, created when missing.
			dataDir = new File(getInternalPath(context), name);
			if(!dataDir.exists()){
				dataDir.mkdirs();
			}
		}
		return dataDir;
	}

	/**
	 * Builds the path from the package name alone without asking the system for the data folder,
	 * so a package named a.b gives /data/data/a.b.
	 */
	static public String getInternalPath(final Context context) {
		return String.format("/data/data/%s", context.getPackageName());
	}
	static public boolean isExternalStorageAvailable() {
		boolean externalAvailability = false;
		// On Android 6.0 and later the check uses the app-wide context from AppHelper rather than
		// a caller's context. It passes when getExternalFilesDir returns a folder whose parent is
		// a directory.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			File extFilesDir = AppHelper.getContext().getExternalFilesDir(null);
			if (extFilesDir != null && extFilesDir.getParentFile().isDirectory()) {
				externalAvailability = true;
			}
		} else {
			String extStorageState = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(extStorageState)) {
				externalAvailability = true;
			}
		}
		return externalAvailability;
	}

	/**
	 * Unlike getDataDir this never creates the folder; it still returns null when external storage
	 * is unavailable.
	 */
	public static File getCacheSubDir(Context context, String name) {
		if(!isExternalStorageAvailable()) {
			return null;
		}
		
		return new File(getExternalRootPath(context) + "/cache/", name);
	}

	public static File getCacheSubDirWithFallback(Context context, String name, boolean useInternalStorageASsub) {
		File dataDir = getCacheSubDir(context, name);
		if(dataDir == null && useInternalStorageASsub){
			// Unlike getDataDirWithFallback, the internal fallback is not created here, so callers
			// must create it before writing into it.
			dataDir = new File(getInternalPath(context), name);
		}
		return dataDir;
	}

	static String getExternalRootPath(final Context context) {
		String path;
		// The external app folder is used only if it already is a directory; otherwise the root is
		// placed inside the internal files folder, so the result may not be on external storage at
		// all.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// for Android6.0 or later
			File fileData = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + context.getPackageName());
			if (fileData.isDirectory()) {
				path = fileData.getAbsolutePath();
			} else {
				path = context.getFilesDir().getAbsolutePath() + externalDataPath;
			}
		} else {
			path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + context.getPackageName();
		}
		return path;
	}
	
	public static File getCacheRoot(Context context) {
		File cacheDir = null;
		
		if(!isExternalStorageAvailable()) {
			cacheDir = context.getCacheDir();
			// The fixed package path covers the case where the context returns no cache folder.
			if ( cacheDir == null ) {
				cacheDir = new File("/data/data/com.nhn.android.search/cache");
			}
			if (!cacheDir.exists()) {
				cacheDir.mkdirs();
			}
		}else{
			// The external cache folder is not created here; ensureDirectories creates it.
			cacheDir = new File(getExternalRootPath(context)+ "/cache");
		}
		
		return cacheDir;
	}

	public static File getImagesDir(Context context) {
		File imgDir = null;
		// Returns null when external storage is unavailable or context is null; the folder itself
		// is created by ensureDirectories, not here.
		if (isExternalStorageAvailable() == true && context != null) {
			imgDir = new File(getExternalRootPath(context) + "/images");
		}
		return imgDir;
	}

	public static void ensureDirectories(Context context) {
		if (isExternalStorageAvailable() == true) {
			// The root is made first with mkdirs because the cache and images folders below are
			// made with mkdir, which fails when the parent is missing.
			File rootDir = new File(getExternalRootPath(context));
			if (rootDir.exists() == false ) {
				rootDir.mkdirs();
			}
			File cacheDir = new File(rootDir.getAbsolutePath() + "/cache");
			if (cacheDir.exists() == false) {
				if (cacheDir.mkdir() == false) {
				}
			}
			File imgDir = new File(rootDir.getAbsoluteFile() + "/images");
			if (imgDir.exists() == false ) {
				imgDir.mkdir();
			}
			File mediaDir = new File(rootDir.getAbsoluteFile() + "/.nomedia");
			if (mediaDir.exists() == false) {
				mediaDir.mkdir();
			}
		}
	}

	public static void clearCache(Context context) {
		File imgDir;

		if (isExternalStorageAvailable() == true) {
			// Without a context the path is built from the fixed package name on external storage,
			// skipping the internal fallback in getExternalRootPath.
			if( context != null ) {
				imgDir = new File(getExternalRootPath(context) + "/cache");
			}else{
				imgDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
								+ "/Android/data/" + "com.nhn.android.search"
								+ "/cache");
			}
			// Only direct entries are deleted, each with File.delete, so a non-empty subfolder
			// stays; listFiles returns null when the folder is missing, which the check below
			// handles.
			File[] files = imgDir.listFiles();
			if(files != null &&files.length > 0){
				for (int k = 0; k < files.length; k++){
					files[k].delete();
				}
			}	
		}
	}
}
