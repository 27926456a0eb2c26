package com.nhn.android.search.stats;

/**
 * The per-launch execution log, built off the main thread (the device id read may touch storage).
 */
class ThreadTask implements Runnable {

    @Override
    public void run() {
        try {
            StatsLogUrlBuilder.sendLog("exe", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
