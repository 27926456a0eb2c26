/*
 * Makes the OTP view wait for the phone state permission before loading. onCreate clears the
 * auto-load flag. On the first resume the overridden hook checks the permission: if it is held,
 * the flag is set and that same onResume posts the load. Otherwise the permission is requested
 * with code 777. A grant sets the flag, so the onResume that follows the permission dialog loads
 * the OTP; a denial shows a toast and finishes the activity.
 */
package com.nhn.android.login.ui;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.nhn.android.login.R;
import com.nhn.android.login.proguard.PhoneStatePermissionHelper;

/**
 * OTP view that asks for the runtime permission first and loads the OTP
 * only once the permission has been granted.
 * */


public class NLoginGlobalOTPViewRuntimePermissionActivity extends NLoginGlobalOTPViewActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    protected static final String TAG = "NLoginGlobalOTPViewRuntimePermissionActivity";

    /**
     * Anchors the Snackbar and is passed to the permission helper when requesting.
     */
    private LinearLayout snackbarLayout;

    @Override
    protected void getPermissionAndLoadOtp() {

        if ( ! PhoneStatePermissionHelper.hasPhoneStatePermission( (Activity) mContext ) ) {
            // The request code 777 must match the one checked in onRequestPermissionsResult.
            PhoneStatePermissionHelper.requestPhoneStatePermission( (Activity) mContext, snackbarLayout, 777 );
        } else {
            mLoadingOtpStart = true;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        snackbarLayout = (LinearLayout)findViewById( R.id.nloginresource_layout_snackbar_otp_permission );

        // loading starts once the permission is granted
        mLoadingOtpStart = false;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        if ( 777 == requestCode ) {

            // Only a single granted result counts; an empty array, as from an interrupted request,
            // is handled as a denial and finishes the screen.
            if ( grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED ) {
                mLoadingOtpStart = true;

                // Any Exception or Error from building or showing the Snackbar falls back to a
                // Toast with the same text.
                try {
                    Snackbar.make(snackbarLayout, "\uad8c\ud55c\uc744 \uc5bb\uc5c8\uc2b5\ub2c8\ub2e4. OTP\ub97c \ub85c\ub4dc\ud569\ub2c8\ub2e4.", Snackbar.LENGTH_SHORT).show();
                } catch ( Exception exception ) {
                    exception.printStackTrace();
                    Toast.makeText( mContext, "\uad8c\ud55c\uc744 \uc5bb\uc5c8\uc2b5\ub2c8\ub2e4. OTP\ub97c \ub85c\ub4dc\ud569\ub2c8\ub2e4.", Toast.LENGTH_SHORT).show();
                } catch ( Error error ) {
                    error.printStackTrace();
                    Toast.makeText( mContext, "\uad8c\ud55c\uc744 \uc5bb\uc5c8\uc2b5\ub2c8\ub2e4. OTP\ub97c \ub85c\ub4dc\ud569\ub2c8\ub2e4.", Toast.LENGTH_SHORT).show();
                }

            }
            else {
                Toast.makeText( mContext, "OTP \ub97c \ubcf4\uae30 \uc704\ud55c \uad8c\ud55c\uc744 \uc5bb\uc5b4\uc624\uc9c0 \ubabb\ud588\uc2b5\ub2c8\ub2e4. '\ub2e4\uc2dc \ubb3b\uc9c0 \uc54a\uae30'\ub97c \uc120\ud0dd\ud55c \uacbd\uc6b0 \uc124\uc815\uc5d0\uc11c \uad8c\ud55c \ud5c8\uc6a9\ud574\uc8fc\uc138\uc694", Toast.LENGTH_LONG).show();
                finish();
            }
        }
        else {
            // Request codes other than 777 are left to the superclass.
            super.onRequestPermissionsResult( requestCode, permissions, grantResults );
        }
    }



}
