/*
 * Stores the API type and a GET_START status, then runs a GET through BackupRequestThread and
 * sorts the reply into one result flag. A 204 reply, or a backup matching the server or local
 * state, means nothing to recover. That case and invalid data both mark the send status. Only the
 * case where the data differs from both stores the response body and sets GET_COMPLETE.
 */
package com.nhn.android.search.backup;

import com.nhn.android.log.Logger;

/**
 * Fetches the server backup of the logged-in user (GET with the login cookie) on the messenger
 * thread. Backup data that differs from both the server default and the local state is kept as
 * the user JSON with status GET_COMPLETE, so the recover popup can offer it. The listener gets the
 * ResultListener flag: 1 nothing to recover, 2 recoverable data, 3 invalid data, 4 error.
 */
public class RecoverRequestRunnable implements Runnable {
    private final UserDataBackupManager.BackupRecoverApiType apiType;
    private final String url;
    private final UserDataBackupManager.ResultListener listener;

    public RecoverRequestRunnable(UserDataBackupManager.BackupRecoverApiType apiType, String url,
            UserDataBackupManager.ResultListener listener) {
        this.apiType = apiType;
        this.url = url;
        this.listener = listener;
    }

    @Override
    public void run() {
        // Both values are saved before the request goes out, so they stay stored even when the
        // request ends in onError.
        UserDataBackupManager.saveRecoverApiType(apiType);
        UserDataBackupManager.saveStatus(UserDataBackupManager.UserDataStatus.GET_START);
        new BackupRequestThread(0, true, url, new UserDataBackupManager.ApiCallback() {
            @Override
            public void onSuccess(int statusCode, String responseBody) {
                // The flag starts at 4, so any status other than 204 or 200, or a 200 with no
                // body, is reported as an error.
                int flag = 4;
                BackupController controller = null;
                // Any Throwable from restoring or checking the response lands in the catch below,
                // which reports flag 4 and passes no controller.
                try {
                    if (statusCode == 204) {
                        flag = 1;
                    } else if (statusCode == 200 && responseBody != null) {
                        controller = BackupController.restore(responseBody);
                        if (!controller.hasBackupData()) {
                            flag = 3;
                        } else if (controller.isServerConsistent() || controller.isLocalConsistent()) {
                            UserDataBackupManager.updateDeviceId();
                            flag = 1;
                        } else {
                            UserDataBackupManager.updateDeviceId();
                            UserDataBackupManager.setUserJson(responseBody);
                            UserDataBackupManager.saveStatus(UserDataBackupManager.UserDataStatus.GET_COMPLETE);
                            flag = 2;
                        }
                    }
                } catch (Throwable t) {
                    Logger.e("UserDataBackupManager", "recover parse error", t);
                    controller = null;
                    flag = 4;
                }

                // Flags 1 and 3 mark the send status. Flag 2 leaves it alone, so GET_COMPLETE
                // stays stored for the recover popup.
                if (flag == 1 || flag == 3) {
                    UserDataBackupManager.markSendStatus();
                } else if (flag == 4 && UserDataBackupManager.shouldRetry()) {
                    UserDataBackupManager.logBackupResult("BACKUP_GET_API_WARN " + apiType, statusCode, responseBody,
                            true);
                }
                UserDataBackupManager.logBackupResult("BACKUP_GET_API " + apiType + " flag=" + flag, statusCode,
                        responseBody, false);
                // The controller is passed on for flags 1, 2 and 3 after a 200. It is null after a
                // 204 and for flag 4.
                if (listener != null) {
                    listener.onResult(flag, controller);
                }
            }

            @Override
            public void onError(int statusCode, Throwable error) {
                // onError always reports flag 4 with no controller and logs only when shouldRetry
                // allows. This path does not change the stored status.
                if (UserDataBackupManager.shouldRetry()) {
                    UserDataBackupManager.logBackupException("BACKUP_GET_API_ERR " + apiType, error);
                }
                if (listener != null) {
                    listener.onResult(4, null);
                }
            }
        }).run();
    }
}
