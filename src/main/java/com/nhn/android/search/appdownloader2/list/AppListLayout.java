/*
 * A list layout that fetches a thumbnail image for each app row and redraws the list as images
 * arrive. setItems turns each AppInfo into a key and URL pair, and startDownloads replaces any
 * previous ListDownloader. Images already cached on disk go straight to the adapter cache, and the
 * rest are queued for download. DownloadResultHandler saves each finished image to the cache,
 * counts completions, and limits redraws. initViews, setMediator and a non-null cache must all be
 * in place before downloads start.
 */
package com.nhn.android.search.appdownloader2.list;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nhn.android.apptoolkit.AppCoreService;
import com.nhn.android.apptoolkit.ListDownloader;
import com.nhn.android.apptoolkit.ListDownloaderHandler;
import com.nhn.android.login.R;
import com.nhn.android.search.cookie.SearchErrorMessages;
import com.nhn.android.search.appdownloader2.appinfo.AppInfo;
import com.nhn.android.search.dialog.ProgressDialogManager;
import com.nhn.android.search.ui.common.AppStorage;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class AppListLayout extends RelativeLayout {
	
	/**
	 * filePath is filled in by startDownloads with the downloader's local path for url.
	 */
	class ListItem {
		public ListItem(String key, String url) {
			this.key = key;
			this.url = url;
		}
		
		String key;
		String url;
		String filePath;
	}
	
	class DownloadResultHandler implements	ListDownloaderHandler {

		@Override
		public void onNewItem(ListDownloader.ListDownloadItem item) {
		}

		@Override
		public void onResult(int status, ListDownloader.ListDownloadItem item) {
			// completedCount counts results since the last startDownloads and is compared with the
			// downloader's item count so the final result always redraws.
			++completedCount;
			
			String key = (String) item.mParam;
			cache.saveThumbnail(item.mPathName, key);
			
			long now = System.currentTimeMillis();
			long elapsedTime = now - lastUpdateTime;
			
		    // Redraws are limited to one per 200 ms. For example, results 50 ms and 120 ms after
		    // the last redraw are skipped, and one at 260 ms redraws and resets the timer.
		    if (elapsedTime > 200 || completedCount == downloader.getItemSize())  {
				lastUpdateTime = now;
				listView.invalidateViews();
			}
		}

	}


	protected Activity mediator = null;
	protected LinearLayout headerLayout = null;
	protected LinearLayout footerLayout = null;

	protected Button[] buttons;

	protected ImageView leftIcon = null;
	protected ImageView rightIcon = null;

	public AppListLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	protected WeakReference<ProgressBar> progressBarRef = null;
	protected TextView messageView;
	protected ListView listView;

	public ArrayList<AppInfo> items = new ArrayList<AppInfo>();
	public ArrayList<AppInfo> secondaryItems = new ArrayList<AppInfo>();
	
	public void initViews() {
		progressBarRef = new WeakReference<ProgressBar>((ProgressBar)findViewById(R.id.progressBar));
		messageView = (TextView)findViewById(R.id.messageview);
        listView = (ListView)findViewById(R.id.listview);

		// A fully transparent cache color hint.
		listView.setCacheColorHint(0x00000000);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

		listView.setDrawSelectorOnTop(true);

		headerLayout = (LinearLayout)findViewById(R.id.header_layout);
		footerLayout = (LinearLayout)findViewById(R.id.footer_layout);

		leftIcon = (ImageView) findViewById(R.id.left_icon);
		rightIcon = (ImageView) findViewById(R.id.right_icon);

		listView.setFocusable(false);
	}

    /**
     * Every item is used, from index 0 to size; the service code becomes the thumbnail's cache
     * key.
     */
    public void setItems(ArrayList<AppInfo> items) {
    	int pageOffset = 0;
    	int pageLimit = items.size();
    	ArrayList<ListItem> listItems = new ArrayList<ListItem>();
		for (int i = pageOffset; i < pageLimit; i++) {
			listItems.add(new ListItem(items.get(i).getServiceCode(), items.get(i).getThumbUrl()));
		}
		startDownloads(listItems);
    }

    /**
     * Always returns false here; no list is requested.
     */
    public boolean requestAppList(int tabIndex) {
		return false;
	}
	
    protected ListDownloader downloader = null;
    protected long lastUpdateTime = 0;
    protected int completedCount = 0;
    protected AppDownloaderAdapter cache = null;
    
    public void startDownloads(ArrayList<ListItem> items)
    {
    	if (items != null) {
    		int count = items.size();
    		// The previous downloader is unregistered and cleared first, so results from it no
    		// longer reach a handler.
    		if (downloader != null)
			{
    			AppCoreService.getInstance().unregisterToMsgWnd(downloader);
				downloader.clearItem();
    			downloader = null;
			}
			downloader = new ListDownloader();
			completedCount = 0;
			try {
				File cacheDir;
				// mDirPath is set only when an images directory exists. If the lookup throws, a
				// storage error toast is shown, dialogs are dismissed, and the method returns
				// before any handler is registered.
				if ((cacheDir = AppStorage.getImagesDir(mediator.getApplicationContext())) != null)
					downloader.mDirPath = cacheDir.getAbsolutePath() + "/";
			} catch (Exception e) {
				SearchErrorMessages.showToast(mediator.getApplicationContext(), SearchErrorMessages.sdcardErrorMessage);
				ProgressDialogManager.getInstance().dismissAll();
				e.printStackTrace();
				return;
			}

			DownloadResultHandler handler = new DownloadResultHandler();									
			AppCoreService.getInstance().registerToMsgWnd(downloader, handler);
			int numNewItems = 0;
			for (int i = 0; i < count; i++) {
				ListItem item = items.get(i);
				if (item != null) {
					String path = downloader.getFilePathName(item.url);
					String key = item.key;
					item.filePath = path;
					File file = new File(path);
					// Files that are already readable skip the network and go straight to the
					// cache; the downloader starts only if at least one file has to be fetched.
					if (file == null || !file.exists() || !file.canRead()) {
						numNewItems++;
						downloader.addItem(item.url, null, key);
					} else {
						cache.saveThumbnail(path, key);
					}
				}
			}
			lastUpdateTime = System.currentTimeMillis();
			if (numNewItems > 0) {
				downloader.start();
			}
    	}
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	public void setMediator(Activity mediator) {
		this.mediator = mediator;
	}
}
