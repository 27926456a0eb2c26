/*
 * Loads an XML list from an HTTP response or a local file and turns each item under the root XPath
 * into either a DataMapObject for a DataObjectWriter or a DbRow passed to updateRow. onResult or
 * openFile hands the bytes to parseXML, which by default runs SAXListXmlParser inside one SQLite
 * transaction. The parser calls back onStartItem, onElement and onEndItem to build the current
 * item. The outcome reaches the writer through the UIProxy Handler and reaches the
 * ListConnectionHandler directly. create() must run before the setXPath methods or any open call,
 * because it builds the parser and fetches DbManager.
 */
package com.nhn.android.apptoolkit;

import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;

import com.nhn.android.apptoolkit.SAXListXmlParser.FilterType;
import com.nhn.android.apptoolkit.SAXListXmlParser.SAXNode;
import com.nhn.android.baseapi.annotation.DataMapObject;
import com.nhn.android.log.Logger;
import com.nhn.android.network.HttpBaseSession;
import com.nhn.android.network.HttpContent;
import com.nhn.android.network.HttpMessage;
import com.nhn.android.network.HttpRequestParam;
import com.nhn.android.network.HttpSessionHandler;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

public class ListConnection implements  ListXmlParserHandler,
										HttpSessionHandler
{
	/**
	 * A lazily created shared holder of one Handler. The ListConnection constructor calls
	 * getInstance, so the thread that builds the first connection must have a Looper, and every
	 * result message is handled on that thread.
	 */
	public static class UIProxy
	{
		static UIProxy mInstance = null;
		
		static public UIProxy  getInstance()
		{
			if( mInstance == null )
			{
				mInstance = new UIProxy();
			}
			return mInstance;
		}
		Handler mUIProxy = new Handler(new Handler.Callback() {
			public boolean handleMessage(Message msg) {
				
				// The cast holds because ListConnection.fireResult, the only caller of fireResult
				// here, always passes the connection itself as the message object.
				ListConnection connection = (ListConnection)msg.obj;
				// The writer is read when the message is delivered, not when it was posted, so a
				// writer cleared in between gets no callback.
				if(connection.mDataWriter != null)
				{
					connection.mDataWriter.onResult(msg.what, connection);
				}
				
				return true;
			}
		});
		
		void fireResult(int nID, Object param)
		{
			mUIProxy.obtainMessage(nID, 0, 0, param).sendToTarget();
		}
	};
	/**
	 * The DbRow being filled for the current root item when no writer is set; onStartItem replaces
	 * it and onEndItem passes it to updateRow.
	 */
	DbRow mCurrRow;
	/**
	 * Collects elements named in mSubXPathFilter for the current item; it exists only while sub
	 * filters are set and is dropped at the item's end.
	 */
	DbRow mCurrSubRow;	
	String mTableName;
	/**
	 * The writer-supplied object for the current root item; it is only used when mDataWriter is
	 * non-null.
	 */
	DataMapObject mCurrNode;
	/**
	 * When non-null, parsed items go to this writer instead of being built into DbRows, and
	 * results are also posted to it on the UI thread.
	 */
	public DataObjectWriter mDataWriter;
	protected HttpBaseSession.RequestHandler mRequstHandler;
	public String mCookie;
	
	public ListConnection()
	{
		mPathName= null;
		mUseDB = true;
		mState = STATE_UNKNOWN;
		mHandler = null;
		mXmlParser = null;
		mXPathColumnList = null;
		mSubXPathFilter = null;
		mXPathFilterList = null;
		mDbManager=null;
		mRequstHandler = null;
		mCurrRow = null;
		mCurrSubRow = null;
		mTableName = "ToonList_TBL";
		mCurrNode = null;
		mDataWriter = null;
		// Forces the UIProxy, and therefore its Handler, to exist on the constructing thread
		// before any result can be posted.
		UIProxy.getInstance();
		mState = STATE_INITIAL;
	}
	public static int TYPE_LIST;
	/* Public Definition */
	public static final int METHOD_GET = 0x0;
	public static final int METHOD_POST = 0x1;
	public static final int METHOD_DELETE = 0x2;
		
	public static final int TYPE_FILE = 0x1;
	public static final int TYPE_DB = 0x2;
	public static final int STATE_UNKNOWN = -1; 

	public static final int STATE_INITIAL = 0x0;
	public static final int STATE_SENT_REQUEST = 0x1;
	public static final int STATE_RECV_RESPONSE = 0x2;
	public static final int STATE_STOPPING = 0x3;
	public static final int STATE_STOPPED = 0x4;
	
	/**
	 * Set to STATE_INITIAL by the constructor, STATE_SENT_REQUEST by openURL and STATE_STOPPING
	 * then STATE_STOPPED by stop; onResult and parseXML stop reporting while it is stopping or
	 * stopped.
	 */
	protected int mState;
	protected HttpBaseSession mHttpSession;
	String mPathName;
	protected boolean mUseDB;
	protected ListConnectionHandler mHandler;
	protected SAXListXmlParser mXmlParser ;
	XPathColumnList mXPathColumnList;
	String[] mSubXPathFilter;
	String[] mXPathFilterList;
	protected  DbManager mDbManager;
	/**
	 * When true, parseXML wraps each parse in one SQLite transaction, so a failed parse rolls back
	 * every row it wrote.
	 */
	boolean mUseTransaction = true;
	
	public void close()
	{
		stop();
	}

	/**
	 * Both overloads ignore their arguments. Each one only builds a parser that calls back into
	 * this object and takes the DbManager singleton.
	 */
	public boolean create(int nType, boolean bCompress, String pathName)
	{
		mXmlParser = new SAXListXmlParser(this);
		mDbManager = DbManager.getInstance();
		
		return true;
	}
	public boolean create(boolean bCompress)
	{
		mXmlParser = new SAXListXmlParser(this);
		mDbManager = DbManager.getInstance();

		return true;
	}
	/**
	 * Overridable factory, so a subclass can supply its own DbRow type for mCurrRow and
	 * mCurrSubRow.
	 */
	protected DbRow createDbRow()
	{
		return new DbRow();
	}
	/**
	 * Posts asynchronously and swallows any exception, so a posting failure cannot break the
	 * network or parse callback that reports it.
	 */
	void fireResult(int nID, Object param)
	{
		try{
			if(UIProxy.getInstance() != null)
			{
				UIProxy.getInstance().fireResult(nID, param);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	int getElementText(byte[] buffer, int nStart, byte[] outData){

		return 0;
	}
	public int getErrorCode()
	{
		return 0;
	}
	/**
	 * Maps each node name from the parser's node list to itself, so repeated names collapse into
	 * one entry; the map is empty when the parser has no list.
	 */
	public Map<String, String> getSubRowList()
	{
		Map<String, String> subRowList = new HashMap<String, String>();
		Vector<SAXNode> list = mXmlParser.getNodeList();
		if(list != null)
		{
			for(int i=0; i<list.size(); i++)
			{
				SAXListXmlParser.SAXNode node = list.get(i);
				subRowList.put(node.mName, node.mName);
			}
		}
	
		return subRowList;
	}
	/**
	 * Routes one parsed element. XPathListFilter elements go to updateItem. Otherwise, sub-filter
	 * names go to mCurrSubRow, and names that map to a column go to mCurrNode or mCurrRow. Other
	 * names are dropped. For example, with sub filter {"tag"} and no column for "tag", a
	 * SubPathFilter element "tag" is added at the first loop and skipped at the second.
	 */
	@Override public void onElement(String name, String value,
			Object param, FilterType nFilterType)
	{
		// mXPathColumnList comes from setXPathColumn, which must be called before any parse.
		String szColumnName = mXPathColumnList.getColumn(name);
		if( nFilterType == FilterType.XPathListFilter)
		{
			this.updateItem(name, value);
		}
		else 
		{
			if( nFilterType == FilterType.SubPathFilter )
			{
				for( int i=0; i<mSubXPathFilter.length; i++ )
				{
					if(mSubXPathFilter[i].equalsIgnoreCase(name))
					{
						// Names match case-insensitively, and the break stops at the first match
						// so the value is added once.
						mCurrSubRow.add(name, value);
						break;
					}
				}
			}
			// An element with no mapped column is kept only if it is named in the sub-filter list.
			if( szColumnName == null || szColumnName.length() <=0 )
			{
				if(mSubXPathFilter != null && mSubXPathFilter.length > 0 )
				{
					for( int i=0; i<mSubXPathFilter.length; i++ )
					{
						if(mSubXPathFilter[i].equalsIgnoreCase(name))
						{
							// Elements of the SubPathFilter type were already added above; this
							// guard keeps them from being added twice.
							if( nFilterType != FilterType.SubPathFilter )
								mCurrSubRow.add(name, value);
							return;
						}
					}
					return;
				}
			}
			else
			{
				if( mDataWriter != null)
				{
					// The writer's object is keyed by the raw element name, while the DbRow path
					// below uses the mapped column name.
					mCurrNode.setData(name, value);
				}
				else
				{
					mCurrRow.add(szColumnName, value);
				}
			}
		}
	}

	/**
	 * At the end of a root item the finished object goes to the writer's onData or to updateRow.
	 * mCurrRow stays as it is until the next onStartItem replaces it.
	 */
	@Override public void onEndItem(String szParentXPath,
			Object param, FilterType nFilterType)
	{
		if(nFilterType == FilterType.RootXPathFilter)
		{
			if( mDataWriter != null)
			{
				mDataWriter.onData(mCurrNode, this);				
			}
			else
			{
				updateRow(mCurrRow, mCurrSubRow);
			}
			if(mSubXPathFilter != null && mSubXPathFilter.length > 0 )
				mCurrSubRow = null;
		}
		else if( nFilterType ==  FilterType.XPathListFilter)
		{
			
		}
	}
	
	@Override public void onProgress(int progress, Object param) {
		
	}
	/**
	 * HttpBaseSession callback carrying an HttpMessage. Responses that arrive after stop() are
	 * dropped without notifying anyone.
	 */
	@Override public void onResult(int nErrorCode, Object msg)
	{
		HttpMessage hm = (HttpMessage)msg;
		long start = System.currentTimeMillis();
		if(mState == STATE_STOPPING || mState == STATE_STOPPED)
		{
			return;
		}


		
		// Only status 200 is parsed, and a 200 with no content notifies no one; a 200 whose content
		// fails to parse is reported as RESULT_FAIURE. Other codes go to the writer through the UI
		// proxy and to the handler directly on the calling thread.
		if( nErrorCode == HttpURLConnection.HTTP_OK)
		{
			HttpContent hc = hm.getContent();
			if(hc != null)
			{
				long interval = System.currentTimeMillis() - start;
				Logger.d("XML SCAN", String.format("intverval=%d ms", interval));				

				start = System.currentTimeMillis();
				try
				{
					// The whole response body is held in memory and parsed from a byte stream.
					ByteArrayInputStream stream = new ByteArrayInputStream(hc.getBytes());
					Logger.d("LISTCONN", "******* Start XML Parsing!!");
					// A parse failure reaches the catch below as the IllegalStateException thrown
					// by parseXML, and is reported as RESULT_FAIURE.
					parseXML(stream);
					stream.close();
				}
				catch(Exception e)
				{
					e.printStackTrace();

					// The writer is told asynchronously on the UIProxy thread, while the handler
					// is called synchronously on this callback's thread.
					if(mDataWriter != null )
					{
						fireResult(ListConnectionHandler.RESULT_FAIURE, this);
					}
					if(mHandler != null)
					{
						try{
							
							// Handler exceptions are caught so they do not escape into the HTTP
							// session.
							mHandler.onResult(ListConnectionHandler.RESULT_FAIURE, this);
						}catch(Exception e2)
						{
							e2.printStackTrace();
						}
					}
				}
				Logger.d("LISTCONN", "******** End XML Parsing!!");		
				
				interval = System.currentTimeMillis() - start;
				Logger.d("XML SAX", String.format("intverval=%d ms", interval));
			}
		}
		else
		{
			if(mDataWriter != null )
			{
				fireResult(nErrorCode, this);
			}
			if(mHandler != null)
			{
				try{
						
					mHandler.onResult(nErrorCode, this);
				}catch(Exception e2)
				{
					e2.printStackTrace();
				}
			}
		}
	}
	
	
	/**
	 * At each root item start, a fresh target is created: the writer's data object, or a new
	 * DbRow. A sub row is created only when sub filters are set.
	 */
	@Override public void onStartItem(String szXPath, Object param,
			FilterType nFilterType) {

		if(nFilterType == FilterType.RootXPathFilter)
		{
			if( mDataWriter != null)
			{
				mCurrNode = (DataMapObject)mDataWriter.getDataObject(this);
			}
			else
			{
				mCurrRow = this.createDbRow();
			}
			if(mSubXPathFilter != null && mSubXPathFilter.length > 0 )
				mCurrSubRow = this.createDbRow();
		}
		else if( nFilterType ==  FilterType.XPathListFilter)
		{
			
		}
	}
	
	
	/**
	 * Reports RESULT_SUCCESS to the writer through UIProxy and to the handler directly; subclasses
	 * can override it to act after the rows are written.
	 */
	protected void onUpdatedTable()
	{
		Logger.d("LISTCONN", "onUpdatedTable");

		if(mDataWriter != null )
		{
			fireResult(ListConnectionHandler.RESULT_SUCCESS, this);
		}
		if(mHandler != null)
		{
			try{
				
				mHandler.onResult(ListConnectionHandler.RESULT_SUCCESS, this);
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	/**
	 * Parses a local file synchronously on the calling thread. It returns false when the path is
	 * not an existing regular file or parsing throws, including parseXML's IllegalStateException.
	 * The do/while(false) lets each break jump straight to the return. A parse that stops early
	 * still returns true here.
	 */
	public boolean openFile(String szPathName)
	{
		boolean bRet = true;
		
		do
		{
			File fPath = new File(szPathName);
			if( fPath.isFile() &&  fPath.exists() )
			{
				bRet = true;
			}
			else
			{
				bRet = false;
				break;
			}
			FileInputStream stream = null;
			try {
				stream = new FileInputStream(fPath);
				parseXML(stream);
				stream.close();
			} catch (Exception e) {
				e.printStackTrace();
				if( stream != null )
				{
					try {
						stream.close();
					} catch (IOException e2) {
						e2.printStackTrace();
					}
				}
				bRet = false;
				break;
			}
		}while(false);
		return bRet;
	}
	/**
	 * Replaces any earlier session, closing it first, and gives the new one this object as
	 * callback, the request handler and the cookie. The full URI, query included, is passed to
	 * open, and the method returns open's result.
	 */
	public boolean openURL(String uri, int nMethod)
	{
		boolean bRet = true;
		
		if( mHttpSession == null )
		{
			mHttpSession = new HttpBaseSession(this);
		}
		else
		{
			mHttpSession.close();
			mHttpSession = new HttpBaseSession(this);
		}
		if( mRequstHandler != null )
		{
			mHttpSession.setRequestHandler(mRequstHandler);
		}

		// The cookie is copied when the request is made, so later changes to mCookie do not affect
		// this request.
		mHttpSession.mCookie = mCookie;

		
		if( nMethod == ListConnection.METHOD_POST )
		{
			mHttpSession.create(ListConnection.METHOD_POST);
			HttpRequestParam reqParam = mHttpSession.getRequestParam();
			if( reqParam != null )
			{
				int nPos = uri.indexOf('?');
				if( nPos > 0 )
				{
					StringTokenizer subUrls = new StringTokenizer(uri.substring(nPos + 1), "&");
					String postBody = "";
					String key = "";
					while(subUrls.hasMoreTokens())
					{
						key = subUrls.nextToken();
						postBody = "";
						int nEq = key.indexOf('=');
						if( nEq >= 0 )
						{
							postBody = key.substring(nEq + 1);
							key = key.substring(0, nEq);
						}
						reqParam.add(key, postBody);
					}
				}
			}
		}
		else 
			mHttpSession.create();
		// Set before open, so a stop() from another thread after this point still marks the
		// connection as stopped.
		mState = STATE_SENT_REQUEST;
		do
		{
			bRet = mHttpSession.open(uri);
		}while(false);

		return bRet;
	}
	/**
	 * All rows from one response are written inside one SQLite transaction. When parsing fails
	 * (doParse returns -1) or the transaction throws, the transaction ends without being marked
	 * successful, so its writes roll back, and unless stop() was called this throws
	 * IllegalStateException instead of firing onUpdatedTable. Returns false only when stopped.
	 */
	protected boolean parseXML(InputStream stream)
	{
		boolean isUpdateDb = true;
		int nParsed = -1;
		if(mUseTransaction == true)
		{
			SQLiteDatabase ldb = mDbManager.getDB();
			try
			{
				ldb.beginTransaction();
				nParsed = mXmlParser.doParse(stream);
				// Only a positive count commits. With doParse returning 0, the writes roll back,
				// yet onUpdatedTable still reports success because 0 is not below 0.
				if( nParsed > 0 )
					ldb.setTransactionSuccessful();
			}catch(Exception e) {
				e.printStackTrace();
			}
			finally
			{
				ldb.endTransaction();
			}
		}
		else
		{
			nParsed = mXmlParser.doParse(stream);
		}
		// The stop check comes first, so a parse cancelled by stop() returns false instead of
		// being reported as a failure.
		if( mState == STATE_STOPPING || mState == STATE_STOPPED )
		{
			isUpdateDb = false;
		}
		else if( nParsed < 0 )
		{
			throw new IllegalStateException("XML parsing failed");
		}
		else
		{
			onUpdatedTable();
		}

		return isUpdateDb;
	}
	
	
	public void setDataWriter(DataObjectWriter<?> writer)
	{
		mDataWriter = writer;
	}
	public void setEventHandler(ListConnectionHandler handler)
	{
		mHandler =  handler;
	}
	public void setPathNameToSave(String szPathName)
	{
		mPathName = szPathName;
	}
	public void setRequestHandler(HttpBaseSession.RequestHandler handler)
	{
		mRequstHandler  = handler;
	}
	/**
	 * Requires create() first, since it configures mXmlParser directly.
	 */
	public void setXPathColumn(String szXPath, XPathColumnList xPathColumList)
	{
		mXmlParser.setRootXPath(szXPath);
		mXPathColumnList =  xPathColumList;
	}
	/**
	 * Also hands the sub-path filter to the parser, and keeps it for onStartItem, onElement and
	 * onEndItem, which create and fill mCurrSubRow from it.
	 */
	public void setXPathColumn(String szXPath, XPathColumnList xPathColumList, String[] subPathFilterList)
	{
		mXmlParser.setRootXPath(szXPath);
		mXmlParser.setSubFilterList(subPathFilterList);
		mXPathColumnList =  xPathColumList;
		mSubXPathFilter = subPathFilterList;
	}
	/**
	 * Each path is added to the parser on top of any added earlier.
	 */
	public void setXPathFilterList(String[] szXPathFilterList)
	{
		for( int i=0; i<szXPathFilterList.length; i++ )
			mXmlParser.addXPathFilter(szXPathFilterList[i]);
	}
	/**
	 * STATE_STOPPING is set before the session is closed and the parser cancelled, so callbacks
	 * racing with this see the stop. A later openURL sets STATE_SENT_REQUEST, so responses are
	 * handled again.
	 */
	public void stop()
	{
		mState = STATE_STOPPING;
		if( mHttpSession != null )
		{
			mHttpSession.close();
		}
		if( mXmlParser != null )
		{
			mXmlParser.cancel();
		}
		mState = STATE_STOPPED;
	}
	/**
	 * Hook for XPathListFilter elements; by default it does nothing and returns true.
	 */
	protected boolean updateItem(String szItemXPath, String szElement)
	{
		boolean bRet = true;
		return bRet;
	}

	/**
	 * Hook that receives each finished item's row and sub row when no writer is set; by default it
	 * does nothing and returns true.
	 */
	protected boolean updateRow(DbRow row, DbRow exRow)
	{
		boolean bRet = true;
		return bRet;
	}
	/**
	 * Does nothing when no save path was set. Otherwise it replaces any existing file; write
	 * errors are only printed, while a failing close is thrown.
	 */
	void writeDataToFile(byte [] data) throws IOException
	{
		int nSize = data.length;

		if( mPathName == null )
			return;
		
		File file = new File(mPathName);
		if( file.exists() )
		{
			file.delete();
		}
		
		if(file.createNewFile())
		{
			FileOutputStream stream = null;
			try
			{
				stream = new FileOutputStream(file);
				stream.write(data, 0, nSize);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				if(stream != null)
				stream.close();
			}
		}
	}
}
