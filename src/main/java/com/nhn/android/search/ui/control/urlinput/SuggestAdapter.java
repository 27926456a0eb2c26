/*
 * Binds URLInputSuggestListItem entries to the platform two-line list row: text1 shows the title,
 * or the url when the title is empty, and text2 shows the url. Subclasses read the protected
 * context and items directly; setItems replaces the list as a whole and release empties it.
 */
package com.nhn.android.search.ui.control.urlinput;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of URLInputSuggestView's suggestion list: title over url. setItems keeps a copy, because
 * the caller clears its list right after.
 */
public class SuggestAdapter extends BaseAdapter {
    protected final Context context;
    protected List<URLInputSuggestListItem> items = new ArrayList<URLInputSuggestListItem>();

    public SuggestAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<URLInputSuggestListItem> items) {
        this.items = new ArrayList<URLInputSuggestListItem>(items);
    }

    public void release() {
        // This clears the adapter's own copy, so the list the caller passed to setItems is
        // untouched.
        items.clear();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null instead of throwing for positions past the items, such as the extra
        // trailing row that a subclass's larger count can produce.
        return position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they do not follow an entry across setItems.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Inflates only when there is no recycled row; a recycled row is expected to hold text1
        // and text2.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        // Throws for a position outside the items, so a subclass that adds rows must handle those
        // positions before calling this.
        URLInputSuggestListItem item = items.get(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(TextUtils.isEmpty(item.title) ? item.url : item.title);
        ((TextView) view.findViewById(android.R.id.text2)).setText(item.url);
        return view;
    }
}
