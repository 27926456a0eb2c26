/*
 * Holds one pending request to open KinQuestionActivity with an attach kind, and opens it only
 * once a logged-in user is known and matches the expected ID. Callers set the kind with
 * applyAttachType, then call attach with the screen to launch from. attach then launches right
 * away, shows a mismatch dialog, or starts a login and sets loginPending so the login listener
 * continues through onUserIdReceived. All draft fields live on the one shared instance and are
 * cleared together by reset, which runs after each launch or cancel and on rejected input.
 */
package com.nhn.android.search.ui.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.nhn.android.login.LoginEventListener;
import com.nhn.android.login.LoginManager;
import com.nhn.android.search.R;
import com.nhn.android.search.kin.KinQuestionActivity;

public final class QuestionDraft {
    /**
     * Created lazily by getInstance; lock guards only that creation.
     */
    private static QuestionDraft instance;
    private static Object lock = new Object();
    /**
     * Screen that hosts the dialogs and starts the question screen; null until attach stores it
     * and again after reset.
     */
    private Activity activity;
    /**
     * Attach kind from applyAttachType; launchKinQuestion acts only on "photo", "voice" and
     * "write".
     */
    private String attachType;
    /**
     * ID the logged-in user must match; null or empty accepts any user.
     */
    private String expectedUserId;
    private LoginEventListener loginListener;
    /**
     * True only from a login started by attach until reset; onUserIdReceived does nothing while it
     * is false.
     */
    private boolean loginPending;
    private String userId;

    private QuestionDraft() {
        // The same listener object is both registered and unregistered, so it is created once
        // here. Only login events are used.
        this.loginListener = new LoginEventListener() {
            @Override
            public void onLoginEvent(int event, String result) {
                // Other event kinds are ignored and leave the draft as it is.
                if (event == LoginManager.EVENT_LOGIN) {
                    QuestionDraft.this.onUserIdReceived(LoginManager.getInstance().getUserId());
                }
            }
        };
        reset();
    }

