/*
 * Shows saved barcode and QR history in a list with three tabs and an edit mode for deleting
 * entries. The currentTab value (3 all, 1 barcode, 2 QR) picks which history BarcodeHistoryDao
 * returns and which click code is logged. loadList closes the old history, leaves edit mode and
 * loads the new one into the adapter. In edit mode a tap toggles an item's check and the right
 * button switches between select-all and deselect-all. The left button deletes the checked items,
 * or asks for confirmation when the right button reads deleteAll, after which onConfirm clears the
 * whole tab. Outside edit mode, type 1 items open in the in-app browser and type 2 items open in
 * QRCodeResultActivity.
 */
package com.nhn.android.search.ui.recognition.codesearch;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.nhn.android.search.R;
import com.nhn.android.search.browser.BrowserIntentOptions;
import com.nhn.android.search.browser.BrowserLauncher;
import com.nhn.android.search.dao.recognition.code.BarcodeHistoryDao;
import com.nhn.android.search.dao.recognition.code.BarcodeHistoryItem;
import com.nhn.android.search.dialog.ProgressDialogManager;
import com.nhn.android.search.stats.NClickTracker;
import com.nhn.android.search.ui.history.BarcodeHistoryAdapter;
import com.nhn.android.search.ui.recognition.EditableListActivity;

import java.util.ArrayList;

/**
 * 바코드 히스토리 조회/삭제 Activity
 */
public class BarcodeHistoryActivity extends EditableListActivity {
    private BarcodeHistoryAdapter adapter = null;
    private TextView allTab = null;
    private TextView barcodeTab = null;
    private TextView qrTab = null;
    /**
     * Stays 0 until setupTabs sets it to 3; after that it always matches the selected tab.
     */
    private int currentTab = 0;
    /**
     * Data of the last type 1 item opened, used as the error dialog's title.
     */
    String selectedData = "";

    /**
     * Bold for the selected tab and the default face otherwise, each with its own colour resource.
     */
    private void setTabSelected(boolean selected, TextView tab) {
        tab.setSelected(selected);
        if (selected) {
            tab.setTypeface(Typeface.DEFAULT_BOLD);
            tab.setTextColor(getResources().getColor(R.color.bcdh_tab_text));
        } else {
            tab.setTypeface(Typeface.DEFAULT);
            tab.setTextColor(getResources().getColor(R.color.bcdh_tab_text_selected));
        }
    }
    
    private void openQrResult(String qrText) {
        Intent intent = new Intent(this, QRCodeResultActivity.class);;
        // The QR text is passed under the "qrcode2" extra.
        intent.putExtra("qrcode2", qrText);
        startActivity(intent);
    }
    
    /**
     * Ignored while no history is loaded. In edit mode, the check at the position is toggled and
     * copied onto the row's checkbox if it has one. The label becomes deleteAll once every row is
     * checked and selectAll otherwise: with 3 rows and 2 already checked, checking the third gives
     * 3 == 3, so it reads deleteAll.
     */
    @Override
    public void onItemClick(AdapterView<?> _parent, View _view, int _position, long _id) {
        if (adapter.history == null)
            return;

        if (inEditMode) {
            boolean isChecked = adapter.history.toggleChecked(_position);

            Button btn = (Button)findViewById(R.id.button_right_do_this);
            CheckBox cb = (CheckBox)_view.findViewById(R.id.barcodeitem_check);
            if (cb != null) {
                cb.setChecked(isChecked);
            }
            setCount(adapter.history.getCheckedCount());

            if (adapter.getCount() == adapter.history.getCheckedCount()) {
                btn.setText(R.string.deleteAll);
            } else if (adapter.history.getCheckedCount() < adapter.getCount()) {
                btn.setText(R.string.selectAll);
            }
        }
        else {
            openHistoryItem(_position);
        }
    }
    
    /**
     * rank is the 0-based list position and is logged as rank + 1 under the current tab's code;
     * tab 0 logs nothing.
     */
    private void openHistoryItem(int rank) {
        BarcodeHistoryItem item = adapter.history.getItem(rank);
        if ( item == null )
            return;

        switch (currentTab) {
        case 1: 
            NClickTracker.getInstance().sendClickWithRank("bcd.blist", rank + 1);
            break;
        case 2: 
            // QR 히스토리에서 클릭 로그
            NClickTracker.getInstance().sendClickWithRank("bcd.qlist", rank + 1);
            break;
        case 3:
            NClickTracker.getInstance().sendClickWithRank("bcd.alist", rank + 1);
            break;
        }

        // Type 1 goes through openItem and records its data for the error dialog; type 2 goes to
        // the QR result screen; other types do nothing.
        switch (item.getType()) {
        case 1:
            selectedData = item.getOriginalData();
            openItem(item);
            setEditMode2(true);
            break;
        case 2:
            openQrResult(item.getOriginalData());
            break;
        }

    }

