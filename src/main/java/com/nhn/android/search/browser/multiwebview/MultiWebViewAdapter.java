/*
 * Backs the page-switcher grid with one cell per saved page and a trailing add cell while fewer
 * than eight pages exist. Each page cell shows its own bitmap, or a shared placeholder for home
 * pages. Page names and home-page checks come from MultiWebViewManager2, and getView can pass one
 * bound cell to a Handler for later work.
 */
package com.nhn.android.search.browser.multiwebview;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nhn.android.search.R;

import java.util.ArrayList;

public class MultiWebViewAdapter extends BaseAdapter
{
    ArrayList<Item> items;
    Bitmap placeholder;
    OnClickListener thumbClickListener;
    OnClickListener closeClickListener = null;

    class Item
    {
        String url;
        Bitmap bitmap;
        int state;
    }

    /**
     * Recycles every item bitmap and the placeholder before emptying the list; recycled bitmaps
     * cannot be drawn, so the adapter must not be displayed again afterwards.
     */
    protected void clear()
    {
        for (Item item : items)
        {
            if (item.bitmap != null)
            {
                item.bitmap.recycle();
            }
        }

        items.clear();

        if (placeholder != null)
        {
            placeholder.recycle();
        }
    }

    public void setThumbClickListener(OnClickListener l)
    {
        thumbClickListener = l;
    }


    /**
     * Counts the pages plus one add cell, capped at eight. With 3 items this gives 4, the last
     * being the add cell; with 8 or more it gives 8 and leaves no slot for an add cell.
     */
    @Override
    public int getCount()
    {
        int showCount = 8;

        if (items.size() < showCount)
            return items.size() + 1;
        else
            return showCount;
    }

    @Override
    public Object getItem(int position)
    {
        if (items.size() > position)
            return items.get(position);
        else
            return null;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    Handler handler;
    /**
     * Position whose bound view is sent to handler once; -1 turns this off. As an int field it
     * starts at 0, so position 0 qualifies unless it is changed.
     */
    int pendingIndex;
    boolean requested;
    String currentUrl;

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Read on every bind, so a change of current page shows on the next redraw; each item's
        // url is compared with this name below.
        currentUrl = MultiWebViewManager2.getInstance().currentPageName;

        if (convertView == null)
        {
            convertView = new MultiWebViewItemView(parent.getContext());

            // Listeners are attached only when a cell is first created, so they must be set before
            // the grid first binds; recycled cells keep whatever listeners they were built with.
            if (thumbClickListener != null)
                ((MultiWebViewItemView) convertView).thumbView.setOnClickListener(thumbClickListener);

            if ( closeClickListener!= null)
            ((MultiWebViewItemView) convertView).closeButton.setOnClickListener(closeClickListener);
        }

        if (pendingIndex == -1)
            requested = true;

        // requested latches after the first send, so the handler gets at most one message per
        // adapter, with the index in arg1 and the cell itself in obj.
        if (handler != null
                && position == pendingIndex
                && !requested)
        {
            requested = true;

            Message m = new Message();

            m.arg1 = pendingIndex;
            m.obj = convertView;
            handler.sendMessage(m);
        }

        MultiWebViewItemView view = (MultiWebViewItemView) convertView;

        // Click listeners are shared by all cells, so the position tag is how a listener tells
        // which cell was tapped.
        view.thumbView.setTag(position);
        view.closeButton.setTag(position);

        if (getItem(position) != null)
        {
            if(items.get(position).url.equalsIgnoreCase(currentUrl))
            {
                items.get(position).state = 3;
            }

            if (MultiWebViewManager2.getInstance().isHomePage( items.get(position).url))
            {
                // Home pages show the shared placeholder, so their own item bitmap is not drawn.
                view.setThumbnail(placeholder, -1);
            } else
            {
                view.setThumbnail(items.get(position).bitmap, -1);
            }

            view.setViewState(items.get(position).state);

            if (items.size() <= 0)
            {
                view.thumbView.setVisibility(View.GONE);
            }
        } else if (position == items.size())
        {
            // Reached only while fewer than eight pages exist, because getCount leaves no position
            // for the add cell once eight are present.
            if (position < getCount())
            {
                view.setThumbnail(null, R.drawable.control_add_normal);
                view.setViewState(2);
            }
        }

        return view;
    }

}
