/*
 * A FrameLayout base whose constructors ask an overridable onCreateView hook for a child view and
 * add it. The hooks run inside the constructor, before any subclass field initialisers have run.
 * If a hook builds its view with inflateViewMaps, that view is already attached, and the flag
 * keeps the constructor from adding it a second time.
 */
package com.nhn.android.guitookit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class AutoFrameLayout extends FrameLayout {
	
    boolean mViewMap = false;	
	public AutoFrameLayout(Context context) {
		super(context);
		
		View pView = onCreateView(context);
		 
		 // mViewMap is true only if the hook called inflateViewMaps, which has already added the
		 // view.
		 if(!mViewMap && pView!=null){
			 addView(pView);
		 }

	}

	public AutoFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		 View pView = onCreateView(context, attrs);

		 if(!mViewMap && pView!=null){
			 addView(pView);
		 }
		 
	}
	
	public AutoFrameLayout(Context context, int resId) {
		super(context);
		 View pView = onCreateView(context, resId);
		 
		 if(!mViewMap && pView!=null){
			 addView(pView);
		 }
	}

	public View inflateViewMaps(Context context, int resId){
		mViewMap = true;
		// Because this is a ViewGroup, the ViewGroup overload is chosen: it adds the inflated view
		// to this layout and fills this class's annotated fields.
		return AutoViewMapper.inflateViewMaps(context, this, resId);
	}



	protected View onCreateView(Context context) 
	{
		return null;
	}


	protected View onCreateView(Context context, AttributeSet attrs) {
		return null;
	}
	
	protected View onCreateView(Context context, int resId) {
		return null;
	}


	public void onDestroy() 
	{

	}


}
