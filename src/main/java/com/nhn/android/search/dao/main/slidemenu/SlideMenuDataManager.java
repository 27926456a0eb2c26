package com.nhn.android.search.dao.main.slidemenu;

import com.nhn.android.apptoolkit.ListConnection;
import com.nhn.android.apptoolkit.ListConnectionHandler;
import com.nhn.android.search.SearchApplication;
import com.nhn.android.search.ui.home.slidemenu.model.MenuItem;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Singleton that requests slide menu data and reports the unread count.
 */
public class SlideMenuDataManager implements ListConnectionHandler {

	private static SlideMenuDataManager instance = null;

	private ArrayList<MenuDataListener> listeners = new ArrayList<SlideMenuDataManager.MenuDataListener>();
	SlideMenuConnection connection;
	
	private MenuDataListener callback;
	
	public interface MenuDataListener {

		public void onMenuDataLoaded(int status, ArrayList<MenuItem> menuItems);

	}

	private SlideMenuDataManager() {
		
	}

	public static SlideMenuDataManager getInstance() {

		if (instance == null) {
			instance = new SlideMenuDataManager();
		}

		return instance;
	}

	/**
	 * Duplicates are detected with equals and ignored.
	 */
	public void addListener(MenuDataListener listener) {

		Iterator<MenuDataListener> it = listeners.iterator();

		for (; it.hasNext();) {

			MenuDataListener itemListener = it.next();

			if (itemListener.equals(listener)) {

				return;

			}
		}
		listeners.add(listener);

	}

	/**
	 * Each call replaces the callback, so only the latest caller receives the result. Earlier
	 * callers stay in listeners, but onResult never reads that list.
	 */
	public void loadMenuData(MenuDataListener callback) {
		
		this.callback = callback;
		addListener(this.callback);
		
		connection = new SlideMenuConnection();
		connection.setEventHandler(this);
		connection.request(SearchApplication.getAppContext());

	}

	@Override
	public void onProgress(int progress, Object result) {
		
	}

	@Override
	public void onResult(int resultCode, ListConnection connection) {
		// Only a 200 from a SlideMenuConnection is delivered, as one MenuItem carrying the unread
		// count and reported with status 500.
		if(resultCode == 200 && connection instanceof SlideMenuConnection)
		{
			SlideMenuConnection slideConnection = (SlideMenuConnection)connection;
			
			int unreadCount = slideConnection.getMenuCount();
			
			if(callback != null)
			{
				ArrayList<MenuItem> items = new ArrayList<MenuItem>();
				items.add(new MenuItem(unreadCount));
				
				callback.onMenuDataLoaded(500, items);
			}
		}
		// Closed for every result, including non-200 ones.
		connection.close();
		
		
	}

}
