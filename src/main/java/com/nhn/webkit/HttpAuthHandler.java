package com.nhn.webkit;

/**
 * Answers an HTTP authentication request of a page with credentials, or cancels it.
 */
public interface HttpAuthHandler {

    void proceed(String username, String password);

    void cancel();

    boolean useHttpAuthUsernamePassword();
}
