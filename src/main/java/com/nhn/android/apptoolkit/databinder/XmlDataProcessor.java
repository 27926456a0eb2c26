/*
 * Builds a Node tree from XML with a pull parser: each start tag adds a Node under the innermost
 * open one and pushes it, and each end tag pops it. The collected text is kept only by leaf
 * elements. The walk stops early once mClosed is set, and returns the tree built so far.
 */
package com.nhn.android.apptoolkit.databinder;

import android.util.Xml;

import java.io.InputStream;
import java.util.Stack;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads an XML source into Nodes (element text, CDATA included) for binding.
 */
public class XmlDataProcessor extends DefaultProcessor {

    public XmlDataProcessor(DataProfile profile) {
        super(profile);
    }

    @Override
    protected Node parse(InputStream stream) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(stream, null);
        Node document = new Node("");
        Stack<Node> open = new Stack<Node>();
        open.push(document);
        StringBuilder text = new StringBuilder();
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT && !mClosed; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                Node node = new Node(parser.getName());
                open.peek().mChildren.add(node);
                open.push(node);
                text.setLength(0);
            } else if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            } else if (event == XmlPullParser.END_TAG) {
                Node node = open.pop();
                // Text of an element with children is dropped, so <a><b>x</b></a> leaves a without
                // text and b with "x".
                if (node.mChildren.isEmpty()) {
                    node.mText = text.toString();
                }
                text.setLength(0);
            }
        }
        return document;
    }
}
