package com.nhn.android.search.lab.feature.captureeditor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.nhn.android.search.lab.FeatureLabManager;
import com.nhn.android.search.lab.feature.FeatureBase;
import com.nhn.android.search.lab.feature.FeatureBase.FeatureController;

/**
 * Lab feature registered under the key CAPTURE; its controller is a CaptureCallback bound to this
 * instance. While it is on, the browser's captures open in the capture editor.
 */
public class CaptureFeature extends FeatureBase {
    public CaptureFeature(Context c) {
        super(c);
    }

    @Override
    protected FeatureController createCallback(Context c) {
        return new CaptureCallback(this);
    }

    @Override
    public String getKey() {
        return "CAPTURE";
    }

    /**
     * Told when a capture has been saved and scanned: with the feature on, the capture opens in
     * the editor, on the image's media store URI.
     */
    public static void onCaptureSaved(Activity activity, Uri image) {
        if (image != null && FeatureLabManager.getInstance().isTurnedOn("CAPTURE")) {
            activity.startActivity(new Intent(activity, CaptureEditorActivity.class).setData(image));
        }
    }
}
