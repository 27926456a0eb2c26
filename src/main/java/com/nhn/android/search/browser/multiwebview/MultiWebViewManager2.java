/*
 * Keeps the ordered names of saved browser pages, a name-to-entry map, the current page and a
 * history stack in a lazily created singleton. Each page's state is a Bundle turned into bytes and
 * written to a private app file named after the page. The name list, titles and selected index go
 * to SharedPreferences, in a separate file for each web engine type. getInstance loads that list
 * once, building entries whose bundles are read from file only when asked for. Adding past 8 pages
 * evicts the page with the oldest saved time, and removals recompute the current page and index
 * before the list is saved.
 */
package com.nhn.android.search.browser.multiwebview;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Parcel;
import android.text.TextUtils;

import com.nhn.android.search.ContextHolder;
import com.nhn.android.search.R;
import com.nhn.android.search.SearchApplication;
import com.nhn.android.search.preference.AppPreferences;
import com.nhn.android.search.ui.common.AppStorage;
import com.nhn.webkit.WebEngine;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;

public class MultiWebViewManager2
{
	/**
	 * Position of the current page in pageNames, or -1 when none; it is restored from preferences
	 * and saved back by savePageList.
	 */
	public int selectedIndex = -1;
	private Context context = null;
	/**
	 * Order matters: it is the display order, the saved order and the index space of getEntry, and
	 * each name is also a key in pageEntries.
	 */
	private ArrayList<String> pageNames = new ArrayList<String>();  //저장되어 있을 페이지 파일들에 대한 이름
	private Map<String, PageEntry> pageEntries = new HashMap<String, PageEntry>();
	private String pendingName = null;
	/**
	 * Set only through setTimestamp; the add and remove paths here reset it to 0.
	 */
	private long timestamp = 0;
	private static MultiWebViewManager2 instance = null;
	public String screenshotPrefix = "";
	/**
	 * popHistory skips names whose entries are gone, and removePage, resetCurrent and loadPageList
	 * clear the stack.
	 */
	public Stack<String> historyStack = new Stack<String>();


	public PageEntry getEntry(int index)
	{
		// Only indexes past the end return null.
		if (pageNames.size() <= index)
			return null;

		String name = pageNames.get(index);
		return pageEntries.get(name);
	}

	/**
	 * Starts from the static counter nextPageId, skips any id whose name is already a key, then
	 * moves the counter past the id it returns. For example, with the counter at 1000 and page1000
	 * taken, it returns page1001 and leaves the counter at 1002.
	 */
	public String generateName()
	{
		String name = makePageName(nextPageId);
		while (pageEntries.containsKey(name))
		{
			nextPageId++;
			name = makePageName(nextPageId);
		}
		nextPageId++;
		return name;
	}

	public void setTimestamp(long timestamp)
	{
		if (this.timestamp != timestamp)
			this.timestamp = timestamp;
	}

	public void savePage(Context context, Bundle bundle, String filename)
	{
		if (TextUtils.isEmpty(filename))
		{
			return;
		}
		saveBundle(context, bundle, filename);
	}

	/**
	 * An index of -1 appends a new page, evicting the oldest first when 8 are already listed. Any
	 * other index replaces the page at that slot, clamped to the last slot, and deletes the old
	 * entry and its file. For example, with 3 pages and index 5, slot 2 is replaced. With an empty
	 * list, clamping gives -1, so the page is simply appended. Either way the new page becomes
	 * current.
	 */
	public void addPage(String pageName, int index)
	{
		PageEntry entry = new PageEntry();
		entry.index = index;
		entry.name = pageName;
		pageEntries.put(entry.name, entry);
		resetTimestamp();

		if (index == -1) //새로 추가
		{
			if (pageNames.size() >= 8)
				evictOldestPage();

			pageNames.add(pageName);
		}
		else
		{
			if (index >= pageNames.size())
				index = pageNames.size() - 1;

			if (index == -1)
				pageNames.add(pageName);
			else
			{
				closePageAt(index);
				pageNames.add(index, pageName);
			}
		}
		currentPageName = pageName;
		selectedIndex = pageNames.indexOf(currentPageName);

		// Corrects the entry's index to its real list position after eviction or clamping.
		entry.index = selectedIndex;
	}

	private void closePageAt(int index)
	{
		if (pageNames.size() <= index)
			return;

		// Drops the name from both collections and deletes the page's saved file.
		String name = pageNames.remove(index);
		PageEntry pe = pageEntries.remove(name);
		pe.deleteSavedBundle();
	}


