/*
 * Shows downloaded files in a ListView driven by DownloadListAdapter, with a panel of select-all,
 * delete and share buttons under it. The activity stacks a list entry and, whenever the adapter
 * reports zero items, an extra "empty" entry on top. onCreate builds the views and the adapter and
 * loads the files, then binds to DownloadRequest so the adapter's extra display follows the
 * connection state. The download broadcast receiver is registered in onResume and unregistered in
 * onPause. Deletion goes through a confirmation dialog that holds the chosen items in
 * pendingItems, then reloads the adapter and refreshes the media index for files under the app
 * directory.
 */
package com.nhn.android.search.download.manager;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.OnScanCompletedListener;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nhn.android.log.Logger;
import com.nhn.android.search.R;
import com.nhn.android.search.download.DownloadRequest;
import com.nhn.android.search.stats.AccessibilityHelper;
import com.nhn.android.search.stats.NClickTracker;
import com.nhn.android.widget.StackedViewActivity;

import java.util.ArrayList;
import java.util.List;

public class DownloadManagerActivity extends StackedViewActivity {
    private ListView listView;

    private DownloadListAdapter adapter;
    private DownloadEventReceiver receiver;
    private IntentFilter intentFilter;
    private Button selectAllButton;
    private Button shareButton;
    private Button deleteButton;
    /**
     * onCreate already loads the files, so only resumes after the first one reload them.
     */
    private boolean firstResume = true;
    private TitleBarLayout titleBar;
    private View emptyView;

    /**
     * Set when a confirm dialog opens; the positive, negative and cancel paths each clear it.
     */
    private List<FileItem> pendingItems;
    /**
     * Read from the "extra_fromsetting" boolean extra in onCreate; when true, the title bar gets a
     * back button that finishes the activity.
     */
    private boolean fromSetting = false;


    /**
     * Switches between the list and the empty view as the adapter's item count changes, and keeps
     * the button labels in step with the number of checked files.
     */
    private DownloadListAdapter.SelectionListener countListener = new DownloadListAdapter.SelectionListener() {
        @Override
        public void onItemCountChanged(int count) {
            if(count == 0 ){
                // Guards against pushing a second "empty" entry when it is already on top; a
                // nonzero count removes it.
                if(!TextUtils.equals(currentEntry.tag, "empty")){
                    addEntry("empty", titleBar, emptyView, null);
                }
            }else{
                removeEntry("empty");
            }
        }

        @Override
        public void onCheckedCountChanged(int checkedCount, int filesCount) {

            // With no files, 0 equals 0, so the button shows the unselect-all label.
            setSelectAllText(checkedCount == filesCount);
            setButtonCount(deleteButton, R.string.download_manager_delete, checkedCount);
            setButtonCount(shareButton, R.string.download_manager_share, checkedCount);
            AccessibilityHelper.getInstance().setDescriptionWithPrefix(deleteButton, Integer.toString(checkedCount), R.string.acc_deletion);
            AccessibilityHelper.getInstance().setDescriptionWithPrefix(shareButton, Integer.toString(checkedCount), R.string.acc_share);
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if(v == selectAllButton) {
                // Toggles selection. Either branch changes check state, so the display list is
                // rebuilt and the view notified afterwards.
                if (adapter.isAllChecked()) {
                    adapter.uncheckAll();
                } else {
                    adapter.checkAll();
                    adapter.expandAll();
                }
                adapter.reloadDisplayList();
                adapter.notifyDataSetChanged();
                NClickTracker.getInstance().sendClick("dlm.all");
            } else {

                List<FileItem> checkedFiles = adapter.getCheckedFiles();
                if(v == deleteButton) {
                    // Uses the delete-all message only when more than one file is checked and
                    // every file is checked. For example, 3 of 3 gives delete-all, but 1 of 1 gets
                    // the regular delete message.
                    if( checkedFiles.size() > 1 && adapter.getFileCount() == checkedFiles.size()){
                        showConfirmDialog(checkedFiles, R.string.download_manager_confirm_delete_all, R.string.all);
                    }else if(checkedFiles.size() > 0) {
                        showConfirmDialog(checkedFiles, R.string.download_manager_confirm_delete, R.string.delete);
                    }else{
                        Toast.makeText(getApplicationContext(), R.string.download_manager_nofile_del, Toast.LENGTH_SHORT).show();
                    }
                    // The click statistic is sent whatever the outcome, including the no-file
                    // toast.
                    NClickTracker.getInstance().sendClick("dlm.del");
                } else if(v == shareButton) {
                    if(checkedFiles.size() > 0) {
                        shareItems(checkedFiles);
                    }else{
                        Toast.makeText(getApplicationContext(), R.string.download_manager_nofile_share, Toast.LENGTH_SHORT).show();
                    }
                    NClickTracker.getInstance().sendClick("dlm.share");
                }

            }
        }
    };

