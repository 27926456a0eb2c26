package com.nhn.android.search.backup;

import com.google.gson.JsonObject;

/**
 * Posts every backup item at once to the given URL on the messenger thread. The login cookie goes
 * along only when requireLoginCookie is set; the log message is reported only when logFlag is set.
 * On 200 the server's copy is read back and each item's timestamp stored locally.
 */
public class AllBackupRequestRunnable implements Runnable {
    private final String url;
    private final JsonObject params;
    private final boolean requireLoginCookie;
    private final String logMessage;
    private final boolean logFlag;

    public AllBackupRequestRunnable(String url, JsonObject params, boolean requireLoginCookie, String logMessage,
            boolean logFlag) {
        this.url = url;
        this.params = params;
        this.requireLoginCookie = requireLoginCookie;
        this.logMessage = logMessage;
        this.logFlag = logFlag;
    }

    @Override
    public void run() {
        BackupRequestThread request = new BackupRequestThread(1, requireLoginCookie, url,
                new UserDataBackupManager.ApiCallback() {
            @Override
            public void onSuccess(int statusCode, String responseBody) {
                UserDataBackupManager.logBackupResult(String.valueOf(logMessage), statusCode, responseBody, logFlag);
                if (statusCode == 200 && responseBody != null) {
                    BackupController controller = BackupController.restore(responseBody);
                    if (controller != null) {
                        controller.flushPending();
                    }
                }
            }

            @Override
            public void onError(int statusCode, Throwable error) {
                UserDataBackupManager.logBackupError(String.valueOf(logMessage), statusCode, null, error, logFlag);
            }
        });
        request.param = params.toString();
        request.run();
    }
}