	public boolean isHomePage(String name)
	{
		if (TextUtils.isEmpty(name))
			return false;

		// Home names use a different prefix for each engine; newHomeName produces the matching
		// one.
		if(WebEngine.isNaverWebView())
			return  name.startsWith("Higgs_Xlk_NaverHome");
		else
			return name.startsWith("NaverHome");
	}


	public PageEntry getEntryByName(String name)
	{
		return pageEntries.get(name);
	}

	/**
	 * Returns the first numbered home name, counting from 1, that has no entry. With suffixes 1
	 * and 2 taken, it returns suffix 3. The loop ends only by returning.
	 */
	public String newHomeName()
	{
		int index = 1;
		String home = "NaverHome%d";
		if(WebEngine.isNaverWebView()){
			home = "Higgs_Xlk_NaverHome%d";
		}

		while (true)
		{
			String name = String.format(home, index++);
			if (!pageEntries.containsKey(name))
				return name;
		}
	}


	/**
	 * The first call builds the instance and loads the page list from preferences; every call
	 * refreshes context. Because release nulls instance, the next call reloads from preferences.
	 */
	public static MultiWebViewManager2 getInstance()
	{
		if (instance == null)
		{
			instance = new MultiWebViewManager2();
			instance.context = SearchApplication.getAppContext();
			instance.loadPageList();
		}
		else
		{
			instance.context = SearchApplication.getAppContext();
		}
		return instance;
	}

	public Iterator<String> pageNameIterator()
	{
		// Iterates the live list, so adding or removing pages during iteration makes the iterator
		// fail.
		return pageNames.iterator();
	}

	public String currentPageName = null;

	public void setCurrentPage(String name)
	{
		currentPageName = name;
		selectedIndex = pageNames.indexOf(currentPageName);
	}

	/**
	 * Leaves selectedIndex pointing at the last current page, then forgets the current name and
	 * the history.
	 */
	public void resetCurrent()
	{
		if (currentPageName != null)
			selectedIndex = pageNames.indexOf(currentPageName);

		currentPageName = null;
		historyStack.clear();
	}

	/**
	 * Compares names ignoring case; returns false when no page is current.
	 */
	public boolean isCurrentPage(String pageId)
	{
		if (currentPageName != null)
			return currentPageName.equalsIgnoreCase(pageId);
		return false;
	}

	/**
	 * Pops until it finds a name that still has an entry, or the stack runs out. It then calls
	 * closeCurrentPage, which removes the current page rather than the popped one. It returns the
	 * popped name only when that differs from the current name, and null otherwise. For example,
	 * with stack [a, b] where b is gone, a is returned and the current page is closed.
	 */
	public String popHistory()
	{
		if (historyStack.isEmpty())
			return null;

		String name = historyStack.pop();
		while (!pageEntries.containsKey(name) && !historyStack.isEmpty())
		{
			name = historyStack.pop();
		}

		if (!pageEntries.containsKey(name))
			return null;

		return closeCurrentPage(name) ? name : null;
	}

	/**
	 * Deletes the entry, its list slot and its saved file, then fixes the current page and
	 * selectedIndex. Removing the current page makes the page now in the same slot current, or the
	 * last page if it was at the end. For example, removing slot 2 of [p0, p1, p2] makes p1
	 * current at index 1. Removing another page before the selection shifts selectedIndex down.
	 * The list is saved, and the current name, possibly null, is returned.
	 */
	public String removePage(String pageId)
	{
		historyStack.clear();

		PageEntry info = pageEntries.remove(pageId);
		resetTimestamp();

		int index = pageNames.indexOf(pageId);
		pageNames.remove(pageId);
		// getBundle rereads the file, so a page with no readable file skips deleteSavedBundle
		// entirely.
		if (info != null && info.getBundle() != null)
			info.deleteSavedBundle();

		if (pageNames.size() == 0)
		{
			currentPageName = null;
			selectedIndex = -1;
		}
		else if (info != null && info.name.equals(currentPageName))
		{
			if (index < pageNames.size())
			{
				currentPageName = pageNames.get(index);
				selectedIndex = index;
			}
			else if (index >= pageNames.size())
			{
				currentPageName = pageNames.get(pageNames.size() - 1);
				selectedIndex = pageNames.size() - 1;
			}
		}
		else
		{
			if (index == selectedIndex)
			{
				if (index < pageNames.size())
					selectedIndex = index;
				else
					selectedIndex = pageNames.size() - 1;
			}
			else if(index < selectedIndex)
			{
				selectedIndex--;
				if (selectedIndex < 0 && pageNames.size() > 0)
					selectedIndex = 0;
			}
		}

		savePageList();

		return currentPageName;
	}

