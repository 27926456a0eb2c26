package com.nhn.android.search;

import android.content.Context;

import com.nhn.android.search.stubserver.StubServer;

/**
 * The app as it starts with the server stand-in: the stand-in runs, config.xml points the keys at
 * it and it is the HTTP proxy for the hosts the code names, before the app's own start reads
 * ServerConfig.
 */
public class StubServerApplication extends SearchApplication {

    public static StubServer server;

    @Override
    protected void attachBaseContext(Context base) {
        try {
            server = new StubServer();
            server.writeConfig(base.getFilesDir());
            server.proxyHttp();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        super.attachBaseContext(base);
    }
}
