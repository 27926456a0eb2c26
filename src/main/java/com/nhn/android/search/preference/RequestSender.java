/*
 * Wraps DataManager with static helpers that take a pooled RequestMessage, fill it and hand it
 * over, returning false when no message could be obtained. Plain requests use message type 14 on
 * thread type 3 and go through addRequest; handler callbacks use type 24 and handleMessage. The
 * singleton instance also keeps the current location that copyLocation hands out.
 */
package com.nhn.android.search.preference;

import android.app.Application;
import android.content.Context;
import android.os.Handler;

import com.nhn.android.data.DataManager;

/**
 * 리퀘스트 처리기
 * datamanger.addRequest 래핑
 * 
 *
 */
public class RequestSender {
	private static RequestSender instance = null;

	private Context appContext = null;

	private GeoLocation location = new GeoLocation();

	public static RequestSender getInstance() {
		if (instance == null) {
			instance = new RequestSender();
		}

		return instance;
	}

	public RequestSender() {
	}

	/**
	 * True means only that the message was handed to DataManager, not that the handler has run.
	 */
	public static boolean sendHandlerMessage(Handler hnd, int cmd, String m) {
		boolean result = false;
		RequestMessage request = RequestMessage.obtain(24);
		if(request!=null)	{
			request.setHandlerCallback(hnd, cmd, m);
			DataManager.getInstance().handleMessage(hnd, 24, request);
			result = true;
		}
		return result;
	}
	/**
	 * 일반 리퀘스트 처리.
	 * 
	 * @param paramStr
	 */
	public static boolean sendRequest(String paramStr) {
		// Uses request code -1 and no uid, as sendRequestWithText does apart from the uid.
		return dispatchRequest(paramStr, -1, null);
	}

	/**
	 * normal request를 caller에서 옵션을 정하여 처리
	 * 
	 * @param param
	 * @param requestType
	 */
	public static boolean sendRequestWithCode(String param, int requestType) {
		return dispatchRequest(param, requestType, null);
	}

	// 리퀘스트를 생성하여 DataManager에 추가
	private static boolean dispatchRequest(String paramStr, int requestCode,
			String uid) {
		// The result is whatever addRequest reports, so a request the manager refuses returns
		// false.
		boolean added = false;

		final RequestMessage request = RequestMessage.obtain(14);
		if (request != null) {
			request.threadType = 3;
			request.setRequest(paramStr, requestCode, uid, null);
			added = DataManager.getInstance().addRequest(request);
		}

		return added;
	}

	// 리퀘스트를 생성하여 DataManager에 추가
	private static boolean dispatchRequestFull(String paramStr, int requestCode,
			String uid, String uid2) {
		boolean added = false;
		final RequestMessage request = RequestMessage.obtain(14);
		if (request != null) {
			request.threadType = 3;
			request.setRequest(paramStr, requestCode, uid, uid2);
			added = DataManager.getInstance().addRequest(request);
		}

		return added;
	}

	public static boolean sendRequestWithText(final String paramStr, String uid) {
		return dispatchRequest(paramStr, -1, uid);
	}

	/**
	 * @return true DataManager로 전달 완료.
	 */
	public static boolean sendRequestWithTexts(final String paramStr,
			String uid, String uid2) {
		return dispatchRequestFull(paramStr, -1, uid, uid2);
	}

	/* 위도 경도 등록 */
	public void setLocation(double lat, double lon) {
		location.setLatLon(lat, lon);
	}

	/* context등록 */
	public void setApplication(Application c) {
		appContext = c;
	}

	/**
	 * 유효한 현재 위치를 to에 복사한다.
	 */
	public boolean copyLocation(GeoLocation to) {
		boolean ok = false;
		// The field is never reassigned, so only a null target or an invalid stored location
		// returns false and leaves the target untouched.
		if (location != null && to != null) {
			if (location.isValid()) {
				to.copyFrom(location);
				ok = true;
			}
		}

		return ok;
	}

}
