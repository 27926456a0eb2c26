/*
 * Hosts a FavoriteSiteView inside the site_holder container, under a header with an edit toggle.
 * Tapping a site opens the in-app browser, and the add tile starts AddFavoriteSiteActivity with
 * request code 5008, whose result is forwarded to the view. The edit button switches edit mode and
 * reads "complete" while editing. It is enabled only while the view has items, tracked through
 * delete callbacks and activity results. Back leaves edit mode before closing the screen, and
 * onStart refreshes the view each time it becomes visible.
 */
package com.nhn.android.search.shortcut;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nhn.android.search.DeviceUtils;
import com.nhn.android.search.R;
import com.nhn.android.search.browser.BrowserLauncher;
import com.nhn.android.search.ui.common.EffectActivity;

public class FavoriteSiteActivity extends EffectActivity {
    private TextView titleView;
    private TextView editButton;

    private FavoriteSiteView siteView;

    private void setupHeader() {
        titleView = (TextView) findViewById(R.id.header_title);
        titleView.setText(R.string.site_favorites);

        // The header title's parent must be a RelativeLayout, or this cast fails. The added rule
        // centers the title horizontally.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        titleView.setLayoutParams(params);

        editButton = (TextView) findViewById(R.id.edit_button);
        editButton.setVisibility(View.VISIBLE);
        editButton.setText(R.string.title_edit);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                siteView.setEditMode(!siteView.isEditMode());
            }
        });
    }

    /**
     * Must run after setupHeader, because these listeners and the empty check below all use
     * editButton.
     */
    private void setupSiteView() {
        ViewGroup container = (ViewGroup) findViewById(R.id.site_holder);
        siteView = new FavoriteSiteView(this);
        siteView.setVisibility(View.VISIBLE);
        siteView.setBackgroundColor(Color.WHITE);
        siteView.setOnItemClickListener(new FavoriteSiteView.OnItemClickListener() {
            @Override
            public void onItemClick(String url) {
                BrowserLauncher.openInAppBrowser(FavoriteSiteActivity.this, url);
            }
        });

        siteView.setOnAddClickListener(new FavoriteSiteView.OnAddClickListener() {
            @Override
            public void onAddClick() {
                Intent intent = new Intent(FavoriteSiteActivity.this, AddFavoriteSiteActivity.class);
                startActivityForResult(intent, 5008);
            }
        });

        siteView.setOnEditModeListener(new FavoriteSiteView.OnEditModeListener() {
            @Override
            public void onEditModeChanged(boolean editMode) {
                editButton.setText(editMode ? R.string.title_complete : R.string.title_edit);
            }
        });

        siteView.setOnDeleteListener(new FavoriteSiteView.OnDeleteListener() {
            @Override
            public void onDelete(int count) {
                // A count of 0 disables editing, since there is nothing left to edit.
                editButton.setEnabled(count > 0);
            }
        });

        if (siteView.isEmpty()) {
            editButton.setEnabled(false);
        }

        container.addView(siteView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The edit button is updated only when the view reports that it handled this result.
        if (siteView.onActivityResult(requestCode, resultCode, data)) {
            editButton.setEnabled(!siteView.isEmpty());
        }
    }

    @Override
    public void onBackPressed() {
        // The first back press only leaves edit mode; a second one closes the screen.
        if (siteView.isEditMode()) {
            siteView.setEditMode(false);
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.favorite_site_activity);

        setupHeader();
        setupSiteView();
        // On Lollipop and later, the window draws its own status bar background in the app's
        // status bar color.
        if (DeviceUtils.isLollipopOrLater()) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.color_bg_status_bar));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        siteView.resetSelection();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, including the return from AddFavoriteSiteActivity, so the view
        // shows current data.
        siteView.refresh();
    }
}
