/*
 * Fetches JSON over HTTP, or reads it from a file, and feeds it to a JSONListParser whose results
 * come back through the JListParserHandler callbacks. open prepares a database table when
 * mTableName is set, builds an HttpBaseSession with the method, request handler, cookie and
 * headers, adds the request parameters and opens the URL. onResult parses an HTTP 200 body, then
 * calls onUpdateTable and the listener. Values under the root path go into mDataElement, or into a
 * fresh DbRow per item that is handed to updateRow when the item ends. Node-filter matches go into
 * mNodeFilter or mJNodeList.
 */
package com.nhn.android.apptoolkit;

import android.content.ContentValues;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import com.nhn.android.baseapi.NameValuePair;
import com.nhn.android.baseapi.annotation.DataMapObject;
import com.nhn.android.baseapi.annotation.JSonMapObject;
import com.nhn.android.log.Logger;
import com.nhn.android.network.HttpBaseSession;
import com.nhn.android.network.HttpMessage;
import com.nhn.android.network.HttpRequestParam;
import com.nhn.android.network.HttpSessionHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;

public class HttpJsonDataConnector implements JListParserHandler, HttpSessionHandler {
    public static final int METHOD_GET = 0;
    public static final int METHOD_POST = 1;
    public static final int METHOD_DELETE = 2;

    public static int TYPE_LIST = 0;
    public static final int TYPE_FILE = 1;
    public static final int TYPE_DB = 2;

    static final int STATE_UNKNOWN = -1;
    static final int STATE_INITIAL = 0;
    static final int STATE_SENT_REQUEST = 1;
    static final int STATE_RECV_RESPONSE = 2;
    static final int STATE_STOPPING = 3;
    static final int STATE_STOPPED = 4;

    String mPathName = null;
    boolean mUseTransaction = true;
    protected boolean mUseDB = true;
    protected int mMethod = METHOD_GET;
    protected HttpBaseSession mHttpSession;
    protected HttpBaseSession.RequestHandler mRequestHandler = null;
    protected JSONDataConnectorListener mHandler;
    protected DbManager mDbManager;

    int mState = STATE_UNKNOWN;
    JSONListParser mParser;

    /**
     * Root path given to each new parser in parseJSONData and openFile.
     */
    protected String mRootJPath = "";
    protected String[] mRootJPathNodeList = null;
    protected String mTableName = "";
    protected String mRequestURL = "";
    protected String[] mColumnNames;
    /**
     * Sub-filter names given to the parser; setNodeFilter fills them from the filter object's
     * mNames.
     */
    protected String mNodeFilters[] = null;
    /**
     * Column name to type declarations used by setJPathFilter to create mTableName.
     */
    protected ContentValues mColumns;
    /**
     * Collects node-filter matches when no mNodeFilter is set; nothing here clears it, so values
     * pile up across parses.
     */
    protected Vector<NameValuePair> mJNodeList;
    protected Vector<Pair> mHeaderList;
    /**
     * When set, root-path values go here instead of into mDbRow.
     */
    public JSonMapObject mDataElement = null;
    protected DbRow mDbRow = null;
    protected DataMapObject mNodeFilter = null;

    /**
     * Copied into the session on each open.
     */
    public String mCookie;

    public HttpJsonDataConnector() {
        super();
        mDbManager = null;
        mHandler = null;
        mDbManager = null;
        mParser = null;
        mColumns = new ContentValues();
        mJNodeList = new Vector<NameValuePair>();
        mHeaderList = new Vector<Pair>();
        mDataElement = null;
        mDbRow = null;
        mNodeFilter = null;
    }

    public void close() {
        if(mHttpSession != null) {
            mHttpSession.close();
            mHttpSession = null;
        }

        if(mParser != null) {
            // mParser is non-null only while parseJSONData is running, so this cancels a parse
            // that is still going on.
            mParser.cancel();
        }
    }

    public Vector<NameValuePair> getJNodeList() {
        return mJNodeList;
    }

