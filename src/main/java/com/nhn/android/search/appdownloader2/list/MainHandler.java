/*
 * A UI-thread Handler that keeps downloader screen flags, set by Boolean messages with what codes
 * 301 and 304 to 309, and acts on codes 303, 304 and 306. attach must supply an
 * AppDownloaderActivity before any of those three arrive, and codes that are not listed are
 * ignored.
 */
package com.nhn.android.search.appdownloader2.list;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.nhn.android.search.appdownloader2.AppDownloaderActivity;
import com.nhn.android.search.appdownloader2.appinfo.AppInfo;
import com.nhn.android.search.appdownloader2.view.AppDownloadMainView;

import java.util.ArrayList;

public class MainHandler extends Handler {
	
	private boolean controlsDisabled = false;
	private boolean paused = false;
	private boolean refreshPending = false;
	private boolean showProgress = false;
	private boolean resumed = false;
	private boolean scrolling = false;
	private boolean needsReload = false;
	private AppDownloaderActivity activity;
	
	public MainHandler() {
	    activity = null;
	}
	
	/**
	 * Needs at least two radio buttons; both layouts and the first two buttons follow
	 * controlsDisabled.
	 */
	private void applyEnabledState() {
		AppDownloadMainView mainView = activity.getMainView();
        if (controlsDisabled) {
        	mainView.getTotalAppLayout().setEnabled(false);
            mainView.getInstalledAppLayout().setEnabled(false);
            mainView.getRadioBtns()[0].setEnabled(false);
            mainView.getRadioBtns()[1].setEnabled(false);
        } else {
        	mainView.getTotalAppLayout().setEnabled(true);
            mainView.getInstalledAppLayout().setEnabled(true);
            mainView.getRadioBtns()[0].setEnabled(true);
            mainView.getRadioBtns()[1].setEnabled(true);
        }
	}
	
	private void refreshIfPending() {
	    if (refreshPending)
	    	activity.noOpHook();
	}
	
	/**
	 * Tab 0 always re-reads the download list but only pushes it into the adapter when needsReload
	 * is set. Tab 1 uses mainView.items. Tab 0 sets pageLimit and pageOffset from countTabItems,
	 * while tab 1 sets only pageOffset, counted from the adapter items. needsReload is cleared for
	 * every tab.
	 */
	public void reloadTab(int tabidx) {
		ArrayList<AppInfo> totalList;
		AppDownloadMainView mainView = activity.getMainView();
		if (tabidx == 0) {
			if (needsReload) {
				totalList = activity.getDownloadList();
				mainView.getAdapter().setItems(totalList);
				mainView.getAdapter().notifyDataSetChanged();
			} else
				totalList = activity.getDownloadList();
		} else if (tabidx == 1) {
			totalList = mainView.items;
		} else
			totalList = null;
		needsReload = false;
		if (tabidx == 0) {
			mainView.pageLimit = mainView.countTabItems(totalList).first;
			mainView.pageOffset = mainView.countTabItems(totalList).second;
		} else if (tabidx == 1) {
			mainView.pageOffset = mainView.countTabItems((ArrayList<AppInfo>) mainView.getAdapter().getItems()).second;
		}
	}

	public void attach(Activity activity) {
	    this.activity = (AppDownloaderActivity) activity;
	}

	@Override
	public void handleMessage(Message msg)  {
		switch(msg.what) {
		// For the flag codes, msg.obj must be a Boolean; a null value fails when it is unboxed.
		case 301:
			showProgress = ((Boolean) msg.obj).booleanValue();
			break;
		case 303:
			reloadTab(activity.getMainView().getCurrentTabIndex());
			break;
		case 304:
			controlsDisabled = (Boolean) msg.obj;
			applyEnabledState();
			break;
		case 305:
			paused = (Boolean) msg.obj;
			break;
		case 306:
			refreshPending = (Boolean) msg.obj;
			refreshIfPending();
			break;
		case 307:
			resumed = (Boolean) msg.obj;
			break;
		case 308:
			scrolling = (Boolean) msg.obj;
			break;
		case 309:
			needsReload = (Boolean) msg.obj;
			break;
		}
	}
}
