package com.nhn.android.search.notice;

import com.nhn.android.apptoolkit.databinder.DataResultCode;
import com.nhn.android.apptoolkit.databinder.DefaultDataBinder;

/**
 * Takes a bound notice document (from the server or the cache) into NoticeManager.
 */
class BindListener implements DefaultDataBinder.DataBinderListener {
	private final NoticeManager manager;

	BindListener(NoticeManager manager) {
		this.manager = manager;
	}

	@Override
	public void onResult(int resultCode, DefaultDataBinder dataBinder) {
		if (DataResultCode.isSuccess(resultCode) && dataBinder.getResultDoc() instanceof NoticeDoc) {
			manager.onNoticeLoaded((NoticeDoc) dataBinder.getResultDoc());
		}
	}
}
