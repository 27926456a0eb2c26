/*
 * Adds a selection mode to a list adapter: while it is on, item clicks toggle a per-position
 * checked array and a running count reported to an optional count listener; while it is off,
 * clicks go to the item click listener. getView shows or hides each row's check box to match.
 */
package com.nhn.android.search.preference;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;

import com.nhn.android.search.R;

import java.util.ArrayList;

public abstract class CheckableListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    public interface SelectionCountListener	{
    	/**
    	 * Called when the number of checked items changes.
    	 * @param n number of checked items
    	 */
        public boolean onCountChanged(int n);
    }

    boolean selectionMode = false;
    /**
     * Null until selection mode is first enabled; getCheckedItems reads it without a check, so it
     * needs that to have happened.
     */
    boolean checked[];
    int checkedCount = 0;
    OnItemClickListener itemClickListener;
    SelectionCountListener countListener;

    public CheckableListAdapter(OnItemClickListener clickListener)	{
        this.itemClickListener = clickListener;
    }
    
    void resetChecks()	{
    	checked = new boolean[getCount()];
    	checkedCount = 0;
    }

    public void setItemClickListener(OnItemClickListener listener)	{
        this.itemClickListener = listener;
    }

    public void setAllChecked(ListView lv, boolean ck)	{
    	if(selectionMode)	{
            int viewIndex = 0;
            
        	checkedCount = 0;
        	for(int i=0; i<lv.getCount(); i++)	{
        		// Only rows inside the visible range have child views; viewIndex counts them from
        		// zero so the first visible position maps to child 0, while the array is set for
        		// every position.
        		if(lv.getFirstVisiblePosition() <= i && i <= lv.getLastVisiblePosition())	{
        			View v = lv.getChildAt(viewIndex++);
        			CheckBox cb = (CheckBox)v.findViewById(R.id.check);
        			cb.setChecked(ck);
        		}
        		
        		if(ck) checkedCount++;
        		checked[i] = ck;
        	}
        	
        	if(countListener!=null)	{
        		countListener.onCountChanged(checkedCount);
        	}
    	}
    }
    
	public void setCountListener(SelectionCountListener countListener) {
		this.countListener = countListener;
	}

	public void setSelectionMode(boolean enable)	{
		// Enabling resets the checks, and notifyDataSetChanged, which now sees selection mode on,
		// resets them again and reports a count of 0; disabling keeps the old array.
		if(selectionMode!=enable)	{
			if(enable)
				resetChecks();
			selectionMode = enable;
			this.notifyDataSetChanged();
		}
	}
	
	public boolean isSelectionMode()	{
		return selectionMode;
	}
	
	public int getCheckedCount()	{
		return checkedCount;
	}
	
	public ArrayList<Object> getCheckedItems()	{
		ArrayList<Object> selected = new ArrayList<Object>();
		int n = getCount();
		for(int i=0; i<n; i++)	{
			if(checked[i]==true)	{
				selected.add(this.getItem(i));
			}
		}
		
		return selected;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView != null) {
        	CheckBox cb = (CheckBox)convertView.findViewById(R.id.check);
        	if(cb != null) {
				// The box is made non-clickable and non-focusable so taps reach the list and land
				// in onItemClick, which owns the checked state.
				cb.setClickable(false);
				cb.setFocusable(false);
				cb.setFocusableInTouchMode(false);
				
				int visibility = View.GONE;
	        	if(selectionMode)	{
	        		visibility = View.VISIBLE;
	        		cb.setChecked(checked[position]);
	        	}
	        	cb.setVisibility(visibility);
        	}
        }
		return convertView;
	}

	@Override
	public void notifyDataSetChanged() {
		if(selectionMode)	{
			// Positions may no longer match items after a data change, so all checks are dropped
			// and the listener is told the count is 0.
			resetChecks();
			if(countListener!=null)	{
				countListener.onCountChanged(checkedCount);
			}
		}
		super.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		if(selectionMode)	{
			checked[position] = !checked[position];
        	CheckBox cb =	(CheckBox)v.findViewById(R.id.check);
        	if(cb!=null)	{
        		cb.setChecked(checked[position]);
        	}
        	if(checked[position]) checkedCount++;
        	else checkedCount--;
        	
        	if(countListener!=null)	{
        		countListener.onCountChanged(checkedCount);
        	}
		} else if(itemClickListener!=null)	{
			itemClickListener.onItemClick(parent, v, position, id);
		}
	}
}
