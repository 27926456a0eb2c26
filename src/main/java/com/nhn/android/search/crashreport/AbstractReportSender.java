/*
 * Base for crash report senders. Subclasses turn a message and exception into report text, and
 * sendReport hands each ReportInfo to a new ReportSendTask. describeMemory is a separate static
 * helper that logs and returns native and Java heap figures in megabytes.
 */
package com.nhn.android.search.crashreport;

import android.content.Context;
import android.os.Debug;

import com.nhn.android.log.Logger;

import java.text.DecimalFormat;

public abstract class AbstractReportSender {

	protected final Context context;

	public AbstractReportSender(Context context) {
		this.context = context;
	}
	
	public static enum SendLevel{
		INFO,
		DEBUG,
		WARN,
		FATAL,
		ERROR
	};
	
	protected void sendReport(ReportInfo reportInfo){
		// Each call creates and starts a new task for this one report.
		new ReportSendTask(reportInfo).execute();
	}

	public abstract String buildReportMessage(Context context, String message, Exception e, Throwable throwable);
	
	/**
	 * Returns a short string that describes the current amount of used and
	 * available memory.
	 * 
	 * @param klass 
	 *            The class that called this method.
	 * @return The memory usage information string.
	 */
	public static final String describeMemory(Class<?> klass) {
		StringBuilder msg = new StringBuilder();
		// Byte counts are divided by 1048576 (1024 x 1024) to get megabytes, so 3145728 bytes
		// prints as 3.00, since the format always shows exactly two decimals.
		Double allocated = new Double(Debug.getNativeHeapAllocatedSize())/new Double((1048576));
	    Double available = new Double(Debug.getNativeHeapSize())/1048576.0; 
	    Double free = new Double(Debug.getNativeHeapFreeSize())/1048576.0;	
	    
	    DecimalFormat df = new DecimalFormat();  
	    df.setMaximumFractionDigits(2);  
	    df.setMinimumFractionDigits(2); 
	    msg.append("heap native: allocated " + df.format(allocated) + "MB of " + df.format(available)
				+ "MB (" + df.format(free) + "MB free) in [" + klass.getName().replaceAll("com.myapp.android.", "") + "]");   
	    msg.append("\n");
	    // The second line covers the Java heap: totalMemory is shown as allocated, maxMemory as
	    // the limit and freeMemory as free.
	    msg.append("memory : allocated: " + df.format(new Double(Runtime.getRuntime().totalMemory()/1048576.0)) + "MB of " + df.format(new Double(Runtime.getRuntime().maxMemory()/1048576.0))
	    		+ "MB ("+ df.format(new Double(Runtime.getRuntime().freeMemory()/1048576.0))+ "MB free)");
	    msg.append("\n");
	    
	    Logger.e("memoryTracking", msg.toString());
	    
		return msg.toString();
	}
}
