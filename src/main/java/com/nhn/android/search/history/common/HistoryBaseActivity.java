/*
 * Base screen for a history list whose rows can be checked and deleted, leaving the adapter, the
 * login check and the emptiness decisions after a delete to subclasses. onCreate runs setupViews,
 * setupTitleBar and setupButtons in that order, then shows either the list or an empty message.
 * The title bar's right button toggles an edit (selection) mode. Entering it shows a bottom bar
 * with a select-all button and a delete button that shows the checked count. The adapter reports
 * count changes back through onCountChanged, and allChecked, set together with the select-all
 * label, decides whether delete asks for confirmation.
 */
package com.nhn.android.search.history.common;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nhn.android.search.R;
import com.nhn.android.search.preference.CheckableListAdapter;
import com.nhn.android.search.ui.common.EffectActivity;
import com.nhn.android.widget.StackedViewActivity;

public abstract class HistoryBaseActivity extends StackedViewActivity implements CheckableListAdapter.SelectionCountListener {

    private ListView listView;
    private TextView emptyTextView;

    protected Button editButton;
    protected Button deleteAllButton;

    protected View bottomBar;

    protected TitleBarLayout titleBar;

    protected CheckableListAdapter adapter;

    /**
     * Mirrors the select-all button: true while its label reads deselect-all. Only
     * setEditButtonState writes it; onEditClick and onDeleteClick read it.
     */
    private boolean allChecked = false;

    // Edit Mode변화를 알리기 위한 리스너.
    public interface OnEditModeChangeListener {
        public void onEditModeChanged(boolean isEdit);
    }

    /**
     * Optional observer; it stays null until setListener is called, and setEditMode skips it when
     * null.
     */
    private OnEditModeChangeListener listener;

    public HistoryBaseActivity() {
        super();
        this.listener = null;
    }

    public void setListener(OnEditModeChangeListener listener) {
        this.listener = listener;
    }

