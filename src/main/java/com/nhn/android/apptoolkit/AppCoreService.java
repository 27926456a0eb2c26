/*
 * Lazily created singleton on top of McKernel that attaches wrapper handlers to network connectors
 * and routes kernel events. Each registerToMsgWnd overload wraps the caller's handler together
 * with this service, installs the wrapper on the connector and keeps it in a map keyed by that
 * connector. The matching unregisterToMsgWnd clears the connector's handler and drops the map
 * entry. doAction forwards an event to its AppCoreRunnable payload only when the event id equals
 * mEventConn.
 */
package com.nhn.android.apptoolkit;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.HashMap;
import java.util.Map;

public class AppCoreService extends McKernel {

	static AppCoreService mInstance = null;
	/**
	 * Id of the events doAction forwards; by default 0, so events with id 0 are forwarded.
	 */
	public int  mEventConn = 0;
    
    Map<HttpJsonDataConnector, JSONDataConnectorListenerImpl> mJSONDataConnetorHandlers =
		new HashMap<HttpJsonDataConnector, JSONDataConnectorListenerImpl>();
	
	Map<ListConnection, ListConnectionHandlerImpl> mListConnectionHandlers = 
		new HashMap<ListConnection, ListConnectionHandlerImpl>();
	
	Map<ListDownloader, ListDownloaderHandlerImpl> mListDownloaderHandlers =
		new HashMap<ListDownloader, ListDownloaderHandlerImpl>();
	
    /**
     * Resolves a launcher intent whose class name is package_name followed by class_name, e.g.
     * "com.a" and ".Main" give "com.a.Main"; returns false if any argument is null or no activity
     * resolves.
     */
    public static boolean checkPackage(Context mContext, String package_name, String class_name) {
		if (mContext != null && package_name != null && class_name != null) {
			PackageManager pm = mContext.getPackageManager();
			
			Intent mIntent = new Intent(Intent.ACTION_MAIN, null);
			ComponentName cn = new ComponentName(package_name, package_name + class_name);
			mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			mIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			
			mIntent.setComponent(cn);
			
			ResolveInfo info = pm.resolveActivity(mIntent, 0);
			if (info != null) {
				return true;
			}
		}
		
		return false;
	}

	protected AppCoreService()
	{
	}
	
    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static AppCoreService getInstance() {
    	if (mInstance == null) {
    		mInstance = new AppCoreService();
    	}
    	return mInstance;
    }
    
    @Override
    protected int doAction(AppEvent event)
    {
    	// The cast runs before the id check, so every event payload must be an AppCoreRunnable or
    	// a ClassCastException is thrown.
    	AppCoreRunnable runnableImpl = (AppCoreRunnable)event.getObject();
   	
    	if (event.getEventID() == mEventConn)
    	{
    		runnableImpl.sendEvent(event);
    	}

    	return 0;
    }
    
    /**
     * 메모리 영역을 정리 하도록 한다.
     */
    public void gc()
    {
    	// Pending finalizers run first, so objects they release can be reclaimed by the following
    	// collection request.
    	System.runFinalization();
    	Runtime.getRuntime().gc();
    }
    
    public void registerToMsgWnd(HttpJsonDataConnector con, JSONDataConnectorListener handler) {
		JSONDataConnectorListenerImpl impl = new JSONDataConnectorListenerImpl(this, handler);
		con.setEventHandler(impl);
		// The map keeps the connector and wrapper reachable until unregistered; registering the
		// same connector again replaces its entry and handler.
		mJSONDataConnetorHandlers.put(con, impl);
	}
	
	public void registerToMsgWnd(ListConnection con, ListConnectionHandler handler) {
		ListConnectionHandlerImpl impl = new ListConnectionHandlerImpl(this, handler);
		con.setEventHandler(impl);
		mListConnectionHandlers.put(con, impl);
	}
	
	public void registerToMsgWnd(ListDownloader con, ListDownloaderHandler handler) {
		ListDownloaderHandlerImpl impl = new ListDownloaderHandlerImpl(this, handler);
		con.setEventHandler(impl);
		mListDownloaderHandlers.put(con, impl);
	}
	
	@Override
	public boolean start() {
		return super.start();
	}

	@Override
	public void stop() {
		super.stop();
	}

	public void unregisterToMsgWnd(HttpJsonDataConnector con) {
		con.setEventHandler(null);
		JSONDataConnectorListenerImpl impl = mJSONDataConnetorHandlers.remove(con);
		// Only the JSON path also detaches the caller's handler from the removed wrapper.
		if (impl != null) impl.mRealHandler = null;
	}
	
	public void unregisterToMsgWnd(ListConnection con) {
		con.setEventHandler(null);
		mListConnectionHandlers.remove(con);
	}
	
	public void unregisterToMsgWnd(ListDownloader con) {
		con.setEventHandler(null);
		mListDownloaderHandlers.remove(con);
	}
}
