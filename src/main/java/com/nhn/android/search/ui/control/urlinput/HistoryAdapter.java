/*
 * Feeds a list of history entries to a list view, one row per entry with a checkbox, title, URL
 * and a month.day date. getView inflates a row once, caches its child views in a ViewHolder tag
 * for reuse, and hands them to bindView, which fills them from the entry at that position. The
 * adapter keeps its own copy of the list given to setItems, so callers must call setItems again
 * and then notifyDataSetChanged to show new data.
 */
package com.nhn.android.search.ui.control.urlinput;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.nhn.android.search.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HistoryAdapter extends BaseAdapter {
    private List<HistoryItem> items;
    private Context context;
    private SimpleDateFormat dateFormat;

    public HistoryAdapter(Context context) {
        this.context = context;
        // Formats with the default locale and time zone, so an entry created on 7 March shows as
        // 03.07.
        this.dateFormat = new SimpleDateFormat("MM.dd");
    }
    
    /**
     * Holds a row's child views so a recycled row skips the findViewById lookups.
     */
    private static class ViewHolder {
        public final CheckBox checkBox;
        public final TextView titleView;
        public final TextView urlView;
        public final TextView dateView;

        ViewHolder(CheckBox checkBox, TextView titleView, TextView urlView, TextView dateView) {
            this.checkBox = checkBox;
            this.titleView = titleView;
            this.urlView = urlView;
            this.dateView = dateView;
        }
    }

    protected View bindView(View view, int position, CheckBox checkBox,
                            TextView titleView, TextView urlView, TextView dateView) {
        // The checkbox follows the entry's own selection flag, so a recycled row never keeps an
        // old check state; items is non-null here because rows are only requested below getCount.
        boolean checked = items.get(position).isSelected();
		checkBox.setChecked(checked);
        titleView.setText(items.get(position).title);
        urlView.setText(items.get(position).url);
        // time holds epoch milliseconds.
        dateView.setText(dateFormat.format(new Date(items.get(position).time)));
        return view;
    }

    public void clear() {
    	if(items != null) items.clear();
    }
    
    public void setItems(List<HistoryItem> items){
        // Empties the previous copy and then copies the new list, so later changes to the caller's
        // list do not reach the adapter until setItems is called again.
        if (this.items != null)
        	this.items.clear();
        this.items = new ArrayList<HistoryItem>(items);
    }

    @Override
    public int getCount() {
        return (items != null) ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for positions past the end or before any setItems call.
        return (items != null && items.size() > position) ? this.items.get(position) : null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        View result;
        CheckBox checkbox;
        TextView title;
        TextView url;
        TextView date;

        // A null view means there is no row to recycle, so one is inflated and its views stored in
        // the tag; otherwise the cached views are reused.
        if (view == null) {
            result = View.inflate(context, R.layout.url_inputted_history_item, null);
            checkbox = (CheckBox) result.findViewById(R.id.check_box);
            title = (TextView) result.findViewById(R.id.title);
            url = (TextView) result.findViewById(R.id.url);
            date = (TextView) result.findViewById(R.id.date);
            result.setTag(new ViewHolder(checkbox, title, url, date));
        } else {
            result = view;
            holder = (ViewHolder) result.getTag();
            checkbox = holder.checkBox;
            title = holder.titleView;
            url = holder.urlView;
            date = holder.dateView;
        }
        return bindView(result, position, checkbox, title, url, date);

    }

}
