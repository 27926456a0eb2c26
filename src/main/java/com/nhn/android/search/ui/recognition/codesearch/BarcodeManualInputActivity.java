/*
 * Lets the user type a code by hand, searches it, and opens the matching result screen. onCreate
 * reads the source mode from the launching intent and finds the input field, then wires the
 * header, the input controls and a handler that shows the soft keyboard. Confirm hands the typed
 * text to ManualCodeSearcher, whose listener shows a toast for an empty value, opens
 * QRCodeResultActivity for QR types, or passes any other type to CodeSearchManager. inputVisible
 * tracks the input layer so that Back hides that layer before falling through to normal Back
 * handling.
 */
package com.nhn.android.search.ui.recognition.codesearch;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.nhn.android.data.DataManager;
import com.nhn.android.search.R;
import com.nhn.android.search.browser.BrowserIntentOptions;
import com.nhn.android.search.browser.BrowserLauncher;
import com.nhn.android.search.stats.NClickTracker;
import com.nhn.android.search.ui.AlertDialogFactory;
import com.nhn.android.search.ui.common.EffectActivity;
import com.nhn.android.search.ui.common.MainNavigator;
import com.nhn.android.search.ui.recognition.RecognitionActivity;

public class BarcodeManualInputActivity extends EffectActivity {
    String query;
    Handler inputHandler;
    EditText inputField = null;
    /**
     * Either MODE_MAN or MODE_FAVORITE; only the exit dialog's positive button reads it, to choose
     * between finishing and opening RecognitionActivity.
     */
    int sourceMode = MODE_MAN;
    /**
     * Mirrors the visibility of the input layer; kept in sync only through setInputVisible and
     * read by onKeyDown.
     */
    boolean inputVisible = false;

    ManualCodeSearcher manualSearchTask;
    static final int MODE_MAN = 0;
    static final int MODE_FAVORITE = 1;

    /**
     * Message code for the delayed keyboard request; onResume posts it and onPause removes it.
     */
    private static final int SHOW_INPUT = 25;

