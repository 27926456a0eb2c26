/*
 * Downloads queued URLs one at a time. A Timer fires TimerTaskImpl every 50 ms; it starts the head
 * item on its own thread and, once that item has finished, removes it and reports it to the
 * ListDownloaderHandler. File paths are built from mDirPath, mFileNamePrefix and a name taken from
 * the URL or its hash. addItem, removeItem, stop and the timer task lock the downloader while
 * touching the queue.
 */
package com.nhn.android.apptoolkit;

import java.io.File;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.Date;
import java.util.LinkedList;
import java.util.Timer;

/**
 * 根据URL地址下载文件到指定的文件路径。
 */

public class ListDownloader
{
	/**
	 * Item lifecycle: STATE_INITAL until the timer starts it, STATE_PROGRESSING while its thread
	 * runs, then STATE_COMPLETED on HTTP 200 or STATE_ERROR otherwise.
	 */
	public static final int STATE_INITAL = 0x0;
	public static final int STATE_PROGRESSING = 0x1;
	public static final int STATE_COMPLETED = 0x2;
	public static final int STATE_ERROR = 0x3;
	/** 默认文件下载路径。 */	
	public String mDirPath;
	
	public String mFileNamePrefix; 
	
	/** Downloader事件通知处理器。 */
	private ListDownloaderHandler mEventHandler ;
	/** 下载任务队列。 */
	private LinkedList<ListDownloadItem> mItemList;
	/** 定时器。 */
	private Timer mTimer;
	public boolean mHashedFileName;
	/** 构造函数。*/
	public ListDownloader()
	{
		mFileNamePrefix ="";
		mHashedFileName = false;
		mEventHandler = null;
		mTimer = null;
		mItemList = new LinkedList<ListDownloadItem>();
		// Builds the default directory "/sdcard/" with the platform separator, ending in a
		// separator so a file name can be appended directly.
		mDirPath = File.separator;
		mDirPath += "sdcard";
		mDirPath += File.separator;
	}
	
	/**
	添加一个下载对象到下载队列。
	@param	uri	String - 下载对象的URL地址。
	@param	stream	OutputStream - 下载输出流。
	@param	param	Object - 用户自定义参数。
	@return	int	 - 0。
	 */
	public synchronized int addItem(String uri, OutputStream stream, Object param, boolean is_purge) {
		ListDownloadItem item = null;
		String szFileName;
		if(mHashedFileName == true){
			szFileName = String.format("%d", uri.hashCode());
		}else{
			int i = uri.lastIndexOf('/');
			szFileName=uri.substring(i+1).trim();
			int nPos = szFileName.indexOf('?', 0);
			if_found: if( nPos != -1 ){
				szFileName = URLDecoder.decode(szFileName.substring(0, nPos));			
				szFileName = lastPathSegment(szFileName);
			}
		}
		item = new ListDownloadItem(this, uri, mDirPath+mFileNamePrefix+szFileName, stream, param);
		mItemList.addLast(item);
		return 0;
	}
	
	/**
	 * Delegates with a null stream, so the item writes to the path addItem derives from the URL;
	 * szFileName plays no part.
	 */
	public int addItem(String szURL, String szFileName, Object param){
		return this.addItem(szURL, null, param, true);
	}

	private static String lastPathSegment(String name) {
		// Takes the later of '/' and the platform separator. When neither is present, nSep is -1
		// and the whole name is returned.
		int nSep = Math.max(name.lastIndexOf('/'), name.lastIndexOf(File.separatorChar));
		return name.substring(nSep + 1);
	}


	/**
	清除所有的下载对象。
	 */
	public void clearItem() {
		mItemList.clear();
	}
	
	/**
	获得下载事件通知处理器。
	 */
	public ListDownloaderHandler getEventHandler() {
		return this.mEventHandler;
	}

	/**
	 * Matches the path addItem builds only when hashing is off and the URL has no '?'.
	 */
	public String getFilePathName(String szURL)
	{
		String szFileName;
		int i = szURL.lastIndexOf('/');
		szFileName=szURL.substring(i+1).trim();
		return mDirPath+mFileNamePrefix+szFileName;
	}
	
	/**
	获得下载对象的数量。
	@return	int - 下载对象的数量。
	 */
	public int getItemSize() {
		return mItemList.size();
	}	
	
	/**
	从下载队列中删除一个下载对象。
	@param	param	Object - 下载对象的用户自定义参数。
	 */
	public synchronized int removeItem( Object param ) {
		// Matches by identity. It returns the removed item's index, or 0 when nothing matched, so
		// 0 alone does not tell those cases apart. A running item is only dequeued, not stopped.
		int i = 0;
		for( ; i < mItemList.size() ; i++){
			ListDownloadItem item = mItemList.get(i);
			if_sel: if(item != null){		
				if( item.getParam() == param){
					break;
				}
			}
		}
			
		if( i < mItemList.size()){
			mItemList.remove(i);
		}else{
			i = 0;
		}
		return i;
	}

	
	/**
	从下载队列中删除一个下载对象。
	@param	szURL	String - 下载对象的URL地址。
	 */
	public synchronized int removeItem(String szURL) {
		// Same as the parameter version, but matches the URL by exact string equality.
		int i = 0;
		for( ; i < mItemList.size() ; i++){
			ListDownloadItem item = mItemList.get(i);
			if_sel: if(item != null){		
				if( item.getURL().compareTo(szURL) == 0){
					break;
				}
			}
		}
		if( i < mItemList.size() ){
			mItemList.remove(i);
		}else{
			i = 0;
		}
		return i;
	}
	
	
	/**
	设置默认下载路径。
	@param	szPathName	String - 默认下载路径，默认使用“/”作为路经分隔符，路径格式必须以“/”结尾.
	 */
	public void setDefaultPath(String szPathName) {
		this.mDirPath = szPathName;
	}
	
