/*
 * Runs a worker thread that passes queued AppEvents to doAction in arrival order; subclasses
 * override doAction. sendEvent queues only after start() has created the thread, returning -1
 * before that and 1 after.
 */
package com.nhn.android.apptoolkit;

import java.util.LinkedList;

public class McKernel implements Runnable
{
	final LinkedList<AppEvent> mEventList = new LinkedList<AppEvent>();

	volatile boolean mRunning = false;
	Thread mThread;		
	
	protected int doAction(AppEvent appEvent) {
		return 0;
	}

	@Override
	public void run() {
		while( mRunning ){
			boolean bHasEvent;
			synchronized( mEventList ){ bHasEvent = mEventList.size() > 0; }
			if( bHasEvent ){
				if( mRunning )
				{
					AppEvent event;
					synchronized( mEventList ){ event = mEventList.getFirst(); }
					this.doAction(event);
					// The head is removed only after doAction returns, so the event stays queued
					// while it is handled.
					synchronized( mEventList ){ mEventList.removeFirst(); }
				}
			}else{
				try {
					Thread.sleep(100);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	

	public int sendEvent(AppEvent event)
	{
		int nRet = -1;
		if( mThread == null )
			nRet = -1;
		else
		{
			synchronized( mEventList ){ mEventList.add(event); }
			nRet = 1;
		}
		
		return nRet;
	}

	/**
	 * Returns false once a thread exists, even after stop(), since mThread is kept.
	 */
	public boolean start(){
		boolean bRet = true;
		
		if(mThread == null){
			mRunning = true;
			mThread = new Thread(this);
			mThread.start();
		}else{
			bRet = false;
		}
		
		return bRet;
	}
	
	public void stop(){
		if(mThread != null){
			mRunning = false;
			// The interrupt wakes the 100 ms sleep so the loop sees mRunning as false sooner.
			mThread.interrupt();
		}
	}
}
