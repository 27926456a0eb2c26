/*
 * Lists past image searches in one editable list, drawn from the SBI history table and, when it
 * exists, the wine history table. Tapping an item returns its url as the result and finishes. In
 * edit mode the buttons toggle select-all and delete the selection. Deleted items are split by
 * their detailed flag between the two DAOs, and after each delete the list is reloaded from the
 * database and edit mode is left. The select-all button's label doubles as the record of whether
 * everything is selected.
 */
package com.nhn.android.search.ui.recognition.searchbyimage;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.nhn.android.search.R;
import com.nhn.android.search.dao.recognition.SbiHistoryDao;
import com.nhn.android.search.dao.recognition.WineHistoryDao;
import com.nhn.android.search.dialog.ProgressDialogManager;
import com.nhn.android.search.stats.NClickTracker;
import com.nhn.android.search.ui.recognition.EditableRecyclerActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 이미지 검색 히스토리 리스트 화면
 */
public class SBIHistoryActivity extends EditableRecyclerActivity {
    private ImageResultAdapter adapter = null;

    /**
     * Returns the tapped item's url as the result data and closes the screen.
     */
    private ImageResultAdapter.ItemClickListener itemListener = new ImageResultAdapter.ItemClickListener() {
        @Override
        public void onItemClick(SearchImageItem item) {
            // 히스토리 선택
            // - 선택된 아이템의 원본을 리턴
            Intent result = new Intent();
            result.setData(Uri.parse(item.url));
            setResult(RESULT_OK, result);
            finish();
            NClickTracker.getInstance().sendClick("sbi.hselect");
        }
    };

    /**
     * With 5 items and 5 selected the label becomes select_cancel; with 4 it becomes select_all.
     * An empty list matches the first branch, since 0 equals 0.
     */
    private ImageResultAdapter.SelectionListener selectionListener = new ImageResultAdapter.SelectionListener() {
        @Override
        public void onSelectionChanged() {
            Button buttonAll = (Button) findViewById(R.id.button_right_do_this);

            showCount(adapter.getSelectedCount());
            if (adapter.getItemCount() == adapter.getSelectedCount()) {
                buttonAll.setText(R.string.select_cancel);
            } else if (adapter.getSelectedCount() < adapter.getItemCount()) {
                buttonAll.setText(R.string.select_all);
            }
        }
    };

    private void initViews() {

        showDialog(R.layout.top_toolbar_sbi, "SBIHistoryActivity");

        // The adapter must exist before loadHistory, which fills it.
        adapter = new ImageResultAdapter(this, itemListener, selectionListener);
        loadHistory();
        initRecyclerView(adapter);

        // Starts outside edit mode with no selection.
        setEditMode(false);
        refreshEditState(false);
    }

    /**
     * 데이타 베이스를 읽어서 리스트를 만든다.
     */
    private void loadHistory() {
        // 히스토리 데이터를 만든다.
        List<SearchImageItem> items = new ArrayList<SearchImageItem>();
        // All SBI rows are added first, then the wine rows, and the list keeps that order.
        Cursor cursor = SbiHistoryDao.queryAll();
        int count = cursor.getCount();
        for (int i = 0; i < count; ++i) {
            cursor.moveToPosition(i);
            items.add(SearchImageItem.fromCursor(cursor));
        }
        cursor.close();
        
        // The wine table is read only when it exists, and its rows go through the detail cursor
        // format.
        if (WineHistoryDao.exists()) {
            cursor = WineHistoryDao.queryList();
            count = cursor.getCount();
            for (int i = 0; i < count; ++i) {
                cursor.moveToPosition(i);
                items.add(SearchImageItem.fromDetailCursor(cursor));
            }
            cursor.close();
        }

        adapter.setItems(items);
    }

    @Override
    public void setEditMode(boolean edit) {
        super.setEditMode(edit);
        // inEditMode is read after super.setEditMode has run. Leaving edit mode clears the
        // selection and resets the count.
        if (inEditMode) {
            showCount(adapter.getSelectedCount());
        } else {
            if (adapter != null) {
                adapter.clearSelection();
                showCount(adapter.getSelectedCount());
            }
        }
        if (adapter != null) {
            // Tells the adapter whether taps select items.
            adapter.selectionMode = inEditMode;
        }
    }

