/*
 * Holds the text, duration and choice of styled or plain toast passed to EditToast.show.
 */
package com.nhn.android.search.ui.edit;

public class ToastInfo {
    public String text;
    public int duration;
    public boolean styled;
}
