/*
 * Application subclass that owns the shared state DefaultAppContext reaches: a main-thread
 * Handler, the app-state listener list, the lazily created network notifier and a static context.
 * onCreate stores the instance in that static field. Before that happens, getAppContext and
 * getApplicationContext fall back to reflection through DefaultAppContext.getApplication.
 */
package com.nhn.android.baseapi;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.http.HttpResponseCache;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public class DefaultApplication extends Application
{
    /**
     * Static so that DefaultAppContext can read it without an instance. It is written by onCreate,
     * by setAppContext and by the lazy path in getAppContext.
     */
    protected static Context mApplicationContext = null;

    public List<OnAppStateListener> mAppStateListenerList;
    public ConnectionNotifier mConnectionNotifier;

    public Handler mHandler;

    public SQLiteDatabase mMainDB = null;
    public PreferenceManager mPref = null;

    public DefaultApplication()
    {
        // The framework builds the Application on the main thread, so this Handler binds to the
        // main looper.
        mHandler = new Handler();
        mAppStateListenerList = new LinkedList<>();
    }

    @SuppressLint({"NewApi", "UsableSpace"})
    private void enableHttpCaching() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            try {
                File httpCacheDir = new File(getApplicationContext().getCacheDir(), "http");
                // The limit is 10 * 1024 * 1024 = 10,485,760 bytes. HttpResponseCache stores
                // HttpURLConnection responses in the "http" folder of the cache directory.
                long httpCacheSize = 10 * 1024 * 1024; // 10 MiB
                HttpResponseCache.install(httpCacheDir, httpCacheSize);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static Context getAppContext() {
        Context appContext;

        if (mApplicationContext != null) {
            appContext = mApplicationContext;
        } else {
            // Keeps the reflected Application in the static field so that later calls skip
            // reflection. If reflection also yields null, the call throws.
            mApplicationContext = DefaultAppContext.getApplication();
            if (mApplicationContext != null) {
                appContext = mApplicationContext;
            } else {
                throw new NullPointerException("Application is not yet initialized 2");
            }
        }

        return appContext;
    }

    public static void setAppContext(Context appContext) {
        // Replaces whatever onCreate stored. DefaultAppContext methods that cast to
        // DefaultApplication throw ClassCastException when given any other context.
        mApplicationContext = appContext;
    }

    public void clearHtttpCache()
    {
        // Null when no cache was installed. delete uninstalls the cache and removes its stored
        // responses from disk.
        HttpResponseCache cache = HttpResponseCache.getInstalled();
        if (cache != null) {
            try {
                cache.delete();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public Context getApplicationContext() {
        // super returns null before the base context is attached. In that case reflection is
        // tried, and then the static field.
        Context context = super.getApplicationContext();
        if (context == null) {
            context = DefaultAppContext.getApplication();
            if (context == null) {
                context = mApplicationContext;
            }
        }

        return context;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // From here on, DefaultAppContext.getContext returns this instance directly instead of
        // using reflection.
        mApplicationContext = this;
    }

}
