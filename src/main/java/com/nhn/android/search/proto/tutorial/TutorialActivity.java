/*
 * Runs the first-launch tutorial screen and then hands over to MainActivity. onCreate builds a
 * SearchStartupController that points back at this activity, wraps it in a TutorialView placed
 * under the content root, and registers a completion listener. When the tutorial completes, the
 * location dialogs open, and their callbacks decide when goToHome runs. goToHome applies the
 * tutorial choices, derives the metadata flags from a stored preference, and launches MainActivity
 * with those values as extras before finishing. The userAgreed field is shared state between the
 * three dialog callbacks. Back-key handling and onDestroy forward to the controller's widget.
 */
package com.nhn.android.search.proto.tutorial;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import com.nhn.android.login.LoginManager;
import com.nhn.android.log.Logger;
import com.nhn.android.login.R;
import com.nhn.android.search.cookie.SearchCookieManager;
import com.nhn.android.search.location.LocationStateListener;
import com.nhn.android.search.preference.AppPreferences;
import com.nhn.android.search.backup.UserDataBackupManager;
import com.nhn.android.search.proto.MainActivity;
import com.nhn.android.search.proto.SearchStartupController;
import com.nhn.android.search.stats.NClickTracker;
import com.nhn.android.search.ui.common.EffectActivity;
import com.nhn.android.system.RuntimePermissions;

public class TutorialActivity extends EffectActivity {

    /**
     * Created in onCreate; the null checks elsewhere guard calls made before creation or after a
     * failed one.
     */
    SearchStartupController tutorialController;

    TutorialView tutorialView;

