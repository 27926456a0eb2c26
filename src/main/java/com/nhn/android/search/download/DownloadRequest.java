/*
 * A process-wide singleton that lets callers reach DownloadService in two ways: by binding to it
 * and calling IDownloadService, or by starting it with an Intent that carries a DownloadEntry. A
 * caller binds with its Context and a listener, and each Context gets one DownloadConnection in
 * connections. download, getDownloadList, cancel and getStatus look up that connection and forward
 * a call only once onServiceConnected has delivered the binder; until then they return 0, null,
 * false or -1. The downloadTo* methods do not need a binding: they ask for storage permission
 * through the Context, which they cast to Activity, and start the service once it is granted. Most
 * methods lock on the singleton, the same monitor the connection callbacks hold.
 */
package com.nhn.android.search.download;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.RemoteException;
import android.widget.Toast;

import com.nhn.android.log.Logger;
import com.nhn.android.search.R;
import com.nhn.android.search.SearchApplication;
import com.nhn.android.search.ui.common.PermissionDeniedHandler;
import com.nhn.android.system.RuntimePermissions;
import com.nhn.webkit.CookieManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class DownloadRequest {

    /**
     * Callbacks that run inside the connection's onServiceConnected and onServiceDisconnected
     * while the singleton's lock is held.
     */
    public interface ConnectionListener{
        public void onDisconnected();

        public void onConnected();
    }

    /**
     * Created lazily in getInstance under the class lock, so concurrent first calls still share
     * one object.
     */
    private static DownloadRequest instance = null;

    /**
     * One connection per Context. bind adds an entry only when bindService returns true, and
     * unbind removes it.
     */
    private Map<Context, DownloadConnection> connections = new HashMap<Context, DownloadConnection>();


    private DownloadRequest() {
    }

    /**
     * Holds the binder interface for one bound Context. service stays null until
     * onServiceConnected runs, and callers treat null as "not connected yet".
     */
    private class DownloadConnection implements ServiceConnection {

        private ConnectionListener listener;
        private IDownloadService service;

        private DownloadConnection(ConnectionListener listener){
            this.listener = listener;
        }

        public IDownloadService getService(){
            return this.service;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logger.d("csm", "onServiceConnected");
            // Locking on the outer instance means a call such as cancel sees either no service or
            // a fully set one, never a half-finished update.
            synchronized(DownloadRequest.this){
                this.service = IDownloadService.Stub.asInterface(service);
                listener.onConnected();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger.d("csm", "onServiceDisconnected");
            synchronized(DownloadRequest.this){
                // Clearing the service makes later calls through this connection return their
                // default results instead of using a dead binder.
                this.service = null;
                listener.onDisconnected();
                connections.remove(listener);
            }
        }
    }

    /**
     * Reads the cookie for url from CookieManager and sends it along with the other arguments.
     * Returns the service's result, or 0 when the binder has not arrived or the remote call throws
     * RemoteException.
     */
    private int addDownload(DownloadConnection conn, final String url, final String path, final boolean openOnFinish, final int linkType
            , String referrerPageUrl, String mediaType, String fileName) {
        int rslt = 0;
        synchronized(this){
            try {
                IDownloadService service = conn.getService();
                if(service != null){
                    String cookie = CookieManager.getInstance().getCookie(url);
                    rslt = service.addDownload(url, path, openOnFinish, linkType, referrerPageUrl, mediaType, fileName, cookie);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            Logger.d("csm", "DownloadRequest addService : " + rslt);
        }

        return rslt;
    }

    public static DownloadRequest getInstance(){
        synchronized(DownloadRequest.class){
            if(instance == null){
                instance = new DownloadRequest();
            }
            return instance;
        }
    }

    /**
     * Copies the arguments into a final DownloadEntry so the permission callback, which may run
     * after this method returns, can read it. openOnFinish is stored as showNotification. The
     * Context must be an Activity, or the cast throws ClassCastException.
     */
    private void requestStorageAndStart(final Context context, final String url, final String path, final boolean openOnFinish, final int linkType,
                                        final String referrerPageUrl, final String mediaType, final String fileName, final String cookie) {
        synchronized(this){

            final DownloadEntry entry = new DownloadEntry();
            entry.downloadUrl = url;
            entry.filePath = path;
            entry.showNotification = openOnFinish;
            entry.type = linkType;
            entry.referer = referrerPageUrl;
            entry.mimeType = mediaType;
            entry.fileName = fileName;
            entry.cookie = cookie;

            // The download service is started only after storage permission is granted.
            RuntimePermissions.requestStorage((Activity)context, new RuntimePermissions.OnPermissionResult() {
                @Override
                public void onResult(int requestCode, boolean granted, String[] deniedPermissions) {
                    if(granted){
                        // Creates the target directory if it is missing, now that storage access
                        // is granted.
                        File pathFile = new File(entry.filePath);
                        if (!pathFile.exists())
                            pathFile.mkdirs();

                        Intent intent = new Intent(context, DownloadService.class);
                        intent.putExtra("extra_downloadentry", entry);
                        // startService returns null when the service cannot be found. The failure
                        // toast uses the application context rather than the caller's.
                        ComponentName service = context.startService(intent);
                        if(service == null){
                            Toast.makeText(SearchApplication.getAppContext(), R.string.startdownload_failed, Toast.LENGTH_SHORT).show();
                        }
                    }
                    else{
                        PermissionDeniedHandler.onDenied((Activity) context, requestCode);
                    }
                }
            });

        }
    }

    /**
     * Needs an earlier bind for this Context and fails with 0 if there is none. Saves to the
     * external Download directory with openOnFinish false and no file name, and ORs 0x10000 into
     * linkType, so 2 becomes 0x10002.
     */
    public int download(Context context, String url, final int linkType, String referrerPageUrl, String mediaType) {
        DownloadConnection conn = connections.get(context);
        if(conn != null){
            String path = Environment.getExternalStorageDirectory() + "/" + "Download";
            File pathFile = new File(path);
            if (!pathFile.exists()) {
                pathFile.mkdirs();
            }

            return addDownload(conn, url, path, false, linkType | 0x10000
                    , referrerPageUrl, mediaType, null);
        }

        return 0;
    }

    /**
     * Returns null when the Context is not bound, the binder has not arrived, or the remote call
     * fails.
     */
    public Bundle getDownloadList(final Context context, boolean active) {
        synchronized(this){
            Bundle data = null;
            try {
                DownloadConnection conn = connections.get(context);
                IDownloadService service = null;
                if(conn != null && (service = conn.getService()) != null){
                    data = service.getDownloadList(active);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            return data;
        }
    }

    /**
     * Goes through the permission path without a referrer, media type or file name. The service
     * does the work, so no binding is needed.
     */
    public void downloadToPath(Context context, String url, String path, boolean openOnFinish,
                               int linkType, String cookie) {
        File pathFile = new File(path);
        if (!pathFile.exists()) {
            pathFile.mkdirs();
        }

        requestStorageAndStart(context, url, path, openOnFinish, linkType
                , null, null, null, cookie);
    }

    /**
     * Same as downloadToDefaultDirWithExtra with a null cookie.
     */
    public void downloadToDefaultDir(final Context context, final String url, boolean openOnFinish,
                                     final int linkType, final String referrerPageUrl, final String mediaType, final String fileName) {
        downloadToDefaultDirWithExtra(context, url, openOnFinish, linkType, referrerPageUrl, mediaType, fileName, null);
    }

    /**
     * Target is the "Download" folder under external storage. The folder is created here and again
     * after permission is granted.
     */
    public void downloadToDefaultDirWithExtra(final Context context, final String url,
                                              final boolean openOnFinish, final int linkType, final String referrerPageUrl, final String mediaType, final String fileName, final String cookie) {
        String path = Environment.getExternalStorageDirectory() + "/" + "Download";
        File pathFile = new File(path);
        if (!pathFile.exists()) {
            pathFile.mkdirs();
        }

        requestStorageAndStart(context, url, path, openOnFinish, linkType
                , referrerPageUrl, mediaType, fileName, cookie);
    }

    /**
     * Returns false when no connected service exists for this Context or the remote call fails.
     */
    public boolean cancel(final Context context, final int id) {
        synchronized(this){
            Logger.d("csm", "DownloadRequest cancel : " + id);
            boolean rslt = false;
            try {
                DownloadConnection conn = connections.get(context);
                IDownloadService service = null;
                if(conn != null && (service = conn.getService()) != null){
                    rslt = service.cancel(id);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return rslt;
        }
    }

    /**
     * Returns false if this Context already has an entry, even if that connection is still waiting
     * for its binder; the first listener is kept. A new connection is stored only when bindService
     * succeeds, so a failed bind leaves nothing behind.
     */
    public boolean bind(Context context, ConnectionListener listener)
    {
        synchronized(this){
            Logger.d("csm", "bind");
            boolean rslt = true;

            Intent intent = new Intent(context, DownloadService.class);
            if(!connections.containsKey(context)){
                DownloadConnection conn = new DownloadConnection(listener);
                rslt = context.bindService(intent
                        , conn, Context.BIND_AUTO_CREATE);

                if(rslt){
                    connections.put(context, conn);
                }
            }
            else{
                rslt = false;
            }
            return rslt;
        }
    }

    /**
     * Runs without the lock and returns -1 when the Context has no connected service or the remote
     * call fails.
     */
    public int getStatus(Context context, int id)
    {
        int rslt = -1;
        try {
            DownloadConnection conn = connections.get(context);
            IDownloadService service = null;
            if(conn != null && (service = conn.getService()) != null){
                rslt = service.getStatus(id);
            }

        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return rslt;
    }

    /**
     * Removes the entry only if unbindService does not throw. After this, calls made with this
     * Context return their defaults until bind is called again.
     */
    public void unbind(Context context, ConnectionListener listener) {
        synchronized(this){
            Logger.d("csm", "stop");

            if(connections.containsKey(context)){
                try{
                    context.unbindService(connections.get(context));
                    connections.remove(context);
                }
                catch(Exception e){
                    e.printStackTrace();
                }
            }
        }

    }
}
