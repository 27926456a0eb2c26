/*
 * Callback interface with a single update notification.
 */
package com.nhn.android.search.cachbee;

public interface CashBeeListener {
	public void update();
}
