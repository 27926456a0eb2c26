/*
 * Stores the login session's social provider, user id, user name and request and session counters
 * by reading and writing the static PreferenceVersionHolder entries. Because those entries are
 * static, every instance shares the same values.
 */
package com.nhn.android.login.proguard;

import android.content.Context;

/**
 * 로그인 관련한 세션 저장 목적의 데이터 저장소
 */
public class LoginSessionStore extends LoginDefaultPreferenceManager {
    public LoginSessionStore(Context context) {
        super(context);
    }

    /**
     * Stored as the provider's label, so a missing or unrecognised value comes back as NONE rather
     * than null.
     */
    public SocialProvider getProvider() {
        return SocialProvider.fromLabel((String) PreferenceVersionHolder.provider.get());
    }

    /**
     * Saves the lowercase label from toString, which getProvider parses back. A null provider
     * throws here.
     */
    public void setProvider(SocialProvider provider) {
        PreferenceVersionHolder.provider.set(provider.toString());
    }

    public void setUserId(String userId) {
        PreferenceVersionHolder.userId.set(userId);
    }

    public String getUserId() {
        return (String) PreferenceVersionHolder.userId.get();
    }

    public void setUserName(String userName) {
        PreferenceVersionHolder.userName.set(userName);
    }

    public String getUserName() {
        return (String) PreferenceVersionHolder.userName.get();
    }

    public void resetRetryCount() {
        PreferenceVersionHolder.retryCount.set(Integer.valueOf(0));
    }

    public void resetErrorCount() {
        PreferenceVersionHolder.errorCount.set(Integer.valueOf(0));
    }

    public void resetRequestCount() {
        PreferenceVersionHolder.requestCount.set(Integer.valueOf(0));
    }

    /**
     * Reads, adds one and writes back. The stored value must be non-null for the unboxing to work.
     * For example, after resetRequestCount the calls return 1, 2, 3.
     */
    public int incrementRequestCount() {
        Integer count = (Integer) PreferenceVersionHolder.requestCount.get();
        int newCount = count + 1;
        PreferenceVersionHolder.requestCount.set(newCount);
        return newCount;
    }

    public void resetSessionCount() {
        PreferenceVersionHolder.sessionCount.set(Integer.valueOf(0));
    }

    public int getSessionCount() {
        return (Integer) PreferenceVersionHolder.sessionCount.get();
    }

    public int incrementSessionCount() {
        Integer count = (Integer) PreferenceVersionHolder.sessionCount.get();
        int newCount = count + 1;
        PreferenceVersionHolder.sessionCount.set(newCount);
        return newCount;
    }

}