	/**
	 * Removes whichever page is current and deletes its file, without saving the list. pageId is
	 * used only for the result: true when it differs, ignoring case, from the removed page's name.
	 * currentPageName must be non-null and have an entry.
	 */
	public boolean closeCurrentPage(String pageId)
	{
		String currentPage = currentPageName;
		PageEntry info = pageEntries.remove(currentPage);
		resetTimestamp();

		pageNames.remove(info.name);
		if (info.bundle != null)
			info.deleteSavedBundle();

		return ! currentPage.equalsIgnoreCase(pageId);
	}

	public int getPageCount()
	{
		return pageNames.size();
	}

	/**
	 * Deletes the page file directly, then again through deleteSavedBundle, and drops the name
	 * from both collections. If findOldestName gives a name that is not listed, nothing is
	 * evicted.
	 */
	private void evictOldestPage()
	{
		String oldestPage = findOldestName();
		if (pageNames.contains(oldestPage))
		{
			context.deleteFile(oldestPage);
			PageEntry info = getEntryByName(oldestPage);
			info.deleteSavedBundle();
			pageEntries.remove(oldestPage);
			pageNames.remove(oldestPage);
		}
	}

	/**
	 * Scans listed pages in order, loading each bundle from file. The first page without a
	 * readable bundle is chosen at once; otherwise the smallest saved time wins, and a tie goes to
	 * the earlier page. A failure while reading a time runs MultiWebViewRecovery, writes a
	 * preference and returns an empty name.
	 */
	private String findOldestName()
	{
		long oldestTimestamp = Long.MAX_VALUE;
		String oldestName = null;

		for (int i = 0; i < pageNames.size(); i++)
		{
			PageEntry entry = getEntry(i);
			Bundle bundle = entry.getBundle();
			if (bundle == null)
			{
				oldestName = pageNames.get(i);
				break;
			}

			long timestamp;

			try
			{
				timestamp = getSavedTime(bundle);
			} catch (Exception e)
			{
				MultiWebViewRecovery.recover(ContextHolder.getContext());
				AppPreferences.putString(R.string.app_name, "");
				return "";
			}

			if (oldestTimestamp > timestamp)
			{
				oldestTimestamp = timestamp;
				oldestName = pageNames.get(i);
			}
		}
		return oldestName;
	}

	/**
	 * Record for one page. bundle caches the state read from the private file called name;
	 * screenshotPath and title are filled in when the list is loaded from preferences.
	 */
	class PageEntry
	{
		int index;
		String name;
		String screenshotPath = "";
		String title = "";
		private Bundle bundle = null;

		/**
		 * Always rereads the file, clearing any cached bundle first. Returns null when the file is
		 * missing or unreadable, because loadBundle swallows errors.
		 */
		public Bundle getBundle()
		{
			if (bundle != null)
			{
				bundle.clear();
				bundle = null;
			}
			bundle = loadBundle(context, name);
			return bundle;
		}

		/**
		 * Deletes the file even when no bundle is cached.
		 */
		public void deleteSavedBundle()
		{
			try {
				if (bundle != null)
					bundle.clear();
			}catch (Exception e){
				e.printStackTrace();
			}
			context.deleteFile(name);
			bundle = null;
		}
	}

	/**
	 * Prefers the SAVED_TIME long written by saveBundle, and falls back to the int VIEW_COUNT when
	 * SAVED_TIME is absent or 0.
	 */
	private long getSavedTime(Bundle bundle)
	{
		if (bundle == null)
			return 0;
		long timestamp = bundle.getLong("SAVED_TIME", 0);
		if (timestamp == 0)
			timestamp = bundle.getInt("VIEW_COUNT", 0);
		return timestamp;
	}

	/**
	 * Stamps the caller's bundle with the current time, turns it into bytes through a Parcel and
	 * rewrites the file from scratch. Write errors are printed and swallowed, and the parcel is
	 * recycled in every case.
	 */
	static void saveBundle(Context context, Bundle bundle, String name)
	{
		bundle.putLong("SAVED_TIME", System.currentTimeMillis());
		Parcel parcel = Parcel.obtain();
		bundle.writeToParcel(parcel, 0);

		FileOutputStream out = null;
		try
		{
			context.deleteFile(name);
			out = context.openFileOutput(name, Context.MODE_PRIVATE);
			out.write(parcel.marshall());
			out.flush();
			out.close();
		} catch (Exception ex)
		{
			ex.printStackTrace();
		} finally
		{
			if (out != null)
			{
				try { out.close(); } catch (Exception e) {}
			}
			parcel.recycle();
		}
	}

