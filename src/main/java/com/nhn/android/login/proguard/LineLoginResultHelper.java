/*
 * Ends a LINE login Activity by setting a result code, plus an Intent with extras under the
 * SnsExtraKeys names for success or error, and then calling finish. The caller receives the
 * outcome in its onActivityResult.
 */
package com.nhn.android.login.proguard;

import android.app.Activity;
import android.content.Intent;

public class LineLoginResultHelper {

    public static final class SnsExtraKeys {
        public static String snsName = "SNS_NAME";
        public static String snsToken = "SNS_TOKEN";
        public static String snsId = "SNS_ID";
        public static String snsErrorMsg = "SNS_ERRORMSG";
    }

    /**
     * The method names and the codes they send differ: finishWithFailure sends 710,
     * finishWithErrorMessage 700, finishWithAbort 711, finishWithCancel 720 and
     * finishIfNotFinishing 701.
     */
    public static final class LineResultCodes {
        public static int resultFailed = 700;
        public static int resultAborted = 701;
        public static int resultCancelled = 710;
        public static int resultUnknown = 711;
        public static int resultOther = 720;
    }

    public static void finishWithFailure(Activity activity) {
        activity.setResult(LineResultCodes.resultCancelled);
        activity.finish();
    }

    public static void finishWithSuccess(Activity activity, SocialProvider provider, String snsToken, String snsId) {
        Intent intent = new Intent();

        // provider.toString() becomes the SNS_NAME extra, so a null provider throws
        // NullPointerException before any result is set.
        intent.putExtra(SnsExtraKeys.snsName,provider.toString());
        intent.putExtra(SnsExtraKeys.snsToken, snsToken);
        intent.putExtra(SnsExtraKeys.snsId, snsId);

        activity.setResult( Activity.RESULT_OK, intent);
        activity.finish();
    }

    public static void finishWithErrorMessage(Activity activity, String errorMsg) {
        Intent intent = new Intent();
        intent.putExtra(SnsExtraKeys.snsErrorMsg, errorMsg);
        activity.setResult(LineResultCodes.resultFailed, intent);
        activity.finish();
    }

    public static void finishWithAbort(Activity activity) {
        activity.setResult(LineResultCodes.resultUnknown);
        activity.finish();
    }

    public static void finishWithCancel(Activity activity) {
        activity.setResult(LineResultCodes.resultOther);
        activity.finish();
    }

    public static void finishIfNotFinishing(Activity activity) {
        // Does nothing once finish has been requested, so it never replaces a result already set
        // by one of the other methods.
        if( !activity.isFinishing() ) {
            activity.setResult(LineResultCodes.resultAborted);
            activity.finish();
        }
    }
}
