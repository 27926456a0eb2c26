package com.nhn.android.search.ui.control.urlinput;

import android.content.Context;

import com.nhn.android.search.ui.control.urlinput.history.UrlHistoryStore;

/**
 * Readies the URL history store before a screen reads it: clearHistory empties it first, and
 * onReady (may be null) runs once it is ready. The context is not needed by the store.
 */
final class UrlHistoryHelper {
    private UrlHistoryHelper() {
    }

    static void setup(Context context, boolean clearHistory, Runnable onReady) {
        UrlHistoryStore store = UrlHistoryStore.getInstance();
        if (clearHistory) {
            store.clear();
        }
        if (onReady != null) {
            onReady.run();
        }
    }
}
