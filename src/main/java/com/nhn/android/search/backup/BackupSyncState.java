package com.nhn.android.search.backup;

/**
 * Holds one backed-up setting together with its timestamp and enabled flag.
 */
public abstract class BackupSyncState {
    Long timestamp;
    Boolean enabled;

    /**
     * Does nothing without valid data. If the data is up to date or isEnabled() holds, only the
     * held timestamp is stored. Otherwise applyLocally() applies the data.
     */
    public void sync() {
        if (hasData()) {
            if (isUpToDate()) {
                updateTimestamp();
            } else if (isEnabled()) {
                updateTimestamp();
            } else {
                applyLocally();
            }
        }
    }

    /**
     * @return whether valid data is held
     */
    abstract boolean hasData();

    /**
     * @return 마지막 업데이트 타임스탬프
     */
    abstract long getTimestamp();

    /**
     * Stores the held timestamp.
     */
    abstract void updateTimestamp();

    /**
     * @return is Up to date
     */
    abstract boolean isUpToDate();

    abstract boolean isEnabled();

    /**
     * Applies the held data and stores its timestamp and flag.
     */
    abstract void applyLocally();

    /**
     * Updates the stored flag from the held state.
     */
    abstract void applyRemote();

    /**
     * 타임스탬프 설정
     *
     * @param newValue 새로운 타임스탬프 값
     */
    abstract void setTimestamp(long newValue);
}
