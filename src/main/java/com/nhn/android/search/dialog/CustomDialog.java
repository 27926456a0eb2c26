/*
 * Builds progress-style dialogs with the progress_dialog theme and the fixed
 * custom_progress_dialog layout. The factory methods show the dialog before returning it, so
 * callers receive a visible dialog. The shorter overload makes it cancelable with no cancel
 * listener.
 */
package com.nhn.android.search.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface.OnCancelListener;

import com.nhn.android.search.R;

public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context, R.style.progress_dialog);
    }

    public static CustomDialog createDialog(Context context, CharSequence title, CharSequence message, boolean isIndeterminate) {
        return createDialog(context, title, message, isIndeterminate, true, null);
    }
    
    public static CustomDialog createDialog(Context context, CharSequence title, CharSequence message, boolean isIndeterminate, boolean cancelable, OnCancelListener l) {
        CustomDialog dialog = new CustomDialog(context);
        
        dialog.setTitle(title);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(l);

        dialog.setContentView(R.layout.custom_progress_dialog);
        
        // Showing here means the context must be able to host a window at call time, such as a
        // live Activity.
        dialog.show();
        return dialog;
    }
    
}
