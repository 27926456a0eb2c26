/*
 * Lets page script report the result of the clean-section settings page. Each call becomes a
 * message on the given Handler: what 100 carries the option and sub index for a confirm, and what
 * 200 signals a cancel.
 */
package com.nhn.android.search.lab.feature.cleansection;

import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;

public class CleanSettingBridge {

	private Handler handler;

	public CleanSettingBridge(Handler handler) {
		this.handler = handler;
	}

	/**
	 * 값 설정 저장 액션
	 */
	@JavascriptInterface
	@org.xwalk.core.JavascriptInterface
	public void cleanConfirm(int optionIndex, int subIndex) {
		if (handler != null) {
			// Sending through the Handler moves the work onto the handler's thread instead of the
			// thread that invoked the script method; a null handler makes both calls do nothing.
			Message message = Message.obtain();
			message.what = 100;
			message.arg1 = optionIndex;
			message.arg2 = subIndex;
			handler.sendMessage(message);
		}
	}

	/**
	 * 값 설정 액션 취소
	 */
	@JavascriptInterface
	@org.xwalk.core.JavascriptInterface
	public void cleanCancel() {
		if (handler != null) {
			handler.sendEmptyMessage(200);
		}
	}
}
