/*
 * Tests how RealtimeRankAPI turns a server answer into RankCallback results, without a network.
 * The class's first anonymous class is built by reflection around a recording Result, and its
 * onResponse is fed hand-made retrofit Responses. The JSON cases check that keywords are flattened
 * from all groups in order and that bad answers are mapped to ERROR values. A last test runs
 * SearchExtendDataUpdateService with no active network and checks the error broadcast it sends.
 */
package com.nhn.android.search.ui.widget.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.Callback;
import retrofit2.Response;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RealtimeRankAPITest {

    /** Records what fetchRank's response handler reports. */
    static class Result implements RankCallback {
        /**
         * Each field stays null until its callback fires, so a null error means onError was never
         * called.
         */
        ArrayList<String> keywords;
        String time;
        RealtimeRankAPI.ERROR error;

        public void onSuccess(ArrayList<String> keywords, String keywordTime) {
            this.keywords = keywords;
            this.time = keywordTime;
        }

        public void onError(RealtimeRankAPI.ERROR error) {
            this.error = error;
        }
    }

    /** Hands a server answer to the response handler fetchRank enqueues (no network here). */
    @SuppressWarnings("unchecked")
    private Result answer(Response<ResponseBody> response) throws Exception {
        Result result = new Result();
        // Relies on RealtimeRankAPI$1 having one constructor that takes the callback; newInstance
        // passes the Result as that argument.
        Constructor<?> c = Class.forName(RealtimeRankAPI.class.getName() + "$1").getDeclaredConstructors()[0];
        c.setAccessible(true);
        ((Callback<ResponseBody>) c.newInstance(result)).onResponse(null, response);
        return result;
    }

    private Result answer(String json) throws Exception {
        // Wraps the JSON as a successful (200) body typed application/json.
        return answer(Response.success(ResponseBody.create(MediaType.parse("application/json"), json)));
    }

    @Test
    public void rankJsonGivesKeywordsOfAllGroupsInOrder() throws Exception {
        // The groups are one, an empty keyword, two; then null keywords; then three. The expected
        // one, two, three shows that empty keywords are dropped, a null group is skipped, and
        // order is kept.
        Result r = answer("{\"rankTime\":\"2020-01-02T03:04:05+0900\",\"rankList\":["
                + "{\"keywords\":[{\"keyword\":\"one\"},{\"keyword\":\"\"},{\"keyword\":\"two\"}]},"
                + "{\"keywords\":null},{\"keywords\":[{\"keyword\":\"three\"}]}]}");
        assertNull(r.error);
        List<String> expected = new ArrayList<String>();
        expected.add("one");
        expected.add("two");
        expected.add("three");
        assertEquals(expected, r.keywords);
        // rankTime comes back exactly as sent, as a string.
        assertEquals("2020-01-02T03:04:05+0900", r.time);
    }

    @Test
    public void badAnswersAreErrors() throws Exception {
        // An empty rankList, or one whose only keyword is empty, is ERROR_DATA. Unparsable text
        // and an HTTP 500 are both ERROR_SERVER.
        assertEquals(RealtimeRankAPI.ERROR.ERROR_DATA, answer("{\"rankList\":[]}").error);
        assertEquals(RealtimeRankAPI.ERROR.ERROR_DATA, answer("{\"rankList\":[{\"keywords\":[{\"keyword\":\"\"}]}]}").error);
        assertEquals(RealtimeRankAPI.ERROR.ERROR_SERVER, answer("not json").error);
        assertEquals(RealtimeRankAPI.ERROR.ERROR_SERVER, answer(Response.<ResponseBody>error(500,
                ResponseBody.create(MediaType.parse("text/plain"), "x"))).error);
    }

    @Test
    public void serviceReportsNetworkErrorWhenOffline() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is the offline state the service checks.
        shadowOf(cm).setActiveNetworkInfo(null);
        SearchExtendDataUpdateService service = Robolectric.buildService(SearchExtendDataUpdateService.class).create().get();
        // onHandleIntent is called directly, so the broadcast is sent before this returns.
        service.onHandleIntent(new Intent());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent last = sent.get(sent.size() - 1);
        assertEquals("com.nhn.android.search.widget.action.REALTIME_DATA_FINISH", last.getAction());
        // The ERROR extra carries the enum's code; the default 0 keeps a missing extra from
        // matching.
        assertEquals(RealtimeRankAPI.ERROR.ERROR_NETWORK.getCode(), last.getIntExtra("ERROR", 0));
    }
}