    /**
     * Double-checked creation: the unlocked test skips the lock once the instance exists, and the
     * second test keeps two threads that both saw null from building two instances.
     */
    public static QuestionDraft getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new QuestionDraft();
                }
            }
        }
        return instance;
    }

    /**
     * Maps the attach kind to the "attach" extra: "photo" becomes "image", "voice" becomes
     * "sound", and "write" puts the key with a null value. Any other kind, including null or
     * "list", starts nothing. Both paths end in reset, so the draft is consumed. Request code 2009
     * is the same one attach passes to the login dialog.
     */
    private void launchKinQuestion(Activity modalActivity) {
        Intent kinIntent = new Intent(modalActivity, KinQuestionActivity.class);
        if (TextUtils.equals(this.attachType, "photo")) {
            kinIntent.putExtra("attach", "image");
        } else if (TextUtils.equals(this.attachType, "voice")) {
            kinIntent.putExtra("attach", "sound");
        } else if (!TextUtils.equals(this.attachType, "write")) {
            reset();
            return;
        } else {
            kinIntent.putExtra("attach", (String) null);
        }
        modalActivity.startActivityForResult(kinIntent, 2009);
        // Zero resources turn off the transition animation.
        modalActivity.overridePendingTransition(0, 0);
        reset();
    }

    /**
     * Replaces [NAVER_ID] in the message with the current userId. The positive button clears
     * cookies, logs out and opens a fresh login without resetting the draft; if the draft came
     * through a pending login, loginPending is still true, so the next login event repeats the ID
     * check. Only cancelling resets.
     */
    private void showUserMismatchDialog() {
        CharSequence message = this.activity.getResources().getText(R.string.kin_question_attach_id_mismatch);
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        builder.setMessage(TextUtils.replace(message, new String[]{"[NAVER_ID]"}, new String[]{this.userId}));
        builder.setPositiveButton(R.string.kin_question_attach_id_mismatch_logout, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                QuestionDraft.this.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // CookieSyncManager must exist before CookieManager is used on older
                        // platform versions; cookies go before logout so the old account's web
                        // session is gone for the new login.
                        CookieSyncManager.createInstance(QuestionDraft.this.activity);
                        CookieManager.getInstance().removeAllCookie();
                        LoginManager.getInstance().requestLogout(QuestionDraft.this.activity);
                        LoginManager.getInstance().loginWithDialog(QuestionDraft.this.activity, 2009);
                    }
                });
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                QuestionDraft.this.reset();
            }
        });
        builder.show();
    }

    /**
     * Continues a draft once login reports a user ID, under the same lock as attach. A null
     * activity or ID drops the draft. The dialog or launch is posted with runOnUiThread because
     * both touch UI. Example: expected "abc" and received "xyz" shows the mismatch dialog; an
     * empty expected ID launches for any user.
     */
    void onUserIdReceived(final String userId) {
        synchronized (this) {
            if (this.loginPending) {
                if (this.activity == null || userId == null) {
                    reset();
                } else {
                    this.userId = userId;
                    if (!TextUtils.isEmpty(this.expectedUserId) && !TextUtils.equals(this.expectedUserId, this.userId)) {
                        this.activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                QuestionDraft.this.showUserMismatchDialog();
                            }
                        });
                    } else {
                        this.activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                QuestionDraft.this.launchKinQuestion(QuestionDraft.this.activity);
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * True only for exactly "list", "write", "voice" or "photo"; the match is case-sensitive, so
     * "Photo" fails, and null or empty fails.
     */
    public boolean isValidAttachType(String attach) {
        return !TextUtils.isEmpty(attach) && (TextUtils.equals(attach, "list") || TextUtils.equals(attach, "write") || TextUtils.equals(attach, "voice") || TextUtils.equals(attach, "photo"));
    }

    /**
     * Call after applyAttachType. A null screen or a "list" kind clears the draft. While
     * LoginManager is busy, only the screen and expected ID are stored. With no login, the
     * listener is registered and a login dialog opened, and onUserIdReceived finishes the job;
     * with a login, the ID check runs here.
     */
    public void attach(Activity modalActivity, String expectedUserId) {
        synchronized (this) {
            if (modalActivity == null || TextUtils.equals(this.attachType, "list")) {
                reset();
            } else {
                this.expectedUserId = expectedUserId;
                this.activity = modalActivity;
                if (!LoginManager.getInstance().isBusy()) {
                    if (!LoginManager.getInstance().isLoggedIn()) {
                        // continue in the login listener once the user has logged in
                        this.loginPending = true;
                        // getInstance() returns this same object, since only one exists.
                        getInstance().registerLoginListener();
                        LoginManager.getInstance().loginWithDialog(this.activity, 2009);
                    } else {
                        this.userId = LoginManager.getInstance().getUserId();
                        if (this.userId == null) {
                            reset();
                        } else if (TextUtils.isEmpty(this.expectedUserId) || TextUtils.equals(this.expectedUserId, this.userId)) {
                            launchKinQuestion(modalActivity);
                        } else {
                            showUserMismatchDialog();
                        }
                    }
                }
            }
        }
    }

    public void clear() {
        reset();
    }

    /**
     * Returns true for "list", after clearing the draft, and false for anything else, which is
     * stored as the kind unchecked; for example "voice" is kept and returns false.
     */
    public boolean applyAttachType(String attach) {
        if (TextUtils.equals(attach, "list")) {
            reset();
            return true;
        }
        this.attachType = attach;
        return false;
    }

    /**
     * Clears every draft field but leaves the login listener registered.
     */
    void reset() {
        this.expectedUserId = null;
        this.userId = null;
        this.attachType = null;
        this.activity = null;
        this.loginPending = false;
    }

    /**
     * Registers the single listener built in the constructor; unregisterLoginListener removes that
     * same object.
     */
    public void registerLoginListener() {
        LoginManager.getInstance().addLoginEventListener(this.loginListener);
    }

    public void unregisterLoginListener() {
        LoginManager.getInstance().removeLoginEventListener(this.loginListener);
    }
}
