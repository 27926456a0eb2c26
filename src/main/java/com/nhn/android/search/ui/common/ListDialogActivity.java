/*
 * An abstract base for history screens that show a list inside a titled dialog layout with a
 * delete button, an empty-state panel and a delete confirmation. showCustomDialog or
 * showTitledDialog builds the TitleBarLayout entry and binds the buttons. initList then binds the
 * list and the empty views. updateListState dereferences dialog, listView and the empty views, so
 * it needs both earlier calls. Subclasses handle button and item clicks and implement onConfirm,
 * which runs when the user accepts the confirmation dialog.
 */
package com.nhn.android.search.ui.common;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nhn.android.search.R;
import com.nhn.android.widget.StackedViewActivity;

public abstract class ListDialogActivity extends StackedViewActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    public ListView listView = null;
    public LinearLayout emptyLayout = null;
    public TextView emptyTitle = null;
    public TextView emptyMessage = null;
    public Button leftButton = null;
    public Button rightButton = null;
    public Button thirdButton = null;
    public ViewGroup buttonContainer = null;
    /**
     * Each showCustomDialog call creates this anew. updateListState enables or disables its right
     * button.
     */
    protected TitleBarLayout dialog;

    public AlertDialog.Builder confirmBuilder = null;
    public AlertDialog.Builder alertBuilder = null;
    public AlertDialog.Builder messageBuilder = null;

    public boolean inEditMode = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The buttons are looked up in the current view hierarchy, so this must run after the layout
     * that holds them is in place.
     */
    protected void initButtons() {
        leftButton = ((Button) findViewById(R.id.leftButton));
        leftButton.setOnClickListener(this);

        rightButton = ((Button) findViewById(R.id.rightButton));
        rightButton.setOnClickListener(this);

        buttonContainer = ((ViewGroup) findViewById(R.id.buttons));
    }

    /**
     * Example: setCount(3) sets the left button to the delete label, a space and a 3 colored
     * 0xFF00C73C. The span covers only the digits, so the label keeps its normal color.
     */
    public void setCount(int count) {
        SpannableStringBuilder sb = new SpannableStringBuilder(String.valueOf(count));
        sb.setSpan(new ForegroundColorSpan(0xFF00C73C), 0, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        leftButton.setText(getText(R.string.message_delete));
        leftButton.append(" ");
        leftButton.append(sb);

    }

    public void showTitledDialog(int bodyResource, String title) {
        // The history title string becomes the dialog title, and the given title becomes the entry
        // title.
        showCustomDialog(bodyResource, getString(R.string.history_title), title);
    }

    public void showCustomDialog(int bodyResource, String dialogTitle, String itemTitle) {
        dialog = new TitleBarLayout(this);
        dialog.setTitle(dialogTitle);
        // The right button carries the delete label and uses this activity as its click listener.
        dialog.setRightButton(getString(R.string.message_delete), true, this);

        // Inflated with no parent, so the layout params of the body's root are ignored until
        // addEntry places it.
        View body = LayoutInflater.from(this).inflate(bodyResource, null);

        addEntry(itemTitle, dialog, body, null);

        initButtons();

    }

    public void initList(ListAdapter adapter) {
        listView = (ListView) findViewById(R.id.list);
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);
        listView.setVisibility(View.GONE);

        emptyLayout = (LinearLayout) findViewById(R.id.empty_layout);
        emptyTitle = (TextView) findViewById(R.id.empty_title);
        emptyMessage = (TextView) findViewById(R.id.empty_message);
    }

    public void updateListState(boolean filter, int count) {
        // A count of zero or less shows the empty panel. A filtered view gets only the
        // no-history-in-this-category message, an unfiltered one gets the empty title and its
        // message, and delete is disabled in both cases.
        if (count <= 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);

            if (filter) {
                emptyTitle.setVisibility(View.GONE);
                emptyMessage.setText(getText(R.string.message_no_history_in_this_category));
            } else {
                emptyTitle.setVisibility(View.VISIBLE);
                emptyTitle.setText(R.string.message_empty_history);
                emptyMessage.setText(R.string.message_empty_history2);
            }

            dialog.setEnableRButton(false);
        } else {
            emptyLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            dialog.setEnableRButton(true);
        }
    }

    public void showConfirmDialog() {
        // The builder is made once and reused, and each show() creates a new dialog from it. Its
        // positive button always calls onConfirm on this activity.
        if (confirmBuilder == null) {
            confirmBuilder = new AlertDialog.Builder(this);
            confirmBuilder.setIconAttribute(android.R.attr.alertDialogIcon);
            confirmBuilder.setTitle(getString(R.string.barcode_delete_title));
            confirmBuilder.setMessage(getString(R.string.delete_history_confirm));
            // Swallows the search key while the confirmation is open.
            confirmBuilder.setOnKeyListener(EffectActivity.SearchKeyBlocker.getInstance());
            confirmBuilder.setPositiveButton(getString(R.string.msg_delete), new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int whichButton) {
                    onConfirm();
                }
            });
            // A null listener makes the negative button simply dismiss the dialog.
            confirmBuilder.setNegativeButton(getString(R.string.msg_cancel), null);
        }

        confirmBuilder.show();
    }

    public void showMessageToast() {
        Toast.makeText(this, getString(R.string.delete_history_success), Toast.LENGTH_SHORT).show();
    }

    public void showWarningToast() {
        Toast.makeText(this, getString(R.string.delete_history_error), Toast.LENGTH_SHORT).show();
    }

    /**
     * Runs when the user presses the positive button of the delete confirmation.
     */
    public abstract void onConfirm();
}
