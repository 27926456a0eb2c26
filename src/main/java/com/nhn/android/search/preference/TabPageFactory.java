/*
 * Reports to DataManager a page count taken from the static maxCount, which any caller can change,
 * and returns null from getPage for every index.
 */
package com.nhn.android.search.preference;

import android.content.Context;

import com.nhn.android.data.DataItem;
import com.nhn.android.data.DataManager;

public class TabPageFactory implements DataManager.Source {
    public static int maxCount = 5;

    @Override
    public int getCount() {
        return maxCount;
    }
    
	@Override
	public DataItem getPage(Context cxt, int index) {
		if(index<maxCount)	{
			switch(index){
			default: break;
			}
		}
		return null;
	}
}
