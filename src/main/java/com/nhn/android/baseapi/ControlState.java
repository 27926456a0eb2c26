/*
 * Holds one lifecycle state as an int whose constants rise in lifecycle order, so isBeforeState
 * and isAfterState compare by number: at PAUSED (4), isAfterState(RESUMED) and
 * isBeforeState(STOPPED) are both true. UNKNOWN (-1) sorts before every other state, and
 * isWindowVisible holds only for STARTED or RESUMED.
 */
package com.nhn.android.baseapi;

public class ControlState {
    public static final int UNKNOWN = -1;
    public static final int CREATED = 0;
    public static final int RESTARTED = 1;
    public static final int STARTED = 2;
    public static final int RESUMED = 3;
    public static final int PAUSED = 4;
    public static final int STOPPED = 5;
    public static final int DESTORYED = 6;
    
    public int mState = UNKNOWN;
 
    public ControlState(int state) {
        mState = state;
    }
    
    public void set(int state) {
        mState = state;
    }
    
    public boolean equeal(int state) {
        return mState == state;
    }
    
    public boolean isBeforeState(int state) {
        return mState < state;
    }
    
    public boolean isAfterState(int state) {
        return mState > state;
    }
    
    public int getState() {
        return mState;
    }
    
    public boolean isWindowVisible() { 
        if (mState == STARTED || mState == RESUMED) {
            return true;
        }
        
        return false;
    }
    
    public boolean isDestroyed() {
        if (mState == DESTORYED) {
            return true;
        }
        
        return false;
    }
}
