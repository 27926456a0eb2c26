/*
 * Checks RuntimePermissions against a real CommonBaseFragmentActivity under Robolectric. A storage
 * request goes to the system with REQUEST_STORAGE. Its listener hears nothing until the activity's
 * onRequestPermissionsResult forwards the answer, and a second answer with the same code reaches
 * nobody. A camera permission granted beforehand is answered synchronously without asking the
 * system.
 */
package com.nhn.android.system;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;

import com.nhn.android.baseapi.CommonBaseFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/** Permission requests as the web file uploader and barcode screen make them from the app's base activity. */
@RunWith(RobolectricTestRunner.class)
public class RuntimePermissionsTest {

    /**
     * Stores each onResult call as {requestCode, granted, deniedPermissions}, so the assertions
     * read indexes 0, 1 and 2 of an entry.
     */
    static class Recorder implements RuntimePermissions.OnPermissionResult {
        final List<Object[]> calls = new ArrayList<Object[]>();

        @Override
        public void onResult(int requestCode, boolean granted, String[] deniedPermissions) {
            calls.add(new Object[] {requestCode, granted, deniedPermissions});
        }
    }

    @Test
    public void requestGoesToTheSystemAndTheAnswerComesBackThroughTheActivity() {
        CommonBaseFragmentActivity activity = Robolectric.buildActivity(CommonBaseFragmentActivity.class).setup().get();
        Recorder recorder = new Recorder();
        RuntimePermissions.requestStorage(activity, recorder);

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(RuntimePermissions.REQUEST_STORAGE, request.requestCode);
        // The listener is called only from the activity's result callback, never while the request
        // is being made.
        assertTrue(recorder.calls.isEmpty());

        // one of the two denied: not granted, the denied one named
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        // The results are GRANTED then DENIED, so exactly one callback arrives. Its denied list
        // holds only the permission at the denied position.
        assertEquals(1, recorder.calls.size());
        assertFalse((Boolean) recorder.calls.get(0)[1]);
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, (String[]) recorder.calls.get(0)[2]);

        // an answer nobody waits for any more is dropped
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {0, 0});
        // Both zeros are PERMISSION_GRANTED, yet the count stays 1, because the listener was
        // dropped after the first answer.
        assertEquals(1, recorder.calls.size());
    }

    @Test
    public void grantedPermissionAnswersAtOnceWithoutAsking() {
        Application app = RuntimeEnvironment.getApplication();
        // The permission is granted before the activity is built, so requestCamera finds it
        // already held.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        CommonBaseFragmentActivity activity = Robolectric.buildActivity(CommonBaseFragmentActivity.class).setup().get();
        // A one-element array lets the anonymous listener write a result that the test can read
        // afterwards.
        final boolean[] granted = {false};
        RuntimePermissions.requestCamera(activity, new RuntimePermissions.RequestPermissionListener() {
            @Override
            public void onPermissionResult(boolean ok) {
                granted[0] = ok;
            }
        });
        // The callback has already run when requestCamera returns, with no looper idling needed.
        assertTrue(granted[0]);
        // Null means no permission request was ever sent to the system for this activity.
        assertEquals(null, shadowOf(activity).getLastRequestedPermission());
        assertTrue(RuntimePermissions.isGrantedCamera(activity));
        // Only CAMERA was granted, so the microphone check stays false.
        assertFalse(RuntimePermissions.isGrantedMic(activity));
    }
}
