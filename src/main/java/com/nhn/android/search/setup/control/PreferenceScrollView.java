/*
 * Scrolls a settings list so that a row named by its resource id name comes into view, shifted by
 * an offset in dp. The request is stored and run later on the view's message queue. It waits 300
 * ms when no layout has happened yet. The scroll position is found by adding up the heights of the
 * rows above the target.
 */
package com.nhn.android.search.setup.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.nhn.android.baseui.ScreenInfo;

public class PreferenceScrollView extends ScrollView{

	boolean laidOut = false;
	int pendingViewId = 0;
	float pendingOffset = 0f;
	
	public PreferenceScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}


	public PreferenceScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


	public PreferenceScrollView(Context context) {
		super(context);
	}

	public void scrollToView(String viewName, float offset){
		Context context = getContext();
		// getIdentifier returns 0 for an unknown name. If no row matches, y becomes the height of
		// all rows and the list scrolls to its end.
		int viewId = context.getResources().getIdentifier(viewName, "id", context.getPackageName());
		requestScroll(viewId, offset);
	}
	
	private void requestScroll(int viewId, float offset){
		// Only the latest request is kept; a second call before the runnable runs replaces the
		// target of the first.
		pendingViewId = viewId;
		pendingOffset = offset;
		
		// laidOut is set in onLayout, once cell heights are known. The 300 ms delay leaves
		// time for cell heights to be measured.
		if(laidOut)
			post(scrollRunnable);
		else
			postDelayed(scrollRunnable, 300);
	}
	
	Runnable scrollRunnable = new Runnable() {
		
		@Override
		public void run() {
			scrollToChild(pendingViewId, pendingOffset);
		}
	};
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		
		laidOut = true;
	}
	
	private void scrollToChild(int viewId, float yvalue){
		ViewGroup parent = (ViewGroup)this.getChildAt(0);
		int n = parent.getChildCount();
		int y = 0;
		
		// y is the sum of the heights of the rows before the target, e.g. rows of 120 and 80 px
		// ahead of it give 200 plus the dp offset in pixels.
		for (int i=0; i<n; i++) {
			View cell = parent.getChildAt(i);
			
			if(cell.getId() == viewId){
				break;
			}

			y += cell.getHeight();
		}
		
		smoothScrollTo(0, y + ScreenInfo.dp2px(yvalue));
	}
}
