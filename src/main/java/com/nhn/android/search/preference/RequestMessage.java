package com.nhn.android.search.preference;

import android.os.Handler;
import android.os.Message;

import com.nhn.android.data.Request2;

/**
 * A request for the DataManager queue: an nclick/log request (type 14) carrying the request
 * text and its code and uids, or a handler callback (type 24) that posts a message back.
 */
public class RequestMessage extends Request2 {
	public int messageType;
	public int threadType;

	public String param;
	public int requestCode = -1;
	public String uid;
	public String uid2;

	private Handler callbackHandler;
	private int callbackWhat;
	private String callbackText;

	public static RequestMessage obtain(int messageType) {
		RequestMessage m = new RequestMessage();
		m.messageType = messageType;
		return m;
	}

	public void setRequest(String param, int requestCode, String uid, String uid2) {
		this.param = param;
		this.requestCode = requestCode;
		this.uid = uid;
		this.uid2 = uid2;
	}

	public void setHandlerCallback(Handler handler, int what, String text) {
		this.callbackHandler = handler;
		this.callbackWhat = what;
		this.callbackText = text;
	}

	/**
	 * Posts the callback message, if this request carries one.
	 */
	public boolean sendCallback() {
		if (callbackHandler == null) {
			return false;
		}
		return callbackHandler.sendMessage(Message.obtain(callbackHandler, callbackWhat, callbackText));
	}
}
