/*
 * Runs a first-launch tutorial as scenes inflated into a host container: an animated intro with a
 * tap target, then a backup-recovery scene or a recommended-panels scene, an error overlay, and a
 * final confirm scene that hands a TutorialResult to a CompletionListener. attachTo inflates the
 * views and, unless a finished result was persisted, starts metadata requests and a login check
 * while the intro plays. Asynchronous answers come in through setMetadataStatus, setBackupStatus
 * and setBackupData, which store state in fields and redraw only the scene currently visible, so
 * answers may land before or after their scene appears. A shared loading bar with a 5-second
 * timeout covers the waits and falls back to the error overlay, and reset clears scene views and
 * statuses before a new attach.
 */
package com.nhn.android.search.proto.tutorial;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.nhn.android.apptoolkit.NetworkState;
import com.nhn.android.baseui.ScreenInfo;
import com.nhn.android.log.Logger;
import com.nhn.android.login.LoginManager;
import com.nhn.android.login.callback.SSOLoginCallBack;
import com.nhn.android.login.data.LoginResult;
import com.nhn.android.search.AppHelper;
import com.nhn.android.search.R;
import com.nhn.android.search.backup.BackupController;
import com.nhn.android.search.backup.BackupDataStatus;
import com.nhn.android.search.backup.Menu;
import com.nhn.android.search.backup.UserDataBackupManager;
import com.nhn.android.search.crashreport.CrashReporter;
import com.nhn.android.search.dao.main.slidemenu.ProfileInfoConnector;
import com.nhn.android.search.dao.mainv2.MenuPanelManager;
import com.nhn.android.search.dao.mainv2.PanelData;
import com.nhn.android.search.preference.AppPreferences;
import com.nhn.android.search.proto.SearchStartupController;
import com.nhn.android.search.stats.NClickTracker;
import com.nhn.android.search.stats.StatsReporter;
import com.nhn.android.search.stats.TutorialReporter;
import com.nhn.android.search.ui.common.CustomToast;
import com.nhn.android.search.ui.edit.toast.ToastMessage;
import com.nhn.android.widget.NaverSquareProgressBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the click listener for the restore, cancel, recommend-confirm and confirm-next views;
 * the tap target and the error buttons get their own anonymous listeners.
 */
public class TutorialView implements View.OnClickListener {

    private static final String TAG = "TutorialView";

    /**
     * Progress of the menu metadata requests. Codes are persisted under key_tutorial_meta_status,
     * so a later attach skips the default request once RECEIVED_DEFAULT or RECEIVED_AGE was
     * stored.
     */
    public enum MetadataStatus {
        UNKNOWN(0),
        RECEIVED_DEFAULT(1),
        RECEIVED_AGE(2),
        ERROR_DEFAULT(3),
        ERROR_AGE(4);

        private int mCode;

        private MetadataStatus(int status) {
            mCode = status;
        }

        /**
         * Linear search over the constants; any code without a match yields UNKNOWN rather than
         * null, so callers can switch on the result directly.
         */
        public static MetadataStatus getMetaStatus(int code) {
            for (MetadataStatus status : MetadataStatus.values()) {
                if (status.getCode() == code) {
                    return status;
                }
            }
            return UNKNOWN;
        }

        public int getCode() {
            return mCode;
        }
    }

    /**
     * Receives the result recorded by the restore, recommend or skip path, or the one restored
     * from preferences by attachTo.
     */
    public interface CompletionListener {
        public void onTutorialCompleted(TutorialView view, TutorialResult tutorialResult);
    }

    /**
     * Turns true only when the start bubble's dot has finished appearing; the tap handler ignores
     * taps until then, and clearing it on tap ends the pulse loop in pulseButtons.
     */
    boolean isIntroReady = false;

    /**
     * Scene roots found in the inflated layout by attachTo and nulled by reset; the show methods
     * return early when their scene root is null, which is how calls after reset do nothing.
     */
    View introScene;
    View startScene;
    View backupScene;
    View recommendScene;
    View beforeStartScene;

    View errorScene;
    /**
     * One progress view shared by the backup and recommend scenes; showLoadingBar and
     * hideLoadingBar also arm and cancel the error timeout on it.
     */
    View loadingBar;

    /**
     * Cached when their scene is shown, or looked up lazily by refreshBackupFlexbox,
     * refreshRecommendFlexbox and loadBackupData while still null.
     */
    TutorialBackupFlexbox backupFlexbox;
    TutorialRecommendFlexbox recommendFlexbox;

    CompletionListener completionListener;

    /**
     * Drives the branch in transitionFromIntro and showBackupScene; HAS_RECOVER_INFO is the only
     * value under which showBackupRecovery draws panels.
     */
    BackupDataStatus backupDataStatus = BackupDataStatus.UNKNOWN;     // backup Data 서버에서 수신여부.
    /**
     * Backup payload from the server; applyRecovery and cancelRecovery act only when it is
     * non-null.
     */
    BackupController backupData = null;

    /**
     * Once this field holds RECEIVED_AGE, setMetadataStatus no longer replaces it, so a later
     * default or error answer leaves it at RECEIVED_AGE.
     */
    MetadataStatus metadataStatus = MetadataStatus.UNKNOWN;

    /**
     * Set by the restore, recommend and skip paths, persisted by showBeforeStartScene and handed
     * to the completion listener on confirm.
     */
    TutorialResult tutorialResult;

    /**
     * Display name, already shortened by loadNickname; null means not loaded yet, which makes
     * updateWelcomeText request it.
     */
    String nickname = null;
    /**
     * Panels of the backup menu, built in setBackupData; they feed the backup flexbox, the count
     * in the welcome text and the ids sent by the reporters.
     */
    List<PanelData> panelList = null;

    SearchStartupController startupController;
    /**
     * Container given to attachTo; loadNickname reads its context without a null check, so it must
     * run while attached, and the tap handler returns when it is null.
     */
    ViewGroup attachedContainer;
    View rootView;
    /**
     * Set by attachTo; showErrorScene shows nothing unless it is true.
     */
    boolean isAttatched;
    // set once the backup scene has been shown
    boolean backupSceneShown;
    /**
     * Drag-hint toast view from the layout and the message object that shows in it; both are null
     * outside an attach, and showCustomToast then does nothing.
     */
    CustomToast toast;
    ToastMessage editDialog;

    /**
     * Only stores the controller; the views are created later by attachTo.
     */
    public TutorialView(SearchStartupController startupController) {
        this.startupController = startupController;
    }


    /**
     * Registers a listener on the profile connector and triggers a load only when logged in, so a
     * logged-out user's nickname stays null. The listener shortens long names and, given a text
     * view, redraws the welcome text with the name; with null it only caches the name.
     */
    public void loadNickname(final TextView welcomeText) {
        ProfileInfoConnector pic = ProfileInfoConnector.getInstance(attachedContainer.getContext());
        pic.addImageListener(new ProfileInfoConnector.ImageListener() {
            @Override
            public void onImageReady(Bitmap bitmap, String nickName) {
                Logger.d(TAG,"profile Info Result. nickName="+nickName);
                if (!TextUtils.isEmpty(nickName)) {
                    // Names of five characters or fewer are kept as is. Longer ones are weighed
                    // with Hangul syllables (U+AC00 to U+D7A3) counting 2 and other characters 1,
                    // and cut before the first character that pushes the total past 10. Example:
                    // seven Hangul syllables add up 2, 4, 6, 8, 10, 12, passing 10 at index 5, so
                    // the first five stay plus "..."; an eight-letter Latin name totals 8 and is
                    // kept whole.
                    if (nickName.length() > 5) {
                        int failIndex = -1;
                        int limit = 10;
                        int ll = 0;
                        for (int i = 0; i < nickName.length(); i++) {
                            char c = nickName.charAt(i);
                            if (c >= 0xac00 && c <= 0xd7a3) {
                                ll += 2;
                            } else {
                                ll++;
                            }
                            if (ll > limit) {
                                failIndex = i;
                                break;
                            }
                        }
                        // failIndex stays -1 when the whole name fits the budget, for example a
                        // mixed name weighing exactly 10.
                        if (failIndex != -1) {
                            nickName = nickName.substring(0, failIndex) + "...";
                        }

                    }
                    nickname = nickName;
                    // This path runs only for a non-empty name, so an empty profile name leaves
                    // the welcome text unchanged.
                    if (welcomeText!=null) {
                        updateWelcomeText(welcomeText);
                    }
                }
            }
        });
        if (LoginManager.getInstance().isLoggedIn()) {
            Logger.d(TAG,"logged in!");
            pic.load(ProfileInfoConnector.RETRIVE_TYPE.RETRIVE_MAIN);
        }
    }

