package com.nhncorp.nstatlog;

/**
 * Where a log client reads the cookie header of its server from.
 */
public interface CookieRepository {

    String getCookie();
}
