/*
 * Checks how PushServiceRequest.toSettings turns a JSON answer into a PushSettingsHolder. Each
 * top-level key fills one part of the holder, and a part that is missing or incomplete is left
 * unset without stopping the others. An unset device or etiquette config reports isValid false. A
 * missing user notification config stays null. The group list keeps only groups whose id is
 * numeric.
 */
package com.nhn.android.search.dao.pushserivce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushServiceRequestTest {

    /** The all-configs answer fills the device, etiquette, preview and group settings; a group without a numeric id is left out. */
    @Test
    public void allConfigsAnswerFillsSettings() throws Exception {
        // startTime 2200 and endTime 700 are checked only as kept unchanged, as longs. The second
        // group has the string id "x", so it is dropped and one item remains.
        JSONObject answer = new JSONObject("{"
                + "\"deviceToken\":{\"userId\":\"u1\",\"appKey\":\"k\",\"useYn\":\"Y\"},"
                + "\"etiquetteTimeConfig\":{\"userId\":\"u1\",\"appKey\":\"k\",\"startTime\":2200,\"endTime\":700,\"useYn\":\"Y\"},"
                + "\"preferencesConfig\":{\"userId\":\"u1\",\"appKey\":\"k\",\"previewYn\":\"N\"},"
                + "\"userNotiConfig\":{\"userId\":\"u1\",\"useFlag\":\"Y\"},"
                + "\"categoryGroupConfig\":[{\"groupId\":3,\"allowYn\":\"Y\"},{\"groupId\":\"x\",\"allowYn\":\"N\"}]}");
        PushSettingsHolder settings = PushServiceRequest.toSettings(answer);

        assertTrue(settings.deviceConfig.isValid());
        assertEquals("Y", settings.deviceConfig.useYn);
        assertEquals(2200L, settings.timeConfig.startTime);
        assertEquals(700L, settings.timeConfig.endTime);
        // The JSON key previewYn lands in previewConfig.useYn, a field whose name differs from the
        // key.
        assertEquals("N", settings.previewConfig.useYn);
        assertEquals("Y", settings.notiConfigs.useFlag);
        assertEquals(1, settings.itemList.size());
        // The surviving item is the group with numeric id 3.
        assertEquals(3, settings.itemList.get(0).groupId);

        // An empty answer still yields a non-null deviceConfig and an empty, non-null item list,
        // so both can be used without a null check. notiConfigs is the one part left null.
        PushSettingsHolder empty = PushServiceRequest.toSettings(new JSONObject("{}"));
        assertFalse(empty.deviceConfig.isValid());
        assertNull(empty.notiConfigs);
        assertEquals(0, empty.itemList.size());
    }

    /** An answer whose device config is an empty object is read as an unset device config. */
    @Test
    public void emptyDeviceConfigIsLeftUnset() throws Exception {
        PushSettingsHolder settings = PushServiceRequest.toSettings(new JSONObject("{\"deviceToken\":{},"
                + "\"userNotiConfig\":{\"userId\":\"u1\",\"useFlag\":\"Y\"}}"));
        assertFalse(settings.deviceConfig.isValid());
        assertEquals("Y", settings.notiConfigs.useFlag);
    }

    /** An etiquette time config without its end time is read as unset, and the other settings still are read. */
    @Test
    public void etiquetteConfigWithoutEndTimeIsLeftUnset() throws Exception {
        PushSettingsHolder settings = PushServiceRequest.toSettings(new JSONObject("{"
                + "\"etiquetteTimeConfig\":{\"userId\":\"u1\",\"appKey\":\"k\",\"startTime\":2200,\"useYn\":\"Y\"},"
                + "\"preferencesConfig\":{\"userId\":\"u1\",\"appKey\":\"k\",\"previewYn\":\"N\"}}"));
        // Only the config missing endTime is invalid. previewConfig comes from its own key and is
        // still filled.
        assertFalse(settings.timeConfig.isValid());
        assertEquals("N", settings.previewConfig.useYn);
    }
}
