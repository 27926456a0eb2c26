/*
 * Forwards click events from one shared instance to a remote ClickEventInterface, which is held
 * weakly and set through setRemote. Each log method fixes the first two strings and passes its
 * widget code as the third; with no live remote the event is dropped.
 */
package com.naver.voicewriter.nclick;

import android.os.RemoteException;

import com.naver.voicewriter.ClickEventInterface;
import com.naver.voicewriter.common.AppConfig;

import java.lang.ref.WeakReference;

public final class ClickLogger {

    /**
     * Weak, so the logger never keeps the remote alive; null before the first setRemote.
     */
    private WeakReference<ClickEventInterface> remoteRef;

    private ClickLogger() { }

    /**
     * Builds the instance on the first getInstance() call; class initialization makes that
     * thread-safe.
     */
    private static class Holder {
        private static final ClickLogger INSTANCE = new ClickLogger();

        static ClickLogger getInstance() {
            return INSTANCE;
        }
    }

    public static ClickLogger getInstance() {
        return Holder.getInstance();
    }

    private void send(String pageCode, String zoneCode, String widgetCode) {
        // Read once into a local so a concurrent setRemote can't change it between the null check
        // and the call.
        WeakReference<ClickEventInterface> ref = remoteRef;
        ClickEventInterface binder = ref == null ? null : ref.get();
        if (binder == null) {
            return;
        }
        try {
            binder.sendClickEvent(pageCode, zoneCode, widgetCode);
        } catch (RemoteException e) {
            // A failed remote call is dropped; its stack trace prints only in debug mode.
            if (AppConfig.getInstance().isDebugMode()) {
                e.printStackTrace();
            }
        }
    }

    public void setRemote(ClickEventInterface binder) {
        this.remoteRef = new WeakReference<>(binder);
    }

    public void logCommon(String widgetCode) {
        send("VoiceComment", "common", widgetCode);
    }

    public void logLanguage(String widgetCode) {
        send("VoiceComment", "language", widgetCode);
    }

    public void logRecord(String widgetCode) {
        send("VoiceComment", "record", widgetCode);
    }
}
