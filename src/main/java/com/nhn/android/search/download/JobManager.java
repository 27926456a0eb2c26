/*
 * Keeps the download queue in memory and hands entries to worker threads. Entries enter with add
 * and move from waiting (1) or retry-pending (2) to running (3) through takeNext. They leave by
 * removeById when finished, or by cancel and clearQueue, which also mark them cancelled (4) so a
 * running download notices. The instance's monitor guards the queue and doubles as the wait/notify
 * point where idle threads park in waitForWork until wakeUp or wakeAll.
 */
package com.nhn.android.search.download;

import java.io.Serializable;
import java.util.ArrayList;

// Entry states: 1 waiting, 2 retry pending, 3 running, 4 cancelled
class JobManager {
    private static class JobEntries implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * Last issued id, kept so that generated ids strictly increase.
         */
        int mLastGeneratedId = 0;

        /**
         * Kept in insertion order, so within one state the oldest entry is taken first.
         */
        ArrayList<DownloadEntry> mQueue = new ArrayList<DownloadEntry>();

    }

    private JobEntries entries = new JobEntries();

    private DownloadEntry findById(int monitorId) {
        for (DownloadEntry entry : entries.mQueue) {
            if (monitorId == entry.id) {
                return entry;
            }
        }
        return null;
    }

    private DownloadEntry findByState(int state) {
        for (DownloadEntry entry : entries.mQueue) {
            if (state == entry.state) {
                return entry;
            }
        }
        return null;
    }

    int add(DownloadEntry downloadEntry) {
        synchronized (this) {
            // Issues a new id and returns it; the entry keeps the id its caller already set.
            int monitorId = generateId();
            entries.mQueue.add(downloadEntry);

            return monitorId;
        }
    }

    DownloadEntry takeNext() {
        synchronized (this) {
            DownloadEntry entry = findByState(2);
            if (entry == null) {
                entry = findByState(1);
            }

            if (entry != null) {
                entry.state = 3;
            }

            return entry;
        }
    }

    void removeById(int monitorId) {
        synchronized (this) {
            DownloadEntry entry = findById(monitorId);
            if (entry != null) {
                entries.mQueue.remove(entry);
            }
        }
    }

    /**
     * wait releases the monitor, so add and wakeUp can run meanwhile; an interrupt is printed and
     * ends the wait early.
     */
    void waitForWork(long timeout) {
        synchronized (this) {
            try {
                wait(timeout);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    int size() {
        synchronized (this) {
            return entries.mQueue.size();
        }
    }

    /**
     * The cancelled state stays on the entry after it leaves the list, so a running listener sees
     * it and aborts.
     */
    void cancel(int monitorId) {
        synchronized (this) {
            DownloadEntry entry = findById(monitorId);
            if (entry != null) {
                entry.state = 4;
                entries.mQueue.remove(entry);
            }
        }
    }

    void wakeUp() {
        synchronized (this) {
            notify();
        }
    }

    void retry(int downloadId) {
        synchronized (this) {
            DownloadEntry entry = findById(downloadId);
            // The id must still be queued.
            entry.state = 2;
        }
    }

    DownloadEntry getEntry(int id) {
        synchronized (this) {
            return findById(id);
        }
    }

    void wakeAll() {
        synchronized (this) {
            notifyAll();
        }
    }

    int generateId() {
        synchronized (this) {
            // Clock milliseconds, raised to one past the last id when not larger: if the last id
            // is 1000 and the clock gives 1000, the result is 1001.
            int newId = (int) (System.currentTimeMillis() % Integer.MAX_VALUE);
            if (newId <= entries.mLastGeneratedId) {
                newId = entries.mLastGeneratedId + 1;
            }
            entries.mLastGeneratedId = newId;
            return newId;
        }
    }

    /**
     * Only running entries are marked 4, so their listeners abort; the worker's later removeById
     * then finds nothing.
     */
    public synchronized void clearQueue() {
        for (DownloadEntry entry : entries.mQueue)
        {
            if(3 == entry.state)
            {
                entry.state = 4;
            }
        }
        entries.mQueue.clear();
    }

    public boolean isEmpty()
    {
        return entries.mQueue.isEmpty();
    }
}