	/**
	 * Reads the whole file into one buffer, rebuilds the Parcel from it and reads the bundle back,
	 * returning a copy made by the Bundle copy constructor. Any failure returns null without
	 * logging.
	 */
	static Bundle loadBundle(Context context, String name)
	{
		Parcel parcel = Parcel.obtain();
		FileInputStream in = null;
		try
		{
			in = context.openFileInput(name);
			int size = in.available();
			byte[] buffer = new byte[size];

			in.read(buffer);
			parcel.unmarshall(buffer, 0, buffer.length);
			in.close();

			// Rewinding is needed because unmarshall leaves the data position at the end of the
			// data.
			parcel.setDataPosition(0);

			return new Bundle(parcel.readBundle());
		} catch (Exception ex)
		{
		} finally
		{
			if (in != null)
			{
				try { in.close(); } catch (Exception e) {}
			}
			parcel.recycle();
		}
		return null;
	}

	/**
	 * Static, so ids keep rising even when the instance is rebuilt after release.
	 */
	static int nextPageId = 1000;
	private String makePageName(int nextPageId)
	{
		if(WebEngine.isNaverWebView()){
			return String.format("higgs_xlk_page%d", nextPageId);
		}
		else{
			return String.format("page%d", nextPageId);
		}
	}

	/**
	 * Writes each value under its position as the key ("0", "1", and so on); keys past the new
	 * array's length keep their old values.
	 */
	public void saveTopIndexes(int[] topIndexes){
		if(topIndexes == null || topIndexes.length <= 0) return;

		SharedPreferences pref = context.getSharedPreferences("OPENPAGE_TOP_DATA", Context.MODE_PRIVATE);
		Editor edit = pref.edit();
		for (int i = 0; i < topIndexes.length; i++) {
			edit.putInt(String.valueOf(i), topIndexes[i]);
		}
		edit.commit();
	}


	/**
	 * True only when the selected entry exists and its name does not contain the home marker
	 * shared by both engines' home names.
	 */
	public boolean isCurrentUserPage(){
		if(selectedIndex<0) return false;
		PageEntry entry = getEntry(selectedIndex);
		if(entry==null|| entry.name==null||entry.name.contains("NaverHome")) return false;
		return true;
	}

	/**
	 * Saves names as "a|b|" with a trailing separator, and each title followed by _END_TITLE. A
	 * name without an entry adds no title, which shifts the titles that follow.
	 */
	public void savePageList()
	{
		String names = "";
		String titles = "";
		for (String page : pageNames)
		{
			names += page + "|";
			PageEntry ent = getInstance().getEntryByName(page);
			if(ent != null) titles += ent.title + "[endTitle]";
		}

		SharedPreferences pref = null;
		if(WebEngine.mEngineType == WebEngine.WEBVIEW_TYPE.NAVER_WEBVIEW) pref = context.getSharedPreferences("SAVED_WEBVIEW_HIGGS_XLK", Context.MODE_PRIVATE);
		else pref = context.getSharedPreferences("SAVED_WEBVIEW", Context.MODE_PRIVATE);
		Editor edit = pref.edit();
		edit.putString("WEBVIEW_NAME_LIST", names);
		edit.putInt("WEBVIEW_LAST_INDEX", selectedIndex);
		edit.putString("WEBVIEW_TITLE_LIST", titles);
		edit.commit();
	}

