/*
 * Shows the browsing history as a list with a title bar whose button deletes everything, and hands
 * the URL of a tapped entry back to the caller as the result intent's data. onCreate reads whether
 * the screen was opened from settings, which adds a back button, then setupTitleBar builds the
 * list through setupHistory and adds the bar and list as one entry. The result stays
 * RESULT_CANCELED unless an entry is tapped. Once the history becomes empty, an empty-state view
 * is added to the content container and the delete-all button is disabled.
 */
package com.nhn.android.search.shortcut;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.nhn.android.search.R;
import com.nhn.android.search.history.HistoryAdapter;
import com.nhn.android.search.history.SearchHistoryItem;
import com.nhn.android.search.history.cache.HistoryDatabaseManager;
import com.nhn.android.search.preference.AppPreferences;
import com.nhn.android.search.stats.NClickTracker;
import com.nhn.android.widget.StackedViewActivity;

public class RecordedURLActivity extends StackedViewActivity  {

    private RecyclerView recyclerView;

    private TitleBarLayout titleBar;
    private View emptyView;
    private HistoryAdapter historyAdapter;
    /**
     * Set at load, when delete-all is confirmed, and when the adapter reports a count of zero.
     */
    private boolean historyEmpty = false;
    private boolean fromSettings = false;
    /**
     * Builds a white vertical list and the empty view together, so the empty view exists before
     * the history loads.
     */
    private void setupRecyclerView(Context context) {
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recyclerView.setBackgroundColor(Color.WHITE);
        setupEmptyView(context);
    }
    
    private void setupEmptyView(Context context) {
        emptyView = LayoutInflater.from(context).inflate(R.layout.historyview_empty, null);
        // The second hint line depends on the fixed-mode preference.
        int resId = AppPreferences.getInstance().isFixedMode() ? R.string.fqs_empty_msg1_fixed : R.string.fqs_empty_msg1;
        ((TextView)emptyView.findViewById(R.id.txtEmptyDesc)).setText(R.string.history_no_recently_visited);
        ((TextView)emptyView.findViewById(R.id.txtEmptyDesc2)).setText(resId);
        // Being clickable keeps taps on the empty view from reaching the views behind it.
        emptyView.setClickable(true);
    }

    private void setupTitleBar() {
        titleBar = new TitleBarLayout(this);
        titleBar.setTitleText(getString(R.string.history_search_input_hint), 13);
        titleBar.setRightButton(getString(R.string.delete_all), true, new View.OnClickListener() {
            public void onClick(View v) {
                deleteAll();
                NClickTracker.getInstance().sendClick("his.delall");
            }
        });
        
        if (fromSettings) {
            titleBar.setLeftButton(true, new View.OnClickListener() {
                public void onClick(View v) {
                    finish();
                    NClickTracker.getInstance().sendClick("his.back");
                }
            });
        }
        
        // setupHistory runs before addEntry because it creates the list the entry shows.
        setupHistory();
        addEntry(null, titleBar, recyclerView, null);
    }
    
    /**
     * Adding the view only when it has no parent stops repeated calls, from onResume and the
     * callbacks, from adding it twice.
     */
    private void updateEmptyState() {
        if (historyEmpty == true) {
            if (emptyView.getParent() == null) {
                contentContainer.addView(emptyView);
            }
            titleBar.setEnableRButton(!historyEmpty);
        }
    }

    public void deleteAll() {
        // The database is cleared and the empty state shown only after the user confirms in the
        // dialog.
        HistoryDatabaseManager.showConfirmDialog(this, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                historyEmpty = true;
                HistoryDatabaseManager.getInstance().clearAll();
                updateEmptyState();
            }

        });
    }

    public void setupHistory() {
        setupRecyclerView(this);
        // After each change the adapter reports, a count of zero switches to the empty state, and
        // every change records a delete stat.
        historyAdapter = new HistoryAdapter(this, recyclerView, new HistoryAdapter.OnHistoryChangedListener() {
            @Override
            public void onChanged(HistoryAdapter adapter) {
                if (adapter.getHistoryCount() == 0) {
                    historyEmpty = true;
                    updateEmptyState();
                }
                NClickTracker.getInstance().sendClick("his.del");
            }
        });
        
        // Loaded before the adapter is attached, so historyEmpty reflects the first count.
        historyAdapter.loadHistory(false);
        historyEmpty = historyAdapter.getHistoryCount() == 0;
        recyclerView.setAdapter(historyAdapter);
        historyAdapter.setOnItemClickListener(new HistoryAdapter.OnHistoryItemClickListener() {
            public void onItemClicked(String title, String url, SearchHistoryItem item) {
                // The tapped URL travels back as the intent's data; the RESULT_CANCELED set below
                // is the result until then.
                setResult(RESULT_OK, new Intent(null, Uri.parse(url)));
                RecordedURLActivity.this.finish();
                NClickTracker.getInstance().sendClick("his.go");
            }
        });
        setResult(RESULT_CANCELED);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only an explicit true for "extra_fromsetting" counts; a missing intent or extra means
        // not from settings.
        fromSettings = getIntent() != null && getIntent().getBooleanExtra("extra_fromsetting", false) == true;
        setupTitleBar();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (historyAdapter != null) 
            historyAdapter.clearHistory();
         
    }
    
    @SuppressLint("NewApi")
    @Override
    public void onNewIntent(Intent intent) {
        // A new intent only scrolls the list back to the top; its contents are not read.
        recyclerView.scrollToPosition(0);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Re-checks the empty state each time the activity comes back to the foreground.
        updateEmptyState();
    }
}
