package com.nhn.android.search.lab.feature.cover;

import android.content.Context;

/**
 * Told the result of a cover list load: the parsed list and whether it came from the server, an
 * empty list, or a failed request.
 */
public interface CoverLoadCallback {
    void onLoaded(Context context, CoverLoader.CoverResponse response, boolean fromServer);

    void onEmpty();

    void onFailed();
}
