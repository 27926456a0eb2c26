/*
 * Runs requests from one or more queues on daemon threads, starting size threads for each addQueue
 * call. All threads share one list of the requests in progress so that cancel can reach them.
 */
package com.nhn.android.data;

import java.util.ArrayList;
import java.util.List;

/**
 * A fixed number of threads for each queue added; cancel() stops a page's request that is
 * already running.
 */
public class WorkerPool {

    private final int size;
    private final List<Request2> running = new ArrayList<Request2>();

    public WorkerPool(int size) {
        this.size = size;
    }

    public void addQueue(final RequestQueue2 queue) {
        for (int i = 0; i < size; i++) {
            Thread thread = new Thread("DataManager.WorkerPool") {
                @Override
                public void run() {
                    while (!isInterrupted()) {
                        Request2 request;
                        try {
                            request = queue.take();
                        } catch (InterruptedException e) {
                            return;
                        }
                        // Each request is listed before it runs and unlisted in finally, so it
                        // never stays listed whatever processing throws.
                        synchronized (running) {
                            running.add(request);
                        }
                        try {
                            Worker.process(request);
                        } finally {
                            synchronized (running) {
                                running.remove(request);
                            }
                        }
                    }
                }
            };
            thread.setDaemon(true);
            thread.start();
        }
    }

    /**
     * Only flags requests already taken. Worker.process skips one flagged before sendCallback
     * starts; after that, only the request's own checks of isCancelled stop it. Waiting requests
     * are removed with RequestQueue2.remove.
     */
    public void cancel(int pageIndex) {
        synchronized (running) {
            for (Request2 request : running) {
                if (request.getPageIndex() == pageIndex) {
                    request.cancel();
                }
            }
        }
    }
}
