/*
 * Error type for native crashes; the message gets a fixed prefix.
 */
package com.nhn.android.search.crashreport;

public class NativeError extends Error {

	private static final long serialVersionUID = 1L;
	
	public NativeError(String msg) {
	    super("JNI Native crash: " + msg);
	}
	
}
