/*
 * Reuses NaverNoticeRequestHandler.fetch on its own thread, counts the notices that pass
 * NaverNoticeUtil's validity and newness checks against the stored last-check time, and posts the
 * count to the main looper.
 */
package com.nhn.android.navernotice;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

/**
 * Counts, on a worker thread, the valid notices that started after the notice list was last
 * opened, and reports the count on the main thread.
 */
class NewNoticeCountHandler {

    void checkNewNoticeCount(final NewNoticeCountRequestHandler handler, Context context) {
        // Only the application context is captured, so the worker thread does not keep the
        // caller's activity reachable.
        final Context appContext = context.getApplicationContext();
        // The URL is read on the calling thread, before the worker starts.
        final String url = NaverNoticeManager.getInstance().getNaverNoticeUrl();
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                int count = 0;
                try {
                    List<NaverNoticeData> list = NaverNoticeRequestHandler.fetch(url);
                    long lastCheck = NaverNoticeUtil.getNewNoticeCountUpdateTime(appContext);
                    for (NaverNoticeData data : list) {
                        if (NaverNoticeUtil.isValidNotice(data) && NaverNoticeUtil.isNewNotice(appContext, data, lastCheck)) {
                            count++;
                        }
                    }
                } catch (Exception e) {
                    // A failure is only printed and the handler is still called, with 0 if the
                    // fetch failed or with the count reached before the failure.
                    e.printStackTrace();
                }
                final int newCount = count;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        handler.onNewNoticeCount(newCount);
                    }
                });
            }
        }, "NewNoticeCount").start();
    }
}
