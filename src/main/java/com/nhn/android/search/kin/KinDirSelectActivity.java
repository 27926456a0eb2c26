/*
 * Builds a full-screen screen with a transparent window background where the user picks a question
 * directory, either from a recommendation list fragment or a manual selection fragment. onCreate
 * sets the layout and then initViews, which caches the two labels and views, wires the close and
 * switch buttons and calls showFragment. showFragment reads QuestionDraft's manualSelection flag,
 * reuses or adds the matching fragment and then shows it and hides the other in one transaction.
 * toggleMode flips that flag, swaps the title and button labels, reports a click and then calls
 * showFragment.
 */
package com.nhn.android.search.kin;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.nhn.android.search.R;
import com.nhn.android.search.dao.kin.KinDirectory;
import com.nhn.android.search.stats.NClickTracker;

/**
 * Screen for choosing a question directory. Two fragments share one container and only one is
 * visible at a time. Which one is shown is kept in the shared QuestionDraft.manualSelection flag, not in
 * this activity.
 */
public class KinDirSelectActivity extends FragmentActivity implements View.OnClickListener  {

    TextView titleText = null;
    ImageButton closeButton = null;
    TextView descriptionText = null;
    Button switchButton = null;
    ViewGroup fragmentContainer = null;

    String recDirLabel = null;
    String dirLabel = null;

    KinDirListFragment recommendFragment = null;
    KinDirSelectFragment firstHandFragment = null;

    void initViews() {
        Window window = getWindow();
        // A ColorDrawable with value 0 is fully transparent, so whatever lies under the window
        // shows through where the layout does not draw; FLAG_FULLSCREEN hides the status bar.
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        recDirLabel = getString(R.string.kin_recommend_dir_btn);
        dirLabel = getString(R.string.kin_dir);
        titleText = (TextView) findViewById(R.id.kin_dir_select_title_text);
        closeButton = (ImageButton) findViewById(R.id.kin_close_btn);
        closeButton.setOnClickListener(this);

        descriptionText = (TextView) findViewById(R.id.kin_dir_select_description_text);
        descriptionText.setText(Html.fromHtml(getString(R.string.kin_dir_select_desc)));
        fragmentContainer = (ViewGroup) findViewById(R.id.kin_dir_select_fragment_container);
        switchButton = (Button) findViewById(R.id.kin_recommend_dir_btn);
        switchButton.setOnClickListener(this);

        showFragment();
    }

    /**
     * Writes the chosen directory into the draft singleton, where any other screen that reads
     * QuestionDraft.currentDir will see it; passing null clears the choice.
     */
    void setDirInfo(KinDirectory dir) {
        QuestionDraft session = QuestionDraft.getInstance();
        session.currentDir = dir;
    }

    void showFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment oldFragment = null;
        Fragment newFragment = null;

        if (QuestionDraft.getInstance().manualSelection) {
            // The field is null on the first show of this mode and after the activity is
            // recreated. Looking the fragment up by tag first picks up one the FragmentManager
            // restored, instead of adding a second copy to the container.
            if (firstHandFragment == null) {
                Fragment restored = fm.findFragmentByTag("KinDirFirstHandFragment");
                if (restored == null) {
                    firstHandFragment = new KinDirSelectFragment();
                    ft.add(R.id.kin_dir_select_fragment_container, firstHandFragment, "KinDirFirstHandFragment");
                } else {
                    firstHandFragment = (KinDirSelectFragment) restored;
                }
            }
            // oldFragment stays null when the other mode has never been shown in this instance,
            // and the hide below is then skipped.
            oldFragment = recommendFragment;
            newFragment = firstHandFragment;
        } else {
            if (recommendFragment == null) {
                Fragment restored = fm.findFragmentByTag("KinDirRecommandFragment");
                if (restored == null) {
                    recommendFragment = new KinDirListFragment();
                    ft.add(R.id.kin_dir_select_fragment_container, recommendFragment, "KinDirRecommandFragment");
                } else {
                    recommendFragment = (KinDirListFragment) restored;
                }
            }
            oldFragment = firstHandFragment;
            newFragment = recommendFragment;
        }
        ft.show(newFragment);
        if (oldFragment != null) {
            ft.hide(oldFragment);
        }
        ft.commit();
    }

    /**
     * Returns the new mode. The title names the mode now shown and the button names the mode it
     * would switch to; for example, entering manual mode sets the title to dirLabel and the button
     * to recDirLabel.
     */
    boolean toggleMode() {
        QuestionDraft.getInstance().manualSelection = !QuestionDraft.getInstance().manualSelection;
        if (QuestionDraft.getInstance().manualSelection) {
            titleText.setText(dirLabel);
            switchButton.setText(recDirLabel);
            NClickTracker.getInstance().sendClick("knq.dir");

        } else {
            titleText.setText(recDirLabel);
            switchButton.setText(dirLabel);
            NClickTracker.getInstance().sendClick("knq.recdir");
        }
        showFragment();
        return QuestionDraft.getInstance().manualSelection;
    }
    /**
     * super.finish() comes first, and then overridePendingTransition(0, 0) turns off the closing
     * animation.
     */
    @Override
    public void finish()
    {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClick(View v) {
        // Clicks from any other view id fall through the switch and are ignored.
        switch (v.getId()) {
            case R.id.kin_close_btn: {
                finish();
            }
            break;
            case R.id.kin_recommend_dir_btn: {
                toggleMode();
            }
            break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kin_dir_select_layout);
        initViews();
    }
}
