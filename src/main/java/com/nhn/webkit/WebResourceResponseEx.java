/*
 * Carries a web resource's MIME type, text encoding and content stream as three public, mutable
 * fields set by the constructor.
 */
package com.nhn.webkit;

import java.io.InputStream;

public class WebResourceResponseEx {

    public String mimeType = null;
    public String encoding = null;
    public InputStream input = null;

    public WebResourceResponseEx(String mimeType, String encoding, InputStream input) {
        this.mimeType = mimeType;
        this.encoding = encoding;
        this.input = input;
    }
};
