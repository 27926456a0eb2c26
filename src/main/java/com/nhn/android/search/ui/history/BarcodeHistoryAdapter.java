/*
 * A list adapter over a barcode history list that shows the title, date and thumbnail of each row,
 * plus a checkbox in delete mode. Counts and lookups all go through the public history field and
 * yield empty results while it is null. checkedStates holds a flag per position that setAllChecked
 * and clearChecked fill. The row checkbox is driven by each item's own delete flag.
 */
package com.nhn.android.search.ui.history;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nhn.android.search.R;
import com.nhn.android.search.dao.recognition.code.BarcodeHistoryItem;
import com.nhn.android.search.dao.recognition.code.BarcodeHistoryList;

import java.util.Date;

public class BarcodeHistoryAdapter extends BaseAdapter
{
	private Context context = null;
	public BarcodeHistoryList history = null;	
	public boolean deleteMode = false;
	
	/**
	 * Keys are row positions, and only positions below the current count are written.
	 */
	SparseBooleanArray checkedStates = new SparseBooleanArray();
	
	public BarcodeHistoryAdapter(Context inContext)
	{
		context = inContext;
	}
	
	/**
	 * Returns the field itself rather than a copy, so the caller sees later changes.
	 */
	public SparseBooleanArray setAllChecked(boolean isAllChecked)
	{
		for (int nIndex = 0; nIndex < getCount(); nIndex++)
		{
			checkedStates.put(nIndex, isAllChecked);
		}
		
		return checkedStates;
	}
	
	public void clearChecked()
	{
		for (int nIndex = 0; nIndex < getCount(); nIndex++)
		{
			checkedStates.put(nIndex, false);
		}
	}
	
	@Override
	public int getCount() 
	{
		int nCount = 0;
		if ( history != null )
		{
			nCount = history.size();
		}
		return nCount;
	}

	@Override
	public Object getItem(int nPosition) 
	{
		BarcodeHistoryItem item = null;
		if ( history != null )
		{
			item = history.getItem(nPosition);
		}
		
		return item;
	}

	@Override
	public long getItemId(int nPosition) 
	{
		// The position doubles as the id, so ids shift when the list changes.
		return nPosition;
	}

	@Override
	public View getView(int nPosition, View view, ViewGroup nParent) 
	{
		View convertView = view;
		
		if ( history == null )
		{
			// With no history attached, no row view is produced.
			return null;
		}
        
        // A recycled row is reused when one is given. A new row is inflated only when there is
        // none and a context is set, so with neither the method returns null.
        if ( convertView == null && context != null) 
        {    	
        	LayoutInflater vi =
        		(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        	
        	convertView = vi.inflate(R.layout.card_history_list_item, null);
        }
        
        BarcodeHistoryItem item = history.getItem(nPosition);
        if ( item != null && convertView != null )
        {
			((TextView) convertView.findViewById(R.id.barcodeitem_title)).setText(item
					.getTitle());
			Date date = item.getDate();
			if (date != null) {
				TextView dateView = ((TextView) convertView
						.findViewById(R.id.barcodeitem_info));
				// getYear counts from 1900 and getMonth from 0, so both are shifted to build a
				// zero-padded year.month.day string.
				dateView.setText(String.format("%04d.%02d.%02d",
						date.getYear() + 1900, date.getMonth() + 1,
						date.getDate()));
            }

			ImageView itemImage = (ImageView) convertView.findViewById(R.id.barcodeitem_thumnail);
			// The image is cleared when there is no thumbnail, so a recycled row does not keep the
			// previous item's picture.
			if(item.getThumbnail() != null){
				itemImage.setImageBitmap(item.getThumbnail());
			} else {
				itemImage.setImageDrawable(null);
            }

			CheckBox cb = (CheckBox) convertView.findViewById(R.id.barcodeitem_check);

			// The checkbox shows the item's own isDeleteCheck value, not checkedStates.
			if ( deleteMode )
			{
				cb.setVisibility(View.VISIBLE);
				cb.setChecked(item.isDeleteCheck());
			}
			else
			{
				cb.setVisibility(View.GONE);
			}
		}
        
        return convertView;
	}

}
