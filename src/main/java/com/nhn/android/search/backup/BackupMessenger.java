/*
 * Runs backup and recover requests one at a time on a single background HandlerThread. Each send
 * method wraps its request in a runnable and sends it as a Message. The handler callback records
 * that runnable in pendingRunnable and posts it to the same looper, so requests execute in arrival
 * order. Recover requests take priority: while one is queued or is the current pendingRunnable,
 * new backup requests are dropped with a log entry. init() must run before any send, because every
 * send method goes through handler.
 */
package com.nhn.android.search.backup;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.nhn.android.log.Logger;

import java.util.Map;

public class BackupMessenger {
    /**
     * Created by init() and null until then; sendRequest and sendAllRequest check for that null.
     */
    private static Handler handler;
    /**
     * Written on the handler thread and read by senders on other threads, hence volatile. It holds
     * the last runnable dispatched, or null after a what 9 or what 99 message.
     */
    private static volatile Runnable pendingRunnable;
    private static HandlerThread handlerThread;

    public static void init() {
        try {
            handlerThread = new HandlerThread("requestRunnableHandlerThread");
            handlerThread.start();
            // The callback and every posted runnable run on handlerThread's looper, so they share
            // one thread and never overlap.
            handler = new Handler(handlerThread.getLooper(), new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    if (msg != null) {
                        try {
                            if (msg.what == 0) {
                                // The cast accepts any Runnable, so both BackupRequestRunnable and
                                // AllBackupRequestRunnable arrive here, because both senders use
                                // what 0.
                                pendingRunnable = (Runnable) msg.obj;
                                handler.post(pendingRunnable);
                            } else if (msg.what == 1) {
                                pendingRunnable = (RecoverRequestRunnable) msg.obj;
                                handler.post(pendingRunnable);
                                // Queued behind the recover, so 9 clears it once its answer is delivered.
                                handler.sendEmptyMessage(9);
                            } else if (msg.what == 2) {
                                pendingRunnable = (AllBackupRequestRunnable) msg.obj;
                                handler.post(pendingRunnable);
                            } else if (msg.what == 99) {
                                // Interrupts the handler thread, drops queued messages with what
                                // 0, 1 and 2, and clears pendingRunnable so the recover guards
                                // stop blocking.
                                handlerThread.interrupt();
                                if (handler.hasMessages(0)) {
                                    handler.removeMessages(0);
                                }

                                if (handler.hasMessages(1)) {
                                    handler.removeMessages(1);
                                }

                                if (handler.hasMessages(2)) {
                                    handler.removeMessages(2);
                                }

                                pendingRunnable = null;
                            } else if (msg.what == 9) {
                                pendingRunnable = null;
                            }
                        } catch (Throwable e) {
                            // A failed cast or a failure during dispatch is only logged. The
                            // callback still returns true, so the message counts as handled.
                            UserDataBackupManager.logBackupException("BACKUP_MESSAGE", e);
                        }
                    }
                    return true;
                }
            });

        } catch (Throwable e) {
            // handler is assigned last, so if setup fails it can stay null; the backup senders
            // then log and return.
            UserDataBackupManager.logBackupException("BACKUP_INIT_HANDLER", e);
        }
    }


    /**
     * Unlike the backup senders, this method applies no guards and always queues. what 1 routes it
     * to the branch that also queues the clearing what 9 message.
     */
    public static void sendRecoverRequest(UserDataBackupManager.BackupRecoverApiType apiType, String url, UserDataBackupManager.ResultListener listener) {
        Logger.d("UserDataBackupManager", "****SEND MESSAGE GET****");
        RecoverRequestRunnable runnable = new RecoverRequestRunnable(apiType, url, listener);
        Message msg = Message.obtain();
        msg.obj = runnable;
        msg.what = 1;
        Bundle bundle = new Bundle();
        bundle.putLong("sendTime", System.currentTimeMillis());
        bundle.putString("extra_log", apiType.toString());
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    /**
     * The shorter overloads pass a null doneListener and an empty extra_log.
     */
    public static void sendRequest(BackupSyncState appConfigInfo, Map<String, JsonElement> allData, UserDataBackupManager.BackupApiType type, boolean requireLoginCookie) {
        sendRequest(appConfigInfo, allData, type, requireLoginCookie, null, "");
    }

    public static void sendRequest(BackupSyncState appConfigInfo, Map<String, JsonElement> allData, UserDataBackupManager.BackupApiType type, boolean requireLoginCookie, UserDataBackupManager.DoneListener doneListener) {
        sendRequest(appConfigInfo, allData, type, requireLoginCookie, doneListener, "");
    }

    public static void sendRequest(BackupSyncState appConfigInfo, Map<String, JsonElement> allData, UserDataBackupManager.BackupApiType type, boolean requireLoginCookie, UserDataBackupManager.DoneListener doneListener, String extra_log) {
        if (handler == null) {
            UserDataBackupManager.logBackupWithFlag("SEND_S_MESSAGE FAIL_핸들러널", true);
            return;
        }
        // The checks run in order: no handler, then a recover still queued as what 1, then a
        // recover already dispatched but not yet cleared by what 9. If any check matches, this
        // request is dropped.
        if (handler.hasMessages(1)) {
            UserDataBackupManager.logBackupWithFlag("SEND_S_MESSAGE FAIL_복구작업큐존재", true);
            return;
        }

        if (pendingRunnable instanceof RecoverRequestRunnable) {
            UserDataBackupManager.logBackupWithFlag("SEND_S_MESSAGE FAIL_복구중", true);
            return;
        }
        Logger.d("UserDataBackupManager", "****SEND MESSAGE " + type.toString() + "****");
        BackupRequestRunnable runnable = new BackupRequestRunnable(appConfigInfo, allData, type, requireLoginCookie, doneListener, extra_log);
        Message msg = Message.obtain();
        msg.obj = runnable;
        msg.what = 0;
        Bundle bundle = new Bundle();
        bundle.putLong("sendTime", System.currentTimeMillis());
        bundle.putString("extra_log", type.toString());
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    public static void sendAllRequest(String url, JsonObject jsonPost, boolean requireLoginCookie, String extra_log, boolean logFlag) {
        if (handler == null) {
            UserDataBackupManager.logBackupWithFlag("SEND_A_MESSAGE FAIL_핸들러널", true);
            return;
        }
        if (handler.hasMessages(1)) {
            UserDataBackupManager.logBackupWithFlag("SEND_A_MESSAGE FAIL_복구작업큐존재", true);
            return;
        }
        if (pendingRunnable instanceof RecoverRequestRunnable) {
            UserDataBackupManager.logBackupWithFlag("SEND_A_MESSAGE FAIL_복구중", true);
            return;
        }
        Logger.d("UserDataBackupManager", "****SEND MESSAGE ALL REQ****");
        AllBackupRequestRunnable runnable = new AllBackupRequestRunnable(url, jsonPost, requireLoginCookie, extra_log, logFlag);
        Message msg = Message.obtain();
        msg.obj = runnable;
        // Queued as what 0, so it takes the generic Runnable branch, not the what 2 branch. The
        // caller's extra_log goes to the runnable, while the message data carries the fixed
        // "ALL_REQ".
        msg.what = 0;
        Bundle bundle = new Bundle();
        bundle.putLong("sendTime", System.currentTimeMillis());
        bundle.putString("extra_log", "ALL_REQ");
        msg.setData(bundle);
        handler.sendMessage(msg);
    }


}