    @Override
    public void onElement(String element, String value, Object object, FilterType type) {
        if(type == FilterType.JNodeFilter) {
            if(mNodeFilter != null) {
                mNodeFilter.set(element, value);
            }
            else {
                NameValuePair node = new NameValuePair(element, value);
                mJNodeList.add(node);
            }
        }
        else if(type == FilterType.RootJPathFilter) {
            if(mDataElement != null) {
                // A value starting with "[" is parsed as an array. Each entry is stored as its
                // string form.
                if(value.startsWith("[")) {
                    try {
                        JSONArray list = new JSONArray(value);
                        Vector<String> sub = new Vector<String>(list.length());
                        for(int i = 0 ; i < list.length() ; i++) {
                            sub.add(list.getString(i));
                        }
                        mDataElement.set(element, sub);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                else {
                    mDataElement.set(element, value);
                }
            }
            else {
                // Adds the value to the row created by the most recent onStartItem.
                mDbRow.add(element, value);
            }
        }
    }

    @Override
    public void onEndItem(String element, Object object, FilterType type) {
        if(type == FilterType.RootJPathFilter) {
            // The finished item's row is passed with a null second argument.
            updateRow(mDbRow, null);
        }
    }

    @Override
    public void onProgress(int length, Object object) {
    }

    @Override
    public void onResult(int retCode, Object object) {
        // Any code other than 200 is reported as failure. A 200 response with an empty body
        // notifies no one.
        if(retCode == HttpURLConnection.HTTP_OK) {
            HttpMessage msg = (HttpMessage)object;
            String jsonContent = new String(msg.getContent().getBytes());
            if(jsonContent != null && jsonContent.length() > 0) {
                parseJSONData(jsonContent);
                if(mHandler != null) {
                    // onUpdateTable runs before the listener hears of success, and only when a
                    // listener is set.
                    onUpdateTable();
                    mHandler.onResult(JSONDataConnectorListener.RESULT_SUCCESS, this);
                }
            }
        }
        else {
            if(mHandler != null) {
                mHandler.onResult(JSONDataConnectorListener.RESULT_FAIURE, this);
            }
        }
    }

    public void onJSONResult(int retCode, Object object) {
    }

    @Override
    public void onStartItem(String element, Object object, FilterType type) {
        // Each item starts a fresh row, so values never carry over between items.
        mDbRow = new DbRow();
    }

    public void onUpdateTable() {
    }

    public boolean open(JSONDataConnectorListener handler) {
        return open(handler, null);
    }

    public boolean open(JSONDataConnectorListener handler, HttpRequestParam param) {
        // Returns false before any handler or session is set up.
        if(mRequestURL == null || mRequestURL.length() == 0) {
            return false;
        }

        // Creates the target table, when one is named, before the request is sent.
        setJPathFilter();

        mHandler = handler;
        mHttpSession = new HttpBaseSession(this);
        mHttpSession.create(mMethod);
        mHttpSession.setRequestHandler(mRequestHandler);
        mHttpSession.mCookie = mCookie;
        mHttpSession.setHeaderList(mHeaderList);
        String requestURL = mRequestURL;
        if ( param != null && !param.isEmpty() ) {
            if ( mMethod == METHOD_POST ) {
                // For POST the parameters go into the request body. For DELETE they are ignored.
                mHttpSession.getRequestParam().add(param);
            } else if ( mMethod == METHOD_GET ) {
                String query = param.toUrlEncodedString();
                try {
                    Uri uri = Uri.parse(mRequestURL);
                    if ( TextUtils.isEmpty(uri.getQuery()) ) {
                        requestURL = String.format("%s?%s", mRequestURL, query);
                    }
                    else {
                        requestURL = String.format("%s&%s", mRequestURL, query);
                    }
                } catch ( Exception e ) {
                    Logger.printStackTrace(e);
                    // If the URL cannot be parsed, "?" is used as the separator.
                    requestURL = String.format("%s?%s", mRequestURL, query);
                }
                // The caller's parameter object is emptied after a GET.
                param.clear();
            }
        }

        return mHttpSession.open(requestURL);
    }

    public boolean openFile(String pathName, JSONDataConnectorListener handler) {
        // Returns false unless the path is an existing regular file.
        File file = new File(pathName);
        if(!file.isFile() ||  !file.exists()) return false;

        // A local parser is used, so close cannot cancel it and sub filters are not applied. The
        // parse runs on the calling thread, and the result shows only in the return value.
        JSONListParser parser = new JSONListParser(this);
        parser.setRootJPath(mRootJPath);
        FileInputStream stream = null;
        try {
            stream = new FileInputStream(file);
            parser.doParse(stream);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if(stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    public int parseJSONData(String str) {
        // mParser stays set only during doParse, so close can cancel it. Always returns 0.
        mParser = new JSONListParser(this);
        if(mNodeFilters != null) {
            mParser.setSubFilterList(mNodeFilters);
        }
        mParser.setRootJPath(mRootJPath);
        mParser.doParse(str);
        mParser = null;
        return 0;
    }

    public void setEventHandler(JSONDataConnectorListener eventHandler) {
        mHandler = eventHandler;
    }

    public void setHttpMethod(int method) {
        mMethod = method;
    }

    protected void setJPathFilter() {
        if(TextUtils.isEmpty(mTableName) == false) {
            mDbManager = DbManager.getInstance();
            // createTable uses IF NOT EXISTS and catches its own errors, including an unopened
            // DbManager, so an existing or failing table does not stop the request.
            mDbManager.createTable(mTableName, mColumns);
        }
    }

    public <T extends JSonMapObject> void setNodeFilter(T nodeFilter) {
        mNodeFilter = nodeFilter;
        // nodeFilter must not be null, since its mNames array is read directly.
        setNodeFilters(mNodeFilter.mNames);
    }

    protected void setNodeFilters(String[] names) {
        mNodeFilters = names;
    }

    protected boolean updateNode(NameValuePair node) {
        return false;
    }

    protected boolean updateRow(DbRow row, DbRow column) {
        return false;
    }
}
