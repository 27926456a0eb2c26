/*
 * Result codes and callbacks that a ListConnection reports to its event handler.
 */
package com.nhn.android.apptoolkit;

/**
 * 网络连接状态以及结果通知。
 */
public interface ListConnectionHandler {
	int RESULT_SUCCESS = 200;
	int RESULT_FAIURE = 400;
	int RESULT_CACHED = 202;
	void onResult(int errCode, ListConnection conn);

	void onProgress(int progress, Object param);
}
