/*
 * Static holder for one AceClient; client returns null until init is called.
 */
package com.nhncorp.nstatlog.ace;

/**
 * Holds the app's one AceClient.
 */
public class Ace {

    private static AceClient client;

    public static void init(AceClient aceClient) {
        client = aceClient;
    }

    public static AceClient client() {
        return client;
    }
}
