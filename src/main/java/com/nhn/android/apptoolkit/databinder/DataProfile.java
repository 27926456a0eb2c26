/*
 * Holds the settings a DefaultDataBinder reads for one binding: HTTP method, API key, blocking
 * flag, path-matching mode, result cache writer, response cache mode, session request handler and
 * cache profile. Each constructor sets the same defaults (GET, depth-first matching, non-blocking,
 * no writer, no response cache, no handler) and differs only in the key and in whether a
 * CacheProfile is made. The binder copies the handler, writer and response cache mode into its
 * HttpBaseSession in open(String), waits in checkWaiting() when blocking mode is on, and reads the
 * cache profile in loadCache().
 */
package com.nhn.android.apptoolkit.databinder;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.nhn.android.apptoolkit.databinder.cache.CacheProfile;
import com.nhn.android.network.HttpBaseSession;
import com.nhn.android.network.HttpDataWriter;

public class DataProfile {

    public static final int MATCH_DEPTH_FIRST = 0x00;

    public static final int MATCH_PATH = 0x01;

    String mHttpMethod;

    String mApiKey;

    public boolean mBlockingMode;

    boolean mIncludeParentField;

    /**
     * Takes MATCH_DEPTH_FIRST or MATCH_PATH.
     */
    public int mPathMatching;

    HttpDataWriter mResultCache;

    public boolean mResponseCacheMode;

    public HttpBaseSession.RequestHandler mSessionRequestHandler;

    /**
     * Left null by the no-argument constructor and when enableCache is false; loadCache() then
     * returns -1 and binds no cache.
     */
    CacheProfile mCacheProfile;

    public DataProfile() {
        this.mHttpMethod = "GET";
        this.mApiKey = "";
        this.mIncludeParentField = false;
        this.mPathMatching = MATCH_DEPTH_FIRST;
        this.mBlockingMode = false;
        this.mResultCache = null;
        this.mResponseCacheMode = false;
        this.mSessionRequestHandler = null;
    }

    /**
     * Always builds a CacheProfile from the context and API key.
     */
    public DataProfile(Context context, SQLiteDatabase db, String apikey) {
        this.mHttpMethod = "GET";
        this.mApiKey = apikey;
        this.mIncludeParentField = false;
        this.mPathMatching = MATCH_DEPTH_FIRST;
        this.mBlockingMode = false;
        this.mResultCache = null;
        this.mResponseCacheMode = false;
        this.mSessionRequestHandler = null;
        this.mCacheProfile = new CacheProfile(context, apikey);
    }

    public DataProfile(Context context, boolean enableCache, String apikey) {
        this.mHttpMethod = "GET";
        this.mApiKey = apikey;
        this.mIncludeParentField = false;
        this.mPathMatching = MATCH_DEPTH_FIRST;
        this.mBlockingMode = false;
        this.mResultCache = null;
        this.mResponseCacheMode = false;
        this.mSessionRequestHandler = null;
        if (enableCache) {
            this.mCacheProfile = new CacheProfile(context, apikey);
        }
    }

    public boolean isExist() {

        return false;
    }

    public void setApiKey(Class<?> cls) {
        // Joins the package's hash code and the class name as text; for a hash of 42 and class a.B
        // the key is "42a.B".
        mApiKey = cls.getPackage().hashCode() + cls.getName();
    }

    /**
     * Blocking mode makes open() return only after the listener has run; returns this so calls can
     * be chained.
     */
    DataProfile setBlockMode(boolean enable) {
        mBlockingMode = enable;

        return this;
    }

    public void setRequestHandler(HttpBaseSession.RequestHandler handler) {
        mSessionRequestHandler = handler;
    }

    /**
     * The writer is opened immediately; the prepend and append bytes, when non-null, become its
     * preamble and trailer.
     */
    public void setResultCacheFile(String path, byte[] prepend, byte[] append) {
        mResultCache = new HttpDataWriter(path);
        mResultCache.open();
        if (prepend != null) {
            mResultCache.setPremable(prepend);
        }
        if (append != null) {
            mResultCache.setPostamble(append);
        }

    }

    /**
     * Read by open(String), which passes it to the session's setReponseCacheMode; returns this for
     * chaining.
     */
    DataProfile useReponseCache(boolean use) {
        mResponseCacheMode = use;
        return this;
    }
}
