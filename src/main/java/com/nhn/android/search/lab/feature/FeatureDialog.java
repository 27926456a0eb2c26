/*
 * Builds a two-button dialog from a shared layout with an optional title, subtitle and detail
 * line, then lets callers change its texts and show or dismiss it. Every create method ends in
 * createDialogWithText, which inflates the layout and stores the dialog and its views in fields
 * that the setters, show and dismiss later use, so a create method must come first. Button
 * visibility chosen by the visibility variants stays on the instance for later create calls. Both
 * buttons report to one listener, which tells them apart by the clicked view's id, and then close
 * the dialog.
 */
package com.nhn.android.search.lab.feature;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nhn.android.search.AppHelper;
import com.nhn.android.search.R;

public class FeatureDialog {

    /**
     * Callers compare the clicked view's id with these to know which button was pressed.
     */
    public static int positiveButtonId = R.id.positive;
    public static int negativeButtonId = R.id.negation;
    public TextView messageView;
    public TextView detailView;

    Dialog dialog;

    View contentView;
    TextView titleView;
    TextView positiveButton;
    TextView negativeButton;
    View divider;

    private boolean showPositiveButton = true;
    private boolean showNegativeButton = true;

    /**
     * The choice stays on the instance, so a later create call on the same object hides the same
     * buttons again.
     */
    private void setButtonVisibility(boolean showPositive, boolean showNegative) {
        showPositiveButton = showPositive;
        showNegativeButton = showNegative;
    }

    public Dialog createDialogWithSubtitle(Context context, int resId, int subTitleId,
            final View.OnClickListener listener) {
        String msg = null;
        // Resource ids are positive, so zero or less means no subtitle.
        if (subTitleId > 0) {
            msg = AppHelper.getString(subTitleId);
        }
        return createDialogWithText(context, AppHelper.getString(resId), msg, listener);
    }

    public Dialog createDialog(Context context, int resId, final View.OnClickListener listener) {
        return createDialogWithText(context, AppHelper.getString(resId), null, listener);
    }

    public Dialog createDialogWithVisibility(Context context, int resId, boolean showPositive, boolean showNegative,
            final View.OnClickListener listener) {
        setButtonVisibility(showPositive, showNegative);
        return createDialogWithText(context, AppHelper.getString(resId), null, listener);
    }

    public Dialog createDialogWithText(Context context, String title, String subTitle, final View.OnClickListener listener) {

        // Each call replaces the dialog and views held from any earlier call on this instance.
        dialog = new Dialog(context, R.style.DialogEmpty);
        contentView = View.inflate(context, R.layout.layout_dialog, null);

        // Only on KitKat and KitKat watch builds does the content view draw with a software layer;
        // other versions keep the default.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT || Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT_WATCH) {
            contentView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        titleView = (TextView) contentView.findViewById(R.id.title);
        // A null title hides the title view; an empty string still shows it, blank.
        if (title != null) {
            titleView.setText(title);
        } else {
            titleView.setVisibility(View.GONE);
        }

        if (subTitle != null) {
            // messageView is looked up only here, so without a subtitle it is not set by this call
            // and setMessageStyle has nothing new to style.
            messageView = (TextView) contentView.findViewById(R.id.message);
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(subTitle);
        }

        positiveButton = (TextView) contentView.findViewById(R.id.positive);

        negativeButton = (TextView) contentView.findViewById(R.id.negation);

        divider = contentView.findViewById(R.id.border);
        detailView = (TextView) contentView.findViewById(R.id.detail);

        // Hiding one button also hides the divider and lets the remaining button shrink to its
        // text width.
        if (!showPositiveButton) {
            positiveButton.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            negativeButton.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        if (!showNegativeButton) {
            negativeButton.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            positiveButton.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        // The listener is required; it gets the click first, then the dialog closes.
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClick(view);
                FeatureDialog.this.dismiss();
            }
        });

        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClick(view);
                FeatureDialog.this.dismiss();
            }
        });

        dialog.setContentView(contentView);
        return dialog;
    }

    public Dialog createDialogWithTextAndVisibility(Context context, String resId, boolean showPositive,
            boolean showNegative, final View.OnClickListener listener) {
        setButtonVisibility(showPositive, showNegative);
        return createDialogWithText(context, resId, null, listener);
    }

    public void show() {
        // Layout is requested again before the dialog appears; a create call must have run.
        contentView.requestLayout();
        dialog.show();
    }

    public void setMessageStyle(float fontSize, int textColor) {
        if (messageView != null) {
            messageView.setTextColor(textColor);
            messageView.setTextSize(fontSize);
        }
    }

    /**
     * Ids other than the two buttons' ids are ignored.
     */
    public void setButtonText(int id, String text) {
        if (id == positiveButton.getId()) {
            positiveButton.setText(text);
        } else if (id == negativeButton.getId()) {
            negativeButton.setText(text);
        }
    }

    public void setDetailText(String text) {
        if (detailView != null) {
            // The detail view appears only once text is set.
            detailView.setVisibility(View.VISIBLE);
            detailView.setText(text);
        }
    }

    public void setButtonTexts(String positive, String negation) {

        positiveButton.setText(positive);
        negativeButton.setText(negation);
    }

    public void setCancelOnTouchOutside(boolean onTouch) {
        if (dialog != null) {
            // One flag drives both touch-outside and back-key cancelling; before a create call
            // this does nothing.
            dialog.setCanceledOnTouchOutside(onTouch);
            dialog.setCancelable(onTouch);
        }

    }

    public void dismiss() {
        dialog.dismiss();
    }

    public void setCancelable(boolean cancelable) {
        if (dialog != null)
            dialog.setCancelable(cancelable);
    }
}