    private void setEditMode2(boolean b) {
        
    }

    /**
     * The layout must be shown before views are found. loadList(3) matches the All tab that
     * setupTabs selects.
     */
    private void initView() {
        showTitledDialog(R.layout.bcd_history, "BarcodeHistory");
        adapter = new BarcodeHistoryAdapter(this);
        initList(adapter);
        
        setupTabs();
        
        loadList(3);
        adapter.clearChecked();
    }

    private void setupTabs() {
        
        allTab = (TextView) findViewById(R.id.history_tab_btn_all);
        allTab.setOnClickListener(this);
        barcodeTab = (TextView) findViewById(R.id.history_tab_btn_barcode);
        barcodeTab.setOnClickListener(this);
        qrTab = (TextView) findViewById(R.id.history_tab_btn_qrcode);
        qrTab.setOnClickListener(this);
        
        currentTab = 3;
        setTabSelected(true, allTab);
    }
    
    /**
     * The confirm button only closes the dialog.
     */
    private void showErrorDialog() {

        final String title = selectedData;
        final String message = getResources().getString(R.string.history_bcd_inAppBrowserOpenFailed);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setIconAttribute(android.R.attr.alertDialogIcon);
        builder.setTitle(title); 
        builder.setMessage(message); 
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() { 
            public void onClick(DialogInterface dialog, int which) { 
            }
        });
        builder.create().show();

    }

    /**
     * Opens item.data2 only when getUrl() is non-null. REORDER_TO_FRONT brings an existing browser
     * activity forward instead of starting another one. A null item or null URL shows the error
     * dialog.
     */
    void openItem(BarcodeHistoryItem item) {

        if ( item != null ) {
            if (item.getUrl() != null) {
                BrowserIntentOptions option = new BrowserIntentOptions();
                option.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT;
                BrowserLauncher.openInAppBrowser(this, item.data2, null, option);

            } else {
                showErrorDialog();
            }
        } else {
            showErrorDialog();
        }
    }

    /**
     * Redraws the list and scrolls back to the top.
     */
    public void refreshList(boolean isDeleteMode) {
        updateListState(isDeleteMode, adapter.getCount());
        adapter.notifyDataSetChanged();
        listView.setSelection(0);
    }

    /**
     * The previous history is closed before being replaced, and edit mode is left before the new
     * one is assigned.
     */
    public void loadList(int type) {
        if (adapter.history != null) {
            adapter.history.close();
        }
        setEditMode(false);
        adapter.history = BarcodeHistoryDao.getHistory(type);
        
        refreshList(false);
    }

    /**
     * Entering edit mode shows the current check count and expects a loaded history. Leaving it
     * clears every check, shows a count of 0 and resets the label to selectAll. adapter.deleteMode
     * mirrors inEditMode.
     */
    @Override
    public void setEditMode(boolean mode) {
        super.setEditMode(mode);

        Button button = (Button) findViewById(R.id.button_right_do_this);
        if (inEditMode) {
            int size = adapter.history.getCheckedCount();
            setCount(size);
        } else {
            if (adapter.history != null) {
                adapter.history.uncheckAll();
                int size = adapter.history.getCheckedCount();
                setCount(size);
            }
            button.setText(R.string.selectAll);
        }
        if (adapter != null) {
            adapter.deleteMode = inEditMode;
        }
    }

    /**
     * Only works in edit mode. An empty history shows the warning toast, and no checked items
     * shows the choose-items toast. Otherwise the checked items are deleted for the current tab
     * and the list is reloaded, with a progress dialog shown around the work.
     */
    public void deleteChecked() {
        if (!inEditMode)
            return;

        ArrayList<BarcodeHistoryItem> delItems = new ArrayList<BarcodeHistoryItem>();
        int size = adapter.history.size();
        if (size <= 0) {
            showWarningToast();
        } else {
            for (int i = 0; i < size; i++) {
                BarcodeHistoryItem item = adapter.history.getItem(i);
                if (item != null && item.isDeleteCheck()) {
                    delItems.add(item);
                }
            }

            if (delItems.size() <= 0) {
                Toast.makeText(this, R.string.choice_delete_keyword, Toast.LENGTH_SHORT).show();
            } else {
                ProgressDialogManager.getInstance().showProgressDialog(this, 2, null);

                BarcodeHistoryDao.delete(currentTab, delItems);
                adapter.history = BarcodeHistoryDao.getHistory(currentTab);
                refreshList(false);

                ProgressDialogManager.getInstance().dismissAll();
            }
        }
    }

    /**
     * Back first leaves edit mode and consumes the key; otherwise it returns false so the default
     * back handling runs.
     */
    public boolean onBackKeyPressed() {
        if (inEditMode == true) {
            setEditMode(false);
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        // Read before the switch so the left-button case can tell a full delete from deleting only
        // the checked items.
        Button button = (Button)findViewById(R.id.button_right_do_this);
        String text = (String)button.getText();
        switch (view.getId()) {
        case R.id.title_right_btn:
            setEditMode(inEditMode ? false : true);
            if (inEditMode) {
                NClickTracker.getInstance().sendClick("bcd.edit"); // 수정
            } else {
                NClickTracker.getInstance().sendClick("bcd.ecancel"); // 완료
            }
            break;
        case R.id.button_right_do_this:
            NClickTracker.getInstance().sendClick("bcd.eall"); // 전체선택

            if (adapter.history.size() <= 0) {
                showWarningToast();
            } else {
                Button btn = (Button)findViewById(R.id.button_right_do_this);
                String btnText = (String)btn.getText();

                // 모두선택 일 때
                if (btnText.equalsIgnoreCase(getResources().getString(R.string.selectAll))) {
                    // Both the adapter flag and every history item are updated so they stay in
                    // step; the count is then the full size.
                    adapter.setAllChecked(true);
                    for (int i = 0; i < adapter.history.size(); i++) {
                        BarcodeHistoryItem item = (BarcodeHistoryItem)adapter.getItem(i);
                        adapter.history.setChecked(item, true);
                    }

                    int delCount = adapter.history.size();
                    setCount(delCount);

                    btn.setText(R.string.deleteAll);
                    adapter.notifyDataSetChanged();
                } else { // 모두해제 일 때
                    adapter.setAllChecked(false);
                    for (int i = 0; i < adapter.history.size(); i++) {
                        BarcodeHistoryItem item = (BarcodeHistoryItem) adapter.getItem(i);
                        adapter.history.setChecked(item, false);
                    }

                    int delCount = adapter.history.getCheckedCount();
                    setCount(delCount);

                    btn.setText(R.string.selectAll);
                    adapter.notifyDataSetChanged();
                }
            }
            break;
        case R.id.button_left_do_this:
            NClickTracker.getInstance().sendClick("bcd.del");

            if (adapter.history.size() <= 0) {
                Toast.makeText(this, R.string.choice_delete_keyword, Toast.LENGTH_SHORT).show();
            } else {
                // A deleteAll label means every row is checked, so a confirmation dialog comes
                // first and onConfirm deletes the whole tab. Otherwise only the checked items are
                // deleted and edit mode ends.
                if (text.equalsIgnoreCase(getResources().getString(R.string.deleteAll))) {
                    showConfirmDialog();
                } else {
                    deleteChecked();

                    // 확인버튼 클릭 시 편집모드가 이전 상태로 돌아 감.
                    setEditMode(false);
                }
            }
            break;
        case R.id.history_tab_btn_all:
            // An already selected tab is ignored, so there is no reload and no duplicate click
            // log.
            if (!allTab.isSelected()) {
                NClickTracker.getInstance().sendClick("bcd.all");
                setTabSelected(true, allTab);
                setTabSelected(false, barcodeTab);
                setTabSelected(false, qrTab);
                
                currentTab = 3;
                loadList(currentTab);
            }
            break;
        case R.id.history_tab_btn_barcode:
            if (!barcodeTab.isSelected()) {
                NClickTracker.getInstance().sendClick("bcd.bc");

                setTabSelected(false, allTab);
                setTabSelected(true, barcodeTab);
                setTabSelected(false, qrTab);
                
                currentTab = 1;
                loadList(currentTab);
            }
            break;
        case R.id.history_tab_btn_qrcode:
            if (!qrTab.isSelected()) {
                NClickTracker.getInstance().sendClick("bcd.qr");

                setTabSelected(false, allTab);
                setTabSelected(false, barcodeTab);
                setTabSelected(true, qrTab);
                
                currentTab = 2;
                loadList(currentTab);
            }
            break;
            
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        initView();
    }
    
    /**
     * Deletes every entry of the current tab, reloads it and leaves edit mode; an empty history
     * only shows the warning.
     */
    @Override
    public void onConfirm() {
        if (adapter.history.size() <= 0) {
            showWarningToast();
        } else {
            ProgressDialogManager.getInstance().showProgressDialog(this, 2, null);

            BarcodeHistoryDao.deleteAll(currentTab);
            adapter.history = BarcodeHistoryDao.getHistory(currentTab);
            refreshList(false);

            ProgressDialogManager.getInstance().dismissAll();
            setEditMode(false);
        }
    }
}
