/*
 * Finds renderer crash dump files in the app's files directory and turns the newest one into a
 * Base64 string for reporting, and separately tracks how to recover the UI after a renderer crash.
 * For reporting, the newest dump is zipped as one entry through a Base64 encoder into a temporary
 * file. That file is read back as text, then every dump and the temporary file are deleted.
 * sendDumpFile runs this on one background thread at a time, guarded by the class lock, and the
 * thread clears mReportThread when it ends. For recovery, the singleton keeps a pending page type
 * under its instance lock; set and clear calls change it and startRendererCrashAction acts on it
 * and resets it to null.
 */
package com.nhn.android.inappwebview.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import android.util.Base64OutputStream;

import com.nhn.webkit.WebView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Collects renderer crash dumps and decides how to recover after a renderer crash.
 */
public class RendererCrashManager {

    /**
     * Non-null while a DumpSendTask is running; sendDumpFile starts a new task only when this is
     * null, and the task sets it back to null as its last step.
     */
    public static Thread mReportThread = null;

    private static RendererCrashManager mInstance = null;
    /**
     * Creates the single instance lazily under the class lock, so concurrent first calls still
     * share one object.
     */
    public static RendererCrashManager getInstance() {
        synchronized (RendererCrashManager.class) {
            if (mInstance == null) {
                mInstance = new RendererCrashManager();
            }
        }
        return mInstance;
    }

    /**
     * Pending recovery action; null means nothing is pending, and it is only read or written while
     * holding this instance's lock.
     */
    private PAGE_TYPE mPageType = null;
    /**
     * MAIN reloads the current page, NOT_MAIN returns to the home activity, and STOP blocks
     * further set calls until the next start call resets the state.
     */
    enum PAGE_TYPE {
        MAIN,
        NOT_MAIN,
        STOP, 
    }

    /**
     * see {@link #sendDumpFile(Context, RendererCrashManager.OnSendDumpListener)}.
     * @param deleteOnly if true, it only deletes rendercrash dump files
     */
    public static EncodedDump searchDumpFile(Context context, boolean deleteOnly){
        File path = context.getFilesDir();  
        if(path==null)
            path = new File("/data/data/com.nhn.android.search/files/");

        EncodedDump encodedDump = null;
        File[] files = getDumpFileList(context);
        // In delete-only mode every matching dump is removed and the method returns null without
        // encoding anything.
        if(deleteOnly){
            deleteAll(files);
            return encodedDump;
        }
        File targetFile = null;
        String dumpId = "";
        // Picks the most recently modified dump; on equal times the earlier array entry is kept.
        // Example: times 5, 9, 7 select the file modified at 9.
        if(files.length > 1) {
            File tmpFile = files[0];
            for(File file : files) {
            	if(file.lastModified() > tmpFile.lastModified()) {
            		tmpFile = file;
            	}
            }
            targetFile = tmpFile;
        } else if (files.length == 1) {
            targetFile = files[0];
        }

        // Example: a dump named "a.b.dmp" gives the id "a.b", because only the last dot and what
        // follows it are removed.
        if(targetFile != null) {
            // dump id is the file name without its extension
            dumpId = targetFile.getName().replaceFirst( "[.][^.]+$", "" );
            String encodedFile = path.getAbsolutePath()+System.currentTimeMillis()+".TMP";
            // All dumps, including older ones that were not encoded, are deleted only after
            // zipping succeeds; on failure they stay for a later attempt.
            if(createZippedBase64File(targetFile.getAbsolutePath(), encodedFile)){
                String encoded = getDumpFile(context, encodedFile);
                deleteAll(files);
                new File(encodedFile).delete();
                encodedDump = new EncodedDump(encoded, dumpId);
            }
        }
        return encodedDump;
    }

    /**
     * Starts a report thread only when at least one dump exists and no report thread is already
     * running, so repeated calls do not overlap.
     */
    public static void sendDumpFile(Context context, OnSendDumpListener onSendDumpListener) {
        synchronized (RendererCrashManager.class) {
            File[] files = getDumpFileList(context);
            if(files!=null && files.length != 0) {
                if (mReportThread == null) {
                    mReportThread = new Thread(new DumpSendTask(context, onSendDumpListener));
                    mReportThread.start();
                }
            }
        }
    }