    /**
     * The only thing completion does is open the location dialogs, so leaving the tutorial waits
     * on their outcome.
     */
    TutorialView.CompletionListener finishListener = new TutorialView.CompletionListener() {
        @Override
        public void onTutorialCompleted(TutorialView view, TutorialResult tutorialResult) {
            showLocationPopups();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.d("TutorialActivity", "TutorialActivity onCreate() savedInstanceState="
                + (savedInstanceState == null ? "null" : "Not nulll"));

        tutorialController = new SearchStartupController(this);
        tutorialController.activity = this;

        tutorialView = new TutorialView(tutorialController);
        tutorialView.setCompletionListener(finishListener);
        // android.R.id.content is the platform's content root, and the tutorial view is attached
        // inside it.
        ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
        tutorialView.attachTo(content);
    }

    private void goToHome() {
        // Without the view there is no result to read, so nothing is applied and no navigation
        // happens.
        if (tutorialView == null) {
            return;
        }

        // The progress is shown before the preference writes and the activity switch that follow
        // on this same UI-thread pass.
        tutorialView.showBackupProgress();

        TutorialResult result = tutorialView.getTutorialResult();
        // When this is false, the forced cookie is set further down.
        boolean isForcedTutorial = tutorialView.isFinished();
        Logger.d("TutorialActivity", "goToHome. result=" + result.getCode());

        if (tutorialController != null) {
            tutorialController.hasPendingTask(null);
        }

        // Every call that gets past the null check stores this flag as true, whatever the result.
        AppPreferences.getInstance().setBoolean(R.string.key_first_use, true);

        // UseRecommend falls through into UserSelected, so both cancel recovery; Skip, UseBackup
        // and the other results leave it running.
        switch (result) {
            case UseRecommend:
            case UserSelected:
                tutorialView.cancelRecovery();
        }

        // User data settings are applied only for a logged-in user; otherwise they are left
        // untouched.
        if (LoginManager.getInstance().isLoggedIn()) {
            tutorialView.applyUserDataSetting();
        }

        if (!isForcedTutorial) {
            SearchCookieManager.getInstance().setMmPlForcedCookie();
        }

        // The stored int is mapped back to a MetadataStatus, which drives the three flags below.
        TutorialView.MetadataStatus metaStatus =
                TutorialView.MetadataStatus.getMetaStatus(AppPreferences.getInstance().getInt(R.string.key_meta_state));

        // The flags are mutually exclusive. RECEIVED_AGE gives receivedBackup; RECEIVED_DEFAULT
        // gives receivedDefault; any other status gives needMeta. For example, RECEIVED_DEFAULT
        // yields false, true, false.
        boolean receivedBackup = metaStatus == TutorialView.MetadataStatus.RECEIVED_AGE;

        boolean receivedDefault =
                !receivedBackup && (metaStatus == TutorialView.MetadataStatus.RECEIVED_DEFAULT);

        boolean needMeta = !(receivedBackup || receivedDefault);

        // The skip status is posted only for a Skip or SkipBeforeBackupScene result with
        // RECEIVED_AGE. For example, Skip with RECEIVED_DEFAULT posts nothing.
        if ((result == TutorialResult.Skip || result == TutorialResult.SkipBeforeBackupScene)
                && receivedBackup && !needMeta) {
            UserDataBackupManager.postBackupStatus("TUTORIAL_NETWORK_ERR_SKIP");
        }

        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP plus SINGLE_TOP means that if MainActivity is already in the task, the
        // activities above it are removed and the existing instance gets this intent through
        // onNewIntent instead of being recreated.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("extra_launcher", true);
        // The result travels as its int code; TutorialResult.getTutorialResult turns it back into
        // the enum.
        intent.putExtra("extra_tutorial", result.getCode());
        intent.putExtra("extra_need_meta", needMeta);
        // This extra carries receivedBackup, the metadata state, not LoginManager's login state.
        intent.putExtra("extra_tuto_loggedin", receivedBackup);

        startActivity(intent);
        finish();
        // This is called right after finish so that the fade applies to this very transition.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Reset to false on each showLocationPopups call. It is written by onLocationUnavailable and
     * onLocationAgreed and read in onDismiss.
     */
    boolean userAgreed = false;

    public void showLocationPopups() {

        if (tutorialController != null) {
            userAgreed = false;
            tutorialController.showLocationDialog(new LocationStateListener() {
                @Override
                public void onLocationUnavailable() {
                    Logger.d("TutorialActivity", "onFinish()");
                    // With userAgreed true, a later onDismiss goes home only if location
                    // permission is granted.
                    userAgreed = true;
                }

                @Override
                public void onLocationAvailable() {
                    Logger.d("TutorialActivity", "onPermissionPopupFinish()");

                    // 로케이션 설정 튜토리얼 끝
                    AppPreferences.setBoolean(R.string.key_lower_loc_perm_tuto, true);

                    // runOnUiThread runs goToHome at once when already on the UI thread, and
                    // otherwise posts it.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            goToHome();
                        }

                    });

                    // The click is sent after goToHome is scheduled and reflects the permission
                    // state at this moment.
                    boolean granted = RuntimePermissions.isGrantedLocation(TutorialActivity.this);
                    NClickTracker.getInstance().sendClick(granted ? "hct.locok2" : "hct.locdec2");
                }
            }, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {

                    boolean granted = RuntimePermissions.isGrantedLocation(TutorialActivity.this);
                    Logger.d("TutorialActivity", "onDismiss() granted="
                            + granted + " userAgreed=" + userAgreed
                            + " userAgreed=" + userAgreed);
                    // Home is reached when the permission is granted or no agreement was recorded.
                    // For example, granted=false with userAgreed=true stays on this screen.
                    if (granted || !userAgreed) {
                        AppPreferences.setBoolean(R.string.key_lower_loc_perm_tuto, true);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                goToHome();
                            }

                        });
                    }
                }
            }, new SearchStartupController.LocationAgreementListener() {
                @Override
                public void onLocationAgreed(boolean result) {
                    Logger.d("TutorialActivity", "onLocAppPopupFinished() result=" + result);

                    // Stored for the onDismiss check above; true makes that dismissal depend on
                    // the permission being granted.
                    userAgreed = result;
                    NClickTracker.getInstance().sendClick(result ? "hct.locok" : "hct.locdec");
                }
            });
        }
    }

    @Override
    protected boolean onBackKeyPressed() {
        if (tutorialController != null) {
            // Returning true consumes the back key whenever the controller reports that it showed
            // its widget.
            if (tutorialController.showWidgetIfNeeded()) {
                return true;
            }
        }

        return super.onBackKeyPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (tutorialController != null) {
            // The widget is hidden on destroy so that it does not outlive the activity.
            tutorialController.hideWidget();
        }
    }

}
