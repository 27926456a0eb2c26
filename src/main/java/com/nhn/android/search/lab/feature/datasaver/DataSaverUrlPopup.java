package com.nhn.android.search.lab.feature.datasaver;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.nhn.android.search.R;

/**
 * Bar at the top of the more menu that offers the data saver for the page being viewed, while the
 * feature is available but off. Its button turns the feature on and asks for the restart that
 * applies it.
 */
public class DataSaverUrlPopup {
    private final Activity activity;
    private final String url;

    public DataSaverUrlPopup(Activity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    public void bindView(View view, String url, final DataSaverManager.OnDataSaverListener listener) {
        ((TextView) view.findViewById(R.id.datasaver_url_text)).setText(url);
        view.findViewById(R.id.datasaver_url_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DataSaverFeature.enable(activity);
                DataSaverFeature.showRestartDialog(activity);
                if (listener != null) {
                    listener.onEnded(true);
                }
            }
        });
    }
}
