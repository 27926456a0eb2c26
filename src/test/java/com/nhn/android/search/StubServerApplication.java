package com.nhn.android.search;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.nhn.android.login.data.LoginResult;
import com.nhn.android.login.proguard.LoginPreferenceManager;
import com.nhn.android.login.util.CookieUtil;
import com.nhn.android.search.stubserver.StubServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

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
            // The app reads its server addresses once per process (ServerConfig): a later test of
            // the same class gets a new stand-in, with no data, at the same address.
            int port = 0;
            if (server != null) {
                port = server.getPort();
                server.stop();
            }
            server = new StubServer(port);
            server.writeConfig(base.getFilesDir());
            // the voice comment service, and its development server (isDebugVoiceComment), at the stand-in too
            File config = new File(base.getFilesDir(), "config.xml");
            String services = "";
            for (String[] key : new String[][] { { "voicecomment-api", "" }, { "voicecomment-dev-api", "/dev" } }) {
                services += "  <service><name>" + key[0] + "</name><server-address>" + server.getBaseUrl() + key[1]
                        + "</server-address><enable>true</enable></service>\n";
            }
            String xml = new String(Files.readAllBytes(config.toPath()), "UTF-8");
            Files.write(config.toPath(), xml.replace("</config>", services + "</config>").getBytes("UTF-8"));
            server.proxyHttp();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        super.attachBaseContext(base);
    }

    /** Test-only: lets the app run (frames included, so answers reach the main thread) until done holds, 10 s at most. */
    public static void idleUntil(Callable<Boolean> done) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; !done.call() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /** Test-only: what the sign-in module leaves behind after a login of id (its result and cookies). */
    public static void signIn(String id) throws Exception {
        LoginResult result = new LoginResult();
        result.setResponseData(200, "text/xml", new ByteArrayInputStream(("<nid><loginInfo><code>SUCCESS</code></loginInfo>"
                + "<additionalUserInfo><id>" + id + "</id></additionalUserInfo></nid>").getBytes("UTF-8")), null);
        result.mAccountInfo.mEffectiveId = id;
        new LoginPreferenceManager(getAppContext()).saveLoginResult(result);
        CookieUtil.setCookie(CookieUtil.COOKIE_DOMAIN_NID, Arrays.asList("NID_AUT=aut-" + id + ";path=/", "NID_SES=ses-" + id + ";path=/"));
    }
}
