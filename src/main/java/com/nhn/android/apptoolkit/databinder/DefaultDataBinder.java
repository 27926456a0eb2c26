/*
 * Fills a caller-supplied DataDoc from a file, a stream or an HTTP response, using an XML or JSON
 * processor picked by mDocType. File and stream sources are bound by processSource() on mThread.
 * HTTP sources go through an HttpBaseSession that calls back onResult() with this binder as its
 * handler. Results reach the listener in one of two ways: the shared UIProxy posts them to the
 * main looper, or, in blocking mode, fireOnResult() runs on the worker thread while the caller
 * sleeps in checkWaiting(). mThread is made once per binder, so each binder can run one file or
 * stream open().
 */
package com.nhn.android.apptoolkit.databinder;

import android.content.Context;
import android.os.Looper;

import com.nhn.android.log.Logger;
import com.nhn.android.network.DataContentBody;
import com.nhn.android.network.HttpEntity;
import com.nhn.android.network.HttpBaseSession;
import com.nhn.android.network.HttpSessionHandler;
import com.nhn.android.network.MultipartBody;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * <pre>
 * 데이터 바인딩의 처리를 담당하는 컴포넌트로서, 다양한 형태의 소스 데이터를 빠르게 Data Object 세트로 변환해 준다.
 * </pre>
 */
public class DefaultDataBinder implements HttpSessionHandler {

    /**
     * Called once per finished open() with the result code and this binder, whose getResultDoc()
     * holds the bound data.
     */
    public interface DataBinderListener {
        void onResult(int resultCode, DefaultDataBinder dataBinder);
    }

    /**
     * A DataBinderListener told only of success, with the status and the filled document.
     */
    public static abstract class DataListener implements DataBinderListener {
        public abstract void onLoadCompleted(int status, DataDoc body);

        @Override
        public void onResult(int resultCode, DefaultDataBinder dataBinder) {
            // Failure codes are dropped, so onLoadCompleted sees only successful loads.
            if (DataResultCode.isSuccess(resultCode)) {
                onLoadCompleted(resultCode, dataBinder.getResultDoc());
            }
        }
    }

    /**
     * Set by setDataSource(File), open(InputStream) or onResult(); processSource() binds whatever
     * it holds at run time.
     */
    protected InputStream mSourceStream;

    protected DataProfile mDataProfile;

    /**
     * bind() uses 0 for XmlDataProcessor and DataDoc.JSON for JSONDataProcessor.
     */
    protected int mDocType;

    protected DataDoc mDataDoc;

    protected DataDoc mCacheDoc;

    /**
     * Runnable 실행과 UI Thread의 결과 전달을 함께 수행해주는 Thread for Dual-purposed Use
     */

    protected interface ThreadRoutable {

        public Thread startThread(Runnable runnable);

        void fireResult(final int resultCode, final DefaultDataBinder results);
    }

    /**
     * The UIProxy singleton, which is also the monitor for blocking waits, so every binder in the
     * process waits and notifies on the same object.
     */
    protected ThreadRoutable mThreadRouter;

    protected DataBinderListener mListener;

    protected boolean mStop;

    protected Thread mThread;

    /**
     * Set under the router lock by fireOnResult() in blocking mode and read by checkWaiting();
     * once true it stays true.
     */
    private boolean mResultFired;

    /**
     * Created by either setDataSource overload that builds a session; open(String) makes a default
     * one only when none exists.
     */
    public HttpBaseSession mHttpSession;

    /**
     * mDocType stays 0, so this binder parses XML; the runnable reads mDataProfile only when it
     * runs, after the profile has been assigned below.
     */
    public DefaultDataBinder(DataProfile profile) {
        this.mSourceStream = null;
        this.mStop = false;
        mDataProfile = null;
        mDocType = 0;
        mDataDoc = null;
        mCacheDoc = null;
        mThreadRouter = null;
        mListener = null;
        // Reports success only when process() bound the source, failure otherwise (a missing
        // file, a source the parser cannot read, or an exception). Non-blocking mode hands the
        // result to the thread router. Blocking mode calls fireOnResult() on this worker thread,
        // which also wakes the caller.
        mThreadRunnable = new Runnable() {
            @Override
            public void run() {
                int resultCode = processSource();

                if (!mDataProfile.mBlockingMode) {
                    mThreadRouter.fireResult(resultCode, DefaultDataBinder.this);
                } else {
                    fireOnResult(resultCode);
                }
            }
        };
        // Started only by open(File) and open(InputStream); open(String) relies on the session
        // callback instead.
        mThread = new Thread(mThreadRunnable);

        mDataProfile = profile;
        mThreadRouter = DefaultDataBinder.UIProxy.getInstance();
    }

