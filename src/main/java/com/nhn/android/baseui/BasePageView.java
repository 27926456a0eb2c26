/*
 * FrameLayout base for pages that implements StateControllable with do-nothing defaults. The
 * lifecycle callbacks are empty and init returns true. onBackKeyPressed and onActivityResult
 * return false, and getState returns null. Subclasses override only the callbacks they need.
 */
package com.nhn.android.baseui;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.nhn.android.baseapi.ControlState;
import com.nhn.android.baseapi.StateControllable;

/**
 * 페이지에서 기본적으로 필요한 인터페이스
 * 	1. Activity Life 사이클 상속
 * 
 *
 */
public class BasePageView extends FrameLayout implements StateControllable {

	public BasePageView(Context context) {
		super(context);
	}

	public BasePageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BasePageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onBackKeyPressed() { 
		return false;
	}

	@Override
	public void finish() {
	}

	@Override
	public boolean init() {
		return true;
	}

	@Override
	public ControlState getState() {
		return null;
	}
 
	@Override
	public void onResume() {
	}

 	@Override
	public void onPause() { 
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

}
