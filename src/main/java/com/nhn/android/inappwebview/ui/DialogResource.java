package com.nhn.android.inappwebview.ui;

/**
 * The resource ids that make up one DialogManager dialog. -1 leaves that part out (no title, no
 * icon, no button).
 */
public class DialogResource {
    public int mTitleResId = -1;
    public int mIcon = -1;
    public int mMessageTxtResId = -1;
    public int mPositiveBtnNameResId = -1;
    public int mNegativeBtnNameResId = -1;
}