	public void setEnableHashedFileName(boolean bEnabled)
	{
		this.mHashedFileName = bEnabled;
	}

	/**
	设置下载事件通知处理器。
	@param	handler	ListDownloaderHandler - 下载事件通知处理器。
	 */
	public void setEventHandler( ListDownloaderHandler handler) {
		mEventHandler  = handler;
	}
	
	
	/**
	开始下载线程。
	@return	boolean	 - 始终返回true。
	 */
	public boolean start() {
		// Only the first call schedules the timer, starting now and repeating every 50 ms; later
		// calls change nothing.
		if( this.mTimer == null )
		{
			mTimer = new Timer();
			mTimer.scheduleAtFixedRate(new TimerTaskImpl(this), new Date(), 50);
		}
		return true;
	}

	/**
	停止下载线程。
	 */
	public synchronized void stop() {
		// Does nothing if the timer was never started. Otherwise it cancels the timer, then flags
		// each queued item to stop and removes it, head first.
		ListDownloadItem item;
		if( this.mTimer != null )
		{
			this.mTimer.cancel();
			this.mTimer = null;
		}
		else
			return;
		if( this.mItemList.size() > 0 )
		{
			item = mItemList.getFirst();
		}
		else
			item = null;
		while( item != null ){
			item.stop();
			mItemList.remove(item);
			
			if( this.mItemList.size() > 0 )
			{
				item = mItemList.getFirst();
			}
			else
				item = null;
		}
	}
	

	/**
	 * One queued download: the URL, the file it goes to (or the given stream) and the caller's
	 * parameter. start() runs it on its own thread; the timer task reports it when it is done.
	 */
	public static class ListDownloadItem
	{
		ListDownloader mDownloader;
		String mURL;
		public String mPathName;
		OutputStream mStream;
		public Object mParam;
		/**
		 * Volatile because the download thread writes it and the timer thread reads it. Reading it
		 * also makes the earlier write to mResultCode visible.
		 */
		public volatile int mState = STATE_INITAL;
		public int mResultCode = 0;
		/**
		 * Set by stop() from another thread and polled between buffer writes in download.
		 */
		volatile boolean mStop = false;
		Thread mThread;

		public ListDownloadItem(ListDownloader downloader, String uri, String pathName, OutputStream stream, Object param)
		{
			mDownloader = downloader;
			mURL = uri;
			mPathName = pathName;
			mStream = stream;
			mParam = param;
		}

		public Object getParam() {
			return mParam;
		}

		public String getURL() {
			return mURL;
		}

		public int getState() {
			return mState;
		}

		void start() {
			// Set before the thread starts, so the next timer tick does not start the same item
			// again.
			mState = STATE_PROGRESSING;
			mThread = new Thread(new Runnable() {
				public void run() {
					mResultCode = download();
					mState = (mResultCode == java.net.HttpURLConnection.HTTP_OK) ? STATE_COMPLETED : STATE_ERROR;
				}
			});
			mThread.start();
		}

		public void stop() {
			mStop = true;
		}

		/**
		 * Returns the HTTP status without reading the body when it is not 200. Otherwise it copies
		 * the body to the given stream, or to a new file at mPathName. It returns -1 when stopped
		 * mid-copy or on any exception.
		 */
		int download() {
			java.net.HttpURLConnection conn = null;
			OutputStream out = mStream;
			try {
				conn = (java.net.HttpURLConnection) new java.net.URL(mURL).openConnection();
				int status = conn.getResponseCode();
				if (status != java.net.HttpURLConnection.HTTP_OK)
					return status;
				java.io.InputStream in = conn.getInputStream();
				if (out == null)
					out = new java.io.FileOutputStream(mPathName);
				byte[] buffer = new byte[4096];
				int read;
				while (!mStop && (read = in.read(buffer)) > 0)
					out.write(buffer, 0, read);
				in.close();
				return mStop ? -1 : java.net.HttpURLConnection.HTTP_OK;
			} catch (Exception e) {
				e.printStackTrace();
				return -1;
			} finally {
				// Closes only a stream it opened itself; a caller's stream is left open.
				if (out != null && out != mStream) {
					try { out.close(); } catch (Exception e) { }
				}
				if (conn != null)
					conn.disconnect();
			}
		}
	}

	/**
	 * Timer step: starts the head item if it has not started, and reports and removes it once it
	 * has finished, so items download one after another.
	 */
	static class TimerTaskImpl extends java.util.TimerTask
	{
		ListDownloader mDownloader;

		TimerTaskImpl(ListDownloader downloader) {
			mDownloader = downloader;
		}

		@Override
		public void run() {
			ListDownloadItem item;
			synchronized (mDownloader) {
				if (mDownloader.mItemList.isEmpty())
					return;
				item = mDownloader.mItemList.getFirst();
			}
			ListDownloaderHandler handler = mDownloader.mEventHandler;
			if (item.mState == STATE_INITAL) {
				item.start();
				if (handler != null)
					handler.onNewItem(item);
			} else if (item.mState == STATE_COMPLETED || item.mState == STATE_ERROR) {
				synchronized (mDownloader) {
					mDownloader.mItemList.remove(item);
				}
				if (handler != null)
					handler.onResult(item.mResultCode, item);
			}
		}
	}
}
