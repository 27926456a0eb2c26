/*
 * Process-wide singleton that holds the crash reporting settings: mode, restore target device, the
 * sending switch and the debug switch. start stores all four, asks CrashReporter to send stored
 * reports, and only then registers the native crash handler. That order puts the settings in place
 * before any native callback reads them. NativeCrashHandler later reads isSending, getMode and
 * getTargetDevice to decide whether to report a crash and whether to restore the browser.
 */
package com.nhn.android.search.crashreport;

import android.content.Context;

import com.nhn.android.log.Logger;
import com.nhn.android.search.crashreport.ReportConstants.Mode;
import com.nhn.android.search.crashreport.ReportConstants.RestoreTargetDevice;

public class CrashReportManager extends CrashReportBase {
	
	private static CrashReportManager instance;
	private boolean sending = false;
	private boolean debugMode = false;
	private Mode mode = Mode.RESTORE;
	private RestoreTargetDevice targetDevice = RestoreTargetDevice.PAN;
	
	private CrashReportManager(Context context) {
		super(context);
	}
	
	/**
	 * Only the first caller's context is kept, and later contexts are ignored. Locking on the
	 * class stops two threads from each creating an instance.
	 */
	public static CrashReportManager getInstance(Context context) {
		
        synchronized (CrashReportManager.class) {
        	
        	if(instance == null) {
        		instance =new CrashReportManager(context);
        	}
            return instance;
        }
	}
	
	@Override
	protected void sendPendingReports() {
		CrashReporter.getInstance(context).sendStoredReports();
	}
	
	public void setMode(Mode mode){
		this.mode = mode;
	}
	
	public void start(Mode mode, RestoreTargetDevice targetDevice, boolean sending, boolean debugMode){
		Logger.e("NativeCrashActivity", "isNativeCrashSending =" + sending);
		setMode(mode);
		setTargetDevice(targetDevice);
		setSending(sending);
		setDebugMode(debugMode);
		sendPendingReports();
		NativeCrashHandler.getInstance().registerNativeCrashHandler(context);
	}
	
	public void setTargetDevice(RestoreTargetDevice targetDevice){
		this.targetDevice = targetDevice;
	}
	
	public void setSending(boolean isSending){
		this.sending  = isSending;
	}
	
	public Mode getMode(){
		return mode;
	}

	public void setDebugMode(boolean isDebugMode){
		// Passing false only clears the flag and does not undo an earlier Logger.setDebugMode
		// call.
		if(isDebugMode){
			Logger.setDebugMode();
		}
		this.debugMode  = isDebugMode;
	}
	
	public RestoreTargetDevice getTargetDevice(){
		return targetDevice;
	}
	
	public boolean isSending(){
		return sending;
	}

	public boolean isDebugMode(){
		return debugMode;
	}
}
