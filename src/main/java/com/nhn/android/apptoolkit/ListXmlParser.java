/*
 * Parses a stream into a W3C DOM with the default DocumentBuilderFactory and keeps it for later
 * lookups. Paths are resolved by walking direct element children down from the document node.
 * Lookups made before a successful doParse2, or after a failed one, give null.
 */
package com.nhn.android.apptoolkit;

import com.nhn.android.log.Logger;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * DOM counterpart of SAXListXmlParser: doParse2 reads the whole document, then elements are
 * looked up by absolute path ("/message/result/code", first match at each step).
 */
public class ListXmlParser {
    protected ListXmlParserHandler mHandler;
    Document mDocument;

    public ListXmlParser(ListXmlParserHandler handler) {
        mHandler = handler;
    }

    /**
     * Returns false when the stream is not well-formed XML.
     */
    public boolean doParse2(InputStream stream) {
        try {
            mDocument = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(stream);
            return true;
        } catch (Exception e) {
            Logger.write(e);
            mDocument = null;
            return false;
        }
    }

    public Element getElementByXPath(String xpath) {
        if (mDocument == null) {
            return null;
        }
        Node node = mDocument;
        // Empty steps are skipped; with no steps at all the Document itself is reached, which is
        // not an Element, so null is returned.
        for (String step : xpath.split("/")) {
            if (step.length() == 0) {
                continue;
            }
            Node found = null;
            // Only direct element children are compared, by exact node name; later siblings with
            // the same name are never reached.
            for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
                if (child.getNodeType() == Node.ELEMENT_NODE && step.equals(child.getNodeName())) {
                    found = child;
                    break;
                }
            }
            if (found == null) {
                return null;
            }
            node = found;
        }
        return (node instanceof Element) ? (Element) node : null;
    }

    public String getElementNodeData(Element element) {
        // getTextContent joins the text of all descendants, not only the direct text.
        return (element == null) ? null : element.getTextContent();
    }
}
