/*
 * The dialog is built once in the constructor, and each button hands the choice back to
 * TranslationManager with reload passed through unchanged. Translate calls
 * handleTranslateRequest(true, reload), the dictionary button calls finishTranslation(true,
 * reload), and cancel only closes the dialog. show, isShowing and dismiss all act on that single
 * built dialog.
 */
package com.nhn.android.search.browser.language.translation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.nhn.android.search.R;
import com.nhn.android.search.browser.language.SupportedLanguage;
import com.nhn.android.search.browser.language.TranslationManager;

/**
 * Asks whether to translate the page or to look words up in the dictionary. The dictionary is
 * offered only when the page language is unknown or has a dictionary.
 */
public class TranslationDialog {

    private final AlertDialog dialog;

    public TranslationDialog(Activity activity, final TranslationManager manager, SupportedLanguage language, final boolean reload) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.menu_desc_translator);
        // The positive button reuses the title string, so title and button read the same.
        builder.setPositiveButton(R.string.menu_desc_translator, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                manager.handleTranslateRequest(true, reload);
            }
        });
        // A null language means the page language is not known, so the dictionary stays on offer.
        // Among the SupportedLanguage values only ENGLISH has mIsDicSupported set, so pages in the
        // other four lose this button.
        if (language == null || language.mIsDicSupported) {
            builder.setNeutralButton(R.string.menu_desc_edict, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    manager.finishTranslation(true, reload);
                }
            });
        }
        // A null listener lets the dialog close itself with no further call back into the manager.
        builder.setNegativeButton(R.string.btn_cancel, null);
        dialog = builder.create();
    }

    public void show() {
        dialog.show();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
