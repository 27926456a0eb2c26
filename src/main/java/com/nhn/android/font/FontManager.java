/*
 * Builds the list of selectable fonts and applies a chosen Typeface to view trees. getFontList
 * fills the shared fontFiles array with the .ttf paths found in a subfolder of the app files
 * directory, and createFontInfo matches each requested name against that array, so fontFiles must
 * be filled, there or through setFontFiles, before entries are created. Device-specific and
 * FontLoader entries are appended after the file-based ones, and getFontPath resolves where a font
 * that is not installed would be stored. getInstance creates one shared instance on first call.
 */
package com.nhn.android.font;

import android.app.Activity;
import android.app.Application.ActivityLifecycleCallbacks;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

public class FontManager {
	
	public static final int REQUEST_DOWNLOAD_FONT = 1201;

	static FontManager instance = null;
	
	/**
	 * Absolute .ttf paths read by findFontFile; while null, no name matches.
	 */
	String fontFiles[];
	
	int selectedIndex = -1;
	
	Typeface typeface = null;
	
	// Cache
	HashMap<Object,Object> cache;
	
	ActivityLifecycleCallbacks activityLifecycleCallbacks = new ActivityLifecycleCallbacks() {
		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		}
		
		@Override
		public void onActivityStarted(Activity activity) {
		}
		
		@Override
		public void onActivityResumed(Activity activity) {
		}
		
		@Override
		public void onActivityPaused(Activity activity) {
		}
		
