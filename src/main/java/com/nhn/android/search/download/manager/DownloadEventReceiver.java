/*
 * Keeps the download list in step with download broadcasts. A completed download triggers a full
 * rescan that keeps check marks and expand states. Start, failure and cancel only rebuild the
 * rows, which fetches the in-progress downloads again without rescanning files. Each case then
 * notifies the adapter, and with a null adapter every event is ignored.
 */
package com.nhn.android.search.download.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class DownloadEventReceiver extends BroadcastReceiver {
    private DownloadListAdapter adapter;

    public DownloadEventReceiver(DownloadListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (TextUtils.equals("com.nhn.android.search.download.ACTION_DOWNLOAD_COMPLETED", action))
        {
            if (adapter != null)
            {
                adapter.reloadFiles(true, true);
                adapter.notifyDataSetChanged();
            }
        }
        else if (
                TextUtils.equals("com.nhn.android.search.download.ACTION_DOWNLOAD_START", action) ||
                TextUtils.equals("com.nhn.android.search.download.ACTION_DOWNLOAD_FAILED", action) ||
                TextUtils.equals("com.nhn.android.search.download.ACTION_DOWNLOAD_CANCELED", action))
        {
            if (adapter != null)
            {
                adapter.reloadDisplayList();
                adapter.notifyDataSetChanged();
            }
        }
    }
}
