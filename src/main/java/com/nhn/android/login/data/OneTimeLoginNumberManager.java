/*
 * Supplies the current one-time login number. A copy cached through LoginPreferenceManager is
 * reused while it is still valid; otherwise a new one is requested through NidApiRequester, parsed
 * into OneTimeLoginNumber and saved back to the cache. loadOneTimeLoginNumber then checks the
 * result's id against the caller's ids. The nested enum maps the server's status texts to
 * constants for OneTimeLoginNumber. The other methods wrap preference flags for the help page.
 */
package com.nhn.android.login.data;

import android.content.Context;

import com.nhn.android.login.logger.Logger;
import com.nhn.android.login.proguard.LoginPreferenceManager;
import com.nhn.android.login.proguard.NidApiRequester;

public class OneTimeLoginNumberManager {

    public enum OneTimeNumberResponseStat {
        SUCCESS("SUCCESS"),
        FAIL("FAIL"),
        WRONG_AUTH("WRONG_AUTH"),
        ERROR("ERROR"),
        TIMESTAMP_EXPIRE("TIMESTAMP_EXPIRE"),
        NEEDLOGIN("NEEDLOGIN");

        private String value;

        private OneTimeNumberResponseStat(String value) {
            this.value = value;
        }

        /**
         * Matches ignoring case, e.g. "success" gives SUCCESS. Null or unknown text throws
         * IllegalArgumentException rather than returning null.
         */
        public static OneTimeNumberResponseStat fromString(String text) throws IllegalArgumentException {
            if (text != null) {
                OneTimeNumberResponseStat[] items = OneTimeNumberResponseStat.values();
                for (OneTimeNumberResponseStat item : items) {
                    if (text.equalsIgnoreCase(item.value)) {
                        return item;
                    }
                }
            }
            throw new IllegalArgumentException("No constant with text " + text + " found");
        }

        public String getValue() {
            return this.value;
        }

    }

    private OneTimeLoginNumber requestOneTimeLoginNumber(Context context,
            String cookie) {
        ResponseData res = new ResponseData();
        String resString = "";
        // If the request throws, resString stays "" and the result is a default number with FAIL
        // status rather than an exception.
        try {
            res = new NidApiRequester().requestByNumber(context,
                    8, true, null);
            resString = res.mContent;
        } catch (Exception e) {
            Logger.logException(e);
        }
        return new OneTimeLoginNumber(resString);
    }

    /**
     * Returns the stored flag as is; the initial true is always overwritten.
     */
    public boolean isShowHelpPage(Context context) {
        boolean showHelp = true;
        LoginPreferenceManager loginPreference = new LoginPreferenceManager(
                context);
        showHelp = loginPreference.isNoMoreOtnHelpPage();
        return showHelp;
    }

    public boolean isValidApp(Context context) {
        // Always returns true regardless of context.
        return true;
    }

    /**
     * A SUCCESS number whose id matches neither fullId nor effectiveId, ignoring case, is returned
     * without its number and marked WRONG_AUTH. This check runs for cached and fresh numbers
     * alike.
     */
    public OneTimeLoginNumber loadOneTimeLoginNumber(Context context, String cookie, String fullId, String effectiveId) {
        OneTimeLoginNumber num = null;
        LoginPreferenceManager loginPreference = new LoginPreferenceManager(context);

        // The cache is read first so that a still-valid number avoids a server request.
        num = loginPreference.getOneTimeLoginNumber();

        // a cached number is reused while it is still valid
        if (null == num || false == num.isValid()) {
            // The fresh result is saved even when it is not SUCCESS. A failed response therefore
            // replaces the cache, and because isValid is false for it the next call requests
            // again.
            num = requestOneTimeLoginNumber(context, cookie);
            loginPreference.saveOneTimeNumber(num);
        }

        if (OneTimeNumberResponseStat.SUCCESS == num.getStatus()) {
            // equalsIgnoreCase returns false for a null argument, so a null fullId or effectiveId
            // never counts as a match.
            if (!num.getId().equalsIgnoreCase(fullId)
                    && !num.getId().equalsIgnoreCase(effectiveId)) {
                // Only the number is cleared; id, expiry and description stay as they were.
                num.discardNum();
                num.setStatus(OneTimeNumberResponseStat.WRONG_AUTH);
            }
        }
        return num;

    }

    public void removeOneTimeLoginNumber(Context context) {
        LoginPreferenceManager loginPreference = new LoginPreferenceManager(
                context);
        // Clears the cached number, so the next load always requests a new one.
        loginPreference.resetOneTimeLoginNumber();

    }

    public void setNoShowHelpPage(Context context) {
        LoginPreferenceManager loginPreference = new LoginPreferenceManager(
                context);
        // Delegates to the preference manager.
        loginPreference.resetNoMoreOtnHelpPage();
    }

}