    /**
     * Records the backup status and reacts only while the backup scene is the active one: DEFAULT
     * and INVALID_DATA move on to the recommend scene, ERROR shows the error overlay.
     * HAS_RECOVER_INFO and UNKNOWN change nothing on screen here; the panels for HAS_RECOVER_INFO
     * are drawn by setBackupData. When the backup scene is not up yet, showBackupScene reads the
     * stored status later.
     */
    public void setBackupStatus(final BackupDataStatus status ) {
        backupDataStatus = status;

        Logger.e(TAG, "setBackupDataStatus. status = "+status);
        if (isBackupSceneVisible()) {
            switch (status) {
                case DEFAULT:
                case INVALID_DATA:
                    hideLoadingBar();
                    showRecommendScene();
                    break;
                case ERROR:
                    hideLoadingBar();
                    showErrorScene();
                    break;
                default:
            }
        }
    }

    /**
     * Stores the payload, rebuilds panelList from its menu when it has one, and caches the
     * nickname; a null payload is only stored. If the backup scene is already visible the panels
     * are drawn now through refreshBackupFlexbox, which needs HAS_RECOVER_INFO to be set
     * beforehand.
     */
    public void setBackupData(BackupController userData) {
        backupData = userData;
        Logger.e(TAG, "setBackupData. data = "+(userData==null ? "null":"NOT null"));
        if (userData!=null) {
            Menu menu = userData.getMenu();
            if (menu!=null) {
                panelList = menu.buildPanelDataList();
            }
            loadNickname(null);
            if (isBackupSceneVisible()) {
                Logger.e(TAG, "setBackupData() backupSceneAlready showing! setData!");
                hideLoadingBar();
                refreshBackupFlexbox();
            }
        }
    }

    /**
     * Called from the metadata answers. The loading bar is hidden first whatever the status, and
     * the code is persisted even when the field keeps RECEIVED_AGE. Example: age data arrives,
     * making the field RECEIVED_AGE, then a default answer passes RECEIVED_DEFAULT: the field
     * stays RECEIVED_AGE, the stored code becomes 1, and the switch below acts on the argument.
     */
    public void setMetadataStatus(MetadataStatus status) {
        hideLoadingBar();

        if (metadataStatus != MetadataStatus.RECEIVED_AGE) {
            metadataStatus = status;
        }
        Logger.d(TAG, "setMetaStatus. "+status.getCode());
        AppPreferences.putInt(R.string.key_tutorial_meta_status, status.getCode());

        // Only a visible recommend scene is updated now; if it is not up yet, showRecommendScene
        // reads metadataStatus when it appears.
        if (isRecommendSceneVisible()) {
            boolean isLoggenIn = LoginManager.getInstance().isLoggedIn();
            // RECEIVED_DEFAULT refreshes here only when logged out. A logged-in user keeps waiting
            // for the age-based response. There is no UNKNOWN guard here as in
            // showRecommendScene, so an UNKNOWN status shows the error scene.
            switch (status) {
                case RECEIVED_AGE:
                    refreshRecommendFlexbox();
                    break;
                case RECEIVED_DEFAULT:
                    if (!isLoggenIn) {
                        refreshRecommendFlexbox();
                    }
                    break;
                case UNKNOWN:
                case ERROR_DEFAULT:
                case ERROR_AGE:
                    hideLoadingBar();
                    showErrorScene();
                    break;
            }
        }

    }

    public void setCompletionListener(CompletionListener listener) {
        completionListener = listener;
    }

    /**
     * Pixel sizes computed once at construction; showIntroScene uses them to scroll the tab strip
     * and to place the hands and the start bubble.
     */
    int maxWidthPx = ScreenInfo.dp2px(247);

    /**
     * Horizontal inset added to the footer's screen x; it cancels out of scrollRightX and
     * handOffsetX but shifts the bubble right by this amount.
     */
    int offsetPx = ScreenInfo.dp2px(31);

    /******************* common scenes **************************/


    private void transitionFromIntro(View delayView) {
        // Fades the intro and start scenes out over 200 ms and, 300 ms later (fade plus 100 ms)
        // posted on delayView, picks the next scene. A logged-in user goes to the backup scene
        // unless the backup status is already DEFAULT or INVALID_DATA, so UNKNOWN, ERROR and
        // HAS_RECOVER_INFO all land there; logged-out users go straight to recommendations. With a
        // null delayView the fades run but no next scene is shown.
        View introSceneF =  introScene;
        View startSceneF =  startScene;
        Interpolator interpolator = new DecelerateInterpolator(1.5f);
        int duration = 200;
        int delay = duration + 100;

        if (introSceneF!=null) {
            introSceneF.animate().setDuration(duration).setInterpolator(interpolator).alpha(0).start();
        }
        if (startSceneF!=null) {
            startSceneF.animate().setDuration(duration).setInterpolator(interpolator).alpha(0).start();
        }

        if (delayView != null) {
            delayView.postDelayed(new Runnable() {
                @Override
                public void run() {

                    if (LoginManager.getInstance().isLoggedIn() &&
                            backupDataStatus != BackupDataStatus.DEFAULT &&
                            backupDataStatus != BackupDataStatus.INVALID_DATA) {
                        Logger.d("LocationPopupOnTutorial","hideIntro(). call showBackupScene()" );

                        showBackupScene();
                    } else {
                        Logger.d("LocationPopupOnTutorial","hideIntro(). call showRecommendScene(true)" );

                        showRecommendScene();
                    }
                }
            }, delay);
        }
    }

