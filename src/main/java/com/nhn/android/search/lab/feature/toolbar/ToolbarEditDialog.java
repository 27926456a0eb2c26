/*
 * Shows a transparent dialog built from a layout holding four icon views plus confirm and cancel
 * buttons, with the button, show and dismiss listeners wired in at construction. animateIn and
 * markDismissed are the hooks those listeners call. The entry animation flies the first two icons
 * in from offset positions. The dismissed flag stops the animation from being set up once the
 * dialog has been dismissed.
 */
package com.nhn.android.search.lab.feature.toolbar;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.nhn.android.search.R;

public class ToolbarEditDialog {

    Dialog dialog;

    View contentView;
    View firstItem;
    View secondItem;
    View thirdItem;
    View fourthItem;
    View confirmButton;
    View cancelButton;

    /**
     * Once true it is never reset, so a dismissed instance never replays the entry animation.
     */
    boolean dismissed = false;

    public ToolbarEditDialog(Activity activity) {
        setupDialog(activity);
    }

    /**
     * Each icon is placed at an offset and then animated by the negative of that offset, so it
     * lands at translation zero. For example, the first icon starts at x 51.5 and moves by -51.5.
     * The third and fourth icons only get their start state here, and no animation is started for
     * them.
     */
    private void startEntryAnimation(long delay) {
        if(!dismissed) {
            firstItem.setAlpha(0f);
            firstItem.setScaleX(0f);
            firstItem.setScaleY(0f);
            firstItem.setTranslationX(51.5f);
            firstItem.setTranslationY(173.0f);
            secondItem.setAlpha(0f);
            secondItem.setScaleX(0f);
            secondItem.setScaleY(0f);
            secondItem.setTranslationX(90.0f);
            secondItem.setTranslationY(101.0f);
            thirdItem.setAlpha(0f);
            thirdItem.setTranslationY(208.0f);
            fourthItem.setAlpha(0f);
            fourthItem.setTranslationX(0f);
            if(!dismissed) {
                DecelerateInterpolator interpolator = new DecelerateInterpolator();
                secondItem.animate()
                        .alpha(1f)
                        .scaleX(1f).scaleY(1f)
                        .translationXBy(-90.0f)
                        .translationYBy(-101.0f)
                        .setDuration(200)
                        .setInterpolator(interpolator)
                        .setStartDelay(delay)
                        .start();
                // The end listener is attached only to the first icon's animation. Both share the
                // same duration and delay, so it fires when the pair finishes together.
                firstItem.animate()
                        .alpha(1f)
                        .scaleX(1f).scaleY(1f)
                        .translationXBy(-51.5f)
                        .translationYBy(-173.0f)
                        .setDuration(200)
                        .setInterpolator(interpolator)
                        .setStartDelay(delay)
                        .setListener(new AnimationEndListener(this)).start();
            }
        }
    }

    private void setupDialog(Activity activity) {
        dialog = new Dialog(activity, R.style.TransparentDialog);
        contentView = View.inflate(activity, R.layout.feature_toolbar_dialog, null);
        firstItem = contentView.findViewById(R.id.dialog_icon_1);
        secondItem = contentView.findViewById(R.id.dialog_icon_2);
        thirdItem = contentView.findViewById(R.id.dialog_icon_3);
        fourthItem = contentView.findViewById(R.id.dialog_icon_4);
        confirmButton = contentView.findViewById(R.id.confirm_button);
        confirmButton.setOnClickListener(new ConfirmClickListener(this, activity));
        cancelButton = contentView.findViewById(R.id.dialog_button);
        cancelButton.setOnClickListener(new CancelClickListener(this));
        dialog.setOnShowListener(new ShowListener(this));
        dialog.setOnDismissListener(new DismissListener(this));
        dialog.setContentView(contentView);
    }

    // called from the dialog listeners in this package
    void animateIn() {
        startEntryAnimation(0L);
    }

    void markDismissed() {
        dismissed = true;
    }


    /**
     * show does nothing if the dialog was never built.
     */
    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }

}
