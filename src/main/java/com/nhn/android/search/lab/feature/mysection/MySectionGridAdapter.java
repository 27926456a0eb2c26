/*
 * Supplies a three-column grid with the service entries from MySectionManager, padding the list
 * with blank cells so the last row is full. The list is read once when the adapter is built, and
 * the constructor pads it. getView reuses or creates a MySectionGridItemView, binds the item and
 * enables it with the shared click listener only when the item has a URL.
 */
package com.nhn.android.search.lab.feature.mysection;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public class MySectionGridAdapter extends BaseAdapter {
    /**
     * Padding in the constructor appends to this same list object, and getCount includes the
     * blanks.
     */
    List<MySectionItem> items = MySectionManager.getInstance().getServiceUrls();

    public MySectionGridAdapter() {
        // pad with empty cells so the last row of three is full
        if (items != null && (items.size() % 3) != 0) {
            // With 7 items, 7 % 3 is 1, so 2 blank cells are added and the grid shows 9 cells.
            int missingItemCount = 3 - (items.size() % 3);
            for (int k = 0; k < missingItemCount; k++) {
                MySectionItem item = new MySectionItem();
                item.title = "";
                item.nclickCode = null;
                item.url = null;
                items.add(item);
            }
        }
    }

    /**
     * Given only to cells whose item has a URL, and it may be set after views exist because
     * getView reattaches it on every bind.
     */
    View.OnClickListener clickListener;

    public void setItemClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    @Override
    public int getCount() {
        return items != null? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Positions at or past the end, or a null list, yield null, which getView treats as a
        // disabled cell.
        return items != null && position < items.size()? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell items apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = new MySectionGridItemView(parent.getContext());
            convertView.setOnClickListener(clickListener);
        }

        MySectionGridItemView itemView = (MySectionGridItemView) convertView;
        MySectionItem item = (MySectionItem) getItem(position);
        itemView.setData(item);

        // Blank padding cells have a null URL, so they are disabled and their listener is removed;
        // this matters because recycled views may still carry the listener from an earlier bind.
        if (item != null && item.url != null) {
            itemView.setEnabled(true);
            itemView.setOnClickListener(clickListener);
        } else {
            itemView.setEnabled(false);
            itemView.setOnClickListener(null);
        }

        return itemView;
    }

}
