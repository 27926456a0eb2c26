/*
 * Walks onDenied through three states of the camera permission: never requested, requested with a
 * rationale still offered, and requested with no rationale. getNextStartedActivity removes each
 * started intent as it is read, so a null after a step shows that step started nothing.
 */
package com.nhn.android.search.ui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import com.nhn.android.system.RuntimePermissions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A denied permission opens the app's settings page only after the user chose never to be asked
 * again: asked before, still denied, and no rationale offered any more.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionDeniedHandlerTest {

    @Test
    public void opensSettingsOnlyAfterNeverAskAgain() {
        Activity activity = Robolectric.setupActivity(Activity.class);

        PermissionDeniedHandler.onDenied(activity, RuntimePermissions.REQUEST_CAMERA);
        assertNull("never asked yet", shadowOf(activity).getNextStartedActivity());

        // Requesting marks the permission as asked. The request appears as a started activity with
        // the REQUEST_PERMISSIONS action, and reading it here keeps it from being taken for a
        // settings launch later.
        RuntimePermissions.requestCamera(activity, (RuntimePermissions.OnPermissionResult) null);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());
        // With a rationale on offer the system can still ask, so onDenied must start nothing.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        PermissionDeniedHandler.onDenied(activity, RuntimePermissions.REQUEST_CAMERA);
        assertNull("the system still asks", shadowOf(activity).getNextStartedActivity());

        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
        PermissionDeniedHandler.onDenied(activity, RuntimePermissions.REQUEST_CAMERA);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The package: data URI points the details page at this app.
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
    }
}
