package com.nhn.android.data;

import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * A blocking FIFO of requests that worker threads take from.
 */
public class RequestQueue2 {

    private final LinkedBlockingQueue<Request2> queue = new LinkedBlockingQueue<Request2>();

    public boolean add(Request2 request) {
        return request != null && queue.offer(request);
    }

    /**
     * Waits for the next request.
     */
    public Request2 take() throws InterruptedException {
        return queue.take();
    }

    /**
     * Drops the waiting requests of the page; true when one was there.
     */
    public boolean remove(int pageIndex) {
        boolean removed = false;
        for (Iterator<Request2> it = queue.iterator(); it.hasNext(); ) {
            Request2 request = it.next();
            if (request.getPageIndex() == pageIndex) {
                it.remove();
                removed = true;
            }
        }
        return removed;
    }
}
