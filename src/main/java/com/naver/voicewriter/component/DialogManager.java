/*
 * A process-wide singleton that holds the current activity and uses it for audio focus, string
 * lookup and modal alert dialogs. setActivity must run before requestAudioFocus, abandonAudioFocus
 * or getString, because those use the activity without a null check. The dialog helpers instead do
 * nothing when no activity is held or it is finishing. Dialogs are built in a Runnable posted to
 * the activity's main looper, so callers on any thread can request them, and none can be closed
 * except by a button.
 */
package com.naver.voicewriter.component;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.nhn.android.search.R;

class DialogManager {
    
    /**
     * Referenced by the singleton for the life of the process until clearActivity is called.
     */
    private AppCompatActivity activity;
    
    /**
     * Initialization-on-demand holder: INSTANCE is built when this nested class is first
     * initialized, on the first getInstance call, and class initialization runs once without
     * explicit locking.
     */
    private static class DialogManagerHolder {
        private static final DialogManager INSTANCE = new DialogManager();

        static DialogManager getInstance() {
            return INSTANCE;
        }
    }
    
    private DialogManager() {
        // should be empty
    }
    
    boolean hasActivity() {
        return (activity != null);
    }
    
    void setActivity(final AppCompatActivity activity) {
        this.activity = activity;
    }
    
    void clearActivity() {
        this.activity = null;
    }
    
    static DialogManager getInstance() {
        return DialogManagerHolder.getInstance();
    }
    
    boolean requestAudioFocus(final OnAudioFocusChangeListener listener) {
        final AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Requests lasting focus (AUDIOFOCUS_GAIN) on the music stream; any result other than
        // granted returns false.
        final int granted = audioManager.requestAudioFocus(listener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        return (granted == AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
    }
    
    void abandonAudioFocus(final OnAudioFocusChangeListener listener) {
        final AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        audioManager.abandonAudioFocus(listener);
    }
    
    private void showDialogWithButtons(
            final int messageResId,
            final int positiveButtonResId,
            final DialogInterface.OnClickListener positiveButtonListener,
            final int negativeButtonResId,
            final DialogInterface.OnClickListener negativeButtonListener) {
        // Captured once, so the posted Runnable uses the same activity even if setActivity or
        // clearActivity runs before it executes.
        final AppCompatActivity target = activity;
        if ((target != null) && !target.isFinishing()) {
            // A handler on the main looper lets the dialog be created on the UI thread whatever
            // thread calls this method.
            final Handler handler = new Handler(target.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(target);
                    builder.setMessage(target.getString(messageResId));
                    // Non-cancelable, so back press or an outside touch does not close the dialog
                    // and only a button ends it.
                    builder.setCancelable(false);
                    builder.setPositiveButton(target.getString(positiveButtonResId), positiveButtonListener);
                    builder.setNegativeButton(target.getString(negativeButtonResId), negativeButtonListener);
                    builder.show();
                }
            });
        }
    }
    
    private void showMessageWithButton(
            final String message,
            final int buttonResId,
            final DialogInterface.OnClickListener buttonListener) {
        // Same capture and main-looper posting as the two-button helper; the message is a ready
        // string rather than a resource id.
        final AppCompatActivity target = activity;
        if ((target != null) && !target.isFinishing()) {
            final Handler handler = new Handler(target.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(target);
                    builder.setMessage(message);
                    builder.setCancelable(false);
                    builder.setPositiveButton(target.getString(buttonResId), buttonListener);
                    builder.show();
                }
            });
        }
    }
    
    /**
     * Needs an activity to be set; unlike the dialog helpers, there is no null check here.
     */
    String getString(final int id) {
        final Resources resources = activity.getResources();
        return resources.getString(id);
    }
    
    /**
     * Single-button message with the common positive label; with a null listener the button only
     * closes the dialog.
     */
    void showMessage(final String message, final DialogInterface.OnClickListener buttonListener) {
        showMessageWithButton(message, R.string.label_popup_common_positive, buttonListener);
    }
    
    /**
     * Two-button confirm dialog with the common positive and negative labels; the message resource
     * is resolved when the Runnable runs.
     */
    void showConfirmDialog(
            final int messageResId,
            final DialogInterface.OnClickListener positiveButtonListener,
            final DialogInterface.OnClickListener negativeButtonListener) {
        showDialogWithButtons(messageResId,
                R.string.label_popup_common_positive, positiveButtonListener,
                R.string.label_popup_common_negative, negativeButtonListener);
    }
    
}
