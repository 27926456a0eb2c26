/*
 * A LinearLayout base that builds its content the same way as AutoFrameLayout, through overridable
 * onCreateView hooks called from its constructors. After the returned view is added, it is given
 * match-parent width and wrap-content height. setViewMaps can later fill this layout's own
 * @DefineView fields from its subtree.
 */
package com.nhn.android.guitookit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class AutoLinearLayout extends LinearLayout {
	boolean mViewMap = false;	
	public AutoLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		 View pView = onCreateView(context, attrs);

		 if(!mViewMap && pView!=null){
			 addView(pView);
		 }
		 
		 // Runs even when the view came from inflateViewMaps, because that path also attaches the
		 // view to this layout.
		 initLayoutParams(pView);
	}

	public AutoLinearLayout(Context context) {
		super(context);
		View pView = onCreateView(context);
		 
		 if(!mViewMap && pView!=null){
			 addView(pView);
		 }
		 initLayoutParams(pView);
	}
	

	/**
	 * Picks a LayoutParams class that matches the parent's type, so the parent's measure pass sees
	 * the type it expects. A view added to this layout always takes the LinearLayout branch. A
	 * view with no parent is left untouched.
	 */
	private void initLayoutParams(View pView) {
		
		if(pView!=null)
		{
			ViewParent pParent = pView.getParent();
			
			if(pParent!=null)
			{
				
				if(pParent instanceof LinearLayout)
				{
					pView.setLayoutParams(
							new LinearLayout.LayoutParams(
									LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				}
				else if(pParent instanceof RelativeLayout )
				{
					pView.setLayoutParams(
							new RelativeLayout.LayoutParams(
									LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
					
				}
				else if(pParent instanceof FrameLayout )
				{
					pView.setLayoutParams(
							new FrameLayout.LayoutParams(
									LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				}
				else
				{
					pView.setLayoutParams(
							new ViewGroup.LayoutParams(
									LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				}
				
			}
			
		}
		
	}

	public View inflateViewMaps(Context context, int resId){
		mViewMap = true;
		return AutoViewMapper.inflateViewMaps(context, this, resId);
	}

	public View onCreateView(Context context) 
	{
		return null;
	}



	public View onCreateView(Context context, AttributeSet attrs) {
		return null;
	}


	public void onDestroy() 
	{

	}

	public void setViewMaps(){
		// Uses the two-argument overload, which casts the context to Activity whenever a field
		// needs a name-based id lookup.
		AutoViewMapper.mappingViews(getContext(), this);
	}
	

}
