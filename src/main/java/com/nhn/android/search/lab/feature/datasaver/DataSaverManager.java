package com.nhn.android.search.lab.feature.datasaver;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.nhn.android.inappwebview.listeners.OnResponseCtrlListener;
import com.nhn.android.search.R;
import com.nhn.android.search.preference.AppPreferences;
import com.nhn.android.system.NetworkInfo;
import com.nhn.webkit.WebResourceRequest;
import com.nhn.webkit.WebResourceResponse;
import com.nhn.webkit.WebView;

import java.util.Locale;
import java.util.Map;

/**
 * Runs the data saver while the DATASAVE lab feature is on: watches the web views' responses,
 * shows the savings once a day, and binds the data saver panel of the more menu.
 */
public class DataSaverManager implements OnResponseCtrlListener {

    /**
     * Told when the user has finished with a data saver view: onEnded(true) after a change.
     */
    public interface OnDataSaverListener {
        void onEnded(boolean success);

        void onCanceled();
    }

    private static final String KEY_PREVIEW_SHOWN_AT = "keyDataSaverPreviewShownAt";
    private static final long PREVIEW_DELAY_MS = 3000;

    private static DataSaverManager instance;

    final TrafficTracker tracker = new TrafficTracker();

    public static synchronized DataSaverManager getInstance() {
        if (instance == null) {
            instance = new DataSaverManager();
        }
        return instance;
    }

    /**
     * Loads the counts kept from the last runs.
     */
    public void initialize() {
        tracker.reset();
    }

    /**
     * Lets the savings preview show again on the next page.
     */
    public void clearDailyFlag() {
        AppPreferences.getInstance().putLong(KEY_PREVIEW_SHOWN_AT, 0L);
    }

    /**
     * The data saver's compression server cannot be reached from here: the check only records
     * when it was made, and the server-available flag keeps its stored value.
     */
    public void checkServerDomain() {
        AppPreferences.putLong(R.string.pref_datasaver_last_update_check, System.currentTimeMillis());
    }

    /**
     * Once a day, a few seconds after a page has loaded, shows how much data the saver has saved.
     */
    public void schedulePreview(final WebView webView) {
        long shownAt = AppPreferences.getInstance().getLong(KEY_PREVIEW_SHOWN_AT, 0L);
        if (webView == null || DateUtils.isToday(shownAt)) {
            return;
        }
        AppPreferences.getInstance().putLong(KEY_PREVIEW_SHOWN_AT, System.currentTimeMillis());
        webView.postDelayed(new Runnable() {
            @Override
            public void run() {
                Context context = webView.getContext();
                if (context != null) {
                    Toast.makeText(context, getSavingText(), Toast.LENGTH_SHORT).show();
                }
            }
        }, PREVIEW_DELAY_MS);
    }

    /**
     * The more menu's panel shows the savings; its reset button clears the counts.
     */
    public void bindDialogView(final View view, final OnDataSaverListener listener) {
        final TextView savedText = (TextView) view.findViewById(R.id.datasaver_saved_text);
        savedText.setText(getSavingText());
        view.findViewById(R.id.datasaver_reset_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tracker.resetAll();
                savedText.setText(getSavingText());
                if (listener != null) {
                    listener.onEnded(true);
                }
            }
        });
    }

    String getSavingText() {
        return String.format(Locale.US, "%.0f%% (%d KB)", tracker.getSavedPercent(), tracker.getSavedBytes() / 1024);
    }

    /**
     * Resources load from their own URL: the code names no compression server to send them
     * through.
     */
    @Override
    public String shouldOverrideResourceURL(WebView webView, String url) {
        return null;
    }

    /**
     * Counts a response into the savings: one that tells its origin length (as a compressing
     * server sends it) adds to the figures, which are kept for the next runs; any other counts as
     * skipped on its network.
     */
    @Override
    public void onReceivedResponseHeaders(WebView webView, WebResourceRequest request, WebResourceResponse response) {
        boolean mobile = NetworkInfo.isMeteredNetwork() == 1;
        Map<String, String> headers = response != null ? response.getResponseHeaders() : null;
        if (headers == null || tracker.recordResponse(headers, !mobile) < 0) {
            tracker.countSkipped(mobile);
            return;
        }
        tracker.recordContentType(headers);
        tracker.persist();
    }
}
