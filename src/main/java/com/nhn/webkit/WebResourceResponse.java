package com.nhn.webkit;

import java.io.InputStream;
import java.util.Map;

/**
 * A response handed to the web view in place of loading a resource.
 */
public class WebResourceResponse extends WebResourceResponseEx {

    private Map<String, String> responseHeaders;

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

    /**
     * The response's headers as the engine received them, or null when it gives none.
     */
    public Map<String, String> getResponseHeaders() {
        return responseHeaders;
    }

    public void setResponseHeaders(Map<String, String> responseHeaders) {
        this.responseHeaders = responseHeaders;
    }
}
