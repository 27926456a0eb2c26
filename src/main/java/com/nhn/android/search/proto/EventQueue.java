package com.nhn.android.search.proto;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One background thread that runs image downloads in the order they are posted. A URL that was
 * already posted is not posted again until its history is cleared.
 */
public class EventQueue {

    private static EventQueue instance = null;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Set<String> history = new HashSet<String>();

    public static synchronized EventQueue getInstance() {
        if (instance == null) {
            instance = new EventQueue();
        }
        return instance;
    }

    public void post(ImageSaveWorker worker) {
        synchronized (history) {
            if (!history.add(worker.getUrl())) {
                return;
            }
        }
        executor.execute(worker);
    }

    public void clearHistory(String url) {
        synchronized (history) {
            history.remove(url);
        }
    }
}
