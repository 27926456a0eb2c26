package com.nhn.webkit;

import java.io.InputStream;

/**
 * A response handed to the web view in place of loading a resource.
 */
public class WebResourceResponse extends WebResourceResponseEx {

    public WebResourceResponse(String mimeType, String encoding, InputStream input) {
        super(mimeType, encoding, input);
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getEncoding() {
        return encoding;
    }

    public InputStream getData() {
        return input;
    }
}
