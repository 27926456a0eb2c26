package com.nhn.android.data;

import com.nhn.android.log.Logger;

/**
 * The DataManager's thread: takes each request of its requestQueue in turn. A request that the
 * filter accepts has been dealt with by the filter and goes no further; the others run.
 */
public class Worker extends Thread {

    private final DataManager dataManager;
    private volatile Predicate filter;

    public Worker(DataManager dataManager) {
        super("DataManager.Worker");
        this.dataManager = dataManager;
        setDaemon(true);
    }

    public void setFilter(Predicate filter) {
        this.filter = filter;
    }

    @Override
    public void run() {
        while (!isInterrupted()) {
            Request2 request;
            try {
                request = dataManager.requestQueue.take();
            } catch (InterruptedException e) {
                return;
            }
            Predicate current = filter;
            if (current != null && current.accept(request, dataManager)) {
                continue;
            }
            process(request);
        }
    }

    static void process(Request2 request) {
        if (request.isCancelled()) {
            return;
        }
        try {
            request.sendCallback();
        } catch (Exception e) {
            Logger.e("DataManager", "request failed: " + e);
        }
    }
}
