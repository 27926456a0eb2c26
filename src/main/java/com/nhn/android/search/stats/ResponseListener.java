package com.nhn.android.search.stats;

import com.nhn.android.log.Logger;

/**
 * Answer of a click log request: only logged, a click is never sent twice.
 */
class ResponseListener {

    void onResponse(int type, String url, int statusCode) {
        Logger.d("ClickLogger", "type=" + type + " status=" + statusCode + " url=" + url);
    }
}