    /**
     * Uses a fresh default profile: non-blocking, with no cache.
     */
    public DefaultDataBinder(int doctype) {
        this.mSourceStream = null;
        this.mStop = false;
        mDataProfile = null;
        mDocType = 0;
        mDataDoc = null;
        mCacheDoc = null;
        mThreadRouter = null;
        mListener = null;
        mThreadRunnable = new Runnable() {
            @Override
            public void run() {
                int resultCode = processSource();

                if (!mDataProfile.mBlockingMode) {
                    mThreadRouter.fireResult(resultCode, DefaultDataBinder.this);
                } else {
                    fireOnResult(resultCode);
                }
            }
        };
        mThread = new Thread(mThreadRunnable);

        mDataProfile = new DataProfile();
        mDocType = doctype;
        mThreadRouter = DefaultDataBinder.UIProxy.getInstance();
    }

    Runnable mThreadRunnable;

    /**
     * Parses XML and uses a default, non-blocking profile.
     */
    public DefaultDataBinder() {
        this.mSourceStream = null;
        this.mStop = false;
        mDataProfile = null;
        mDocType = 0;
        mDataDoc = null;
        mCacheDoc = null;
        mThreadRouter = null;
        mListener = null;
        mThreadRunnable = new Runnable() {
            @Override
            public void run() {
                int resultCode = processSource();

                if (!mDataProfile.mBlockingMode) {
                    mThreadRouter.fireResult(resultCode, DefaultDataBinder.this);
                } else {
                    fireOnResult(resultCode);
                }
            }
        };
        mThread = new Thread(mThreadRunnable);

        mDataProfile = new DataProfile();
        mThreadRouter = DefaultDataBinder.UIProxy.getInstance();
    }

    /**
     * Called off the main thread, it only logs an error and creates nothing.
     */
    public static void init(Context context) {
        if (isRunningOnUIThread()) {
            UIProxy.getInstance();
        } else {
            Logger.e(DefaultDataBinder.class.getSimpleName(),
                    "The init() of DataBinder must be called in UI Thread.");
        }
    }

    /**
     * 해당 쓰레드가 UI 쓰레드인지를 반환한다.
     */
    public static boolean isRunningOnUIThread() {
        // Looper.myLooper() is null on a thread without a looper, so the comparison is then false.
        return (Looper.getMainLooper().equals(Looper.myLooper()));
    }

    /**
     * <pre>
     * 입력스트림에 있는 데이터를 대상객체(Data Object)로 바인딩 처리한다.
     *
     * Note. 메모리 상에서 처리한다.
     * </pre>
     */
    public boolean bind(InputStream iss) {
        // The processor writes into mDataDoc, which setDataSink() set, and is closed after
        // execute() returns.
        DefaultProcessor processor = null;
        if (mDocType == 0) { // XML
            processor = new XmlDataProcessor(null);
        } else if (mDocType == DataDoc.JSON) {
            processor = new JSONDataProcessor(null);
        }

        processor.setResultDoc(mDataDoc);
        boolean result = processor.execute(iss);
        processor.close();

        return result;
    }

