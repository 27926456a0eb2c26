/*
 * Backs the app downloader list, where each row shows an AppInfo with a ProgressButton whose int
 * state is either a label or a progress value. Labels come from resolveButtonState: -1 DOWNLOAD,
 * -2 UPDATE, -3 OPEN, -4 PRICE and 100 INSTALL; values from 0 to 99 are treated as download
 * progress. A click goes to applyButtonState, which starts a download through DownloadStarter,
 * opens the market, launches the app or cancels. buttonTags maps bound buttons to their ButtonTag,
 * and pendingTags maps package names to tags for downloads still running. getView rebuilds each
 * button from these maps and the activity's download state, while refreshButtons and
 * onInstallFinished push progress back into the buttons.
 */
package com.nhn.android.search.appdownloader2.list;

import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nhn.android.baseui.ScreenInfo;
import com.nhn.android.minibrowser.MiniWebBrowser;
import com.nhn.android.search.R;
import com.nhn.android.search.appdownloader2.AppDownloadManager;
import com.nhn.android.search.appdownloader2.AppDownloaderActivity;
import com.nhn.android.search.appdownloader2.AppVersionUtil;
import com.nhn.android.search.appdownloader2.ProgressButton;
import com.nhn.android.search.appdownloader2.appinfo.AppInfo;
import com.nhn.android.search.stats.NClickTracker;
import com.nhn.android.search.ui.common.MainNavigator;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AppDownloaderAdapter extends BaseAdapter {

    AppDownloaderActivity activity;
    private List<AppInfo> items;
    /**
     * Icons keyed by the string passed to saveThumbnail. Access through saveThumbnail and
     * getBitmap is synchronized on the map itself.
     */
    public Map<String, Bitmap> bitmapCache;
    /**
     * Filled when a click or getView binds a tag to a button. Because list rows are recycled, one
     * button key can stand for different rows over time. getView unbinds a button whose package
     * has no pending tag, and setItems and cancelAll clear the whole map.
     */
    private Map<ProgressButton, ButtonTag> buttonTags;
    /**
     * Keyed by package name, so a second start for the same package replaces the earlier tag.
     * getView removes an entry once its download state reaches 100, and removeTagsForPosition
     * removes entries through the iterator.
     */
    private Map<String, ButtonTag> pendingTags;
    /**
     * Filled by getView with a fresh tag for every row whose resolved state is 100 (INSTALL).
     */
    public Map<String, ButtonTag> installTags;

    /**
     * Reset to 0 by classifyItems.
     */
    private int selectedPosition = 0;
    private int notifyThreshold = 0;
    /**
     * While false, setItems moves the com.nhn.android.appstore entry out of the list and into
     * selfItem.
     */
    private boolean keepSelfItem;
    
    //설치갯수와 설치가능갯수
    public int installCount = 0;
    /**
     * Both counters are recomputed by classifyItems. installCount counts INSTALL rows, and
     * installableCount counts only those rows for which AppDownloadHelper.needsUpdate also holds.
     */
    public int installableCount = 0;

    /**
     * Guards the list lookup in startDownload.
     */
    Object lock = new Object();

    DownloadStarter downloader = new DownloadStarter();

    private int initialTab = 0;
    /**
     * Holds the entry that setItems took out of items. restoreSelfItem puts it back at index 0,
     * and onInstallFinished moves its status from 80 to 64.
     */
    public AppInfo selfItem;

    /**
     * Starts with an empty list, so getCount returns 0 before setItems is called. pendingTags is
     * the only concurrent map.
     */
    public AppDownloaderAdapter(AppDownloaderActivity act, int init) {
        items = new ArrayList<AppInfo>();
        keepSelfItem = false;
        activity = act;
        initialTab = init;
        // The starter calls back into both the activity and this adapter, so both are wired here
        // before any click can reach it.
        downloader.setActivity(act);
        downloader.setAdapter(this);
        buttonTags = new HashMap<ProgressButton, ButtonTag>();
        pendingTags = new ConcurrentHashMap<String, ButtonTag>();
        installTags = new HashMap<String, ButtonTag>();

        bitmapCache = new HashMap<String, Bitmap>();
    }

    /**
     * Acts on a click according to the button's current state. If the button has no tag, a new one
     * is built from appInfo; if pos is -1 as well, nothing happens and false is returned. Returns
     * true when a DOWNLOAD or UPDATE click starts a download and whenever the market page is
     * opened; every other path returns false.
     */
    private boolean applyButtonState(View v, final ViewHolder holder, final AppInfo appInfo, final int pos) {
        ProgressButton bt = (ProgressButton) v;
        int state = bt.getButtonState();
        ButtonTag bt_tag = (ButtonTag) v.getTag();
        if (bt_tag == null) {
            if (pos == -1)
                return false;
            bt_tag = new ButtonTag(AppDownloaderAdapter.this);
            bt_tag.position = pos;
            bt_tag.name = appInfo.getDisplayName();
            bt_tag.downloadUrl = appInfo.getDownloadUrl();
            bt_tag.serviceUrl = appInfo.getServiceUrl();
            bt_tag.version = appInfo.getLastVersion();
            bt_tag.packageName = appInfo.getPackageName();
            bt_tag.currency = appInfo.getCurrency();
        }
        boolean updated = false;
        Intent i;
        switch (state) {
            // -2 and -1 set updated and fall through into the INSTALL case, so all three share the
            // start logic. For 100 no tracker click is sent.
            case -2:
            case -1:
                updated = true;
            case 100:
                if (state == -1)
                    NClickTracker.getInstance().sendClick("adc*a.down");
                else if (state == -2) {
                    if (activity.getMainView().getCurrentTabIndex() == 0)
                        NClickTracker.getInstance().sendClick("adc*a.update");
                    else
                        NClickTracker.getInstance().sendClick("adc*i.update");
                }

                // Only the appstore package is downloaded in place; every other package goes to
                // its market page. isUpdate is true for -1 and -2 and false for 100.
                if (bt_tag.packageName.equals("com.nhn.android.appstore")) {
                    // just download
                    bt_tag.progress = 0;
                    // Sets bt_tag.downloadId to the id from startDownload, or to -1 when that
                    // fails. If the apk is already on disk, the item is queued for install instead
                    // and downloadId is left as it was.
                    downloader.start(bt_tag.position, bt_tag, state != 100, appInfo);
                    if (bt_tag.position < notifyThreshold) {
                        ((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(31001);
                    }
                    // Progress was just set to 0, and resolveButtonState passes 0 through
                    // unchanged, so the button switches from its label to a progress state.
                    state = resolveButtonState(bt_tag.progress, appInfo);
                    bt.setButtonState(state);
                    v.setTag(bt_tag);
                    buttonTags.put((ProgressButton) v, bt_tag);
                    // Registering the tag under its package name lets getView find the running
                    // download again after the row is recycled.
                    if (bt.getButtonState() != 100) {
                        pendingTags.put(bt_tag.packageName, bt_tag);
                    }

                    MainHandler handler = activity.getInstallHelper();
                    // refreshButtons sends this same message with whether pendingTags is
                    // non-empty; here a tag was just added.
                    handler.sendMessage(handler.obtainMessage(305, true));
                } else {
                    Uri marketUri = Uri.parse("market://details?id=" + bt_tag.packageName);
                    Intent intent = new Intent(Intent.ACTION_VIEW, marketUri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        activity.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // no market app available
                    }
                    // Returns before v.invalidate. If no activity handles the market intent, the
                    // click has no visible effect.
                    return true;
                }
                break;
            // -3 (OPEN) resets downloadId to -1 and then launches the installed app.
            case -3: {
            	if (activity.getMainView().getCurrentTabIndex() == 0)
					NClickTracker.getInstance().sendClick("adc*a.open");
				else
					NClickTracker.getInstance().sendClick("adc*i.open");
				
                bt_tag.downloadId = -1;
                // For this app's own package it navigates to the main screen. For any other
                // package, the activity finishes only when the package manager returns a launch
                // intent.
                if (bt_tag.packageName.equals("com.nhn.android.search")) {
                    MainNavigator.goToMain(activity);
                } else {
                    PackageManager pm = activity.getPackageManager();
                    i = pm.getLaunchIntentForPackage(bt_tag.packageName);
                    if (i != null) {
                        activity.startActivity(i);
                        activity.finish();
                    }
                }
                break;
            }
            case -4: {
                // -4 (PRICE) opens the store or the detail page, passing the installed version
                // name.
                openStoreOrBrowser(bt_tag.serviceUrl, AppVersionUtil.getInstalledVersionName(bt_tag.packageName, activity), bt_tag.packageName);
                break;
            }
            // The remaining states are progress values. A click with progress from 0 to 99 cancels
            // that download, drops the tag from both maps and restores the button's resolved
            // label.
            default: {
                if ((bt_tag.progress >= 0) && (bt_tag.progress < 100)) {
                    downloader.cancel(bt_tag.downloadId);
                    buttonTags.remove(v);
                    pendingTags.remove(bt_tag.packageName);
                    // Passing -1 makes resolveButtonState compute a fresh label. For example, a
                    // package with a newer version available becomes -2 if the helper answers
                    // UPDATE.
                    state = resolveButtonState(-1, appInfo);
                    bt.setButtonState(state);
                    v.setTag(null);

                    // A checked tag's listIndex is removed from the checked set on tab 0, or from
                    // the pending set on other tabs. remove(Integer) removes that value, not the
                    // element at that index.
                    if (bt_tag.checked) {
                        if (activity.getMainView().getCurrentTabIndex() == 0)
                            activity.getCheckedPositions().remove(Integer.valueOf(bt_tag.listIndex));
                        else
                            activity.getPendingPositions().remove(Integer.valueOf(bt_tag.listIndex));
                    }

                    MainHandler handler = activity.getInstallHelper();
                    // The message object is true when the cancelled tag was not checked.
                    handler.sendMessage(handler.obtainMessage(301, !bt_tag.checked));
                }

                // Once no downloads remain, onInstallFinished refreshes the whole list. For button
                // types 4 and 5, message 309 is also sent with true.
                if (!activity.hasActiveDownloads()) {
                    onInstallFinished(bt_tag.downloadId, -1);
                    if ((activity.getMainView().getButtonType() == 4) ||
                            (activity.getMainView().getButtonType() == 5)) {
                        Message msg = activity.getInstallHelper().obtainMessage(309);
                        msg.obj = true;
                        activity.getInstallHelper().sendMessage(msg);
                    }
                }
                break;
            }
        }
        v.invalidate();
        return updated;
    }

    private void openDetail(String url, String installedVersion) {
        openStoreOrBrowser(url, installedVersion, null);
    }

    /**
     * Only label states (negative values or 100) are replaced with a fresh label from
     * AppDownloadHelper.getActionLabel; progress values from 0 to 99 pass through unchanged. For
     * example, 37 stays 37, while -1 becomes -3 when the helper answers OPEN. A label other than
     * the five checked here leaves the input state unchanged.
     */
    public int resolveButtonState(int state, AppInfo appInfo) {
        if ((state < 0) || (state == 100)) {
            String button = AppDownloadHelper.getActionLabel(activity,
                    appInfo.getPackageName(),
                    appInfo.getLastVersion(),
                    appInfo.getVersionCode(),
                    appInfo.getPrice(),
                    appInfo.getDownloadUrl());

            if (button.equals("OPEN")) {
                state = -3;
            }
            else if (button.equals("UPDATE")) {
                state = -2;
            }
            else if (button.equals("INSTALL")) {
                state = 100;
            }
            else if (button.equals("PRICE")) {
                state = -4;
            }
            else if (button.equals("DOWNLOAD")) {
                state = -1;
            }
        }
        return state;
    }

    /**
     * Play Store URLs go to the market app for pkg. If no activity handles that intent, or the URL
     * is any other page, MiniWebBrowser opens it with UrlPlugin and the installed version as
     * extras, expecting a result under request code 5001. The finally block sends the select click
     * for tab 0 or 1 on every path, including the early return.
     */
    private void openStoreOrBrowser(String uriString, String installedVersion, String pkg) {
        try {
            Intent intent = null;
            if (uriString.contains("play.google.com")) {
                try {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
                    activity.startActivity(intent);
                    return;
                } catch (ActivityNotFoundException e) {
                    // fall back to the in-app browser
                }
            }

            intent = new Intent(activity, MiniWebBrowser.class);
            intent.setData(Uri.parse(uriString));
            String[] plugins = {UrlPlugin.class.getName()};
            intent.putExtra("url_plugins", plugins);
            intent.putExtra("EXTRA_SERVICE", "YES");
            intent.putExtra("EXTRA_PKG", pkg);
            intent.putExtra("APPDOWNLOADER_INSTALLED_VERSION", installedVersion);
            activity.startActivityForResult(intent, 5001);
        } finally {
            if (activity.getMainView().getCurrentTabIndex() == 0)
                NClickTracker.getInstance().sendClick("adc*a.select");
            else if (activity.getMainView().getCurrentTabIndex() == 1)
                NClickTracker.getInstance().sendClick("adc*i.select");
        }
    }


    /**
     * Resolves row p against the helper's list for the current tab, falling back to items when
     * that list is null or empty, then asks the activity's AppDownloadManager to download it.
     * Returns -1 when the URL is already downloaded or there is no manager; otherwise returns the
     * manager's id. The query string marks the request as in-app and says whether it is an update.
     */
    public int startDownload(int p, boolean isUpdate) {
        String url = null;
        String digest = null;

        synchronized (lock) {
            List<AppInfo> list = AppDownloadHelper.getAppList(activity.getMainView().getCurrentTabIndex(), activity);
            if (list == null || list.size() == 0) {
                url = items.get(p).getDownloadUrl();
                digest = items.get(p).getDigest();
            } else {
                url = list.get(p).getDownloadUrl();
                digest = list.get(p).getDigest();
            }
        }

        if (AppDownloadHelper.isDownloaded(url)) {
            return -1;
        } else {
            String param = "";

            if (isUpdate)
                param = url + "?isupdate=Y&isinapp=Y";
            else
                param = url + "?isupdate=N&isinapp=Y";
            if (activity == null || activity.downloader == null)
                return -1;
            else
                return activity.downloader.startDownload(param, digest);
        }
    }

    public List<AppInfo> getItems() {
        return items;
    }

    /**
     * p is an index into downloadList, as found by DownloadStarter.cancel. removeItem returns the
     * id, which the activity then drops.
     */
    public void cancelDownload(int p) {
        int downloadId = activity.downloader.removeItem(p);
        activity.removeDownload(downloadId);
    }

    /**
     * For each bound tag whose downloadId equals id and whose state has reached 100, removes the
     * tag from pendingTags and moves a selfItem with status 80 to 64. Always ends with
     * notifyDataSetChanged, so getView rebuilds every button.
     */
    public void onInstallFinished(int id, int errorCode) {
        for (Map.Entry<ProgressButton, ButtonTag> entity : buttonTags.entrySet()) {
            ButtonTag btTag = entity.getValue();
            if (btTag == null) {
                continue;
            }
            int state = activity.getDownloadState(btTag.downloadId);
            if (state == 100) {
                if (id == btTag.downloadId) {
                    pendingTags.remove(btTag.packageName);
                    if (selfItem != null && selfItem.getStatus() == 80)
                        selfItem.setStatus(64);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Keeps the caller's list object itself, so removing the appstore entry also changes the
     * caller's list. buttonTags is cleared while pendingTags is kept, so getView still finds
     * running downloads by package name.
     */
    public void setItems(List<AppInfo> items) {
        this.items = items;
        buttonTags.clear();

        if (!keepSelfItem) {
            for (AppInfo item : items) {
                if ("com.nhn.android.appstore".equals(item.getPackageName())) {
                    // The loop breaks right after the removal, so only the first match is moved
                    // and iteration does not continue over the changed list.
                    items.remove(item);
                    selfItem = item;
                    break;
                }
            }
        }
    }

    /**
     * Puts selfItem back at the top and clears it, so a second call does nothing.
     */
    public void restoreSelfItem(boolean clear) {
        if (selfItem == null)
            return;

        if (items == null)
            return;

        items.add(0, selfItem);
        selfItem = null;
    }

    public boolean containsPackage(String packageName) {
        for (AppInfo app : items) {
            if (app.getPackageName().equals(packageName))
                return true;
        }
        return false;
    }

    /**
     * Decoded bitmaps are cached under key. getView looks icons up by service code, so that is
     * the key needed for an icon to appear.
     */
    public boolean saveThumbnail(String filePath, String key) {
        // Decoding failures, such as a missing or unreadable file, return false and leave the
        // cache unchanged.
        Uri uri = Uri.fromFile(new File(filePath));

        Bitmap bitmap = null;
        try {
            bitmap = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), uri);
        } catch (FileNotFoundException e) {
            bitmap = null;
        } catch (IOException e) {
            bitmap = null;
        }

        if (bitmap == null) {
            return false;
        } else {
            synchronized (bitmapCache) {
                bitmapCache.put(key, bitmap);
            }
        }
        return true;
    }

    public Bitmap getBitmap(String key) {
        synchronized (bitmapCache) {
            return bitmapCache.get(key);
        }
    }

    /**
     * Rebuilds the activity's pending and checked position sets and both counters from each item's
     * action label, matched with equalsIgnoreCase. UPDATE rows go into both sets and DOWNLOAD rows
     * only into checked. INSTALL rows go into checked, and also into pending when the package is
     * already installed. OPEN and PRICE rows go into neither set. Positions are indexes into
     * items.
     */
    public void classifyItems() {
        activity.getPendingPositions().clear();
        activity.getCheckedPositions().clear();

        installCount = 0;
        installableCount = 0;

        String state;
        for (int i = 0, size = items.size(); i < size; i++) {
            // button type
            state = AppDownloadHelper.getActionLabel(activity, items.get(i).getPackageName(), items.get(i).getLastVersion(),
                    items.get(i).getVersionCode(), items.get(i).getPrice(), items.get(i).getDownloadUrl());
            if (state.equalsIgnoreCase("UPDATE")) {
                activity.getPendingPositions().add(i);
                activity.getCheckedPositions().add(i);
            }
            else if(state.equalsIgnoreCase("DOWNLOAD")) {
                activity.getCheckedPositions().add(i);
            }
            else if(state.equalsIgnoreCase("INSTALL")) {
            	installCount++;
            	if(state.equalsIgnoreCase("INSTALL") && AppDownloadHelper.needsUpdate(activity, items.get(i))) {
            		installableCount++;
            	}
            	
                // check installed packages
                if (AppVersionUtil.isPackageInstalled(items.get(i).getPackageName(), activity)) {
                    activity.getPendingPositions().add(i);
                    activity.getCheckedPositions().add(i);
                }
                else
                    activity.getCheckedPositions().add(i);
            }
        }

        setSelectedPosition(0);
    }

    public void setSelectedPosition(int pos) {
        selectedPosition = pos;
    }

    /**
     * Drops every pending tag whose downloadId equals pos, then redraws. Synchronized on the
     * adapter itself, not on lock.
     */
    public void removeTagsForPosition(int pos, int status) {
        synchronized (this) {
            Iterator<Map.Entry<String, ButtonTag>> it = pendingTags.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, ButtonTag> entry = it.next();
                if (pos == entry.getValue().downloadId) {
                    it.remove();
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Cancels each pending download and then empties both maps, so every row falls back to its
     * resolved label on the next getView.
     */
    public void cancelAll() {
        for (ButtonTag btTag : pendingTags.values()) {
            downloader.cancel(btTag.downloadId);
        }
        buttonTags.clear();
        pendingTags.clear();

        notifyDataSetChanged();
    }

    /**
     * Starts a download for the first item with this package name, as if its button had been
     * clicked, but only when its resolved label is DOWNLOAD, UPDATE or INSTALL. isUpdate is always
     * false here. A tag whose label is INSTALL (100) is started but not registered in pendingTags.
     */
    public void addPendingTag(String packageName) {
        AppInfo targetItem = null;
        int idx = -1;
        for (int i = 0, size = items.size(); i < size; i++) {
            AppInfo item = items.get(i);
            if (item.getPackageName().equals(packageName)) {
                targetItem = item;
                idx = i;
                break;
            }
        }

        if (targetItem != null) {
            int status = -1;
            status = resolveButtonState(status, targetItem);

            if ((status == -1) || (status == -2) || (status == 100)) {
                ButtonTag tag = new ButtonTag(AppDownloaderAdapter.this);
                tag.position = idx;
                tag.name = targetItem.getDisplayName();
                tag.downloadUrl = targetItem.getDownloadUrl();
                tag.serviceUrl = targetItem.getServiceUrl();
                tag.version = targetItem.getLastVersion();
                tag.packageName = targetItem.getPackageName();
                tag.currency = targetItem.getCurrency();

                downloader.start(tag.position, tag, false, targetItem);

                if (status != 100) {
                    pendingTags.put(tag.packageName, tag);
                }

                notifyDataSetChanged();
            }
        }
    }

    /**
     * Copies each bound tag's current download state into its progress and its button, skipping
     * states outside 0 to 100. On unchecked tags a state of 0 is shown as 1.
     */
    public void refreshButtons() {
        for (Map.Entry<ProgressButton, ButtonTag> entity : buttonTags.entrySet()) {
            ButtonTag item = entity.getValue();
            ProgressButton button = entity.getKey();

            if (item == null) {
                continue;
            }

            int status = activity.getDownloadState(item.downloadId);

            if ((status < 0) || (status > 100)) {
                continue;
            }

            if ((status == 0) && !item.checked) {
                status = 1;
            }

            item.progress = status;

            if (button != null) {
                button.setButtonState(item.progress);
                button.postInvalidate();
            }
        }

        MainHandler handler = activity.getInstallHelper();
        // The message object is true while any download is still pending.
        handler.sendMessage(handler.obtainMessage(305, !pendingTags.isEmpty()));
    }

    public void clearTagFlag(String packageName) {
        ButtonTag item = pendingTags.get(packageName);
        if (item != null) {
            item.checked = false;
            refreshButtons();
        }
    }

    /**
     * Returns the live map, not a copy.
     */
    public Map<String, ButtonTag> getPendingTags() {
        return pendingTags;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Binds one row. It reuses the holder from a recycled view, fills in the text and icon, then
     * derives the button state from pendingTags and the activity's download state before resolving
     * it to a label.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.appdownloader_item_row, parent, false);
            holder = new ViewHolder();

            holder.itemLayout = (FrameLayout) convertView.findViewById(R.id.itemlayout);
            holder.itemFrame = (FrameLayout) convertView.findViewById(R.id.downloaderItem);
            holder.button = (ProgressButton) convertView.findViewById(R.id.downloaderButton);
            holder.checkBoxLayout = (LinearLayout) convertView.findViewById(R.id.checkBoxLayout);
            holder.nameText = (TextView) convertView.findViewById(R.id.appName);
            holder.versionText = (TextView) convertView.findViewById(R.id.days_updated);
            holder.introText = (TextView) convertView.findViewById(R.id.appIntro);
            holder.iconImage = (ImageView) convertView.findViewById(R.id.appIcon);
            holder.iconImage.setVisibility(View.VISIBLE);

            holder.checkImage = (ImageView) convertView.findViewById(R.id.downloader_check);
            holder.checkImage.setVisibility(View.INVISIBLE);

            holder.newIcon = (ImageView) convertView.findViewById(R.id.new_icon);
            holder.newIcon.setVisibility(View.GONE);
            holder.updateTimeLayout = (FrameLayout) convertView.findViewById(R.id.updateTime);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Out-of-range positions return the view without filling it.
        if (items.size() == 0 || items.size() <= position)
            return convertView;

        holder.position = position;

        final AppInfo appInfo = items.get(position);

        if (holder.nameText != null)
            holder.nameText.setText(appInfo.getDisplayName());

        String date = appInfo.getLastUpdate();
        // Splits the first eight characters 4-2-2 and joins them with dots. Strings shorter than
        // eight characters throw StringIndexOutOfBoundsException.
        date = String.format("%s.%s.%s", date.substring(0, 4), date.substring(4, 6), date.substring(6, 8));

        if (holder.versionText != null) {
            holder.versionText.setText("Version " + appInfo.getLastVersion() + " / " + date);
        }

        String desc = appInfo.getDescription();
        // Turns literal backslash-n sequences into real line breaks.
        desc = desc.replace("\\n", "\n");

        if (holder.introText != null)
            holder.introText.setText(desc);

        if (holder.iconImage != null) {
        	// A service code with no cached icon gives null, which clears any icon left on a
        	// recycled view.
        	holder.iconImage.setImageBitmap(getBitmap(appInfo.getServiceCode()));
        }

        holder.serviceUrl = appInfo.getServiceUrl();

        String displayType = appInfo.getNewContents();
        if (displayType.equalsIgnoreCase("Y"))
            holder.newIcon.setVisibility(View.VISIBLE);
        else
            holder.newIcon.setVisibility(View.GONE);

        int status = -1;

        ButtonTag btTag = pendingTags.get(appInfo.getPackageName());

        if (btTag != null) {
            status = activity.getDownloadState(btTag.downloadId);

            // A state of 100 or more means the download is finished, so the tag is dropped and the
            // label is recomputed from -1. Below 100, a negative state falls back to the tag's
            // last known progress.
            if (status >= 100) {
                status = -1;
                pendingTags.remove(btTag.packageName);
            } else {
                if ((status < 0) || (status >= 100)) {
                    status = btTag.progress;
                }
                // Binding this recycled button to the tag lets refreshButtons update it.
                buttonTags.put(holder.button, btTag);
            }
        } else {
            // With no pending tag, a recycled button still bound to another row's tag is unbound
            // and gets a fresh label.
            if (buttonTags.containsKey(holder.button)) {
                status = -1;
                buttonTags.remove(holder.button);
            }
        }

        status = resolveButtonState(status, appInfo);
        // INSTALL rows get a fresh tag with downloadId -1, which is also recorded in installTags.
        if (status == 100) {
            btTag = new ButtonTag(AppDownloaderAdapter.this);
            btTag.position = position;
            btTag.name = appInfo.getServiceName();
            btTag.packageName = appInfo.getPackageName();
            btTag.downloadUrl = appInfo.getDownloadUrl();
            btTag.serviceUrl = appInfo.getServiceUrl();
            btTag.downloadId = -1;
            btTag.version = appInfo.getLastVersion();

            installTags.put(appInfo.getPackageName(), btTag);
        }

        holder.button.setButtonState(status);
        // The tag may be null for rows with no download; applyButtonState then builds one on
        // click.
        holder.button.setTag(btTag);
        holder.button.invalidate();

        holder.button.setButtonEnable(true);
        if (holder.nameText != null)
            holder.nameText.setEnabled(true);
        if (holder.versionText != null)
            holder.versionText.setEnabled(true);
        if (holder.introText != null)
            holder.introText.setEnabled(true);

        holder.button.setClickable(true);
        holder.itemFrame.setClickable(true);

        holder.checkImage.setVisibility(View.INVISIBLE);

        holder.itemFrame.setTag(holder);
        holder.checkBoxLayout.setVisibility(View.VISIBLE);
        holder.button.setVisibility(View.VISIBLE);
        holder.checkImage.setVisibility(View.INVISIBLE);

        // Both listeners are replaced on every bind, so a recycled view acts on the row it now
        // shows.
        holder.button.setOnClickListener(new ItemClickListener(this, holder, appInfo, position));

        holder.itemFrame.setOnClickListener(new DetailClickListener(this, appInfo));

    	FrameLayout.MarginLayoutParams params = (FrameLayout.MarginLayoutParams)holder.updateTimeLayout.getLayoutParams();
        params.rightMargin = ScreenInfo.dp2px(16.67f);
        
        return convertView;
    }

    /**
     * Cached child views of one row, stored as the row view's tag and as itemFrame's tag.
     */
    static class ViewHolder {
        FrameLayout itemLayout;
        FrameLayout itemFrame;
        ProgressButton button;
        LinearLayout checkBoxLayout;
        TextView nameText;
        TextView versionText;
        TextView introText;
        ImageView iconImage;
        ImageView checkImage;
        ImageView newIcon;
        FrameLayout updateTimeLayout;
        /**
         * position and serviceUrl are reset on every bind.
         */
        int position;
        String serviceUrl;
    }

    /**
     * 목록 버튼 하나에 묶인 앱과 그 다운로드 상태.
     */
    static class ButtonTag {
        final AppDownloaderAdapter adapter;
        /**
         * Row index, used as the download's groupId and as the row argument of startDownload.
         */
        int position;
        /**
         * Value removed from the activity's position sets when a checked download is cancelled.
         */
        int listIndex;
        String name;
        String downloadUrl;
        String serviceUrl;
        String version;
        String packageName;
        String currency;
        /**
         * 0 to 99 while downloading; refreshButtons copies it from the activity's download state.
         */
        int progress;
        /**
         * -1 after an OPEN click, for INSTALL tags built by getView, or when startDownload fails;
         * otherwise the id returned by startDownload.
         */
        int downloadId;
        /**
         * Decides which position set a cancel removes from, and whether progress 0 is shown as 1.
         * clearTagFlag resets it.
         */
        boolean checked;

        ButtonTag(AppDownloaderAdapter adapter) {
            this.adapter = adapter;
        }
    }

    /**
     * Forwards clicks to applyButtonState with the row captured at bind time; the return value is
     * ignored.
     */
    static class ItemClickListener implements View.OnClickListener {
        private final AppDownloaderAdapter adapter;
        private final ViewHolder holder;
        private final AppInfo appInfo;
        private final int position;

        ItemClickListener(AppDownloaderAdapter adapter, ViewHolder holder, AppInfo appInfo, int position) {
            this.adapter = adapter;
            this.holder = holder;
            this.appInfo = appInfo;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            adapter.applyButtonState(v, holder, appInfo, position);
        }
    }

    /**
     * 항목을 누르면 앱의 상세 페이지를 연다.
     */
    static class DetailClickListener implements View.OnClickListener {
        private final AppDownloaderAdapter adapter;
        private final AppInfo appInfo;

        DetailClickListener(AppDownloaderAdapter adapter, AppInfo appInfo) {
            this.adapter = adapter;
            this.appInfo = appInfo;
        }

        @Override
        public void onClick(View v) {
            adapter.openStoreOrBrowser(appInfo.getServiceUrl(),
                    AppVersionUtil.getInstalledVersionName(appInfo.getPackageName(), adapter.activity), appInfo.getPackageName());
        }
    }

    /**
     * 버튼에서 시작한 다운로드를 AppDownloadManager 에 넘긴다. 시작된 다운로드는 downloadList 에
     * 등록되어 완료되면 설치 대기열로 넘어가고, 이미 받은 apk 는 바로 설치 대기열에 들어간다.
     */
    static class DownloadStarter {
        private AppDownloaderActivity activity;
        private AppDownloaderAdapter adapter;

        void setActivity(AppDownloaderActivity activity) {
            this.activity = activity;
        }

        void setAdapter(AppDownloaderAdapter adapter) {
            this.adapter = adapter;
        }

        /**
         * groupId is the row position and filePath holds the download URL that isDownloaded
         * checks. On the already-downloaded path, tag.downloadId is left as it was.
         */
        void start(int position, ButtonTag tag, boolean isUpdate, AppInfo appInfo) {
            AppDownloadManager manager = activity.downloader;
            AppDownloadManager.DownloadItem item = manager.new DownloadItem();
            item.groupId = position;
            item.packageName = appInfo.getPackageName();
            item.filePath = appInfo.getDownloadUrl();
            item.versionName = appInfo.getLastVersion();
            if (AppDownloadHelper.isDownloaded(item.filePath)) {
                manager.addToQueue(item);
                return;
            }
            tag.downloadId = adapter.startDownload(position, isUpdate);
            if (tag.downloadId != -1) {
                item.notificationId = tag.downloadId;
                manager.downloadList.add(item);
            }
        }

        /**
         * indexOf matches through DownloadItem.equals against a probe item that has only
         * notificationId set. An id not found in downloadList is ignored.
         */
        void cancel(int downloadId) {
            AppDownloadManager.DownloadItem item = activity.downloader.new DownloadItem();
            item.notificationId = downloadId;
            int index = activity.downloader.downloadList.indexOf(item);
            if (index != -1) {
                adapter.cancelDownload(index);
            }
        }
    }
}
