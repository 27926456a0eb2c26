package com.nhn.android.apptoolkit;

import com.nhn.android.apptoolkit.ListDownloader.ListDownloadItem;

/**
 * Callbacks for items in the download queue.
 */
public interface ListDownloaderHandler
{
	public void onNewItem(ListDownloadItem item);
	public void onResult(int nErrorCode, ListDownloadItem item);

}
