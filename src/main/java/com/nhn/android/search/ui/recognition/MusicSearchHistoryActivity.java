/*
 * Lists past music recognitions from MusicHistoryDb through a cursor adapter, with an edit mode
 * for checking and deleting rows. In normal mode a tap opens a MusicTrackLikeView result panel as
 * a pushed entry and hides the list; back or its back text closes it again. In edit mode taps
 * toggle checks, the right button toggles select all, and the left button deletes, choosing
 * between deleteSelected and a confirmation dialog by the right button's current label.
 * inEditMode, resultShown and resultPanel together decide what back, clicks and lifecycle calls
 * do.
 */
package com.nhn.android.search.ui.recognition;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import com.nhn.android.search.R;
import com.nhn.android.search.dao.musicsearch.MusicHistoryDb;
import com.nhn.android.search.dao.musicsearch.MusicSearchResult;
import com.nhn.android.search.dialog.ProgressDialogManager;
import com.nhn.android.search.stats.NClickTracker;
import com.nhn.android.search.ui.history.HistoryCursorAdapter;

import java.util.ArrayList;

public class MusicSearchHistoryActivity extends EditableListActivity {
    /**
     * Null until setUpList runs; most methods check it before use.
     */
    private HistoryCursorAdapter adapter = null;
    /**
     * True while the result panel is on screen; the back key closes the panel first when set.
     */
    private boolean resultShown = false;
    /**
     * Kept after the panel closes, so later pause, stop and destroy calls still reach the last
     * panel shown.
     */
    private MusicTrackLikeView resultPanel = null;
    /**
     * Leaves edit mode if it is on, otherwise closes the screen.
     */
    private View.OnClickListener navigationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (MusicSearchHistoryActivity.this.inEditMode) {
                MusicSearchHistoryActivity.this.setEditMode(false);
            } else {
                MusicSearchHistoryActivity.this.finish();
            }
        }
    };

    private void setUpList() {
        showTitledDialog(R.layout.activity_editable_list, "MusicSearchHistory");
        // The table is created before loadAll so the first query has something to read.
        MusicHistoryDb.createTable();
        this.adapter = new HistoryCursorAdapter(this, MusicHistoryDb.loadAll());
        initList(this.adapter);
        setEditMode(false);
        refreshList(false);
    }

    /**
     * Shows the hint text, a space and the count in parentheses, for example "(3)", with only the
     * count part colored by a fixed ARGB value.
     */
    @Override
    public void setCount(int count) {
        SpannableStringBuilder countText = new SpannableStringBuilder(String.format("(%d)", Integer.valueOf(count)));
        countText.setSpan(new ForegroundColorSpan(-16726212), 0, countText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        this.leftButton.setText(getText(R.string.recognition_history_cnt_hint));
        this.leftButton.append(" ");
        this.leftButton.append(countText);
    }

    /**
     * An empty track ID or one with no stored row does nothing. Otherwise the list and button bar
     * are hidden and a new panel is pushed with the history flag set.
     */
    public void showRecognitionResult(String trackId) {
        if (trackId != null && trackId.length() > 0) {
            MusicSearchResult resultData = MusicHistoryDb.findByTrackId(trackId);
            if (resultData != null) {
                this.listView.setVisibility(View.GONE);
                this.resultPanel = new MusicTrackLikeView(this);
                this.resultPanel.findViewById(R.id.titlebar_back_text).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MusicSearchHistoryActivity.this.closeResultPanel();
                    }
                });
                addEntry("MusicRecognitionSuccess", null, this.resultPanel, null);
                this.buttonContainer.setVisibility(View.GONE);
                this.resultPanel.bindTrack(resultData, true);
                this.resultShown = true;
            }
        }
    }

    /**
     * Recomputes list state from the row count and scrolls back to the top.
     */
    public void refreshList(boolean tm) {
        if (this.adapter != null) {
            updateListState(tm, this.adapter.getCount());
            this.adapter.notifyDataSetChanged();
            this.listView.setSelection(0);
        }
    }

    /**
     * Runs after the parent updates inEditMode. Entering shows the checked count; leaving clears
     * every check, shows 0 and resets the right button to select all. The adapter's deleteMode
     * follows the mode.
     */
    @Override
    public void setEditMode(boolean editMode) {
        super.setEditMode(editMode);
        if (this.inEditMode) {
            setCount(this.adapter.getCheckedCount());
        } else {
            if (this.adapter != null) {
                this.adapter.clearChecked();
                setCount(this.adapter.getCheckedCount());
            }
            ((Button) findViewById(R.id.button_right_do_this)).setText(R.string.hint_select_all);
        }
        if (this.adapter != null) {
            this.adapter.deleteMode = this.inEditMode;
        }
    }

    /**
     * Runs after the confirmation; an empty list only warns. The delete runs on this thread
     * between showing and dismissing the progress dialog, passing null instead of a list of scan
     * dates, then the cursor is requeried, the list refreshed and edit mode left.
     */
    @Override
    public void onConfirm() {
        if (this.adapter.getCount() <= 0) {
            showWarningToast();
            return;
        }
        ProgressDialogManager.getInstance().showProgressDialog(this, 2, null);
        MusicHistoryDb.deleteByScanDates(null);
        ProgressDialogManager.getInstance().dismissAll();
        this.adapter.getCursor().requery();
        refreshList(false);
        setEditMode(false);
    }

    /**
     * Works only in edit mode. getItem moves the cursor to the row, and column 5, read as the scan
     * date, becomes the delete key for each checked row. With no checked rows a toast asks for a
     * choice and nothing is deleted.
     */
    public void deleteSelected() {
        if (this.inEditMode && this.adapter != null) {
            ArrayList<Long> scanDates = new ArrayList<>();
            int unit_count = this.adapter.getCount();
            if (unit_count <= 0) {
                showWarningToast();
                return;
            }
            for (int index = 0; index < unit_count; index++) {
                if (this.adapter != null && this.adapter.isChecked(index)) {
                    Cursor c = (Cursor) this.adapter.getItem(index);
                    if (c != null && c.getCount() > 0) {
                        scanDates.add(Long.valueOf(c.getLong(5)));
                    }
                }
            }
            if (scanDates.size() <= 0) {
                Toast.makeText(this, R.string.choice_delete_keyword, Toast.LENGTH_SHORT).show();
                return;
            }
            ProgressDialogManager.getInstance().showProgressDialog(this, 2, null);
            MusicHistoryDb.deleteByScanDates(scanDates);
            ProgressDialogManager.getInstance().dismissAll();
            this.adapter.getCursor().requery();
            refreshList(false);
            setEditMode(false);
        }
    }

    /**
     * Pops the panel's entry and shows the list again; the panel object itself is kept.
     */
    public void closeResultPanel() {
        removeLastEntry();
        this.listView.setVisibility(View.VISIBLE);
        this.resultShown = false;
        this.resultPanel.suspendAlbumTitle();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (this.resultPanel != null) {
            this.resultPanel.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View view) {
        // The right button's label records whether all rows are checked, and both the select-all
        // and delete branches read it.
        Button btn = (Button) findViewById(R.id.button_right_do_this);
        String title = (String) btn.getText();
        switch (view.getId()) {
            case R.id.title_right_btn:
                if (!this.inEditMode) {
                    NClickTracker.getInstance().sendClick("msc.edit");
                } else {
                    NClickTracker.getInstance().sendClick("msc.cancel");
                }
                setEditMode(!this.inEditMode);
                return;
            case R.id.button_right_do_this:
                NClickTracker.getInstance().sendClick("msc.eall");
                if (this.adapter.getCount() <= 0) {
                    showWarningToast();
                } else if (title.equalsIgnoreCase(getResources().getString(R.string.hint_select_all))) {
                    for (int index = 0; index < this.adapter.getCount(); index++) {
                        this.adapter.setCheckedState(index, true);
                    }
                    setCount(this.adapter.getCount());
                    btn.setText(R.string.hint_unselect_all);
                    this.adapter.notifyDataSetChanged();
                } else {
                    for (int index = 0; index < this.adapter.getCount(); index++) {
                        this.adapter.setCheckedState(index, false);
                    }
                    setCount(this.adapter.getCheckedCount());
                    btn.setText(R.string.hint_select_all);
                    this.adapter.notifyDataSetChanged();
                }
                return;
            case R.id.button_left_do_this:
                NClickTracker.getInstance().sendClick("msc.del");
                if (this.adapter.getCount() <= 0) {
                    Toast.makeText(this, R.string.choice_delete_keyword, Toast.LENGTH_SHORT).show();
                    return;
                } else if (title.equalsIgnoreCase(getResources().getString(R.string.hint_unselect_all))) {
                    showConfirmDialog();
                    return;
                } else {
                    deleteSelected();
                    return;
                }
            default:
                return;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUpList();
    }

    @Override
    protected void onDestroy() {
        if (this.resultPanel != null) {
            this.resultPanel.releaseResources();
        }
        super.onDestroy();
    }

    /**
     * In normal mode column 0 of the tapped row is used as the track ID to open. In edit mode the
     * check is toggled and the row's checkbox set directly, without a full refresh. The right
     * label follows the count: 3 of 3 checked shows unselect all, 2 of 3 shows select all.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
        if (this.adapter != null) {
            if (!this.inEditMode) {
                Cursor c = (Cursor) this.adapter.getItem(pos);
                if (c != null) {
                    showRecognitionResult(c.getString(0));
                }
                NClickTracker.getInstance().sendClick("msc.hselect");
                return;
            }
            boolean checked = this.adapter.toggleChecked(pos);
            Button btnSelectAll = (Button) findViewById(R.id.button_right_do_this);
            CheckBox chk = (CheckBox) v.findViewById(R.id.barcodeitem_check);
            if (chk != null) {
                chk.setChecked(checked);
            }
            setCount(this.adapter.getCheckedCount());
            if (this.adapter.getCount() == this.adapter.getCheckedCount()) {
                btnSelectAll.setText(R.string.hint_unselect_all);
            } else if (this.adapter.getCheckedCount() < this.adapter.getCount()) {
                btnSelectAll.setText(R.string.hint_select_all);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For the back key an open result panel closes first, then edit mode ends. Otherwise the
        // default handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (this.resultShown) {
                closeResultPanel();
                return true;
            } else if (this.inEditMode) {
                setEditMode(false);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        if (this.resultPanel != null) {
            // The panel's album title is finished on pause, suspended on stop and its resources
            // released on destroy, each before the parent call.
            this.resultPanel.finishAlbumTitle();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        if (this.resultPanel != null) {
            this.resultPanel.suspendAlbumTitle();
        }
        super.onStop();
    }
}