    void setupInputHandler() {
        // Returning false from the callback also lets the Handler's own handleMessage run, which
        // the plain Handler leaves empty.
        inputHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case SHOW_INPUT:
                        AlertDialogFactory.getInstance().setSoftInputVisible(BarcodeManualInputActivity.this, inputField, true);
                        break;
                }
                return false;
            }
        });
    }

    void openUrl(String url, String text) {
        BrowserIntentOptions options = new BrowserIntentOptions();
        // REORDER_TO_FRONT brings an existing browser activity forward instead of stacking a new
        // one.
        options.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT;
        BrowserLauncher.openInAppBrowser(this, url, null, options);
    }

    void setInputVisible(boolean inputVisible) {
        this.inputVisible = inputVisible;
        findViewById(R.id.barcode_manual_input_layer).setVisibility(this.inputVisible ? View.VISIBLE : View.GONE);
    }

    void setupHeader() {
        ((TextView) findViewById(R.id.barcode_title_label)).setText(R.string.barcode_title_manually);

        Button history = (Button) findViewById(R.id.barcode_title_menu_history_btn);
        history.setVisibility(View.INVISIBLE);

        findViewById(R.id.barcode_title_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    void setupInput() {
        // Focus is taken here so that the later SHOW_INPUT message opens the keyboard for this
        // field.
        inputField.requestFocus();

        final View deleteBtn = findViewById(R.id.barcode_manual_input_delete_layer);
        deleteBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged, which hides this button again and
                // disables confirm.
                inputField.setText(null);
                NClickTracker.getInstance().sendClick("bcd.typedel");
            }
        });
        // Hidden at start because the field is empty and afterTextChanged has not fired yet.
        deleteBtn.setVisibility(View.GONE);

        final TextView confirmButton = (TextView) findViewById(R.id.barcode_manual_input_confirm_btn);
        confirmButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String input = inputField.getText().toString();
                manualSearchTask = new ManualCodeSearcher();
                manualSearchTask.search(input, new CodeSearchListener() {
                    @Override
                    public void onResult(int barcodeType, String barcodeValue) {
                        // An empty barcodeValue means the searcher could not turn the input into a
                        // code, so only a toast is shown.
                        if (TextUtils.isEmpty(barcodeValue)) {
                            Toast.makeText(BarcodeManualInputActivity.this, R.string.barcode_manual_input_error,
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            if (barcodeType == BarcodeManager.BARCODE_QR
                                    || barcodeType == BarcodeManager.BARCODE_QR_LEGACY) {
                                Intent i = new Intent(BarcodeManualInputActivity.this, QRCodeResultActivity.class);
                                // QRCodeResultActivity parses "qrcode2" as the raw code text, and
                                // "update_db" set to true makes it save the scan to history and
                                // show its manage button.
                                i.putExtra("qrcode2", barcodeValue);
                                i.putExtra("from_recently", true);
                                i.putExtra("update_db", true);
                                startActivity(i);
                            } else {
                                // Non-QR types go to CodeSearchManager, which builds and opens the
                                // result for this value and type.
                                CodeSearchManager manager = new CodeSearchManager(barcodeValue, barcodeType, true);
                                manager.getResultAndOpen(BarcodeManualInputActivity.this);
                            }
                        }
                    }
                });
                // The layer is shown as soon as the search starts, without waiting for the
                // listener; Back hides it again.
                setInputVisible(true);
                NClickTracker.getInstance().sendClick("bcd.ok");
            }
        });

        inputField.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The delete button and the confirm button both follow the text length: visible
                // and enabled when non-empty, hidden and disabled when empty.
                deleteBtn.setVisibility((s.toString().length() > 0 ? View.VISIBLE : View.GONE));
                if (inputField.length() > 0) {
                    confirmButton.setEnabled(true);
                } else {
                    confirmButton.setEnabled(false);
                }
            }
        });
        // The watcher only runs on later edits, so the empty starting state is set by hand.
        confirmButton.setEnabled(false);

        setInputVisible(false);
    }

    /**
     * Builds a three-button dialog titled with the current query. Yes finishes in MODE_MAN but
     * opens RecognitionActivity in code mode in MODE_FAVORITE, without finishing. Cancel only
     * dismisses, and the negative button returns to the main screen.
     */
    void showExitDialog() {
        final String query = this.query;

        String message = getResources().getString((R.string.barcode_input_cancle));

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIconAttribute(android.R.attr.alertDialogIcon);
        builder.setTitle(query).setMessage(message);

        builder.setPositiveButton(com.nhn.android.search.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (sourceMode) {
                    case MODE_MAN:
                        finish();
                        break;
                    case MODE_FAVORITE:
                        Intent intent = new Intent(BarcodeManualInputActivity.this, RecognitionActivity.class);
                        intent.putExtra("extra_recog_type", RecognitionActivity.TYPE_CODE);
                        intent.putExtra("extra_inten_from", 1);
                        startActivity(intent);
                        break;
                }
            }
        });
        builder.setNeutralButton(com.nhn.android.search.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setNegativeButton(com.nhn.android.search.R.string.goto_main, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MainNavigator.goToMain(BarcodeManualInputActivity.this);
            }
        });
        builder.create().show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setBackgroundPattern();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.barcode_manual_input_activity);

        Intent i = getIntent();
        // Falls back to MODE_MAN when the extra is missing.
        sourceMode = i.getIntExtra("extra_intent_from", MODE_MAN);

        // Must be assigned before setupInput runs and before the handler's SHOW_INPUT message
        // arrives, since both use the field.
        inputField = (EditText) findViewById(R.id.barcode_manual_input_field);

        setAlternateBackgroundPattern();
        setupInputHandler();
        setupHeader();
        setupInput();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (inputVisible) {
                setInputVisible(false);
                // Closing the layer evicts DataManager pages 18 and 19 before the event is
                // consumed.
                DataManager.getInstance().evictPage(18);
                DataManager.getInstance().evictPage(19);
                // Returning true keeps the activity open, so the first Back only hides the layer
                // and a second Back leaves.
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        AlertDialogFactory.getInstance().setSoftInputVisible(this, inputField, false);
        // Removing the pending message stops the keyboard from popping up after the activity is
        // paused.
        inputHandler.removeMessages(SHOW_INPUT);
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Posted again on every resume, so the keyboard comes back 300 ms after returning to this
        // screen.
        inputHandler.sendEmptyMessageDelayed(SHOW_INPUT, 300);
        super.onResume();
    }

}
