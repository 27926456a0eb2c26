/*
 * Declares no methods, so implementing it adds no behaviour.
 */
package com.nhn.android.search.proto.slidemenu.interfaces;

public interface SlideMenuCallback {
}