    /**
     * Data flows file to buffered stream to zip to Base64 encoder to output file, so the output is
     * Base64 text of a zip holding one fixed-name entry. Returns false if any exception is thrown
     * while copying.
     */
    static public boolean createZippedBase64File(String srcFileName, String zipFileName ){
        boolean result = true;
        int BUFFER_SIZE = 2048;
        FileInputStream fis = null;
        ZipOutputStream zipStream = null;
        try {
            fis = new FileInputStream(srcFileName);
            zipStream = new ZipOutputStream(new Base64OutputStream(new FileOutputStream(zipFileName), Base64.DEFAULT));
            ZipEntry entry = new ZipEntry("higgs_webview_crash.dmp");
            zipStream.putNextEntry(entry);
            BufferedOutputStream bos = new BufferedOutputStream(zipStream);
            byte data[] = new byte[BUFFER_SIZE];
            int count;
            while( ( count = fis.read(data, 0, BUFFER_SIZE) ) > 0 ) {
                bos.write( data, 0, count );
            }
            // Closing the buffered stream closes the zip and Base64 streams beneath it, which
            // writes the zip trailer and the final Base64 characters before the file is read back.
            bos.flush();
            bos.close();
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        }  finally {
            if (zipStream != null) {
                try {
                    zipStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * Lists the entries whose names are accepted by DumpFileFilter.
     */
    public static File[] getDumpFileList(Context context) {
        File path = context.getFilesDir();  
        if(path==null)  
            path = new File("/data/data/com.nhn.android.search/files/");
        File[] files = path.listFiles(new DumpFileFilter());
        return files;
    }

    /**
     * Reads the whole file in 1024-byte chunks into a string using the platform default charset;
     * returns null if opening or reading throws.
     */
    public static String getDumpFile(Context context, String fileName){
        String buffer = null;
        try {
            FileInputStream fis = new FileInputStream(fileName);
            byte[] reader = new byte[1024];
            StringBuilder builder = new StringBuilder();
            while(true) {
                int readCnt = fis.read(reader);
                if(readCnt == -1){
                    break;
                }
                builder.append(new String(reader, 0, readCnt));
            }
            fis.close();
            buffer = builder.toString();
        } catch (Exception e) {
            e.printStackTrace();

        }
        return buffer;
    }

    /**
     * Returns how many regular files were actually deleted; null or empty input gives 0, and
     * directories are skipped.
     */
    public static int deleteAll(File[] files ){
        int cnt = 0;
        if(files == null || files.length == 0){
            return cnt;
        } 
        for(File f : files){
            if( f.isFile()){
                if(f.delete()) {
                    cnt ++;
                }
                
            }
        }
        return cnt;
    }

    /**
     * A pending MAIN may be replaced, but any other pending value sticks until
     * startRendererCrashAction resets it. Example: MAIN then NOT_MAIN leaves NOT_MAIN, while
     * NOT_MAIN then MAIN leaves NOT_MAIN.
     */
    public void setRendererCrashAction(PAGE_TYPE pageType){
        synchronized (this) {
            if(mPageType != null){
                if(mPageType == PAGE_TYPE.MAIN){
                    mPageType = pageType;
                }
            } else {
                mPageType = pageType;
            }
        }
    }

    /**
     * STOP makes the next start call do nothing except reset the state, and set calls are ignored
     * until then.
     */
    public void clearRendererCrashAction(){
        synchronized (this) {
            mPageType = PAGE_TYPE.STOP;
        }
    }

    /**
     * MAIN reloads the view's current URL. NOT_MAIN finishes this activity and starts the main
     * activity by class name with CLEAR_TOP and a "go2home" extra. Every path ends with the state
     * reset to null.
     */
    public void startRendererCrashAction(Activity activity, WebView webView){
        synchronized (this) {
            if(mPageType != null){
                if(mPageType == PAGE_TYPE.MAIN){
                    String url = webView.getUrl();
                    webView.loadUrl(url);
                } else if(mPageType == PAGE_TYPE.NOT_MAIN){
                    Intent i = new Intent();
                    i.setClassName(activity,"com.nhn.android.search.proto.MainActivity");
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.putExtra("go2home", true);
                    activity.finish();
                    activity.startActivity(i);
                } else {
                    mPageType = null;
                }
            }
            mPageType = null;
        }
    }

    private static class DumpFileFilter implements FileFilter {
        @Override
        public boolean accept(File pathname) {
            // Matches any name ending in "dmp", with or without a preceding dot.
            return pathname.getName().endsWith("dmp");
        }
    }

    /**
     * Runs off the caller's thread, so the listener is invoked on that background thread and only
     * when a dump was encoded.
     */
    private static class DumpSendTask implements Runnable {
        Context mContext;
        OnSendDumpListener mOnSendDumpListener;

        public DumpSendTask(Context context, OnSendDumpListener listener) {
            mContext = context;
            mOnSendDumpListener = listener;
        }

        @Override
        public void run() {
            EncodedDump encodedDump = searchDumpFile(mContext, false);
             if(mOnSendDumpListener != null && encodedDump != null){
                 mOnSendDumpListener.onCrashDump(encodedDump, true);
             }
            mReportThread = null;
        }
    }

    public interface OnSendDumpListener {
        void onCrashDump(EncodedDump dump, boolean isSaved);
    }

    /**
     * Holds the Base64 text of the zipped dump and the dump file's name without its extension.
     */
    static public class EncodedDump {
        public String mEncodedDump;
        public String mDumpId;
        public EncodedDump(String encodedDump, String dumpId) {
            mEncodedDump = encodedDump;
            mDumpId = dumpId;
        }
    }
}
