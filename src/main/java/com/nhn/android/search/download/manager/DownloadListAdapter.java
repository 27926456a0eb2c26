/*
 * Backs the download manager list. It scans downloaded files, splits them into week, month and
 * older sections by modification time, and flattens section headers, in-progress download rows and
 * the visible files into one items list that the ListView draws. reloadFiles rescans and finds
 * where each section starts, then calls buildDisplayList to rebuild items. getCount, getView and
 * onItemClick all index into items, so after any state change items must be rebuilt and
 * notifyDataSetChanged called. Check marks live on the FileItem objects and are reported through
 * SelectionListener as checked and total file counts. Tapping a header flips that section's expand
 * flag and rebuilds the list; tapping a file opens it with a view intent.
 */
package com.nhn.android.search.download.manager;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.nhn.android.search.R;
import com.nhn.android.search.download.DownloadRequest;
import com.nhn.android.search.stats.AccessibilityHelper;
import com.nhn.android.search.stats.NClickTracker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DownloadListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
    private Context context;
    /**
     * All scanned files in scan order; checked counts and totals are taken from here, not from
     * items.
     */
    private List<FileItem> files;
    /**
     * What the list shows, by position: separators, in-progress rows and only the files of
     * expanded sections.
     */
    private List<CheckableItem> items;
    /**
     * Index in files of the first file of each section, or -1 when no file falls in it; set by
     * reloadFiles.
     */
    private int lastWeekIndex;
    private int lastMonthIndex;
    private int longAgoIndex;
    /**
     * Per-section expand flags, read when items are built and when headers are bound.
     */
    private boolean lastWeekExpanded = false;
    private boolean lastMonthExpanded = false;
    private boolean longAgoExpanded = false;
    private ListView listView;
    /**
     * Each header view is inflated once and then returned for every position of its section type,
     * whatever convertView is passed.
     */
    private View lastWeekHeader;
    private View lastMonthHeader;
    private View longAgoHeader;
    /**
     * When true, buildDisplayList also asks DownloadRequest for in-progress downloads.
     */
    private boolean showExtra;

    /**
     * The listener is called from reloadFiles, buildDisplayList and check-box changes, so it must
     * not be null.
     */
    public DownloadListAdapter(Context context, ListView listView, SelectionListener listener) {
        this.context = context;
        this.listView = listView;
        this.listener = listener;
    }

    private static class ToggleHolder
    {
        public final ToggleButton toggle;

        public ToggleHolder(ToggleButton toggle)
        {
            this.toggle = toggle;
        }
    }

    /**
     * Returns the cached header for the separator's section and creates it on first use. The
     * toggle state and the accessibility description are refreshed from the current expand flag on
     * every call. For any other type, convertView is returned as passed.
     */
    private View getSeparatorView(final ListSeparationData data, View convertView)
    {
        String collapseLabel = context.getString(R.string.collapse);
        String expandLabel = context.getString(R.string.expand);

        switch (data.getSeparationType())
        {
            case LAST_WEEK:
            {
                ToggleHolder toggleHolder;
                if (lastWeekHeader == null)
                {
                    lastWeekHeader = View.inflate(context, R.layout.downloadlist_list_divider, null);
                    ((TextView)lastWeekHeader.findViewById(R.id.title)).setText(R.string.downloadlist_last_week);
                    toggleHolder = new ToggleHolder((ToggleButton)lastWeekHeader.findViewById(R.id.toggle));
                    // The ToggleHolder tag also keeps getItemView from reusing a header as a file
                    // row, because it reuses only views tagged with a ViewHolder.
                    lastWeekHeader.setTag(toggleHolder);
                }
                else
                {
                    toggleHolder = (ToggleHolder)lastWeekHeader.getTag();
                }
                toggleHolder.toggle.setChecked(lastWeekExpanded);
                convertView = lastWeekHeader;
                AccessibilityHelper.getInstance().setDescriptionWithState(convertView, R.string.downloadlist_last_week, lastWeekExpanded);
                break;
            }
            case LAST_MONTH:
            {
                ToggleHolder toggleHolder;
                if (lastMonthHeader == null)
                {
                    lastMonthHeader = View.inflate(context, R.layout.downloadlist_list_divider, null);
                    ((TextView)lastMonthHeader.findViewById(R.id.title)).setText(R.string.downloadlist_last_month);
                    toggleHolder = new ToggleHolder((ToggleButton)lastMonthHeader.findViewById(R.id.toggle));
                    lastMonthHeader.setTag(toggleHolder);
                }
                else
                {
                    toggleHolder = (ToggleHolder)lastMonthHeader.getTag();
                }
                toggleHolder.toggle.setChecked(lastMonthExpanded);
                convertView = lastMonthHeader;
                AccessibilityHelper.getInstance().setDescriptionWithState(convertView, R.string.downloadlist_last_month, lastMonthExpanded);
                break;
            }
            case LONG_AGO:
            {
                ToggleHolder toggleHolder;
                if (longAgoHeader == null)
                {
                    longAgoHeader = View.inflate(context, R.layout.downloadlist_list_divider, null);
                    ((TextView)longAgoHeader.findViewById(R.id.title)).setText(R.string.downloadlist_long_ago);
                    toggleHolder = new ToggleHolder((ToggleButton)longAgoHeader.findViewById(R.id.toggle));
                    longAgoHeader.setTag(toggleHolder);
                }
                else
                {
                    toggleHolder = (ToggleHolder)longAgoHeader.getTag();
                }
                toggleHolder.toggle.setChecked(longAgoExpanded);
                convertView = longAgoHeader;
                AccessibilityHelper.getInstance().setDescriptionWithState(convertView, R.string.downloadlist_long_ago, longAgoExpanded);
                break;
            }
            default:
                break;
        }
        return convertView;
    }

    private static class ViewHolder
    {
        public final TextView title;
        public final TextView subtitle;
        public final TextView date;
        public final ViewGroup detailGroup;
        public final CheckBox checkBox;
        public final Button actionButton;

        public ViewHolder(TextView title, TextView subtitle, TextView date, ViewGroup detailGroup, CheckBox checkBox, Button actionButton) {
            this.title = title;
            this.subtitle = subtitle;
            this.date = date;
            this.detailGroup = detailGroup;
            this.checkBox = checkBox;
            this.actionButton = actionButton;
        }
    }

    /**
     * Binds a FileItem or BundleItem to a row view. It reuses convertView only when its tag is a
     * ViewHolder and inflates a new row otherwise. The check box listener reads its item from the
     * box's tag, so that tag is what ties a recycled view to the item it shows.
     */
    private View getItemView(final CheckableItem anyItem, View convertView)
    {
        ViewHolder viewHolder = null;
        TextView title = null;
        TextView subtitle = null;
        TextView date = null;
        ViewGroup detailGroup = null;
        CheckBox checkBox = null;
        Button actionButton = null;

        if (convertView != null)
        {
            Object object = convertView.getTag();
            if (object instanceof ViewHolder)
            {
                viewHolder = (ViewHolder) object;
            }
        }

        if (viewHolder == null)
        {
            convertView = View.inflate(context, R.layout.downloadlist_list_item, null);
            CheckBox checkbox = (CheckBox)convertView.findViewById(R.id.checkbox);
            // Created once per inflated row. It writes the new state onto whatever item the tag
            // holds at that moment and reports the new totals; a null tag means no item, so the
            // change is ignored.
            checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    CheckableItem checkableItem = (CheckableItem) buttonView.getTag();
                    if (checkableItem != null)
                    {
                        checkableItem.setChecked(isChecked);
                        listener.onCheckedCountChanged(getCheckedCount(), files.size());
                    }
                }
            });
            title = (TextView)convertView.findViewById(R.id.title);
            subtitle = (TextView)convertView.findViewById(R.id.subtitle);
            date = (TextView)convertView.findViewById(R.id.date);
            detailGroup = (ViewGroup)convertView.findViewById(R.id.detail_area);
            checkBox = (CheckBox)convertView.findViewById(R.id.checkbox);
            actionButton = (Button)convertView.findViewById(R.id.button);
            convertView.setTag(new ViewHolder(title, subtitle, date, detailGroup, checkBox, actionButton));
        }
        else
        {
            title = viewHolder.title;
            subtitle = viewHolder.subtitle;
            date = viewHolder.date;
            detailGroup = viewHolder.detailGroup;
            checkBox = viewHolder.checkBox;
            actionButton = viewHolder.actionButton;
        }

        if (anyItem instanceof FileItem)
        {
            FileItem item = (FileItem)anyItem;
            String titleText = item.getName();
            String subTitleText = item.getSizeText();
            title.setText(titleText);
            title.setTextColor(0xFF000000);
            subtitle.setText(subTitleText);
            subtitle.setTextColor(0xFFBABABA);
            date.setText(item.getDateText());
            detailGroup.setVisibility(View.VISIBLE);
            checkBox.setEnabled(true);
            // Clearing the tag first keeps setChecked from writing the previous item's state
            // through the listener while the box is rebound. The tag is set only after the box
            // shows this item's state.
            checkBox.setTag(null);
            checkBox.setChecked(item.isChecked());
            checkBox.setTag(item);
            actionButton.setVisibility(View.GONE);
            actionButton.setTag(null);
            actionButton.setOnClickListener(null);
        }
        else if (anyItem instanceof BundleItem)
        {
            // In-progress download rows cannot be checked; their button opens the cancel dialog
            // for the row's download id.
            BundleItem item = (BundleItem)anyItem;
            title.setText(item.getName());
            title.setTextColor(0xFFBABABA);
            subtitle.setText(R.string.download_resource_count);
            subtitle.setTextColor(0xFF1181C9);
            detailGroup.setVisibility(View.GONE);
            checkBox.setEnabled(false);
            // The tag stays null, so this setChecked is ignored by the listener and no count
            // changes.
            checkBox.setTag(null);
            checkBox.setChecked(false);
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setTag(item);
            actionButton.setOnClickListener(buttonClickListener);
        }

        return convertView;
    }

    /**
     * Returns the text after the last dot, or an empty string when path is empty, has no dot or
     * ends with a dot. Example: movie.MP4 gives MP4, while archive. and README both give an empty
     * string.
     */
    private String getExtension(String path)
    {
        String extension;

        if (TextUtils.isEmpty(path))
        {
            extension = "";
        }
        else
        {
            int extensionSeparatorIndex = TextUtils.lastIndexOf(path, '.');
            if (extensionSeparatorIndex == -1 || extensionSeparatorIndex == path.length() - 1)
            {
                extension = "";
            }
            else
            {
                extension = path.substring(extensionSeparatorIndex + 1);
            }
        }

        return extension;
    }

    /**
     * Rebuilds items from the current files and expand flags without rescanning; files must
     * already have been set by reloadFiles.
     */
    public void reloadDisplayList()
    {
        buildDisplayList(true);
    }

    public void setShowExtra(boolean showExtra) {
        this.showExtra = showExtra;
    }

    /**
     * Rescans the download files, carries check marks over by absolute path when keepSelection is
     * true, and finds where each date section starts, then rebuilds items and reports counts. When
     * keepExpand is false, every section that has files is collapsed except the one holding the
     * first file; sections with no files keep their old flags.
     */
    public void reloadFiles(boolean keepSelection, boolean keepExpand)
    {
        List<FileItem> newFiles = DownloadFileUtils.listDownloadFiles();
        // Files that disappeared lose their marks, and new files start unchecked.
        if (keepSelection && files != null)
        {
            Map<String, FileItem> oldCheckedItems = FileItem.checkedByPath(files);

            for (FileItem newItem : newFiles)
            {
                if (oldCheckedItems.containsKey(newItem.getPath()))
                {
                    newItem.setChecked(true);
                }
            }
        }

        this.files = newFiles;

        // Boundaries (start of today minus 6 and 29 days) separating the week, month and older sections
        long time = System.currentTimeMillis();
        long tzOffet = Calendar.getInstance().getTimeZone().getOffset(time);
        // Subtracting the local time of day gives today's local midnight. Example: at 15:00 local
        // time, (time + tzOffet) modulo one day is 15 hours, so dayOffset lies 15 hours before
        // now. The week section then covers today and the six days before it, and the month
        // section reaches back to 29 days before today.
        long dayOffset = time - ((time + tzOffet) % (24 * 60 * 60 * 1000));
        long lastWeekOffset = dayOffset - (24L * 60 * 60 * 1000 * 6);
        long lastMonthOffset = dayOffset - (24L * 60 * 60 * 1000 * 29);

        // -1 marks a section with no files; buildDisplayList and its expanded test both rely on
        // this.
        longAgoIndex = -1;
        lastMonthIndex = -1;
        lastWeekIndex = -1;

        // Only the first index of each section is recorded, and later files are sorted into
        // sections by comparing their index with these starts. The sections therefore come out
        // right only when files are ordered newest first.
        for (int i = 0; i < files.size(); ++i)
        {
            FileItem item = files.get(i);
            boolean first = i == 0;

            if (item.getLastModified() < lastMonthOffset)
            {
                if (longAgoIndex == -1)
                {
                    longAgoIndex = i;
                    longAgoExpanded = keepExpand ? longAgoExpanded : first;
                }
            }
            else if (item.getLastModified() < lastWeekOffset)
            {
                if (lastMonthIndex == -1)
                {
                    lastMonthIndex = i;
                    lastMonthExpanded = keepExpand ? lastMonthExpanded : first;
                }
            }
            else
            {
                if (item.getLastModified() >= lastWeekOffset) {
                    if (lastWeekIndex == -1)
                    {
                        lastWeekIndex = i;
                        lastWeekExpanded = keepExpand ? lastWeekExpanded : first;
                    }
                }
            }
        }

        buildDisplayList(keepExpand);
        listener.onCheckedCountChanged(getCheckedCount(), files.size());
    }

    public int getFileCount()
    {
        return files != null ? files.size() : 0;
    }

    /**
     * Rebuilds items from scratch. In-progress rows come first, then files with a header inserted
     * at each section start, and only files of expanded sections are kept. Requires files to be
     * non-null.
     */
    public void buildDisplayList(boolean keepExpand)
    {
        items = new ArrayList<CheckableItem>();

        Bundle resource = null;
        if (showExtra)
        {
            // Any failure fetching in-progress downloads is logged and treated as having none.
            try {
                resource = DownloadRequest.getInstance().getDownloadList(context, false);
            } catch (Exception e) {
                e.printStackTrace();
                resource = null;
            }
        }

        int resourceCount = 0;
        if (resource != null)
        {
            Set<String> keys = resource.keySet();
            // In-progress rows go under a week header at the top and force the week section open.
            // Because this runs on every rebuild, a tap on the week header cannot keep that
            // section collapsed while any such row exists.
            if (!keys.isEmpty())
            {
                resourceCount = keys.size();
                lastWeekExpanded = true;
                items.add(new ListSeparationData(ListSeparationData.SeparationType.LAST_WEEK, lastWeekExpanded));
            }

            for (String key : keys)
            {
                if (key != null) {
                    items.add(new BundleItem(key, resource.getInt(key)));
                }
            }
        }

        for (int i = 0; i < files.size(); ++i)
        {
            if (i == longAgoIndex)
            {
                items.add(new ListSeparationData(ListSeparationData.SeparationType.LONG_AGO, longAgoExpanded));
            }
            else if (i == lastMonthIndex)
            {
                items.add(new ListSeparationData(ListSeparationData.SeparationType.LAST_MONTH, lastMonthExpanded));
            }
            else if (i == lastWeekIndex && resourceCount == 0)
            {
                items.add(new ListSeparationData(ListSeparationData.SeparationType.LAST_WEEK, lastWeekExpanded));
            }

            // Older sections are checked first, so a file takes the flag of the latest-starting
            // section it has reached. Example: with week at 0, month at 3 and older at 5, file 4
            // fails 4 >= 5 and passes 4 >= 3, so it follows lastMonthExpanded. Headers are added
            // even when their section is collapsed.
            boolean expanded =
                i >= longAgoIndex && longAgoIndex != -1 ? longAgoExpanded :
                i >= lastMonthIndex && lastMonthIndex != -1 ? lastMonthExpanded :
                i >= lastWeekIndex && lastWeekIndex != -1 ? lastWeekExpanded : true;
            if (expanded)
            {
                items.add(files.get(i));
            }
        }

        // The count includes headers and in-progress rows, not just files.
        listener.onItemCountChanged(items.size());
    }

    public List<FileItem> getCheckedFiles()
    {
        return FileItem.filterChecked(files);
    }

    /**
     * Only sets the flags; the caller must rebuild items and notify before the list changes.
     */
    public void expandAll()
    {
        lastWeekExpanded = lastMonthExpanded = longAgoExpanded = true;
    }

    /**
     * Marks every file, including those hidden in collapsed sections, and reports all of them as
     * checked. Views are not notified here, so visible check boxes change only after
     * notifyDataSetChanged.
     */
    public void checkAll() {
        for (FileItem item : files)
        {
            item.setChecked(true);
        }
        listener.onCheckedCountChanged(files.size(), files.size());
    }

    public void uncheckAll() {
        for (FileItem item : files)
        {
            item.setChecked(false);
        }
        listener.onCheckedCountChanged(0, files.size());
    }

    /**
     * Returns true for an empty file list.
     */
    public boolean isAllChecked()
    {
        boolean allChecked = true;
        for (FileItem item : files)
        {
            if (!item.isChecked())
            {
                allChecked = false;
                break;
            }
        }

        return allChecked;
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
        return 0;
    }

    /**
     * Dispatches on the row's type. Header rows ignore convertView and return their cached view,
     * while item rows reuse only views tagged with a ViewHolder.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckableItem anyItem = items.get(position);
        if (anyItem == null)
        {
            convertView.setVisibility(View.GONE);
        }
        else if (anyItem instanceof FileItem || anyItem instanceof BundleItem)
        {
            convertView = getItemView(anyItem, convertView);
        }
        else if (anyItem instanceof ListSeparationData)
        {
            convertView = getSeparatorView((ListSeparationData)anyItem, convertView);
        }

        return convertView;
    }

    /**
     * Set once in the constructor.
     */
    private SelectionListener listener;

    /**
     * Checked counts and totals cover files only; the item count covers every row.
     */
    public static interface SelectionListener
    {
        void onCheckedCountChanged(int checkedCount, int totalCount);

        void onItemCountChanged(int totalCount);
    }

    /**
     * Shared by every in-progress row's button; the row's BundleItem is read from the button's
     * tag.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object item = v.getTag();
            if (item != null && item instanceof BundleItem)
            {
                BundleItem bundleItem = (BundleItem) item;
                showCancelDialog(bundleItem.getDownloadId());
            }
        }
    };

    /**
     * Cancels only when the positive button is pressed. Success shows a short toast and any
     * exception shows cancel_failed; the list itself is not rebuilt here.
     */
    private void showCancelDialog(final int downloadId) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setMessage(R.string.cancel_download);
        dialog.setNegativeButton(R.string.not_now, null);
        dialog.setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    DownloadRequest.getInstance().cancel(context, downloadId);
                    Toast.makeText(context.getApplicationContext(), "다운로드가 취소되었습니다.", Toast.LENGTH_SHORT).show();
                } catch (Exception ex) {
                    Toast.makeText(context, R.string.cancel_failed, Toast.LENGTH_SHORT).show();
                }
            }
        });
        dialog.show();
    }

    /**
     * Counts over all files, hidden ones included.
     */
    public int getCheckedCount()
    {
        int count = 0;
        for (FileItem item : files)
        {
            count += item.isChecked() ? 1 : 0;
        }
        return count;
    }

    /**
     * Both lists are used without a null check, so reloadFiles must have run first; the caller
     * must notify the list afterwards.
     */
    public void clear() {
        files.clear();
        items.clear();
    }

    /**
     * File rows open the file with a view intent, and header rows toggle their section.
     * In-progress rows do nothing here, because cancelling goes through their button.
     */
    @Override
    @SuppressLint("NewApi")
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        CheckableItem anyItem = items.get(position);
        if (anyItem instanceof FileItem)
        {
            FileItem item = (FileItem)anyItem;

            String extension = getExtension(item.getName());
            // The extension is lowercased before lookup. A missing or unknown extension leaves the
            // type null, so the intent carries only the file URI.
            String mimeType = TextUtils.isEmpty(extension) ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(item.getUri(), mimeType);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                ex.printStackTrace();
                Toast.makeText(context, R.string.cannot_play_file, Toast.LENGTH_SHORT).show();
            }

            // Sent whether or not an activity was found.
            NClickTracker.getInstance().sendClick("dlm.run");

        }
        else if (anyItem instanceof ListSeparationData)
        {
            ListSeparationData separator = (ListSeparationData)anyItem;
            boolean expand = false;

            // The flag is flipped, and its new value is kept in expand to decide whether to
            // scroll.
            switch (separator.getSeparationType())
            {
                case LAST_WEEK:
                    expand = lastWeekExpanded = !lastWeekExpanded;
                    break;
                case LAST_MONTH:
                    expand = lastMonthExpanded = !lastMonthExpanded;
                    break;
                case LONG_AGO:
                    expand = longAgoExpanded = !longAgoExpanded;
                    break;
                default:
                    break;
            }

            reloadDisplayList();
            notifyDataSetChanged();

            if (expand && view != null)
            {
                // After expanding, the list scrolls by the header's offset over 250 ms, moving the
                // header toward the top with its files below it.
                int headerTop = view.getTop() - listView.getScrollY();
                listView.smoothScrollBy(headerTop, 250);
            }
        }
    }
}