    /**
     * Runs the intro animation; it starts from the first global layout in attachTo, so the heights
     * and screen positions read here are measured values. The title pops in, images and recommend
     * text slide up 61 dp, footer and scroller rise after 300 ms, then the hands slide in; 300 ms
     * after the right hand lands, the start bubble is placed.
     */
    private void showIntroScene() {
        final View introSceneF =  introScene;

        if (introSceneF!=null) {
            introSceneF.setVisibility(View.VISIBLE);

            // Every animated child starts at alpha 0; the layout must contain all these ids, since
            // the lookups are used without null checks.
            final View introTitle = introSceneF.findViewById(R.id.tutoIntroText1);
            introTitle.setAlpha(0);

            final View introImages = introSceneF.findViewById(R.id.tutoIntroText2);
            introImages.setAlpha(0);

            final View introRecomm2 = introSceneF.findViewById(R.id.tutoIntroRecommend1);
            introRecomm2.setAlpha(0);

            final View footer = introSceneF.findViewById(R.id.tutoIntroFooter);
            footer.setAlpha(0);

            final View introExchangeText = introSceneF.findViewById(R.id.tutoIntroTextExchange);
            introExchangeText.setAlpha(0);


            final HorizontalScrollView scroller = (HorizontalScrollView) introSceneF.findViewById(R.id.tutoIntroTabScrollLayout);
            final View introRecomm3 = introSceneF.findViewById(R.id.tutoIntroRecommend3);
            final View handLeft = introSceneF.findViewById(R.id.tutoHandLeft);
            final View handRight = introSceneF.findViewById(R.id.tutoHandRight);

            introTitle.setScaleX(0);
            introTitle.setScaleY(0);

            Interpolator springFx = new DecelerateInterpolator(1.5f);
            // The title grows from scale 0 to 1 while fading in over 300 ms.
            introTitle.animate().setDuration(300).alpha(1).scaleX(1).scaleY(1).setInterpolator(springFx).start();

            final int offsetY = ScreenInfo.dp2px(61);
            int duration = 500;
            Interpolator ip = new DecelerateInterpolator(1.5f);

            introImages.setTranslationY(offsetY);
            introRecomm2.setTranslationY(offsetY);

            introImages.animate().setDuration(duration).alpha(1).translationY(0).setInterpolator(ip).start();
            introRecomm2.animate().setDuration(duration).alpha(1).translationY(0).setInterpolator(ip).start();


            // The footer slides up by its own measured height, so it starts just below its final
            // place.
            int footerOffsetY = footer.getHeight() ;

            final int loc[] = new int[2];
            // loc holds the footer's screen x and y; the delayed bubble placement below reads it
            // again.
            footer.getLocationOnScreen(loc);

            // scrollRightX simplifies to maxWidthPx - loc[0]. Example: a footer at screen x 0
            // scrolls the tabs by the full 247 dp in pixels; at x 40 px it scrolls 40 px less.
            int deltaStartX = loc[0] + offsetPx;
            int scrollRightX = maxWidthPx - (deltaStartX - offsetPx);

            scroller.scrollTo(scrollRightX, 0);

            scroller.setAlpha(0);
            scroller.setAlpha(1);


            Interpolator ip2 = new DecelerateInterpolator(1.5f);
            duration = 500;
            int delay = 300;

            footer.setTranslationY(footerOffsetY);
            introRecomm3.setTranslationY(footerOffsetY);

            // Footer and the third recommend view share the 300 ms start delay; the exchange text
            // follows at 400 ms.
            footer.animate().setStartDelay(delay).setDuration(duration).alpha(1).translationY(0).setInterpolator(ip2).start();
            introRecomm3.animate().setStartDelay(delay).setDuration(duration).alpha(1).translationY(0).setInterpolator(ip2).start();

            introExchangeText.animate().setStartDelay(400).setDuration(500).alpha(1).setInterpolator(new DecelerateInterpolator(1.5f)).start();


            // Hands start spread apart by the footer's x plus 10 dp on each side and half the
            // scroller's height lower, then animate back to their layout positions.
            int handOffsetX = deltaStartX - offsetPx + ScreenInfo.dp2px(10);

            handLeft.setTranslationX(-1 * handOffsetX);
            handRight.setTranslationX(handOffsetX);

            int offsetY2 = scroller.getHeight();
            handLeft.setTranslationY(offsetY2 / 2);
            handRight.setTranslationY(offsetY2 / 2);

            // Hands start 400 ms in, the footer's 300 ms delay plus 100.
            delay = delay + 100 ;
            handLeft.animate().setStartDelay(delay).setDuration(400).translationX(0).translationY(0).setInterpolator(new DecelerateInterpolator(1.5f)).start();
            // Only the right hand carries the listener, and it clears itself first because a
            // ViewPropertyAnimator keeps its listener for later animations of the same view.
            handRight.animate().setStartDelay(delay).setDuration(400).translationX(0).translationY(0).setInterpolator(new DecelerateInterpolator(1.5f)).setListener(new AnimatorListenerAdapter() {
                public void onAnimationEnd(Animator animation) {
                    handRight.animate().setListener(null);
                    introSceneF.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Bubble centre x is the footer's x plus the tab width plus offsetPx;
                            // centre y is the footer's y plus half of offsetY minus the scroller
                            // height.
                            showIntroBubbles(scroller, loc[0] + maxWidthPx + offsetPx,loc[1]+offsetY / 2 - scroller.getHeight() );
                        }
                    }, 300);
                }
            }).start();

        }
    }

    /******************* intro scenes **************************/


    private void showIntroBubbles(final View scroller, int rightMost, int bubbleY) {
        // Shows the start scene with a pulsing tap target. Tap and ring are shifted by half their
        // 69 dp size so their centres fall on (rightMost, bubbleY); the label sits 175 dp left and
        // 70 dp up of that corner, and the dot 15 dp right of it.
        View startSceneF = this.startScene;

        if (startSceneF==null) {
            return;
        }

        startSceneF.setAlpha(0);

        final View tapText = startSceneF.findViewById(R.id.tutoStartTabText);
        final View tap = startSceneF.findViewById(R.id.tutoStartTab);
        final View circle = startSceneF.findViewById(R.id.tutoStartCircle);
        final View dot = startSceneF.findViewById(R.id.tutoStartTabDot);

        tapText.setAlpha(0);
        tap.setAlpha(0);
        circle.setAlpha(0);
        dot.setAlpha(0);

        final int circleWidth = ScreenInfo.dp2px(69);
        final int circleHeight = ScreenInfo.dp2px(69);

        // Example: rightMost 900 px with a circle of 207 px gives x = 900 - 103 = 797, since the
        // half width is an integer division.
        int x = rightMost - circleWidth / 2;
        int y = bubbleY - circleHeight / 2;

        tap.setTranslationX(x);
        tap.setTranslationY(y);

        circle.setTranslationX(x);
        circle.setTranslationY(y);

        tap.setScaleX(0);
        tap.setScaleY(0);

        tap.setClickable(true);

        tap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps before the pop-in ends, and second taps, are ignored; clearing the flag
                // also stops the pulse loop.
                if (!isIntroReady) {
                    return;
                }

                isIntroReady = false;

                // Pending pulse animations are cancelled before the move so they do not keep
                // rescaling the views.
                tap.animate().cancel();
                dot.animate().cancel();
                circle.animate().cancel();

                if (attachedContainer==null) {
                    return;
                }
                // The target puts the tap's centre at the horizontal middle of the screen and 99.5
                // dp from the top.
                int targetX = ScreenInfo.getWidth(attachedContainer.getContext()) / 2 - circleWidth / 2;
                int targetY = ScreenInfo.dp2px(99.5f) - circleHeight / 2;
                int duration = 400;
                tap.setScaleX(1f);
                tap.setScaleY(1f);

                // When the move ends, transitionFromIntro fades the scenes out and picks the next
                // one, posting on the tap view.
                tap.animate().setDuration(duration).setInterpolator(new DecelerateInterpolator(1.5f)).
                        setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                tap.animate().setListener(null);
                                transitionFromIntro(tap);
                            }
                        }).
                        translationX(targetX).translationY(targetY).start();

                scroller.animate().setStartDelay(100).setDuration(300).
                        alpha(0).scaleX(0).scaleY(0).setInterpolator(new DecelerateInterpolator(1.5f)).start();

                dot.setScaleX(1f);
                dot.setScaleY(1f);
                dot.animate().setDuration(200).alpha(0).setInterpolator(new DecelerateInterpolator(1.5f)).start();

                circle.setAlpha(1f);
                circle.animate().setDuration(100).alpha(0).setInterpolator(new DecelerateInterpolator(1.5f)).start();

                tapText.animate().setDuration(200).alpha(0).setInterpolator(new DecelerateInterpolator(1.5f)).start();

                NClickTracker.getInstance().sendClick("hct.start");
            }
        });


        tapText.setTranslationX(x - ScreenInfo.dp2px(175));
        tapText.setTranslationY(y - ScreenInfo.dp2px(70));

        // The dot rests 34 dp below the tap's top and starts half a circle height lower, so its
        // pop-in also slides it up by that amount.
        int dotY = y + ScreenInfo.dp2px(34);
        dot.setTranslationX(x + ScreenInfo.dp2px(16 - 1));
        dot.setTranslationY(dotY + circleHeight / 2);


        startSceneF.setVisibility(View.VISIBLE);

        int duration = 300;
        Interpolator ia = new DecelerateInterpolator(1.5f);

        startSceneF.animate().alpha(1).setDuration(duration).setInterpolator(ia).start();
        tapText.animate().alpha(1).setDuration(duration).setInterpolator(ia).start();

        // POP ANIMATION
        tap.animate().alpha(1).setDuration(duration).scaleX(1).scaleY(1).setInterpolator(ia).start();

        // Only the dot's listener opens the gate: isIntroReady turns true when this 300 ms
        // animation ends, and pulsing starts 200 ms later.
        dot.animate().alpha(1).setDuration(duration).translationY(dotY).setInterpolator(ia).
                setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        dot.animate().setListener(null);
                        isIntroReady = true;

                        //pulse..
                        dot.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                pulseButtons(tap, dot, circle);
                            }
                        }, 200);
                    }
                }).start();

    }


    /**
     * Repeats a breathing cycle while isIntroReady holds: tap and dot shrink to 0.9 in 300 ms,
     * then grow back in 600 ms while the ring scales from 0 to 1.4 and fades out. The end of the
     * grow animation calls this method again, so the loop stops only when the flag is cleared,
     * which is checked here and after the shrink.
     */
    private void pulseButtons(final View tap, final View dot, final View circle) {
        if (!isIntroReady) {
            return;
        }
        int duration = 300;
        Interpolator ia = new DecelerateInterpolator(1.5f);

        tap.animate().setDuration(duration).scaleX(0.9f).scaleY(0.9f)
                .setInterpolator(ia).
                setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        tap.animate().setListener(null);

                        if (!isIntroReady) {
                            return;
                        }

                        int duration = 600;
                        Interpolator ia = new DecelerateInterpolator(1.5f);
                        tap.animate().setDuration(duration).scaleX(1).scaleY(1)
                                .setInterpolator(ia).
                                setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        super.onAnimationEnd(animation);

                                        pulseButtons(tap, dot, circle);
                                    }
                                }).start();

                        dot.animate().setDuration(duration).scaleX(1).scaleY(1)
                                .setInterpolator(ia).start();

                        circle.setAlpha(1f);
                        circle.setScaleX(0f);
                        circle.setScaleY(0f);
                        circle.animate().setDuration(duration).scaleX(1.4f).scaleY(1.4f).alpha(0).setInterpolator(ia).start();
                    }
                }).start();


        dot.animate().setDuration(duration).scaleX(0.9f).scaleY(0.9f)
                .setInterpolator(ia).start();
    }


    /**
     * Draws the recovery panels only when the status is HAS_RECOVER_INFO; any other status shows
     * the error overlay. With that status but no panelList yet, only the flexbox alpha changes,
     * and the inner title and buttons stay hidden until a refresh with data.
     */
    private void showBackupRecovery(TutorialBackupFlexbox backupFlexBox, View backupButton, TextView backupTitle) {
        TutorialBackupFlexbox flexBox = backupFlexBox;
        if (flexBox ==null) {
            return;
        }

        if (backupDataStatus== BackupDataStatus.HAS_RECOVER_INFO) {
            flexBox.setAlpha(1f);
            if (panelList!=null) {
                flexBox.setDataList(panelList);
                flexBox.populateViews();

                // The welcome text counts panelList, so it is set once the data list is in place.
                updateWelcomeText(backupTitle);

                backupButton.animate().setDuration(300).alpha(1).setInterpolator(new DecelerateInterpolator(1.5f)).start();

                backupTitle.animate().setDuration(800).alpha(1).translationY(0).setInterpolator(new DecelerateInterpolator(1.5f)).start();
            }

        } else {
            showErrorScene();
        }
    }



    /**
     * Fills the title template with the nickname and panel count and renders it as HTML. Without a
     * nickname it defers: loadNickname calls back here once a non-empty name arrives. Example:
     * nickname "abc" and 12 panels turn [[NICKNAME]] and [[COUNT]] into "abc" and "12".
     */
    private void updateWelcomeText(TextView welcomeText) {
        if (welcomeText==null) {
            return;
        }
        if (nickname == null) {
            loadNickname(welcomeText);
            return;
        }

        // The count is 0 when no backup menu was built.
        int itemCount = panelList == null ? 0 : panelList.size();

        String text = welcomeText.getResources().getString(R.string.tutorial_backup_title);
        if (nickname == null) {
            nickname = "?";
        }

        text = text.replace("[[NICKNAME]]", nickname);
        text = text.replace("[[COUNT]]", String.valueOf(itemCount));

        welcomeText.setText(Html.fromHtml(text));
    }

    /**
     * Passes the ranking code and the tutorial default code from MenuPanelManager, both
     * semicolon-separated lists of panel ids.
     */
    private void loadRecommendData(TutorialRecommendFlexbox recommFlexBox, View keywordLoading, View keywordTitle) {
        populateRecommendFlexbox(recommFlexBox, keywordLoading, keywordTitle,
                MenuPanelManager.getInstance().getRankingCode(), MenuPanelManager.getInstance().getTutoDefaultCode());
    }

    /**
     * Builds the ordered list for the recommend flexbox and the subset that starts switched on.
     * Switched-on panels are the default-code panels found by id, in that order; if none is found,
     * the visible panels are used instead. The rest follow in ranking order, then any panels
     * neither list names. Example: default "a;b", ranking "c;a;d", panels a to e: on-list [a, b],
     * full list [a, b, c, d, e].
     */
    private void populateRecommendFlexbox(TutorialRecommendFlexbox recommFlexBox, View keywordLoading, View keywordTitle,
                                          String sortedCode, String tutoDefaultCode) {
        if (recommFlexBox == null) {
            Logger.e(TAG, "setRecommDataToREcommmFlex has ERROR!!");
            return;
        }

        Logger.d(TAG, "set RecommData To REcommFlexBox");

        List<PanelData> panelList = new ArrayList<PanelData>();
        List<PanelData> tutoList = new ArrayList<PanelData>();

        List<String> sortedItems = null;
        List<String> tutoItems = null;

        if (!TextUtils.isEmpty(sortedCode)) {
            // An empty or null code leaves its list null, and the step that uses it is skipped.
            sortedItems = Arrays.asList(sortedCode.split(";"));
        }
        if (!TextUtils.isEmpty(tutoDefaultCode)) {
            tutoItems = Arrays.asList(tutoDefaultCode.split(";"));
        }


        MenuPanelManager panDao = MenuPanelManager.getInstance();
        // pans.remove below works on the list returned here.
        List<PanelData> pans = panDao.getPanelsExceptRest();

        Map<String, PanelData> pansMap = new HashMap<String, PanelData>();

        if (tutoItems != null && tutoItems.size() > 0) {
            for (String tutoItem : tutoItems) {
                PanelData panel = panDao.findPanel(tutoItem);
                if (panel != null) {
                    tutoList.add(panel);
                    panelList.add(panel);
                    pans.remove(panel);

                }
            }
            // The candidate map is filled here only when some default panel was found; otherwise
            // the visibility pass below fills it.
            if (tutoList.size() > 0) {
                for (PanelData panel: pans) {
                    if (panel!=null) {
                        pansMap.put(panel.id(), panel);
                    }
                }
            }
        }
        // Fallback when no default panel was resolved: visible panels become the switched-on ones,
        // hidden ones wait in the map for ranking.
        if (tutoList.size() == 0) {

            for (PanelData panel: pans) {
                if (panel.isVisible()) {
                    tutoList.add(panel);
                    panelList.add(panel);
                } else {
                    pansMap.put(panel.id(), panel);
                }
            }
        }

        // Each ranked id is taken at most once because it is removed from the map; ids not in the
        // map, such as switched-on ones, are skipped.
        if (sortedItems != null) {
            for (String sortedItem: sortedItems) {
                PanelData panel = pansMap.get(sortedItem);
                if (panel != null) {
                    panelList.add(panel);
                    pansMap.remove(sortedItem);
                }
            }
        }
        // Leftovers come in HashMap iteration order, which has no defined order.
        Collection<PanelData> vt = pansMap.values();
        for (PanelData to: vt) {
            panelList.add(to);
        }

        // setDataList and setOnList come before populateViews, which builds the views from them.
        recommFlexBox.setDataList(panelList);
        recommFlexBox.setOnList(tutoList);
        recommFlexBox.populateViews();

        // Fades in the keyword area and slides the subtitle to rest, undoing what
        // showRecommendScene hid.
        keywordLoading.animate().setDuration(300).setInterpolator(new DecelerateInterpolator(1.5f)).alpha(1).start();
        keywordTitle.animate().setDuration(800).alpha(1).translationY(0).setInterpolator(new DecelerateInterpolator(1.5f)).start();

    }

    private void showBeforeStartScene(View existingView) {
        // Shows the final confirm scene. The result is persisted first, so a later attachTo with
        // UseBackup, UseRecommend or UserSelected reopens straight here; Skip is stored too but
        // not restored. existingView fades out over 100 ms and the scene appears after that delay,
        // or at once when it is null.
        final View beforeStart = this.beforeStartScene;

        Logger.d(TAG, "showBeforeStartScene");

        if (tutorialResult!=null) {
            AppPreferences.init();
            AppPreferences.putInt(R.string.key_tutorial_result, tutorialResult.getCode());
        }

        int delay = 100;
        Interpolator ia = new DecelerateInterpolator(1.5f);

        if (existingView!=null) {
            existingView.animate().setDuration(delay).alpha(0).setInterpolator(ia).start();
        } else {
            delay = 0;
        }

        // The result is saved and the old view fading even when the confirm scene is null.
        if (beforeStart==null) {
            return;
        }


        beforeStart.postDelayed(new Runnable() {
            @Override
            public void run() {

                beforeStart.setVisibility(View.VISIBLE);

                final View confirmTitle = beforeStart.findViewById(R.id.confirmTitle);
                confirmTitle.setAlpha(0);
                confirmTitle.setTranslationY(ScreenInfo.dp2px(34));

                final View confirmTitle2 = beforeStart.findViewById(R.id.confirmTitle2);
                confirmTitle2.setAlpha(0);
                confirmTitle2.setTranslationY(ScreenInfo.dp2px(40));

                final View confirmDesc = beforeStart.findViewById(R.id.confirmDesc);
                confirmDesc.setAlpha(0);

                final View confirmComplete = beforeStart.findViewById(R.id.confirmComplete);
                confirmComplete.setAlpha(0);
                confirmComplete.setScaleX(0.7f);
                confirmComplete.setScaleY(0.7f);

                final View confirmPlayTab = beforeStart.findViewById(R.id.confirmPlayTab);
                confirmPlayTab.setAlpha(0);
                confirmPlayTab.setTranslationY(ScreenInfo.dp2px(15));

                final View confirmMadeBy = beforeStart.findViewById(R.id.confirmMadeBy);
                confirmMadeBy.setAlpha(0);
                confirmMadeBy.setTranslationY(ScreenInfo.dp2px(6));

                final View confirmMadeImage = beforeStart.findViewById(R.id.confirmMadeImage);
                confirmMadeImage.setAlpha(0);

                final CheckBox confirmCheckBox = (CheckBox)beforeStart.findViewById(R.id.confirmCheckBox);
                confirmCheckBox.setVisibility(View.GONE);

                final View confirmNext = beforeStart.findViewById(R.id.confirmNext);
                // The next button routes to onClick, which calls the completion listener.
                confirmNext.setOnClickListener(TutorialView.this);

                confirmNext.setAlpha(0);
                confirmNext.setTranslationY(ScreenInfo.dp2px(64));

                int duration = 300;
                int delay = 0;

                // Staggering: confirmTitle at 0 ms and confirmTitle2 at 100, confirmMadeBy and
                // confirmNext at 0, confirmMadeImage at 200, confirmDesc at 100 for 400 ms,
                // confirmPlayTab and confirmComplete at 200 for 400 ms.
                confirmTitle.animate().setDuration(300).setInterpolator(new DecelerateInterpolator(1.5f)).alpha(1).translationY(0).start();
                confirmTitle2.animate().setStartDelay(100).setDuration(300).setInterpolator(new DecelerateInterpolator(1.5f)).alpha(1).translationY(0).start();

                delay = 200;
                duration = 300;
                Interpolator ia = new DecelerateInterpolator(1.5f);

                confirmMadeBy.animate().setDuration(300).setInterpolator(ia).translationY(0).alpha(1).start();
                confirmMadeImage.animate().setStartDelay(delay).setDuration(300).setInterpolator(ia).alpha(1).start();

                if (confirmCheckBox.getVisibility()==View.VISIBLE) {
                    confirmCheckBox.animate().setStartDelay(delay).setDuration(300).setInterpolator(ia).alpha(1).start();
                }

                confirmNext.animate().setDuration(300).translationY(0).alpha(1).setInterpolator(new DecelerateInterpolator(1.5f)).start();

                delay = 100;
                duration = 400;

                confirmDesc.animate().setStartDelay(delay).setDuration(duration).
                        alpha(1).setInterpolator(new DecelerateInterpolator(1.5f)).start();

                delay = delay + 100;
                duration = 400;
                Interpolator ip = new DecelerateInterpolator(1.5f);

                confirmPlayTab.animate().setStartDelay(delay).translationY(0).alpha(1).setDuration(duration).setInterpolator(ip).start();
                confirmComplete.animate().setStartDelay(delay).scaleX(1).scaleY(1).alpha(1).setDuration(duration).setInterpolator(ip).start();

            }
        }, delay);

    }


    private void showBackupScene() {
        // Shows the backup scene and fills it according to the stored backup status; answers
        // arriving later go through setBackupStatus and setBackupData, which act while this scene
        // is visible. The restore and cancel buttons route to onClick.
        Logger.d("LocationPopupOnTutorial", "showBackupScene");

        final View backupSceneF =  backupScene;
        if (backupSceneF==null) {
            return;
        }

        backupSceneF.setVisibility(View.VISIBLE);
        // This flag tells showRecommendScene to show its title at full alpha and cross-fade the
        // backup scene instead of fading the title in.
        backupSceneShown = true;
        final TextView backupTitle = (TextView)backupSceneF.findViewById(R.id.preference_backupdata2_inner2);
        backupTitle.setAlpha(0);

        final TutorialBackupFlexbox backupFlexBox = (TutorialBackupFlexbox)backupSceneF.findViewById(R.id.tutorialBackupFlexbox);
        View restoreButton = backupSceneF.findViewById(R.id.preference_backupdata2_restore_btn);
        restoreButton.setOnClickListener(this);

        View cancelButton = backupSceneF.findViewById(R.id.preference_backupdata2_cancel_btn);
        cancelButton.setOnClickListener(this);

        final TextView backupTitle1 = (TextView)backupSceneF.findViewById(R.id.preference_backupdata2_inner1);

        backupTitle1.setAlpha(0);
        backupTitle1.setTranslationY(ScreenInfo.dp2px(48));

        backupFlexbox = backupFlexBox;

        final View backupButton = backupSceneF.findViewById(R.id.preference_backupdata2_buttons);
        backupButton.setAlpha(0);

        Interpolator ip = new DecelerateInterpolator(1.5f);
        // Only the outer title fades in now; the inner title and buttons stay hidden until
        // showBackupRecovery has data.
        backupTitle.animate().setDuration(800).alpha(1).setInterpolator(ip).start();


        Logger.d(TAG, "showBackupScene. mBackupDataStatus="+backupDataStatus.getCode());

        // In the waiting cases the loading bar's 5 s timeout turns a request that never answers
        // into the error overlay.
        switch (backupDataStatus) {

            case HAS_RECOVER_INFO:
                // HAS_RECOVER_INFO can be set a moment before setBackupData stores the data.
                // Until then the loading bar is shown, and setBackupData hides it and refreshes.
                if (backupData!=null) {
                    showBackupRecovery(backupFlexBox, backupButton, backupTitle1);
                } else {
                    showLoadingBar();
                }
                break;
            case UNKNOWN:       // 서버로부터 받기전 상인.
                showLoadingBar();
                break;
            case DEFAULT:
            case INVALID_DATA:
                Logger.d(TAG,"showBackupScene. status DEFAULT. call showREcommendScnene(false)" );

                showRecommendScene();

                break;
            case ERROR:
                showErrorScene();
                break;
        }

    }





    private void showRecommendScene() {
        // Shows the recommend scene and loads its panels only when the metadata is final for this
        // user: age data, or default data when logged out. Other states wait behind the loading
        // bar or show the error overlay, and setMetadataStatus fills the panels when the answer
        // comes. The tutoRecommendLoadingBar2 view's click goes to onClick, which applies the
        // selection.
        Logger.d(TAG, "showRecommendScene");

        final View recommScene =  recommendScene;
        if (recommScene==null) {
            return;
        }

        recommScene.setVisibility(View.VISIBLE);

        final View recommendTitle = recommScene.findViewById(R.id.tutoRecommendTitle);
        int delay = 0;
        // Coming from the backup scene, the title appears at once and the data load waits the same
        // 100 ms as the backup fade.
        if (!backupSceneShown) {
            recommendTitle.setAlpha(0);
            recommendTitle.animate().setDuration(800).alpha(1).setInterpolator(new DecelerateInterpolator(1.5f)).start();

        } else {
            recommendTitle.setAlpha(1);
            if (backupScene!=null) {
                backupScene.animate().alpha(0).setDuration(100).setInterpolator(new DecelerateInterpolator(1.5f)).start();
                delay = 100;
            }
        }


        final  View recommendSub = recommScene.findViewById(R.id.tutoRecommendSubTitle);
        recommendSub.setAlpha(0);
        recommendSub.setTranslationY(ScreenInfo.dp2px(48));

        final TutorialRecommendFlexbox recommendFlexbox = (TutorialRecommendFlexbox)recommScene.findViewById(R.id.tutoRecommendFlexbox);
        View keywordLoading = recommScene.findViewById(R.id.tutoRecommendLoadingBar2);
        keywordLoading.setOnClickListener(this);

        final View keywordArea = recommScene.findViewById(R.id.tutoRecommendFlexboxArea);
        keywordArea.setAlpha(0);

        // Stored so applyRecommendSelection and refreshRecommendFlexbox use this flexbox; its
        // change listener shows the drag-hint toast.
        this.recommendFlexbox = recommendFlexbox;
        recommendFlexbox.setListener(recommendFlexboxListener);


        boolean isLogin = LoginManager.getInstance().isLoggedIn();
        boolean dismissLoadingbar = false;

        switch (metadataStatus) {
            case UNKNOWN: // 아무 데이터가 입력되지 않은상태.
                showLoadingBar();
                break;
            case ERROR_AGE: // 꼭 표시해야할 age data가 수신오류상태.
                showErrorScene();
                break;
            case RECEIVED_AGE: //연령기반 수신한 상태. 이때는 로딩바 없애도 된다.
                dismissLoadingbar = true;
                break;
            case ERROR_DEFAULT: //기본데이터 수신 오류상태
                showErrorScene();
                break;
            case RECEIVED_DEFAULT:      // 기본 데이터 수신상태.
                // A logged-in user waits for age data here; setMetadataStatus refreshes the panels
                // on RECEIVED_AGE.
                if (!isLogin) {
                    dismissLoadingbar = true;
                } else {
                    showLoadingBar();
                }
                break;
        }

        Logger.d(TAG,"showRecommendScene() Status = "+metadataStatus);


        if (dismissLoadingbar) {
            Logger.d(TAG, "set Data when Show Recomm");

            // Posted on the flexbox so the load runs after the backup fade delay, 0 or 100 ms.
            recommendFlexbox.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadRecommendData(recommendFlexbox, keywordArea, recommendSub);
                }
            }, delay);

        }

    }



    private void showErrorScene() {
        // Shows the error overlay over the backup or recommend scene, never over the intro or
        // confirm scenes, and only while it is GONE, so repeat calls from timeouts and failed
        // answers do not restart it. Retry returns to the backup request or the metadata request
        // depending on the scene underneath; Skip jumps to the confirm scene with result Skip.
        Logger.d(TAG,"showErrorScene()");

        hideLoadingBar();

        // The visibility checks require the error scene to be GONE, so this also fails while it is
        // already showing.
        if (isAttatched && (isBackupSceneVisible() || isRecommendSceneVisible())) {
            final View errorSceneF =  errorScene;
            if (errorSceneF != null && errorSceneF.getVisibility() == View.GONE) {
                errorSceneF.setVisibility(View.VISIBLE);
            } else {
                return;
            }

            final View errorDesc = errorSceneF.findViewById(R.id.tutoErrorDesc);
            errorDesc.setTranslationY(48);
            errorDesc.setAlpha(0);

            errorDesc.animate().setDuration(400).alpha(1).translationY(0).setInterpolator(new DecelerateInterpolator(1.5f)).start();

            final View errorButton = errorSceneF.findViewById(R.id.tutoErrorButtonRetry);
            final View errorSkip = errorSceneF.findViewById(R.id.tutoErrorButtonSkip);

            // Captured once, so the retry choice follows the scene that was underneath when the
            // overlay appeared.
            final boolean showRecommend = recommendScene != null && recommendScene.getVisibility() == View.VISIBLE;

            errorButton.setClickable(true);
            errorButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Backup path: re-request backup info, which only acts when logged in, and
                    // hide the overlay so the loading bar's timeout can bring it back.
                    if (!showRecommend) {
                        loadBackupData();
                        showLoadingBar();

                        errorSceneF.setVisibility(View.GONE);

                    } else {

                        // Recommend path: re-request metadata, age-based when logged in.
                        retryAfterError();
                        showLoadingBar();

                        errorSceneF.setVisibility(View.GONE);
                    }

                    NClickTracker.getInstance().sendClick("hct.nwre");

                }
            });

            errorSkip.setClickable(true);
            errorSkip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TutorialResult result = TutorialResult.Skip;

                    errorSceneF.setVisibility(View.GONE);
                    tutorialResult = result;
                    // Null view: no fade-out, and the confirm scene appears at once.
                    showBeforeStartScene(null);


                    NClickTracker.getInstance().sendClick("hct.nwskip");
                }
            });
        }
    }

    /**
     * Returns the ids of the non-null backup panels in list order, or null rather than an empty
     * list when there are none.
     */
    private List<String> collectPanelIds() {
        List<String> ids = null;
        if (panelList!=null) {
            for (PanelData pan : panelList) {
                if (pan!=null) {
                    if (ids==null) {
                        ids = new ArrayList<>();
                    }
                    ids.add(pan.id());
                }
            }
        }
        return ids;
    }

    /**
     * Redraws the backup panels from the current state; used when data arrives while the scene
     * shows, or on retry with panelList already built.
     */
    private void refreshBackupFlexbox() {
        View backupScene = this.backupScene;
        if (backupScene==null) {
            return;
        }
        if (backupFlexbox ==null) {
            backupFlexbox = (TutorialBackupFlexbox) backupScene.findViewById(R.id.tutorialBackupFlexbox);
        }
        showBackupRecovery(backupFlexbox, backupScene.findViewById(R.id.preference_backupdata2_buttons),
                (TextView) backupScene.findViewById(R.id.preference_backupdata2_inner1));
    }

    /**
     * Reloads the recommend panels with the current metadata; called from setMetadataStatus.
     */
    private void refreshRecommendFlexbox() {
        View recommendScene = this.recommendScene;
        if (recommendScene == null) {
            return;
        }
        if (recommendFlexbox ==null) {
            recommendFlexbox = (TutorialRecommendFlexbox) recommendScene.findViewById(R.id.tutoRecommendFlexbox);
        }
        loadRecommendData(recommendFlexbox, recommendScene.findViewById(R.id.tutoRecommendFlexboxArea),
                recommendScene.findViewById(R.id.tutoRecommendSubTitle));
    }


    /**
     * One shared instance, so removeCallbacks in show and hide cancels exactly the pending
     * timeout.
     */
    private Runnable loadingTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            showErrorScene();
        }
    };

    /**
     * Each call restarts the timeout, so the overlay comes 5 s after the latest show.
     */
    private void showLoadingBar(){
        Logger.d(TAG, "showLoadingBar");

        View loadingBar =  this.loadingBar;
        if (loadingBar==null) {
            return;
        }
        loadingBar.removeCallbacks(loadingTimeoutRunnable);
        loadingBar.setVisibility(View.VISIBLE);
        // After 5000 ms without hideLoadingBar, the error scene is tried. showErrorScene still
        // shows it only over the backup or recommend scene.
        loadingBar.postDelayed(loadingTimeoutRunnable,5000);

    }
    /**
     * Also cancels the pending timeout, so any path that hides the bar disarms the error.
     */
    private void hideLoadingBar() {
        View loadingBar =  this.loadingBar;
        if (loadingBar==null) {
            return;
        }
        loadingBar.removeCallbacks(loadingTimeoutRunnable);
        loadingBar.setVisibility(View.GONE);
    }


    /**
     * Shows the drag-hint toast whenever the user changes the recommended selection.
     */
    private TutorialRecommendFlexbox.RecommendFlexboxListener recommendFlexboxListener  = new TutorialRecommendFlexbox.RecommendFlexboxListener() {
        @Override
        public void onRecommendChanged(TutorialRecommendFlexbox layout) {
            showCustomToast();
        }
    };

    /**
     * Does nothing outside an attach, when the toast view or message is null.
     */
    private void showCustomToast() {

        CustomToast toast =  this.toast;
        ToastMessage editDialog =  this.editDialog;

        if (toast!=null && editDialog!=null) {
            editDialog.show(toast);
        }
    }


    /**
     * Hides the toast only while it is showing; reset calls it.
     */
    private void dismissToast(){
        CustomToast toast =  this.toast;
        if (toast==null) {
            return;
        }
        if (toast.isShowing()) {
            toast.hide();
        }
    }



    /**
     * Retry for the recommend scene: logged-in users ask for age metadata without fetching backup
     * again, others ask for default metadata.
     */
    public void retryAfterError() {
        if (LoginManager.getInstance().isLoggedIn()) {
            checkLogin(false);
        } else {
            requestDefaultMetaData();
        }
    }

    /**
     * Requests default metadata. 200 restores menu state before marking RECEIVED_DEFAULT; 701
     * marks RECEIVED_DEFAULT without restoring; any other code marks ERROR_DEFAULT and sends a
     * warning report.
     */
    private void requestDefaultMetaData() {
        Logger.e(TAG,"["+Thread.currentThread().getId()+"] request DEFAULT MetaData");

        MenuPanelManager.getInstance().requestUpdateForTutorial(new MenuPanelManager.MetadataListener() {
            @Override
            public void onResult(int result) {
                Logger.e(TAG,"["+Thread.currentThread().getId()+"] response DEFAULT MetaData. code = "+result);
                Logger.d("Metadata","["+Thread.currentThread().getId()+"] [TUT] requestDefaultMetaData()");

                if (result == 200) {
                    MenuPanelManager.getInstance().restoreState(false);
                    setMetadataStatus(MetadataStatus.RECEIVED_DEFAULT);

                } else if (result == 701) {
                    setMetadataStatus(MetadataStatus.RECEIVED_DEFAULT);
                } else  {
                    setMetadataStatus(MetadataStatus.ERROR_DEFAULT);
                    reportErrorLog("[Tutorial][MetaData] default api failed. code ="+result);
                }
            }

        }, false );
    }

    /**
     * Sends a warning only with a non-empty message and a data connection; any Throwable from the
     * check or the report is swallowed, so reporting cannot break the tutorial flow.
     */
    private void reportErrorLog(String message) {
        try {
            if (!TextUtils.isEmpty(message)
                    && NetworkState.isDataConnected(AppHelper.getContext())) {
                CrashReporter.getInstance(AppHelper.getContext()).reportWarning(message);
            }
        } catch (Throwable t) {

        }
    }


    /**
     * Fetches age-based metadata when MenuPanelManager says it is needed, otherwise marks
     * RECEIVED_AGE at once. With receiveBackupWhenSuccess the backup info is requested afterwards
     * whatever the metadata result: after the answer in the first branch, through loadBackupData
     * in the second.
     */
    private void checkLogin(final boolean receiveBackupWhenSuccess) {
        Logger.e(TAG, "checkLogin()");

        // 연령대 메타데이터 요청...
        if (MenuPanelManager.getInstance().needToUpdateByAge()) {
            Logger.e(TAG, "request Aged MetaData.");

            // startMetaApi and completeMetaApi bracket the request only on the attach path.
            if (receiveBackupWhenSuccess) {
                UserDataBackupManager.startMetaApi();
            }

            MenuPanelManager.getInstance().requestReplaceList(new MenuPanelManager.MetadataListener() {
                @Override
                public void onResult(int result) {
                    Logger.e(TAG,"response Aged MetaDAta. code = "+result);

                    if (result == 200) {
                        MenuPanelManager.getInstance().updateAgeBand();
                        MenuPanelManager.getInstance().restoreState(false);

                        AppHelper.showDevToast("Meta data has been replaced", Toast.LENGTH_SHORT);

                        Logger.d(TAG, "checkREcommDataAgain()");

                        setMetadataStatus(MetadataStatus.RECEIVED_AGE);


                    } else if (result == 701) {
                        // 701 is treated like 200 but without updating the age band or restoring
                        // state.
                        setMetadataStatus(MetadataStatus.RECEIVED_AGE);
                    } else {
                        setMetadataStatus(MetadataStatus.ERROR_AGE);
                        reportErrorLog("[Tutorial][MetaData] for age api failed. code ="+result);
                    }
                    if (receiveBackupWhenSuccess) {
                        UserDataBackupManager.completeMetaApi();
                        // 백업정보 수신한다.
                        UserDataBackupManager.getBackupInfoForTutorial(backupInfoCallback);
                    }

                }
            });

        } else {
            Logger.d(TAG, "has AGED_META");
            setMetadataStatus(MetadataStatus.RECEIVED_AGE);

            if (receiveBackupWhenSuccess) {
                loadBackupData();
            }
        }
    }
    /******************* backup에 대한 수정 및 연령대 업데이트를 위한 코드. **************************/

    UserDataBackupManager.ResultListener backupInfoCallback = new UserDataBackupManager.ResultListener() {
        // Shared by the attach path and the retry path; forwards to handleBackupStatus.
        @Override
        public void onResult(int result, BackupController data) {

            Logger.d("TutorialView", "backupData Received. first time! mBackupInfoResultCallback. statusCode="+result);

            handleBackupStatus(result, data);

        }
    };



    // backupData의 정보를 Scene 표시 Parameter로 변환하여 표시 한다.
    private void handleBackupStatus(final int statusCode, final BackupController userData) {
        // Posting to the backup scene view runs the work on the UI thread, whatever thread
        // delivered the result. After reset the scene is null and the result is dropped.
        Logger.d(TAG,"setBackupDataSTatus. Thread:"+Thread.currentThread().getId());
        View backupScene1 = backupScene;
        if (backupScene1==null) {
            return;
        }
        backupScene1.post(new Runnable() {
            @Override
            public void run() {
                Logger.d(TAG,"setBackupDataSTatus. runnable. Thread:"+Thread.currentThread().getId());


                Logger.d(TAG,"setBackupDataSTatus. statusCode="+statusCode
                        +"userData="+(userData == null ? "null" : "not null"));

                // Unlisted codes change nothing; if the loading bar is showing, its timeout then
                // brings up the error overlay.
                switch (statusCode) {
                    // status codes 1-3 carry backup data
                    case 1:
                    case 2:
                    case 3: {
                        BackupDataStatus dataStatus = null;
                        if (userData!=null) {
                            Menu menu = userData.getMenu();
                            if (menu!=null) {
                                // An enabled menu maps to DEFAULT, which moves on to
                                // recommendations; a menu with data maps to HAS_RECOVER_INFO.
                                if (menu.isEnabled()) {
                                    dataStatus = BackupDataStatus.DEFAULT;
                                    setBackupStatus(dataStatus);
                                } else if (menu.hasData()) {
                                    dataStatus = BackupDataStatus.HAS_RECOVER_INFO;
                                    // The status is set before setBackupData on purpose. When the
                                    // backup scene is already showing, the refresh inside
                                    // setBackupData reaches showBackupRecovery, which must
                                    // already see HAS_RECOVER_INFO. With the two calls swapped it
                                    // would fall through to the error scene.
                                    setBackupStatus(dataStatus);
                                    setBackupData(userData);
                                }
                            }

                        }

                        // dataStatus stays null when the payload or its menu is null or the menu
                        // has neither flag, and INVALID_DATA then sends the backup scene on to
                        // recommendations.
                        if (dataStatus== null) {
                            setBackupStatus(BackupDataStatus.INVALID_DATA);
                        }
                        break;
                    }
                    // status code 4: the backup API failed
                    case 4:
                        // ERROR shows the overlay only if the backup scene is up; otherwise
                        // showBackupScene reads it later.
                        setBackupStatus(BackupDataStatus.ERROR);
                        reportErrorLog("[Tutorial][BackupAPI] setBackupDataStatus() api failed.");
                        break;
                }

            }
        });
    }







    // 서버에서 백업정보를 받아온다.
    private void requestBackupInfo(final TutorialBackupFlexbox flexBox, final View backupButton, final TextView backupTitle) {

        // The answer goes to the handler of the age-band path: its status and data decide between
        // the backup panels, the recommendations and the error scene.
        UserDataBackupManager.getBackupInfoForTutorial(backupInfoCallback);
    }

    /**
     * Does nothing when logged out. With panelList already built it redraws at once; otherwise it
     * asks the server, and the answer arrives through backupInfoCallback.
     */
    public void loadBackupData() {
        if (LoginManager.getInstance().isLoggedIn()) {
            // 이미 Backup 설정되었다면,,
            if (panelList!=null) {
                hideLoadingBar();
                refreshBackupFlexbox();

            } else {
                final View backupSceneF =  backupScene ;
                if (backupSceneF!=null) {
                    if (backupFlexbox ==null) {
                        backupFlexbox = (TutorialBackupFlexbox) backupSceneF.findViewById(R.id.tutorialBackupFlexbox);
                    }
                    requestBackupInfo(backupFlexbox, backupSceneF.findViewById(R.id.preference_backupdata2_buttons),
                            (TextView) backupSceneF.findViewById(R.id.preference_backupdata2_inner1));

                }
            }

        }
    }

    @Override
    public void onClick(View view) {
        // Restore records UseBackup even when applyRecovery finds no payload; the recommend
        // confirm records UseRecommend or UserSelected depending on whether the user changed the
        // selection. Each path fades the current scene into the confirm scene.
        switch (view.getId()) {
            case R.id.preference_backupdata2_cancel_btn:
                Logger.d(TAG,"onClick. backupCancelBtn. call showRecommendScene(false)" );

                showRecommendScene();
                NClickTracker.getInstance().sendClick("hct.select");

                break;

            case R.id.preference_backupdata2_restore_btn:
                applyRecovery();
                tutorialResult = TutorialResult.UseBackup;
                showBeforeStartScene(backupScene);
                NClickTracker.getInstance().sendClick("hct.apply");
                break;

            case R.id.tutoRecommendLoadingBar2:
                tutorialResult = applyRecommendSelection();
                showBeforeStartScene(recommendScene);
                NClickTracker.getInstance().sendClick("hct.selectc");

                break;
            case R.id.confirmNext:
                // With no listener the tap is still counted but nothing else happens.
                if (completionListener!=null) {
                    completionListener.onTutorialCompleted(TutorialView.this,tutorialResult);
                }
                NClickTracker.getInstance().sendClick("hct.complete");
                break;
            default:
                break;
        }
    }

    /**
     * Applies the backup: backupAll and recoverMyPan on the payload, with the shared user-data
     * settings between them, then stats with the recovered panel ids, which may be null. Returns
     * false without other work when no payload is stored.
     */
    public boolean applyRecovery() {
        boolean resonponse = true;
        if (backupData!=null) {
            // The same true value goes to backupAll and to the stats report.
            backupData.backupAll(resonponse);
            applyUserDataSetting();

            backupData.recoverMyPan();
            List<String> ids = collectPanelIds();
            StatsReporter.sendMenuSettingLists(resonponse, false, "tutorecover", ids, null);

            new TutorialReporter().reportTutorial("c", ids, "b", ids);

        } else {
            resonponse = false;
        }
        return resonponse;
    }

    /**
     * Only acts when a backup payload is stored.
     */
    public void cancelRecovery() {
        if (backupData!=null) {
            backupData.flushSome();
        }
    }


    /**
     * Writes the flexbox selection into the panel data, persists the menu, marks user data for
     * sending and reports stats. Returns UserSelected when applyToPanelData reports a change,
     * UseRecommend otherwise, including when no recommend flexbox was ever set.
     */
    public TutorialResult applyRecommendSelection() {

        TutorialResult result = TutorialResult.UseRecommend;

        TutorialRecommendFlexbox recommFlexBox =  recommendFlexbox;
        boolean changed = false;
        if (recommFlexBox!=null) {

            List<String> ids = new ArrayList<>();

            changed = recommendFlexbox.applyToPanelData(ids);
            // Menu changes are committed and persisted even when the user changed nothing.
            MenuPanelManager.getInstance().commitChanges();
            MenuPanelManager.getInstance().setDirty(true);
            MenuPanelManager.getInstance().persistMenuState(false);

            UserDataBackupManager.saveStatus(UserDataBackupManager.UserDataStatus.SEND);
            UserDataBackupManager.postBackupStatus("TUTORIAL_RECOMMAND");
            StatsReporter.sendMenuSettingLists(true, false, "tutosetup", ids, null);


            TutorialReporter statsRepoter = new TutorialReporter();

            String backupType = "";
            String appliedType;

            List<String> otherItems = null;

            // backupType in the report: empty when logged out, "c" when recovery was offered, "d"
            // otherwise; the recovered ids go along only for "c".
            if (!LoginManager.getInstance().isLoggedIn()) {
                otherItems = null;
            } else if (backupDataStatus==BackupDataStatus.HAS_RECOVER_INFO) {
                backupType = "c";
                otherItems = collectPanelIds();
            } else {
                backupType = "d";
                otherItems = null;
            }

            // "c" marks a changed selection and "r" the untouched recommendation.
            if (changed) {
                appliedType = "c";
            } else {
                appliedType = "r";
            }

            statsRepoter.reportTutorial(backupType, otherItems, appliedType, ids);

            if (changed) {
                result = TutorialResult.UserSelected;
            }
        }
        return result;
    }


    /**
     * True only when the backup scene is visible with both the recommend and error scenes GONE;
     * false after reset, when the scenes are null.
     */
    public boolean isBackupSceneVisible() {
        return  backupScene != null && backupScene.getVisibility() == View.VISIBLE
                && (recommendScene!=null & recommendScene.getVisibility()==View.GONE)
                &&  (errorScene!=null && errorScene.getVisibility()==View.GONE);

    }

    /**
     * The error overlay counts as hiding the recommend scene, so answers arriving during an error
     * do not redraw beneath it.
     */
    public boolean isRecommendSceneVisible() {
        return recommendScene!=null && recommendScene.getVisibility() == View.VISIBLE
                &&  (errorScene!=null && errorScene.getVisibility()==View.GONE);
    }


    public TutorialResult getTutorialResult() {
        return tutorialResult;
    }

    public boolean isFinished() {
        return false;
    }


    /**
     * Marks user data for sending, records that tabs are set, and clears the recover state;
     * applyRecovery runs it after backupAll.
     */
    public void applyUserDataSetting() {
        UserDataBackupManager.saveStatus(UserDataBackupManager.UserDataStatus.SEND);

        AppPreferences.putBoolean(R.string.KEY_IS_ALREADY_TAB_SETTING, true); //탭 설정위함
        UserDataBackupManager.clearRecoverState();
    }

    /**
     * Puts the confirm scene into a busy state: message hidden, next button disabled, white
     * progress bar shown. Does nothing when the scene is null.
     */
    public void showBackupProgress() {

        View beforeStartScene = this.beforeStartScene;
        if (beforeStartScene != null) {
            View confirmNext =  beforeStartScene.findViewById(R.id.confirmNext);
            View confirmMsg = beforeStartScene.findViewById(R.id.confirmMsg);
            confirmMsg.setVisibility(View.GONE);
            confirmNext.setClickable(false);
            NaverSquareProgressBar confirmProgress = (NaverSquareProgressBar)beforeStartScene.findViewById(R.id.confirmProgress);
            confirmProgress.setProgressColor(Color.WHITE);
            confirmProgress.setVisibility(View.VISIBLE);
        }
    }

    // 화면 설정.

    public void attachTo(ViewGroup container) {
        // scene에 대한 상태 정리
        reset();

        // reset runs first, so a second attach removes the previous root and starts from UNKNOWN
        // statuses. The flag is set even for a null container, in which case nothing is inflated
        // or requested.
        isAttatched = true;
        attachedContainer = container;

        if (container!=null) {
            // The root is inflated without a parent and added below with MATCH_PARENT on both
            // axes.
            View root = ViewGroup.inflate(container.getContext(), R.layout.layout_splash_v2, null);
            introScene = root.findViewById(R.id.tutoIntroScene);
            startScene = root.findViewById(R.id.tutoStartScene);
            backupScene = root.findViewById(R.id.tutoBackupRecoverScene);
            recommendScene = root.findViewById(R.id.tutoRecommendScene);
            beforeStartScene = root.findViewById(R.id.confirmScene);

            errorScene = root.findViewById(R.id.tutoErrorsScene);

            loadingBar = root.findViewById(R.id.preference_backupdata2_progressbar);
            toast = (CustomToast) root.findViewById(R.id.tutoToast);
            editDialog = new ToastMessage(container.getContext());
            editDialog.setMessageResId(R.string.tutorial_drag_intro_message);


            // Added before the layout listener is registered; the first layout pass after adding
            // fires it.
            container.addView(root, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);


            boolean restored = false;
            final TutorialResult savedResult;
            AppPreferences.init();
            // A stored UseBackup, UseRecommend or UserSelected means the tutorial reached the
            // confirm scene before, so it reopens there and no requests start; any other value,
            // Skip included, replays from the intro.
            int prevCode = AppPreferences.getInt(R.string.key_tutorial_result);
            TutorialResult prevStep = TutorialResult.getTutorialResult(prevCode);
            if (prevStep != null) {
                switch (prevStep) {
                    case UseBackup:
                    case UseRecommend:
                    case UserSelected:
                        restored = true;
                        break;
                    default:
                }
            }
            savedResult = prevStep;
            final boolean restoredF = restored;
            rootView = root;
            // Scenes start on the first global layout, when views have sizes and screen positions;
            // the listener removes itself so it runs once.
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    if (restoredF) {
                        tutorialResult = savedResult ;
                        showBeforeStartScene(null);
                    } else {
                        showIntroScene();
                    }
                }
            });

            // Requests start while the intro plays, so answers may already be stored when their
            // scene shows.
            if (!restored) {

                // intro Scene 이전에 오퍼레이션 시작..
                AppPreferences.init();
                metadataStatus = MetadataStatus.getMetaStatus(AppPreferences.getInt(R.string.key_tutorial_meta_status));
                // Default metadata is skipped when an earlier attach persisted a received status.
                if (metadataStatus != MetadataStatus.RECEIVED_DEFAULT && metadataStatus != MetadataStatus.RECEIVED_AGE) {
                    Logger.d(TAG,"[" + Thread.currentThread().getId() + "] Request Default MetaData!");
                    requestDefaultMetaData();
                }
                if (!LoginManager.getInstance().isLoggedIn()) {
                    Logger.d(TAG,"[" + Thread.currentThread().getId() + "] NOT logged in. call nonBlockingSsoLogin())");
                    // Logged-out path: a background SSO login; only a login that succeeds runs
                    // checkLogin with the backup fetch, otherwise the user stays on default
                    // metadata.
                    LoginManager.getInstance().nonBlockingSsoLogin(container.getContext(),
                            new SSOLoginCallBack() {
                                @Override
                                public void onSSOLoginStarted() {
                                }

                                @Override
                                public void onSSOLoginFinished(boolean result, LoginResult loginResult) {
                                    if (LoginManager.getInstance().isLoggedIn()) {
                                        Logger.d(TAG,"[" + Thread.currentThread().getId() + "] onSSOLoginFinished. LoggedIn. checkLogin()");
                                        checkLogin(true);
                                    }
                                }
                            });

                } else {
                    Logger.d(TAG,"[" + Thread.currentThread().getId() + "] aleady logged in. call checkLogin()");
                    // Already logged in: the tab-setting flag is cleared before the age and backup
                    // requests.
                    AppPreferences.putBoolean(R.string.KEY_IS_ALREADY_TAB_SETTING, false);

                    checkLogin(true);
                }
            }
        }
    }

    /**
     * Detaches the inflated root and clears the scene views, cached name and panels, statuses and
     * result, so later callbacks find null scenes and return early.
     */
    public void reset() {
        ViewGroup container =  attachedContainer;
        View rootView = this.rootView;
        if (container!=null && rootView!=null) {
            container.removeView(rootView);
        }
        this.introScene = null;
        this.startScene = null;
        this.backupScene = null;
        this.recommendScene = null;
        this.beforeStartScene = null;

        this.errorScene = null;
        this.nickname = null;
        this.panelList = null;
        // The loading bar is hidden before its field is cleared, so a pending timeout cannot reach
        // showErrorScene after reset.
        this.hideLoadingBar();
        this.loadingBar = null;
        dismissToast();
        this.toast = null;
        this.editDialog = null;

        this.backupDataStatus = BackupDataStatus.UNKNOWN;
        this.backupData = null;
        this.metadataStatus = MetadataStatus.UNKNOWN;

        this.tutorialResult = null;

        this.attachedContainer = null;
        this.rootView = null;
    }


}