    abstract protected boolean isLoginRequired();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initialize();
    }

    /**
     * 아이템 개수, 버튼 활성화 등의 업데이트 리스너
     */
    @Override
    public boolean onCountChanged(int count) {
        // The adapter calls this with the number of checked rows. When every row in the list view
        // is checked, e.g. 5 of 5, the select-all button switches to deselect-all and allChecked
        // becomes true.
        setCountText(count);
        setEditButtonState(listView.getCount() == count);

        return true;
    }

    /**
     * Switches selection mode on the adapter and the matching title button label, and shows the
     * bottom bar only while editing. It then resets select-all to its unchecked label before
     * notifying any listener.
     */
    void setEditMode(boolean editMode) {
        adapter.setSelectionMode(editMode);

        setActionButton(editMode);

        if (editMode)
            setBottomBarVisible(true);
        else
            setBottomBarVisible(false);

        // Entering or leaving edit mode always clears allChecked and restores the select-all
        // label.
        setEditButtonState(false);

        if (listener != null)
            listener.onEditModeChanged(editMode);
    }

    /**
     * Builds HTML of the delete-all label followed by, for a count of 3, " (3)" in green, rendered
     * through Html.fromHtml onto the delete button.
     */
    void setCountText(int count) {
        StringBuilder builder = new StringBuilder();
        builder.append(getResources().getText(R.string.all_delete));
        builder.append(String.format(" <font color='#00c73c'>(%d)</font>", count));

        deleteAllButton.setText(Html.fromHtml(builder.toString()));
    }

    /**
     * The right title button reads delete-all outside edit mode and cancel inside it; either way a
     * tap flips the mode through toggleSelectAll.
     */
    void setActionButton(boolean editMode) {
        int labelId = R.string.all_delete;

        if (editMode) {
            labelId = R.string.cancel;
        }

        titleBar.setRightButton(getString(labelId), true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSelectAll();
            }
        });
    }

    void setEditButtonState(boolean selectAll) {
        allChecked = false;

        int labelId = R.string.all_select;
        if (selectAll) {
            allChecked = true;
            labelId = R.string.deselect_all;
        }

        editButton.setText(labelId);
    }

    abstract protected boolean isEmptyAfterClear();

    /**
     * Also resets the delete button's count to 0, so a reopened bar starts at (0) until the
     * adapter reports again.
     */
    void setBottomBarVisible(boolean visible) {
        int visibility = View.VISIBLE;
        if (visible == false) {
            visibility = View.GONE;
        }

        setCountText(0);

        bottomBar.setVisibility(visibility);
    }

    abstract protected boolean isEmptyAfterDelete();

    /**
     * setupViews must run first, because it creates titleBar and the adapter and looks up the
     * buttons that setupTitleBar and setupButtons use. The empty view is then forced when the
     * subclass requires login.
     */
    void initialize() {
        setupViews();
        setupTitleBar();
        setupButtons();

        updateEmptyView(isLoginRequired());
    }

    /**
     * When force is true, the list is always hidden and the login-release message is shown.
     * Otherwise the list hides only when the adapter has no rows, showing the empty-list message
     * instead.
     */
    protected void updateEmptyView(boolean force) {
        int listVisibility = View.VISIBLE;
        int textVisibility = View.GONE;

        if (force == true) {
            listVisibility = View.GONE;
            textVisibility = View.VISIBLE;

        } else if (this.adapter.getCount() == 0) {
            listVisibility = View.GONE;
            textVisibility = View.VISIBLE;
        }

        listView.setVisibility(listVisibility);
        emptyTextView.setVisibility(textVisibility);

        if (textVisibility == View.VISIBLE) {
            String msg;
            if (force) {
                msg = getResources().getText(R.string.release_login_info).toString();
            } else {
                msg = getResources().getText(R.string.list_empty).toString();
            }
            emptyTextView.setText(msg);
        }
    }

    /**
     * The title bar is built before addEntry so it can be passed in; the list, empty text and
     * buttons are looked up after it.
     */
    void setupViews() {
        titleBar = new TitleBarLayout(this, R.layout.titlebar_text_right);

        View header = inflateHeader();
        addEntry("history", titleBar, header, null);

        listView = (ListView) findViewById(R.id.list);
        emptyTextView = (TextView) findViewById(R.id.empty_text_list);

        // createAdapter is called once here; the adapter also serves as the list's item click
        // listener and reports checked counts back to this activity.
        this.adapter = createAdapter();

        adapter.setCountListener(this);

        listView.setAdapter(this.adapter);
        listView.setOnItemClickListener(this.adapter);

        deleteAllButton = (Button) findViewById(R.id.delete_all_button);
        editButton = (Button) findViewById(R.id.edit_button);
        bottomBar = (View) findViewById(R.id.bottom_bar);

        // Needs deleteAllButton to be looked up already, because setBottomBarVisible writes the
        // count text on it.
        setBottomBarVisible(false);
        setRightButtonEnabled(false);

        findViewById(R.id.title_close_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Close leaves edit mode when it is on, and only finishes the activity otherwise.
                if (adapter.isSelectionMode() == true) {
                    setEditMode(false);
                } else {
                    finish();
                }
            }
        });
    }

    public void setRightButtonEnabled(boolean enabled) {
        titleBar.setEnableRButton(enabled);
    }

    protected View inflateHeader() {
        return LayoutInflater.from(this).inflate(R.layout.list_header_history, null);
    }

    void setupTitleBar() {
        titleBar.setTitleText(getString(R.string.title_history), 13);

        // Labels the right button from the adapter's current mode.
        setActionButton(adapter.isSelectionMode());
        setCountText(0);
    }

    void setupButtons() {
        deleteAllButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onDeleteClick();
            }
        });

        editButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onEditClick();
            }
        });
    }

    /**
     * Flips edit mode, so off becomes on and on becomes off, whatever rows are checked.
     */
    protected void toggleSelectAll() {
        boolean isSelected = false;

        if (!adapter.isSelectionMode()) {
            isSelected = true;
        }
        setEditMode(isSelected);
    }

    /**
     * With nothing checked it shows a toast, and with every row checked it asks for confirmation.
     * With only some rows checked it leaves edit mode and lets isEmptyAfterClear decide whether
     * the empty view is forced.
     */
    protected void onDeleteClick() {
        if (adapter.getCheckedCount() == 0) {
            showEmptyToast();
        } else {
            if (allChecked) {
                showDeleteConfirm();
            } else {
                setEditMode(false);
                updateEmptyView(isEmptyAfterClear());
            }
        }
    }

    /**
     * Flips between checking and unchecking every row, keeping the button label and allChecked in
     * step with the adapter.
     */
    protected void onEditClick() {
        if (allChecked) {
            setEditButtonState(false);
            adapter.setAllChecked(listView, false);
        } else {
            setEditButtonState(true);
            adapter.setAllChecked(listView, true);
        }
    }

    void showEmptyToast() {
        Toast.makeText(this, R.string.choice_delete_keyword, Toast.LENGTH_SHORT).show();
    }

    public void showDeleteConfirm() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIconAttribute(android.R.attr.alertDialogIcon);
        builder.setTitle(this.getString(R.string.favorites_delete));
        builder.setMessage(this.getString(R.string.delete_all_confirm));
        builder.setOnKeyListener(EffectActivity.SearchKeyBlocker.getInstance());

        // Only the positive button acts: it leaves edit mode and refreshes the empty view from
        // isEmptyAfterDelete. The negative button just closes the dialog.
        builder.setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                setEditMode(false);
                updateEmptyView(isEmptyAfterDelete());
            }
        });

        builder.setNegativeButton(getString(R.string.cancel), null);
        builder.show();
    }

    @Override
    public boolean onBackKeyPressed() {
        // Consumes the back key only to leave edit mode, returning true; outside edit mode it
        // returns false and does nothing here.
        boolean result = false;

        if (adapter.isSelectionMode()) {
            setEditMode(false);
            result = true;
        }

        return result;
    }

    /**
     * Supplies the list's adapter; setupViews calls it once, before any other method touches
     * adapter.
     */
    abstract protected CheckableListAdapter createAdapter();
}
