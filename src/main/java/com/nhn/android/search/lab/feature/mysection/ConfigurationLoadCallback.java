package com.nhn.android.search.lab.feature.mysection;

import android.app.ProgressDialog;

import com.nhn.android.search.dao.mainv2.MenuPanelManager;
import com.nhn.android.search.lab.FeatureLabManager;

/**
 * Ends the menu load started by MySectionLabFeature.fetchConfigurations: closes the progress
 * dialog, applies a newer configuration and tells the caller whether the load succeeded (200,
 * or 304 when nothing is new).
 */
class ConfigurationLoadCallback implements MenuPanelManager.MetadataListener {
    private final MySectionLabFeature feature;
    private final FeatureLabManager.Callback callback;
    private final ProgressDialog progressDialog;

    ConfigurationLoadCallback(MySectionLabFeature feature, FeatureLabManager.Callback callback,
                              ProgressDialog progressDialog) {
        this.feature = feature;
        this.callback = callback;
        this.progressDialog = progressDialog;
    }

    @Override
    public void onResult(int resultCode) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        feature.checkUpdateConfigurations();
        if (callback != null) {
            callback.onCompleted(resultCode == 200 || resultCode == 304);
        }
    }
}