    private void initViews() {

        titleBar = new TitleBarLayout(this);
        titleBar.setTitleText(this.getString(R.string.download_manager_title), 13);

        // Only a launch from settings gets a back button on the title bar.
        if(fromSetting){
            titleBar.setLeftButton(true, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                    NClickTracker.getInstance().sendClick("dlm.back");
                }
            });
        }

        listView = new ListView(this);
        listView.setBackgroundColor(0xfff0f0f0);
        listView.setSelector(R.drawable.search_listitem_bg);
        listView.setVerticalFadingEdgeEnabled(false);
        listView.setScrollingCacheEnabled(false);

        View panelLayout = View.inflate(this, R.layout.download_manager_panel, null);
        selectAllButton = (Button)panelLayout.findViewById(R.id.select_all);
        deleteButton = (Button)panelLayout.findViewById(R.id.delete_button);
        shareButton = (Button)panelLayout.findViewById(R.id.share_button);

        selectAllButton.setOnClickListener(clickListener);
        deleteButton.setOnClickListener(clickListener);
        shareButton.setOnClickListener(clickListener);

        // Pushes the base entry with a null tag, holding the list and the button panel; the
        // empty-state entry is pushed later under the tag "empty".
        addEntry(null, titleBar, listView, panelLayout);

        // Runs after the base entry is added. initEmptyView replaces titleBar, so the base entry
        // keeps the first bar and the "empty" entry uses the new one.
        initEmptyView();

    }

    /**
     * Sets the label followed by a space and the count, colored green through a span. Counts over
     * 99 show as "99+", so 120 checked files reads as the label then "99+".
     */
    private void setButtonCount(Button button, int resId, int count){
        String strCount;
        if(count > 99){
            strCount = "99+";
        }else{
            strCount = count + "";
        }
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(strCount);
        strBuilder.setSpan(new ForegroundColorSpan(0xff43d709), 0, strBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        button.setText(getResources().getText(resId) + " ");
        button.append(strBuilder);
    }

    /**
     * Deletes each item, then reloads the adapter. The first loop also notes whether any path
     * starts with the app directory, since an index of 0 means a prefix match.
     */
    private void deleteItems(List<FileItem> items) {
        boolean needBroadcastMediaMounted = false;
        for(FileItem item : items) {
            if(!needBroadcastMediaMounted && android.text.TextUtils.indexOf(item.getPath(), DownloadFileUtils.appDirectory) == 0) {
                needBroadcastMediaMounted = true;
            }
            item.deleteFile();
        }

        adapter.reloadFiles(false, true);
        adapter.notifyDataSetChanged();

        // Files deleted from the app directory must be dropped from the media index as well
        if(needBroadcastMediaMounted) {
            // Below API 18 the whole external storage is re-announced as mounted. From 18 on, the
            // deleted files' paths are passed to the media scanner instead.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                sendBroadcast(new Intent(
                        Intent.ACTION_MEDIA_MOUNTED,
                        Uri.parse("file://" + Environment.getExternalStorageDirectory())));
            } else {
                // Only the deleted paths under the app directory are handed to the scanner.
                List<String> paths = new ArrayList<String>();
                for(FileItem item : items) {
                    if(android.text.TextUtils.indexOf(item.getPath(), DownloadFileUtils.appDirectory) == 0) {
                        paths.add(String.valueOf(item.getPath()));
                    }
                }
                MediaScannerConnection.scanFile(DownloadManagerActivity.this, paths.toArray(new String[paths.size()]), null,
                        new OnScanCompletedListener() {
                            // The scan result is only logged.
                            public void onScanCompleted(String path, Uri uri) {
                                Logger.i("ExternalStorage",
                                        "Scanned " + path + ":");
                                Logger.i("ExternalStorage", "-> uri=" + uri);
                            }
                        });
            }
        }
    }

    /**
     * Stores the items in pendingItems before showing the dialog. If the activity is finishing, no
     * dialog appears and the field keeps the items until the next call.
     */
    private void showConfirmDialog(final List<FileItem> items, final int messageResId, final int positiveResId){
        this.pendingItems = items;
        if(!isFinishing()){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(messageResId);
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    pendingItems =null;
                }
            });
            builder.setPositiveButton(positiveResId, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton){
                    // Deletes only when items are still pending. An empty list is just cleared
                    // without calling deleteItems.
                    if(pendingItems !=null) {
                        if (pendingItems.isEmpty()) {
                            pendingItems = null;
                        } else {
                            deleteItems(pendingItems);
                            pendingItems = null;
                        }
                    }
                }
            });

            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    pendingItems =null;
                }
            });

            builder.show();
        }
    }

    private void setSelectAllText(boolean allChecked){
        selectAllButton.setText(allChecked ? R.string.download_manager_unselect_all : R.string.download_manager_select_all);
    }

    private void shareItems( List<FileItem> checkedFiles ){

        Intent sendIntent;
        if(checkedFiles.size() == 1) {
            sendIntent = new Intent(Intent.ACTION_SEND);
            FileItem item = checkedFiles.get(0);
            String extension = MimeTypeMap.getFileExtensionFromUrl(item.getName());
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            if(TextUtils.isEmpty(mimeType)){
                mimeType = "*/*";
            }
            sendIntent.setType(mimeType);
            sendIntent.putExtra(Intent.EXTRA_STREAM, item.getUri());
        }else{
            sendIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            sendIntent.setType("*/*");
            ArrayList<Uri> extra = new ArrayList<Uri>();
            for(FileItem item : checkedFiles ){
                extra.add(item.getUri());
            }
            sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, extra);
        }

        startActivityForResult(Intent.createChooser(sendIntent, getResources().getString(R.string.download_manager_share_label)), 0);

    }


    /**
     * While disconnected the adapter hides its extra display. On connect it shows the extra
     * display and rebuilds and redraws the list.
     */
    private DownloadRequest.ConnectionListener downloadListener = new DownloadRequest.ConnectionListener() {

        @Override
        public void onDisconnected() {
            adapter.setShowExtra(false);
        }

        @Override
        public void onConnected() {
            adapter.setShowExtra(true);
            adapter.reloadDisplayList();
            adapter.notifyDataSetChanged();
        }
    };


    /**
     * Builds the view shown when there are no files: centered text inside a RelativeLayout, with
     * its own title bar assigned to titleBar.
     */
    private void initEmptyView(){

        titleBar = new TitleBarLayout(this);
        titleBar.setTitle(this.getString(R.string.download_manager_title));

        RelativeLayout root = new RelativeLayout(this);
        RelativeLayout.LayoutParams rparams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rparams.addRule(RelativeLayout.CENTER_IN_PARENT);

        TextView emptyText = new TextView(this);
        emptyText.setText(R.string.download_manager_empty);

        root.addView(emptyText, rparams);
        this.emptyView = root;
    }

    /**
     * Every result, including the share chooser's, clears all checks.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        adapter.uncheckAll();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        fromSetting = getIntent() != null && getIntent().getBooleanExtra("extra_fromsetting", false) == true;

        initViews();

        // The adapter reports count changes through countListener, which needs titleBar, emptyView
        // and the buttons that initViews set up just before.
        adapter = new DownloadListAdapter(this, listView, countListener);
        adapter.reloadFiles(false, false);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);

        intentFilter = new IntentFilter();
        intentFilter.addAction("com.nhn.android.search.download.ACTION_DOWNLOAD_START");
        intentFilter.addAction("com.nhn.android.search.download.ACTION_DOWNLOAD_COMPLETED");
        intentFilter.addAction("com.nhn.android.search.download.ACTION_DOWNLOAD_CANCELED");
        intentFilter.addAction("com.nhn.android.search.download.ACTION_DOWNLOAD_FAILED");
        // The filter also requires the naverappdownload scheme with the download authority, so a
        // broadcast with these actions but without matching data does not reach the receiver.
        intentFilter.addDataScheme("naverappdownload");
        intentFilter.addDataAuthority("download", null);

        // The receiver is created here but registered only in onResume.
        receiver = new DownloadEventReceiver(adapter);

        DownloadRequest.getInstance().bind(this, downloadListener);

    }

    @Override
    protected void onDestroy() {

        // Unbinds the same listener that onCreate bound.
        DownloadRequest.getInstance().unbind(this, downloadListener);
        super.onDestroy();
        if(adapter != null)
            adapter.clear();
    }

    @SuppressLint("NewApi")
    @Override
    protected void onNewIntent(Intent intent) {
        // The new intent's contents are ignored; the list just scrolls back to the top.
        listView.smoothScrollToPosition(0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registerReceiver call in onResume.
        unregisterReceiver(receiver);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if(!firstResume) {
            // Later resumes reload the files to pick up changes made while the activity was in the
            // background.
            adapter.reloadFiles(true, true);
            adapter.notifyDataSetChanged();
        }else{
            firstResume = false;
        }

        registerReceiver(receiver, intentFilter);
    }

}