		@Override
		public void onActivityStopped(Activity activity) {
		}
		
		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		}
		
		@Override
		public void onActivityDestroyed(Activity activity) {
		}
	};
	
	public static FontManager getInstance() {
		if (instance == null) {
			instance = new FontManager();
		}
		
		return instance;
	}
	
	
	public FontManager() {
		cache = new HashMap<Object,Object>();
	}
	

	/**
	 * Walks the tree depth first: TextViews get the typeface directly, nested groups are recursed
	 * into, and any other view, only when forPublished is true, gets it through a public
	 * setTypeface(Typeface) found by reflection, with failures ignored.
	 */
	public static final void applyTypeface(ViewGroup viewGroup, Typeface mTypeface, boolean forPublished) {
	    if (viewGroup == null || mTypeface == null)
	        return;
	    int childCount = viewGroup.getChildCount();
	    for (int ii = 0; ii < childCount; ii++) {
	        View view = viewGroup.getChildAt(ii);
	        if (view instanceof TextView) {
	            ((TextView) view).setTypeface(mTypeface);
	        } else if (view instanceof ViewGroup) {
	            applyTypeface((ViewGroup) view, mTypeface, forPublished);
	        } else if (forPublished) {
	            try {
	                Method method = view.getClass().getMethod("setTypeface", new Class[] { Typeface.class });
	                method.invoke(view, mTypeface);
	            } catch (Exception e) {
	            }
	        }
	    }
	}
	
	
	public static String getDeviceName() {
		  String manufacturer = Build.MANUFACTURER;
		  String model = Build.MODEL;
		  String result = "";
		  // startsWith is case-sensitive: manufacturer "acme" with model "X1" gives "ACME X1",
		  // while model "acme X1" gives "ACME X1" without repeating the maker.
		  if (model.startsWith(manufacturer)) {
			  result = model.toUpperCase(); 
		  } else {
			  result = manufacturer.toUpperCase() + " " + model;
		  }
		  return result;
	}
	
	public static boolean hasFontFiles(Context context) {
		boolean result = false;
		File folder = new File(context.getFilesDir(), "nanum");
		String files[] = null;
		if (folder.exists() == true) {
			files = folder.list(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String filename) {
					return filename.endsWith(".ttf");
				}
			});
		}
		
		// True only when the folder exists and lists at least one name ending in lowercase .ttf; a
		// failed listing yields null and so false.
		result = files != null && files.length > 0;
		
		return result;
	}
	
	public static String[] getFontFilePaths(Context context) {
		File folder = new File(context.getFilesDir(), "nanum");
		String files[] = null;
		if (folder.exists() == true) {
			files = folder.list(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String filename) {
					return filename.endsWith(".ttf");
				}
			});
			
			for (int i = 0; i < files.length; i++) {
				// Names become absolute paths; the result is null when the folder does not exist.
				files[i] = folder.getAbsolutePath() + "/" + files[i];
			}
		}
		
		return files;
	}
	
	
	public FontInfo createFontInfo(String fontName, String displayName, String path){
		FontInfo info = new FontInfo();
		info.installed = false;
		info.alternatePath = null;
		info.displayName = displayName;
		info.fontName = fontName;
		info.alternateName = null;
		
		// A match marks the font installed and points path at the local file; otherwise path keeps
		// the given download location.
		String fontFilePath = findFontFile(fontName);
		if (TextUtils.isEmpty(fontFilePath) == true) {
			info.path = path;
		} else {
			info.path = fontFilePath;
			info.installed = true;
		}
		
		return info;
	}
	

	
	/**
	 * Case-insensitive substring search over whole paths where the first match in array order
	 * wins: for "Sans" and ["/f/SerifBold.ttf", "/f/OpenSans.ttf"] it returns "/f/OpenSans.ttf".
	 * Returns an empty string, never null, when nothing matches or fontFiles is null.
	 */
	String findFontFile(String fontName) {		
		if(fontFiles != null) {
			fontName = fontName.toLowerCase();
			
			for (String fontFilePath : fontFiles) {
				String filePath = fontFilePath.toLowerCase();
				if (filePath.indexOf(fontName) != -1) {
					return fontFilePath;
				}
			}
			
			return "";
		}
		else
			return "";
	}

	/**
	 * Appends six entries in a fixed order, each resolved against the current fontFiles.
	 */
	public void addNanumFonts(ArrayList<FontInfo> arrayList) {
		FontInfo info = null; 
		
		info = createFontInfo("NanumGothic","나눔고딕","http://fontcdn.example/app/fonts/NanumGothic.ttf");
		arrayList.add(info);
		
		info = createFontInfo("NanumPen","나눔손글씨펜","http://fontcdn.example/app/fonts/NanumPen.ttf");
		arrayList.add(info);
		
		info = createFontInfo("NanumMyeongjo","나눔명조","http://fontcdn.example/app/fonts/NanumMyeongjo.ttf");
		arrayList.add(info);
		
		info = createFontInfo("NanumBarunGothic","나눔바른고딕","http://fontcdn.example/app/fonts/NanumBarunGothic.ttf");
		arrayList.add(info);
		
		info = createFontInfo("NanumBarunpen_se_Regular","나눔바른펜","http://fontcdn.example/app/fonts/NanumBarunpen_se_Regular.ttf");
		arrayList.add(info);

		info = createFontInfo("NanumSquare_NLR","나눔스퀘어","http://fontcdn.example/app/fonts/NanumSquare_NLR.ttf");
		arrayList.add(info);
	}
	
	/**
	 * 폰트 파일 목록을 설정한다.
	 * @param fontFiles
	 */
	public void setFontFiles(String[] fontFiles) {
		this.fontFiles = fontFiles;
	}
	
	
	public FontInfo[] getFontList(Context context) {
		ArrayList<FontInfo> arrayList = new ArrayList<FontInfo>();
		
		// The first entry is always a system font marked installed.
		FontInfo info = new FontInfo(); 
		info.installed = true;
		info.alternatePath = null;
		info.displayName = "기본" ;
		info.fontName = "droidSans";
		info.alternateName = null;
		info.path="/system/fonts/DroidSans.ttf";
		arrayList.add(info);
		
		// Refreshed from disk here so the createFontInfo calls below match against the current
		// folder contents.
		fontFiles = getFontFilePaths(context);
		
		// With no local files, findFontFile returns an empty string, so the single pack entry is
		// created not installed and keeps its download path.
		if ( fontFiles == null || fontFiles.length==0) {
			// 설치가 되어 있지 않으면, Runtime 에 웹에서 받아 온다.
			FontInfo downInfo = createFontInfo("NanumFonts", "나눔글꼴팩", 
					"http://fontcdn.example/app/fonts/NanumGothic.ttf");
			arrayList.add(downInfo);
		} else { // install 되어 있으면?
			addNanumFonts(arrayList);
			fontFiles = getFontFilePaths(context);
		}
		
		//OS 별 폰트정보 추가.
		if(getDeviceName().startsWith("SAMSUNG")) {
		}
		 // The if governs only the try statement; a loader failure is printed and the list is
		 // still returned.
		 if(getDeviceName().startsWith("LG"))
			try {
				arrayList.addAll(LgFontLoader.loadFonts());
			} catch (Exception e) {
				e.printStackTrace();
			}
		
		// Resulting order: default system font, file-based entries, device-specific entries, then
		// FontLoader entries.
		FontInfo[] fontList = FontLoader.loadFonts(context);
		for (FontInfo fontInfo : fontList) {
			arrayList.add(fontInfo);
		}
		
		return arrayList.toArray(new FontInfo[0]);
	}
	
	public void clearFontCache(Context context) {
		try {
			File folder = new File(context.getFilesDir(), "fonts/cache");
			// Deletes only plain files directly in the cache folder; if the listing fails, the
			// exception is printed and nothing is deleted.
			for (File file : folder.listFiles()) {
				if (file.isDirectory() == false) {
					Log.e("AAAAAAAAA", "Delete File:" + file.getName());
					file.delete();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	public String getFontPath(Context context, FontInfo fontInfo, boolean cacheFolder) {
		String path = "";
		// Installed fonts yield an empty string; otherwise FontLoader resolves the path inside
		// either the cache folder or the fonts folder.
		if (fontInfo.installed == false) {
			File folder = null;
			if (cacheFolder == true) {
				folder = new File(context.getFilesDir(), "fonts/cache");
			} else {
				folder = new File(context.getFilesDir(), "fonts/");
			}
			path = FontLoader.getFontPath(folder, fontInfo, true);
		}
		
		return path;
	}
}
