package com.nhn.webkit;

/**
 * Answers an SSL error of a page load: go on with the load or stop it.
 */
public interface SslErrorHandler {

    void proceed();

    void cancel();
}
