/*
 * A ScrollView whose scrolling can be switched off by refusing all touch events while touchEnabled
 * is false.
 */
package com.nhn.android.search.ui.edit.manage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class LockableScrollView extends ScrollView {

	private boolean touchEnabled = true;

	public LockableScrollView(Context context) {
		super(context);
	}
	
	public LockableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// When disabled, returning false neither intercepts touches from children nor consumes
		// them, so the view never starts a scroll.
		return touchEnabled? super.onInterceptTouchEvent(ev): false;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return touchEnabled? super.onTouchEvent(ev): false;
	}
}
