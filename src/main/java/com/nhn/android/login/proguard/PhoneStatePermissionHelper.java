/*
 * Asks the user for READ_PHONE_STATE and checks whether it is held. When Android says a rationale
 * should be shown, an indefinite Snackbar shows it and the request waits for its action. If the
 * Snackbar cannot be shown, a Toast shows the message and the permission is requested at once. The
 * requestCode is passed through unchanged, so the calling activity can match it in its permission
 * result callback.
 */
package com.nhn.android.login.proguard;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

public class PhoneStatePermissionHelper {
    public static void requestPhoneStatePermission(final Activity activity, LinearLayout layout, final int requestCode) {
        // True only after the user has denied the permission once without choosing not to be asked
        // again.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_PHONE_STATE)) {
            try {
                // Snackbar.LENGTH_INDEFINITE keeps the bar until dismissed. The
                // permission is requested only when its action is tapped.
                Snackbar.make(layout, "OTP \ubc88\ud638\ub97c \uc5bb\uae30 \uc704\ud55c \uc804\ud654 \uae30\ub2a5 \uc811\uadfc \uad8c\ud55c\uc774 \ud544\uc694\ud569\ub2c8\ub2e4. \ud5c8\uc6a9\uc744 \ub20c\ub7ec\uc8fc\uc138\uc694.", Snackbar.LENGTH_INDEFINITE)
                        .setAction("\uad8c\ud55c" , new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_PHONE_STATE} ,requestCode);
                            }
                        }).show();
                // Skips the Toast fallback below; on this path the request happens only inside
                // onClick.
                return;
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }
            Toast.makeText(activity, "OTP \ubc88\ud638\ub97c \uc5bb\uae30 \uc704\ud55c \uc804\ud654 \uae30\ub2a5 \uc811\uadfc \uad8c\ud55c\uc774 \ud544\uc694\ud569\ub2c8\ub2e4. \ud5c8\uc6a9\uc744 \ub20c\ub7ec\uc8fc\uc138\uc694.", Toast.LENGTH_LONG).show();
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_PHONE_STATE} ,requestCode);
        } else {
            // No rationale is needed, either on the first request or after a permanent denial, so
            // the system dialog is requested directly.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_PHONE_STATE} ,requestCode);
        }
    }

    /**
     * Returns true only for PERMISSION_GRANTED; a denied result gives false.
     */
    public static boolean hasPhoneStatePermission(Activity activity) {
        int permissionCheck = ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE);

        if(permissionCheck != PackageManager.PERMISSION_GRANTED) {
            return false;
        } else {
            return true;
        }
    }
}
