package com.nhn.android.data;

/**
 * A unit of work for the DataManager queues. The worker thread that takes it hands it to the
 * filter first, then calls sendCallback(); subclasses put their work there.
 */
public class Request2 {

    protected int requestType;
    /** The page this request loads, or -1. */
    protected int pageIndex = -1;
    private String text;
    private volatile boolean cancelled;

    public Request2() {
    }

    public int getRequestType() {
        return requestType;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public String getText() {
        return text;
    }

    /**
     * Keeps text[start, end); a null text clears the field.
     */
    public void setText(String text, int start, int end) {
        this.text = text == null ? null : text.substring(start, end);
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Runs on the worker thread once the request has passed the filter.
     */
    public boolean sendCallback() {
        return false;
    }
}
