/*
 * Keeps one a_2 instance and one LineLoginFuture in static fields shared across the process.
 * getLineApi returns null until initLineApi assigns the instance, and initLineApi also clears any
 * stored future.
 */
package com.nhn.android.login.proguard;

import android.content.Context;

import jp.line.android.sdk.c_2;
import jp.line.android.sdk.login.LineLoginFuture;
import jp.line.android.sdk.login.a_2;

public class LineLoginHolder {
    private static a_2 lineApi = null;
    private static LineLoginFuture loginFuture = null;

    public static a_2 getLineApi() {
        return lineApi;
    }

    public static void initLineApi(Context context) {
        c_2.a(context);

        final int retry = 3;
        boolean connected = false;

        // Makes up to three attempts and pauses 500 ms after each one that throws. The first
        // attempt whose c() call does not throw ends the loop.
        for (int i=0;i < retry;i++) {
            try {
                lineApi = c_2.a().c();
                lineApi.c();
                connected = true;
                break;
            } catch (Exception e) {
                e.printStackTrace();
                try { Thread.sleep(500); } catch (Exception e2) { }
            }
        }

        loginFuture = null;
    }

    public static void setLoginFuture(LineLoginFuture future) {
        loginFuture = future;
    }

    public static LineLoginFuture getLoginFuture() {
        return loginFuture;
    }
}
