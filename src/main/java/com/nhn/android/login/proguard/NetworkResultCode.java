/*
 * Outcome categories for a network task: bad input, success, cancellation, and SSL, timeout,
 * connection, I/O and general exceptions.
 */
package com.nhn.android.login.proguard;

public enum NetworkResultCode
{
	ERROR_INPUT_PARAMETER,
	SUCCESS,
	CANCEL,
	
	EXCEPTION_SSL_HANDSHAKE,
	EXCEPTION_SSL_KEY, 
	EXCEPTION_SSL_PEER_UNVERIFIED, 
	EXCEPTION_SSL_PROTOCOL, 
	EXCEPTION_SSL,
	EXCEPTION_CONNECTION_TIMEOUT, 
	EXCEPTION_CONNECTION, 
	EXCEPTION_IO, 
	EXCEPTION
}
