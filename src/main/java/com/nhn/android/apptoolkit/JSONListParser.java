/*
 * Reads the whole stream into a UTF-8 string and builds an org.json tree. It then makes two
 * passes: findNodes for the sub-filter names, then a walk along the root path to the items. cancel
 * sets a flag that the loops check, and each doParse(String) clears it first.
 */
package com.nhn.android.apptoolkit;

import com.nhn.android.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Walks a JSON document for a JListParserHandler. Values of keys named in the sub-filter list are
 * reported with JNodeFilter wherever they occur. The root path ("/result/list") selects the items:
 * an array gives one item per element, an object one item; each item's keys are reported with
 * RootJPathFilter between onStartItem and onEndItem (objects and arrays as their JSON text).
 */
public class JSONListParser {
    JListParserHandler mHandler;
    String mRootJPath;
    String[] mSubFilterList;
    /**
     * Volatile so that a cancel from another thread is seen by the parsing loops.
     */
    volatile boolean mStop = false;

    public JSONListParser(JListParserHandler handler) {
        mHandler = handler;
    }

    public void cancel() {
        mStop = true;
    }

    public void setRootJPath(String rootJPath) {
        mRootJPath = rootJPath;
    }

    public void setSubFilterList(String[] subFilterList) {
        mSubFilterList = subFilterList;
    }

    public int doParse(InputStream stream) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = stream.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            // Bytes are decoded only after all of them are read, so a multi-byte character split
            // across two reads stays whole.
            return doParse(new String(out.toByteArray(), "UTF-8"));
        } catch (Exception e) {
            Logger.write(e);
            return -1;
        }
    }

    public int doParse(String json) {
        // Cleared on entry, so a cancel made before this call does not stop this parse.
        mStop = false;
        Object root;
        try {
            root = new JSONTokener(json).nextValue();
        } catch (Exception e) {
            Logger.write(e);
            return -1;
        }
        if (mSubFilterList != null) {
            // All filtered nodes are reported before any item, so the handler sees every
            // JNodeFilter callback first.
            findNodes(root);
        }
        if (mRootJPath != null && mRootJPath.length() > 0) {
            Object items = root;
            // Empty steps from leading or doubled slashes are skipped; e.g. "/result/list" walks
            // root.result.list. A missing key or a non-object on the way makes items null, and
            // then nothing is reported.
            for (String step : mRootJPath.split("/")) {
                if (step.length() == 0) {
                    continue;
                }
                items = (items instanceof JSONObject) ? ((JSONObject) items).opt(step) : null;
            }
            if (items instanceof JSONArray) {
                JSONArray array = (JSONArray) items;
                for (int i = 0; i < array.length() && !mStop; i++) {
                    parseItem(array.opt(i));
                }
            } else if (items instanceof JSONObject) {
                parseItem(items);
            }
        }
        // Returns 0 even when the path found nothing or the parse was cancelled; only input that
        // cannot be read or tokenized gives -1.
        return 0;
    }

    void parseItem(Object item) {
        if (!(item instanceof JSONObject)) {
            return;
        }
        JSONObject object = (JSONObject) item;
        mHandler.onStartItem(mRootJPath, null, FilterType.RootJPathFilter);
        Iterator<String> keys = object.keys();
        while (keys.hasNext() && !mStop) {
            String key = keys.next();
            // String.valueOf turns a JSON null into "null" and nested objects or arrays into their
            // JSON text.
            mHandler.onElement(key, String.valueOf(object.opt(key)), null, FilterType.RootJPathFilter);
        }
        // Called even after a cancel, so each onStartItem gets its onEndItem.
        mHandler.onEndItem(mRootJPath, null, FilterType.RootJPathFilter);
    }

    void findNodes(Object node) {
        // Checked only on entry, so a cancel stops descent into new nodes while the current key or
        // element loop runs on.
        if (mStop) {
            return;
        }
        if (node instanceof JSONObject) {
            JSONObject object = (JSONObject) node;
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = object.opt(key);
                // Container values are only descended into and never reported, even when their key
                // is filtered; e.g. with filter {"code"}, {"code":{"x":1}} reports nothing.
                if (value instanceof JSONObject || value instanceof JSONArray) {
                    findNodes(value);
                } else if (isFiltered(key)) {
                    mHandler.onElement(key, String.valueOf(value), null, FilterType.JNodeFilter);
                }
            }
        } else if (node instanceof JSONArray) {
            JSONArray array = (JSONArray) node;
            for (int i = 0; i < array.length(); i++) {
                findNodes(array.opt(i));
            }
        }
    }

    boolean isFiltered(String key) {
        // Null entries are skipped, and matching is exact and case-sensitive.
        for (String name : mSubFilterList) {
            if (name != null && name.equals(key)) {
                return true;
            }
        }
        return false;
    }
}
