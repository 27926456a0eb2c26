package com.nhn.android.search.ui.recognition;

import android.app.Activity;
import android.content.Intent;

import com.nhn.android.apptoolkit.databinder.DataResultCode;
import com.nhn.android.apptoolkit.databinder.DefaultDataBinder;
import com.nhn.android.search.cookie.SearchErrorMessages;
import com.nhn.android.search.dao.musicsearch.MusicHistoryDb;
import com.nhn.android.search.dao.musicsearch.MusicSearchDoc;
import com.nhn.android.search.dao.musicsearch.MusicSearchResult;

/**
 * Receives the parsed music recognition result. A found track is stored in the history, then
 * either handed back to the conversation screen (started from there) or shown in the result
 * screen. A failed parse or an empty track shows the error state.
 */
class DataBinderCallback implements DefaultDataBinder.DataBinderListener {
    private final MusicRecognitionFragment fragment;

    DataBinderCallback(MusicRecognitionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(int resultCode, DefaultDataBinder dataBinder) {
        Activity activity = fragment.getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        MusicSearchDoc doc = (MusicSearchDoc) dataBinder.getResultDoc();
        if (!DataResultCode.isSuccess(resultCode) || doc == null || doc.track_id == null) {
            fragment.showState(3);
            SearchErrorMessages.showToast(activity, SearchErrorMessages.networkErrorMessage);
            return;
        }
        doc.normalizeText();
        MusicSearchResult result = new MusicSearchResult(doc);
        result.scan_date = System.currentTimeMillis();
        MusicHistoryDb.saveResult(result);

        if (fragment.fromNaveri) {
            Intent data = new Intent();
            data.putExtra("extra_musicrecog_album_id", doc.album_id);
            data.putExtra("extra_musicrecog_track_id", doc.track_id);
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
        } else {
            Intent intent = new Intent(activity, MusicRecognitionResultActivity.class);
            intent.putExtra("extra_result", result);
            fragment.startActivity(intent);
        }
    }
}
