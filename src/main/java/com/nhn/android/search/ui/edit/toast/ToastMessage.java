/*
 * Holds the texts for a toast message, resolving each string resource from the stored context when
 * its id is set, and shows the message through a caller-supplied CustomToast. Each setter skips
 * work when the id is unchanged, and a zero or negative id or a missing context clears the text.
 * Only the message is used by show; title, positive and negative texts are resolved and stored.
 */
package com.nhn.android.search.ui.edit.toast;

import android.content.Context;
import android.text.Html;

import com.nhn.android.search.ui.common.CustomToast;

public class ToastMessage {
    public ToastMessage(Context context) {
        this.context = context;
    }
    Context context;

    private int messageResId = 0;
    private int titleResId = 0;
    private int positiveResId = 0;
    private int negativeResId = 0;

    private CharSequence message = null;
    private String title = null;
    private String positiveText = null;
    private String negativeText = null;

    public void setMessageResId(int messageResId) {
        if (this.messageResId != messageResId) {
            this.messageResId = messageResId;
            if (this.messageResId > 0 && context != null) {
                // The message is HTML with a "[[MIN]]" placeholder for the minimum count
                message = Html.fromHtml(context.getString(messageResId).replace("[[MIN]]", String.valueOf(1)));
            } else {
                message = null;
            }
        }
    }

    public void show(CustomToast toast) {
        // Shows nothing until a message resource has resolved to text.
        if (toast != null && message != null) {
            showText(toast, message);
        }
    }

    /**
     * Reuses the given toast instance, replacing its text before showing it.
     */
    public void showText(CustomToast toast, CharSequence text) {
        if (toast != null) {
            toast.setText(text);
            toast.show();
        }
    }

    public void setTitleResId(int titleResId) {
        if (this.titleResId != titleResId) {
            this.titleResId = titleResId;
            if (this.titleResId > 0 && context != null) {
                title = context.getString(titleResId);
            } else {
                title = null;
            }
        }
    }

    public void setPositiveResId(int positiveResId) {
        if (this.positiveResId != positiveResId) {
            this.positiveResId = positiveResId;
            if (this.positiveResId > 0 && context != null) {
                positiveText = context.getString(positiveResId);
            } else {
                positiveText = null;
            }
        }
    }

    public void setNegativeResId(int negativeResId) {
        if (this.negativeResId != negativeResId) {
            this.negativeResId = negativeResId;
            if (this.negativeResId > 0 && context != null) {
                negativeText = context.getString(negativeResId);
            } else {
                negativeText = null;
            }
        }
    }
}
