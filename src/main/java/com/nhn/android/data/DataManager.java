/*
 * Lazily created singleton that owns a request queue served by one Worker thread, a separate
 * page-cache queue served by a two-thread WorkerPool, and a fixed array of page items. initialize
 * sizes the page array from a Source once, fills it, sets the worker's filter and writes the
 * package name, app version, OS release and device model into ServerConfig. Requests enter through
 * addRequest or handleMessage, and evictPage withdraws a page index from whichever stage holds it.
 */
package com.nhn.android.data;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;

import com.nhn.android.log.Logger;

public class DataManager {

    public Worker worker = null;

    private static DataManager instance = null;
    public RequestQueue2 requestQueue;
    public RequestQueue2 pageCache;

    public RequestQueue2 responseQueue = null;

    private DataItem[] pages = null;
    private int pageCount;
    private WorkerPool threadPool;

    private static Context appContext;

    public interface Source {
        int getCount();

        DataItem getPage(Context context, int page);
    }

    /**
     * The worker thread starts here, so the first getInstance call already spawns it.
     */
    public DataManager() {
        requestQueue = new RequestQueue2();
        worker = new Worker(this);
        worker.start();
        threadPool = new WorkerPool(2);
        // Can't insert the same request into two different RequestQueue object.
        pageCache = new RequestQueue2();
        threadPool.addQueue(pageCache);
    }

    public static DataManager getInstance() {
        if (instance == null) {
            instance = new DataManager();
        }
        return instance;
    }

    public void loadPages(Context appContext, Source source) {
        // pageCount comes from allocatePages; a null page from the source leaves its slot null,
        // e.g. with 3 pages and getPage(1) null, pages[1] stays null.
        for (int i = 0; i < pageCount; ++i) {
            DataItem page = source.getPage(appContext, i);
            if (page != null) {
                setPage(page, i);
            }
        }
    }

    public void initialize(Context appContext, Predicate filter, Source source, boolean cacheEnabled) {

        if (source != null) {
            // allocatePages succeeds only once, so a second initialize neither resizes nor reloads
            // the pages.
            if (allocatePages(source.getCount())) {
                loadPages(appContext, source);
            }
        }
        setFilter(filter);
        DataManager.appContext = appContext;
        ServerConfig.setServerOverride(appContext.getPackageName());
        String version;
        try {
            version = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException nnfe) {
            // Falls back to "x.x" when the package info cannot be found.
            version = "x.x";
        }
        String android = Build.VERSION.RELEASE;
        String model = Build.MODEL;

        // E.g. package com.example.app, version 1.2, release 9 and model ABC give
        // "com.example.app/1.2 (android 9; ABC)".
        ServerConfig.setApiHost(String.format("%s/%s (android %s; %s)", appContext.getPackageName(), version, android,
                model));
        // The format string has no specifier, so the extra argument is ignored and the literal
        // text is stored.
        ServerConfig.setClientName(String.format("client://PortalApp", "PortalApp"));
    }

    public void handleMessage(Handler handler, int what, Object obj) {
        // handler and what are ignored; obj must be a Request2.
        addRequest((Request2) obj);
    }

    public void setPage(DataItem pageItem, int pageIndex) {
        // Before allocatePages, pageCount is 0, so every non-negative index is dropped; after it,
        // indices at or past pageCount are dropped.
        if (pageIndex < pageCount) {
            pages[pageIndex] = pageItem;
        }
    }

    public boolean addRequest(Request2 request) {
        // Returns false when there is no request queue.
        if (requestQueue != null) {
            return requestQueue.add(request);
        }
        return false;
    }

    public void setFilter(Predicate filter) {
        worker.setFilter(filter);
    }

    public boolean allocatePages(int pageCount) {
        boolean isSuccess = false;
        if (pages == null) {
            this.pageCount = pageCount;
            this.pages = new DataItem[pageCount];
            isSuccess = true;
        } else {
            // A second call logs and returns false, keeping the earlier size.
            Logger.e("DataManager", "mDBAdapter is not null");
        }

        return isSuccess;
    }

    public void evictPage(int pidx) {
        synchronized (this) {
            // Conditions short-circuit: the pool is cancelled only when the index was in neither
            // queue, e.g. if requestQueue.remove(5) succeeds, nothing else is touched.
            if (requestQueue != null && !requestQueue.remove(pidx) && pageCache != null && !pageCache.remove(pidx)
                    && threadPool != null)
                threadPool.cancel(pidx);
        }
    }
}
