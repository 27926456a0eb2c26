/*
 * Sends requests to the card manager in an app where the card module is absent, and reads the JSON
 * answers its callback receives. Each answer carries requestCode, responseCode and responseData. A
 * request that needs the module is refused at once, while a device check is still answered.
 */
package com.nhn.android.search.cachbee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CashBeeManagerTest {

    /**
     * Builds a request with the given code and an empty JSON parameter object.
     */
    private static CashBeeRequest request(int code) {
        CashBeeRequest r = new CashBeeRequest();
        r.setRequestCode(code);
        r.setRequestParam("{}");
        return r;
    }

    @Test
    public void withoutTheCardModuleRequestsAreRefusedAsNotInstalled() throws Exception {
        CashBeeManager manager = new CashBeeManager(RuntimeEnvironment.getApplication());
        final List<String> results = new ArrayList<String>();
        // Collects every callback in arrival order; onMessage entries get a prefix so they can be
        // told apart.
        CashBeeCallback callback = new CashBeeCallback() {
            public void onResult(String responseData, CashBeeRequest request) {
                results.add(responseData);
            }

            public void onMessage(String message) {
                results.add("message " + message);
            }
        };

        manager.setCallback(callback);
        // Code 2002 is refused: requestCashBee returns false, and the answer holds -100 with the
        // module's package name as data.
        assertFalse(manager.requestCashBee(request(2002)));
        JSONObject answer = new JSONObject(results.get(0));
        assertEquals(2002, answer.getInt("requestCode"));
        assertEquals(-100, answer.getInt("responseCode"));
        assertEquals(CashBeeConstants.PACKAGE_NAME, answer.getString("responseData"));

        // the device checks answer without the module: no NFC here
        manager.setCallback(callback);
        // Code 60 is accepted and answered with -120 without the module.
        assertTrue(manager.requestCashBee(request(60)));
        answer = new JSONObject(results.get(1));
        assertEquals(-120, answer.getInt("responseCode"));
        // Exactly one answer per request, and no onMessage call.
        assertEquals(2, results.size());
    }
}
