package com.nhn.webkit;

import android.content.Intent;
import android.support.v4.app.Fragment;

public interface WebChromeClient {
	public void invokeGeoCallBack(boolean allow); // 위치 정보 설정 및 권한 설정
	
	
	/**
	 * Forwards Activity results with the same arguments as Activity.onActivityResult.
	 */
	public void activityResult(int requestCode, int resultCode, Intent data);
	
	public void initChooseListener(Fragment fragment);
	
	public void onHideCustomView();// full screen monitoring

	/**
	 * Ends a custom (full screen) view that the page showed.
	 */
	public interface CustomViewCallback {
		public void onCustomViewHidden();
	}
}
