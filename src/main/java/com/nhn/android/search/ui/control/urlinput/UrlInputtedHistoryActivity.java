/*
 * Shows the addresses stored in UrlHistoryStore as a checkable list dialog and deletes the ones
 * the user selects. loadHistory reads the store's cursor into HistoryItem objects and passes them
 * to the adapter, which copies the list but shares the same items, so selection flags set here
 * show up in the rows. The result starts as RESULT_CANCELED and becomes RESULT_OK once anything is
 * deleted, either a selection or everything after confirmation.
 */
package com.nhn.android.search.ui.control.urlinput;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.nhn.android.search.R;
import com.nhn.android.search.stats.NClickTracker;
import com.nhn.android.search.ui.common.ListDialogActivity;
import com.nhn.android.search.ui.control.urlinput.history.UrlHistoryStore;

import java.util.ArrayList;
import java.util.List;

public class UrlInputtedHistoryActivity extends ListDialogActivity {

	private HistoryAdapter adapter = null;
	private List<HistoryItem> items = null;
    private boolean resultSet = false;

    /**
     * Rebuilds the list from the store on each call, so every reload drops current selections and
     * resets the selected count to 0.
     */
    private void loadHistory() {
    	
        if (items != null)
        	items.clear();

        items = new ArrayList<HistoryItem>();
    	    	
        Cursor cursor = UrlHistoryStore.getInstance().getRecentHistory();
		// A read error is printed and the rows read so far are kept; the cursor is closed in every
		// case.
		try {
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					do {
						String title = UrlHistoryStore.getTitle(cursor);
						String url = UrlHistoryStore.getUrl(cursor);
						long createdDate = UrlHistoryStore.getCreatedDate(cursor);
						
						items.add(new HistoryItem(title, url, createdDate));
					} while (cursor.moveToNext());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		
    	adapter.setItems(items);
    	adapter.notifyDataSetChanged();


    	updateListState(false, items.size());
		setCount(0);
		// With no entries the title is hidden and a no-history message is shown.
		if (items.size() <= 0) {
    		emptyTitle.setVisibility(View.GONE);
			emptyMessage.setText(R.string.inputted_url_unavailable);
		}
    }

	@Override
	public void onConfirm() {
		// Confirmation clears the whole store rather than deleting item by item.
		UrlHistoryStore.getInstance().clear();

		setResult(RESULT_OK);
		finish();
	}
	
	@Override
	public void finish() {
		super.finish();
		// Zero resources turn off the closing animation.
		overridePendingTransition(0, 0);
	}

	protected void toggleSelectAll() {
        if (allSelected()) {
            setSelectAllLabel(false);
            selectAll(false);
        } else {
            setSelectAllLabel(true);
            selectAll(true);
        }
	}

	public void deleteSelected() {

    	// The result switches to RESULT_OK only on the first deletion; the list is reloaded
    	// afterwards, clearing all selections.
    	for(HistoryItem u: items)
    	{
    		if(u.isSelected())
    		{
    			UrlHistoryStore.getInstance().deleteUrl(u.url);
                if(!resultSet){
                    resultSet = true;
                    setResult(RESULT_OK);
                }
    		}
    	}
		loadHistory();
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setupView();

        // Leaving without deleting anything reports cancellation.
        setResult(RESULT_CANCELED);

    }

    @Override
    public void onDestroy() {
    	if(items != null && !items.isEmpty()) items.clear();
    	if(adapter != null) adapter.clear();
	
    	super.onDestroy();
    }

    private int countSelected() {
        int count = 0;
        if(items != null && !items.isEmpty())
        	for (HistoryItem u : items) {
	            if (u.isSelected()) count++;
	        }

        return count;
    }

    private boolean isItemsEmpty() {
    	return (items == null || items.isEmpty()) ? true : false;
    }
    
    private boolean noneSelected() {
        return !isItemsEmpty() && countSelected() == 0;
    }

    private boolean allSelected() {
        return !isItemsEmpty() && countSelected() == items.size();
    }

    /**
     * select all items
     * @param enable if true then full select
     */
    public void selectAll(boolean enable) {
    	if(items != null)
        	for (HistoryItem u : items) u.setSelected(enable);
        
        setCount((enable) ? items.size() : 0);
        adapter.notifyDataSetChanged();
    }
    
    void setSelectAllLabel(boolean checked) {
        int resId = (checked) ? R.string.penbook_menu_title_select_all_cancel :
        	R.string.penbook_menu_title_select_all;
        rightButton.setText(resId);
    }
    
    private void setupView() {
        showCustomDialog(R.layout.history_holder, getString(R.string.inputted_url_history),
                "delete_inputted_url_history_title");

    	adapter = new HistoryAdapter(this);
    	initList(adapter);
    	
    	UrlHistoryHelper.setup(null, false, null);
        loadHistory();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id){
        if (adapter != null) {
            // The position indexes items directly, which matches the adapter because its copy
            // keeps the same order.
            HistoryItem item = items.get(position);
            item.setSelected(!item.isSelected());
            adapter.notifyDataSetChanged();
	    		
    		setCount(countSelected());
    		setSelectAllLabel(allSelected());
		}
    }
    
	@Override
	public void onClick(View v) {
		int id = v.getId();
        switch(id){
	    case R.id.rightButton : // select-all button
            NClickTracker.getInstance().sendClick("wcu*u.prdall");
            // An empty list shows a warning instead of toggling the selection.
            if (adapter.getCount() <= 0) {
                showWarningToast();
            } else {
                toggleSelectAll();
            }
            break;
	    case R.id.leftButton : // delete button
            NClickTracker.getInstance().sendClick("wcu*u.prddel");
            // Nothing selected shows a toast, everything selected asks for confirmation before
            // clearing the store, and a partial selection is deleted directly; an empty list falls
            // through to deleteSelected, which only reloads.
            if (noneSelected()) {
                showMessageToast();
            } else {
                if (allSelected()) {
                    showConfirmDialog();
                } else {
                    deleteSelected();
                }
            }
            break;
        }
	}

}