    public void refreshEditState(boolean edit) {
        if (adapter != null) {
            updateEmptyState(edit, adapter.getItemCount());
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs on confirmation; with an empty list only a notice appears. Otherwise uploader handles
     * are dropped for selected items that are not detailed. Both DAO deletes then get null instead
     * of key lists, and the screen reloads and leaves edit mode.
     */
    @Override
    public void onConfirmed() {
        if (adapter.getItemCount() <= 0) {
            showNoticeToast();
        } else {

            List<SearchImageItem> selected = adapter.getSelectedItems();
            for (SearchImageItem item : selected) {
                if (!item.detailed) {
                    SbiImageUploader.removeHandle(item.id);
                }
            }

            // 로딩바 보이기
            ProgressDialogManager.getInstance().showProgressDialog(this, 2, null);

            WineHistoryDao.deleteByScanDates(null);  
            SbiHistoryDao.deleteByIds(null);
            
            // 로딩바 감추기
            ProgressDialogManager.getInstance().dismissAll();
            loadHistory();
            refreshEditState(false);
            setEditMode(false);
        }
    }

    /**
     * 삭제 버튼을 클릭 시 선택된 항목 삭제 동작 수행.
     */
    public void deleteSelectedItems() {
        if (inEditMode && adapter != null) {
            List<SearchImageItem> selected = adapter.getSelectedItems();
            if (selected.size() <= 0) {
                Toast.makeText(this, R.string.choice_delete_keyword, Toast.LENGTH_SHORT).show();
            } else {
                // Detailed items are deleted from the wine history by timestamp. The others are
                // deleted from the SBI history by timestamp, and their uploader handle is removed
                // by id. Example: one detailed and two plain items give one scan date, two ids and
                // two handle removals.
                List<Long> deleteIds = new ArrayList<Long>();
                List<Long> deleteImageIds = new ArrayList<Long>();
                for (SearchImageItem item : selected) {
                    if (item.detailed) {
                        deleteImageIds.add(item.timestamp);
                    } else {
                        deleteIds.add(item.timestamp);
                        SbiImageUploader.removeHandle(item.id);
                    }
                }

                // 로딩바 보이기
                ProgressDialogManager.getInstance().showProgressDialog(this, 2, null);

                WineHistoryDao.deleteByScanDates(deleteImageIds);
                SbiHistoryDao.deleteByIds(deleteIds);
                
                // 로딩바 감추기
                ProgressDialogManager.getInstance().dismissAll();
                // Reloads from the database, then resets the empty state and leaves edit mode.
                loadHistory();
                refreshEditState(false);
                setEditMode(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        Button buttonAll = (Button) findViewById(R.id.button_right_do_this);
        // The button label decides the actions below, so it must stay in step with the selection.
        String selectState = (String) buttonAll.getText();

        switch (v.getId()) {

        case R.id.title_right_btn:

            setEditMode(!inEditMode);
            if (inEditMode) {
                NClickTracker.getInstance().sendClick("sbi.edit");
            } else {
                NClickTracker.getInstance().sendClick("sbi.cancel");
            }
            break;

        case R.id.button_right_do_this:

            if (adapter.getItemCount() <= 0) {
                showNoticeToast();
            } else {
                // A select_all label checks every item; otherwise every item is unchecked and the
                // label flips back.
                if (selectState.equalsIgnoreCase(getResources().getString(R.string.select_all))) {
                    for (int i = 0; i < adapter.getItemCount(); i++) {
                        adapter.setItemChecked(i, true);
                    }
                    showCount(adapter.getItemCount());

                    buttonAll.setText(R.string.select_cancel);
                    adapter.notifyDataSetChanged();
                } else {
                    for (int i = 0; i < adapter.getItemCount(); i++) {
                        adapter.setItemChecked(i, false);
                    }
                    showCount(adapter.getSelectedCount());

                    buttonAll.setText(R.string.select_all);
                    adapter.notifyDataSetChanged();
                }
                NClickTracker.getInstance().sendClick("sbi.eall");
            }
            break;

        case R.id.button_left_do_this:

            if (adapter.getItemCount() <= 0) {
                Toast.makeText(this, R.string.choice_delete_keyword, Toast.LENGTH_SHORT).show();
            } else {
                // The label reads select_cancel only when every item is selected, so a confirm
                // dialog is shown instead of deleting directly.
                if (selectState.equalsIgnoreCase(getResources().getString(R.string.select_cancel))) {
                    showConfirmDialog();
                } else {
                    deleteSelectedItems();
                }
                NClickTracker.getInstance().sendClick("sbi.del");
            }
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Creates the SBI table on first use so loadHistory can query it.
        if (!SbiHistoryDao.exists()) {
            SbiHistoryDao.createTable();
        }
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Clears the static wine cache before the activity is torn down.
        WineHistoryDao.cachedWines = null;
        super.onDestroy();
    }

}
