/*
 * Builds a single JSON body from the item's sync state and any extra entries, then runs a
 * BackupRequestThread with it. On a 200 reply the response is restored into a BackupController to
 * record the item's time, and then the done listener is told. Any other status, and onError, is
 * only logged.
 */
package com.nhn.android.search.backup;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Posts one backup item (under its type's JSON key) plus any extra data to the per-device backup
 * URL on the messenger thread. The login cookie goes along only when requireLoginCookie is set.
 * On 200 the server's copy of the item is read back and its timestamp stored locally.
 */
public class BackupRequestRunnable implements Runnable {
    private final BackupSyncState state;
    private final Map<String, JsonElement> allData;
    private final UserDataBackupManager.BackupApiType type;
    private final boolean requireLoginCookie;
    private final UserDataBackupManager.DoneListener doneListener;
    private final String extraLog;

    public BackupRequestRunnable(BackupSyncState state, Map<String, JsonElement> allData,
            UserDataBackupManager.BackupApiType type, boolean requireLoginCookie,
            UserDataBackupManager.DoneListener doneListener, String extraLog) {
        this.state = state;
        this.allData = allData;
        this.type = type;
        this.requireLoginCookie = requireLoginCookie;
        this.doneListener = doneListener;
        this.extraLog = extraLog;
    }

    @Override
    public void run() {
        JsonObject body = new JsonObject();
        // With a null state the body carries only allData, and with both null it is sent as an
        // empty JSON object.
        if (state != null) {
            body.add(type.jsonKey, JsonHelper.toJsonObject(state));
        }
        if (allData != null) {
            // Extra entries are added after the state, and JsonObject.add replaces an existing
            // key. So an entry named type.jsonKey overwrites the state's object.
            for (Map.Entry<String, JsonElement> entry : allData.entrySet()) {
                body.add(entry.getKey(), entry.getValue());
            }
        }

        BackupRequestThread request = new BackupRequestThread(1, requireLoginCookie,
                UserDataBackupManager.getBackupUrl(), new UserDataBackupManager.ApiCallback() {
            @Override
            public void onSuccess(int statusCode, String responseBody) {
                // extraLog is joined with plain string concatenation, so a null extraLog appears
                // as the text null in the log.
                UserDataBackupManager.logBackupResult("BACKUP_POST_API " + type + extraLog, statusCode, responseBody,
                        false);
                if (statusCode == 200) {
                    // The done listener fires on every 200, even with no body or when restore
                    // returns null. It never fires for other statuses or from onError.
                    if (responseBody != null) {
                        BackupController controller = BackupController.restore(responseBody);
                        if (controller != null) {
                            controller.flushAndGetTime(type);
                        }
                    }
                    if (doneListener != null) {
                        doneListener.onDone();
                    }
                }
            }

            @Override
            public void onError(int statusCode, Throwable error) {
                UserDataBackupManager.logBackupError("BACKUP_POST_API_ERR " + type + extraLog, statusCode, null, error,
                        false);
            }
        });
        // The body is assigned after the callback is built and before run, so the request carries
        // it when it is sent.
        request.param = body.toString();
        request.run();
    }
}
