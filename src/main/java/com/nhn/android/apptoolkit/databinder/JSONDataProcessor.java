/*
 * Turns a JSON source into a Node tree for DefaultProcessor. parse reads the whole stream, decodes
 * it as UTF-8 and tokenizes one value. fill then walks that value recursively, adding child Nodes
 * under the empty-named root. Objects and arrays only add children, while scalar values become the
 * node's text.
 */
package com.nhn.android.apptoolkit.databinder;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Reads a JSON source into Nodes for binding: object keys become child nodes, an array becomes
 * one sibling node per element, each named by the array's key (like repeated XML elements), and other values become node text.
 */
public class JSONDataProcessor extends DefaultProcessor {

    public JSONDataProcessor(DataProfile profile) {
        super(profile);
    }

    @Override
    protected Node parse(InputStream stream) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        // The whole input is buffered first because JSONTokener works on a String.
        while ((read = stream.read(buffer)) > 0) {
            out.write(buffer, 0, read);
        }
        Object value = new JSONTokener(new String(out.toByteArray(), "UTF-8")).nextValue();
        Node document = new Node("");
        fill(document, value);
        return document;
    }

    void fill(Node node, Object value) {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object child = object.opt(key);
                // An array value adds one sibling per element, all named by the key, so
                // {"a":[1,2]} gives two "a" children with text "1" and "2". An empty array adds no
                // node for that key.
                if (child instanceof JSONArray) {
                    JSONArray array = (JSONArray) child;
                    for (int i = 0; i < array.length(); i++) {
                        Node item = new Node(key);
                        fill(item, array.opt(i));
                        node.mChildren.add(item);
                    }
                } else {
                    Node item = new Node(key);
                    fill(item, child);
                    node.mChildren.add(item);
                }
            }
        } else if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            // A bare array has no key, whether it is the root or sits directly inside another
            // array, so its elements become children named "".
            for (int i = 0; i < array.length(); i++) {
                Node item = new Node("");
                fill(item, array.opt(i));
                node.mChildren.add(item);
            }
        } else if (value != null && value != JSONObject.NULL) {
            // null and JSONObject.NULL leave the node's text unset.
            node.mText = String.valueOf(value);
        }
    }
}
