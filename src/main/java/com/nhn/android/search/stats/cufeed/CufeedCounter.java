/*
 * Holds one int, read and written under a lock on the instance. The shared instance is null until
 * createInstance runs, and each call replaces it with a new counter at 0.
 */
package com.nhn.android.search.stats.cufeed;

public class CufeedCounter {
    int value;
    public static CufeedCounter instance = null;

    public CufeedCounter() {
    }

    public static void createInstance() {
        instance = new CufeedCounter();
    }

    public int getValue() {
        synchronized (this) {
            return value;
        }
    }

    public void setValue(int value) {
        synchronized (this) {
            this.value = value;
        }
    }
}