	/**
	 * Rebuilds state from preferences and drops the pages held in memory. currentPageName is not
	 * restored, only selectedIndex, and bundles stay unloaded until getBundle is called.
	 */
	public void loadPageList()
	{
		File storage = AppStorage.getDataDirWithFallback(context, "/images/screenshots", true);
		pageNames.clear();
		pageEntries.clear();
		historyStack.clear();

		String prefsKey = "";

		SharedPreferences pref = null;
		if(WebEngine.isNaverWebView()){
			prefsKey = "SAVED_WEBVIEW_HIGGS_XLK";
			pref = context.getSharedPreferences(prefsKey, Context.MODE_PRIVATE);
			screenshotPrefix = storage.getPath() + "/shot_higgs_xlk_" ;
		}
		else{
			prefsKey = "SAVED_WEBVIEW";
			pref = context.getSharedPreferences(prefsKey, Context.MODE_PRIVATE);
			screenshotPrefix = storage.getPath() + "/shot_" ;
		}

		String names = pref.getString("WEBVIEW_NAME_LIST", "NONE");
		String titles = pref.getString("WEBVIEW_TITLE_LIST", null);

		selectedIndex = pref.getInt("WEBVIEW_LAST_INDEX", -1);

		// A missing name list reads as "NONE" and leaves the page list empty.
		if (!names.equalsIgnoreCase("NONE"))
		{
			int lastIndexOfPageName = names.lastIndexOf('|');
			ArrayList<String> pageNameList = new ArrayList<String>();

			/*파일명들을 검출해냅니다.*/
			for (int i=0; i < lastIndexOfPageName;)
			{
				// Each name runs from i to the next '|'; the loop stops at the last separator, so
				// "page1000|page1001|" gives two names and text after the last '|' is ignored.
				pageNameList.add(names.substring(i, names.indexOf('|', i)));
				i = (names.indexOf('|', i)) + 1 ;
			}

			ArrayList<String> tmpTitles = new ArrayList<String>();
			if (titles != null)
			{
				// Titles are split the same way on _END_TITLE and matched to names by position; a
				// missing list leaves every title empty.
				int lastTitlePageName = titles.lastIndexOf(_END_TITLE);
				for (int k=0 ; k < lastTitlePageName;)
				{
					int m = titles.indexOf(_END_TITLE, k);
					tmpTitles.add(titles.substring(k, m));
					k = m + _END_TITLE.length();
				}
			}

			// At most 8 saved pages are loaded; any after the eighth are left out.
			for (int i = 0; i < pageNameList.size() && pageNames.size() < 8; i++)
			{
				PageEntry newPage = new PageEntry();
				newPage.bundle = null;
				newPage.name = pageNameList.get(i);
				newPage.screenshotPath = screenshotPrefix + newPage.name;
				if (i < tmpTitles.size())
					newPage.title = tmpTitles.get(i);

				pageNames.add(newPage.name);
				pageEntries.put(newPage.name, newPage);
			}
		}

	}

	/**
	 * Clears the collections and the singleton reference, so the next getInstance builds a fresh
	 * instance from preferences.
	 */
	public void release()
	{
		if (pageNames != null)
		{
			pageNames.clear();
			pageNames = null;
		}

		if (pageEntries != null)
		{
			pageEntries.clear();
			pageNames = null;
		}

		if (historyStack != null)
		{
			historyStack.clear();
			historyStack = null;
		}

		currentPageName = null;

		context = null;
		instance = null;
	}

	public void resetTimestamp()
	{
		setTimestamp(0);
	}

	public long getTimestamp()
	{
		return timestamp;
	}

	/**
	 * Marks the end of each title in the saved title list.
	 */
	public static final String _END_TITLE = "[endTitle]";
	/**
	 * Preferences file for tab indexes, also written by saveTopIndexes; the index key is position
	 * "0", and -1 marks a missing value.
	 */
	public static final String _PREFS_TAB_KEY = "OPENPAGE_TOP_DATA";
	public static final String _PREFS_TAB_INDEX_KEY = "0";
	public static final int _NO_TAB_INDEX = -1;

	
	/**
	 * Clears the file only when position 0 holds a value.
	 */
	public void clearTopIndexes() {
		SharedPreferences pref = context.getSharedPreferences(_PREFS_TAB_KEY, Context.MODE_PRIVATE);
		int data = pref.getInt(_PREFS_TAB_INDEX_KEY, _NO_TAB_INDEX);
		if ( data != _NO_TAB_INDEX) {
			Editor edit = pref.edit();
			edit.clear();
			edit.commit();
		}
	}

	/**
	 * Returns one saved index per current page, or null in three cases: there are no pages (the
	 * stored values are then cleared), a position below the count is missing, or a value is stored
	 * at the position equal to the count. For example, with 3 pages, a stored key 3 gives null,
	 * and a missing key 2 also gives null. Positions beyond 7 are never read.
	 */
	public int[] loadTopIndexes() {
		int count = getPageCount();
		int[] loadindex = null;

		if (count > 0) {

			loadindex = new int[count];

			SharedPreferences pref = context.getSharedPreferences(_PREFS_TAB_KEY, Context.MODE_PRIVATE);

			boolean isSkip = false;

			for (int i = 0; i < 8; i++) { // MAGIC NUMBER - максимальное количество web-компонентов


				int data = pref.getInt(String.valueOf(i), _NO_TAB_INDEX);

				if (i >= count) {
					
					if (data != _NO_TAB_INDEX) { // garbage is detected in pref
						loadindex = null;
					}

					break;
					
				} else if (data == _NO_TAB_INDEX) { // error when reading pref
					loadindex = null;
					isSkip = true;

					break;

				} else {
					loadindex[i] = data;
				}
			}

			if (isSkip) {
				loadindex = null;
			}
		} else {
			clearTopIndexes();
		}
		return loadindex;
	}

}
