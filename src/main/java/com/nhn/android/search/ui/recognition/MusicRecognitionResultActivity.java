/*
 * Shows one music recognition result, read from the "extra_result" parcelable, in a full-screen
 * MusicTrackLikeView, passing the "extra_result_ishistory" flag (false when missing). The title
 * bar's back text closes the screen.
 */
package com.nhn.android.search.ui.recognition;

import android.os.Bundle;
import android.view.View;

import com.nhn.android.search.R;
import com.nhn.android.search.dao.musicsearch.MusicSearchResult;
import com.nhn.android.search.ui.common.EffectActivity;

public class MusicRecognitionResultActivity extends EffectActivity {
    private MusicTrackLikeView resultPanel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MusicSearchResult resultData = getIntent().getParcelableExtra("extra_result");
        boolean isHistory = getIntent().getBooleanExtra("extra_result_ishistory", false);
        this.resultPanel = new MusicTrackLikeView(this);
        setContentView(this.resultPanel);
        // The panel is set as content before binding, so the activity-level findViewById below
        // finds the back text inside it.
        this.resultPanel.bindTrack(resultData, isHistory);
        findViewById(R.id.titlebar_back_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MusicRecognitionResultActivity.this.finish();
            }
        });
    }
}