    /**
     * Non-blocking mode returns at once. If the caller is interrupted, the stack trace is printed
     * and the wait ends without a result.
     */
    void checkWaiting() {
        if (mDataProfile.mBlockingMode) {
            synchronized (mThreadRouter) {
                try {
                    // The worker may finish before this wait starts: wait only until it has.
                    while (!mResultFired) {
                        mThreadRouter.wait();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void close() {
        mStop = true;
    }

    /**
     * The listener runs before the flag is set, so a blocked caller wakes only after onResult has
     * returned.
     */
    protected void fireOnResult(int resultCode) {
        if (mListener != null) {
            mListener.onResult(resultCode, this);
        }

        if (mDataProfile.mBlockingMode) {
            synchronized (mThreadRouter) {
                mResultFired = true;
                // the router is shared by every binder: wake them all, each checks its own flag
                mThreadRouter.notifyAll();
            }
        }
    }

    public DataDoc getCacheDoc() {
        return mCacheDoc;
    }

    public DataProfile getDataProfile() {
        return mDataProfile;
    }

    public HttpBaseSession getHttpSession() {
        return mHttpSession;
    }

    /**
     * <pre>
     * 기존에 처리된 데이터를 가진 Data Object를 반환한다.
     * </pre>
     */
    public DataDoc getResultDoc() {
        return mDataDoc;
    }

    public boolean isClosed() {
        return mStop;
    }

    /**
     * Returns -1 when there is no cache profile or its loading type is not 2, 0 when the cache has
     * no stream, and 1 after binding the cached stream into mDataDoc; bind's own result is
     * ignored.
     */
    protected int loadCache() {
        if (mDataProfile == null || mDataProfile.mCacheProfile == null
                || mDataProfile.mCacheProfile.mLoadingType != 2) {
            return -1;
        }

        InputStream iss = mDataProfile.mCacheProfile.getCache();
        if (iss == null)
            return 0;

        bind(iss);
        return 1;
    }

    @Override
    public void onProgress(int progress, Object object) {
    }

    /**
     * Session callback. On success with a non-null object, the response content is turned back
     * into bytes and bound; the session's result code is passed on unchanged whether or not
     * binding worked.
     */
    @Override
    public void onResult(int resultCode, Object object) {

        if (DataResultCode.isSuccess(resultCode) && object != null) {

            mSourceStream = new ByteArrayInputStream(mHttpSession.getResponse().getContent().getBytes());
            process(mSourceStream);
        }

        if (!mDataProfile.mBlockingMode) {
            mThreadRouter.fireResult(resultCode, DefaultDataBinder.this);
        } else {
            fireOnResult(resultCode);
        }
    }

    /**
     * The listener and doc must be set before the thread starts, because the runnable reads them
     * at the end of binding.
     */
    public void open(File file, DataDoc results, DataBinderListener listener) {
        setDataSource(file);
        setDataSink(results, listener);

        mThread.start();
        checkWaiting();
    }

    public void open(InputStream iss, DataDoc results, DataBinderListener listener) {
        mSourceStream = iss;
        setDataSink(results, listener);

        mThread.start();
        checkWaiting();
    }

    /**
     * A session prepared earlier with setDataSource(int, HttpEntity) is reused. The profile's
     * handler, writer and cache mode are copied on every call, and the result arrives through
     * onResult().
     */
    public void open(String path, DataDoc results, DataBinderListener listener) {
        if (mHttpSession == null)
            setDataSource(path, null);

        setDataSink(results, listener);
        mHttpSession.setRequestHandler(mDataProfile.mSessionRequestHandler);
        mHttpSession.mDataWriter = mDataProfile.mResultCache;
        mHttpSession.setReponseCacheMode(mDataProfile.mResponseCacheMode);
        mHttpSession.open(path);

        checkWaiting();
    }

    /**
     * With cache loading type 2, the cache is bound first and the source is then bound over the
     * same doc; if the source fails, the cache is bound again, yet the return value stays false.
     */
    protected boolean process(InputStream iss) {

        loadCache();

        boolean result = bind(iss);
        if (!result) {
            loadCache();
        }

        return result;
    }

    public void removeListener() {
        mListener = null;
    }

    public void setDataSink(DataDoc result, DataBinderListener listener) {
        mDataDoc = result;
        mListener = listener;
    }

    /**
     * Any body that is not a MultipartBody is cast to DataContentBody, so other HttpEntity types
     * throw ClassCastException; a null body passes the instanceof test as false and reaches the
     * cast as null.
     */
    public boolean setDataSource(int httpMethod, HttpEntity body) {

        mHttpSession = new HttpBaseSession(this);
        mHttpSession.create(httpMethod);

        if (body instanceof MultipartBody) {
            mHttpSession.setRequestContent(null, (MultipartBody) body);
        } else {
            mHttpSession.setRequestContent(null, (DataContentBody) body);
        }

        return true;
    }

    /**
     * <pre>
     * DataBinder의 소스 타겟으로서, 컨텐츠의 데이터소스를 파일로써 받아들여 이를 데이터바인딩 한다.
     * </pre>
     *
     * @param file
     */
    public boolean setDataSource(File file) {
        boolean result = true;
        try {
            mSourceStream = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            result = false;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Creates the session with create()'s default method; the path reaches it later through
     * open(String).
     */
    public boolean setDataSource(String uri, DataProfile profile) {

        mHttpSession = new HttpBaseSession(this);
        mHttpSession.create();
        return true;
    }


    /**
     * Hands binder results to the UI thread: fireResult posts to the main looper.
     */
    static class UIProxy implements ThreadRoutable {
        /**
         * Created lazily under the class lock, so all binders share one instance.
         */
        static UIProxy mInstance = null;

        /**
         * Bound to the main looper explicitly, so posted results run on the UI thread whichever
         * thread made the proxy.
         */
        android.os.Handler mHandler = new android.os.Handler(android.os.Looper.getMainLooper());

        static synchronized UIProxy getInstance() {
            if (mInstance == null) {
                mInstance = new UIProxy();
            }
            return mInstance;
        }

        @Override
        public Thread startThread(Runnable runnable) {
            Thread thread = new Thread(runnable);
            thread.start();
            return thread;
        }

        @Override
        public void fireResult(final int resultCode, final DefaultDataBinder results) {
            // Runs fireOnResult() on the main thread; it is used only in non-blocking mode, so the
            // wake-up step there is skipped.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    results.fireOnResult(resultCode);
                }
            });
        }
    }

    /**
     * Binds the source stream on the worker: success only when process() bound it, failure for a
     * missing file, a source the parser cannot read, or an exception.
     */
    private int processSource() {
        try {
            if (process(mSourceStream)) {
                return DataResultCode.DATABINDER_RES_SUCCESS;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return DataResultCode.DATABINDER_RES_FAILURE;
    }
}
