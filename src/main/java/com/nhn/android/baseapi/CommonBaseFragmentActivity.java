/*
 * Base activity that records each lifecycle step in a ControlState and forwards pause, resume,
 * destroy, activity results and back presses to an optional StateController. Static bookkeeping is
 * shared by every instance: a created count, a resumed count, the currently resumed activity and a
 * bounded history of resumed class names. AppActiveChecker is told of create and resume directly,
 * while the pause and destroy checks are posted to the decor view and run after the callback
 * returns. Key presses also drive a report mode, and permission results go to RuntimePermissions.
 */
package com.nhn.android.baseapi;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.nhn.android.guitookit.AutoViewMapper;
import com.nhn.android.log.Logger;
import com.nhn.android.system.AppActiveChecker;
import com.nhn.android.system.AppDetailReport;
import com.nhn.android.system.RuntimePermissions;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Stack;

public class CommonBaseFragmentActivity extends FragmentActivity {

    protected boolean mIsLowMemory = false;
    protected boolean mIsSavedState = false;
    protected StateController mStateController = null;
    /**
     * mState is created here so that it exists before onCreate first calls set on it; it starts as
     * UNKNOWN.
     */
    public CommonBaseFragmentActivity() {
        super();
        mState = new ControlState(ControlState.UNKNOWN);
    }
    /**
     * Set in onResume and cleared in onPause only while it still refers to this instance, so
     * pausing one activity never clears another that has since resumed.
     */
    public static CommonBaseFragmentActivity sCurrentActivity = null;

    /**
     * Counts activities created and not yet destroyed: raised in onCreate, lowered in onDestroy,
     * and passed to AppActiveChecker at both points.
     */
    protected static int mActivityCount = 0;
    public static interface OnInitWaitListener {
        public void onProcess();
    }
    /**
     * When set, it runs in every onCreate right after super.onCreate.
     */
    public static OnInitWaitListener mOnInitWaitListener;

    /**
     * Finds the first superclass whose simple name is Activity, reads its mFragments field and
     * calls noteStateNotSaved on that object by reflection; if any lookup or call fails, the
     * exception is logged and nothing else happens.
     */
    private void invokeFragmentManagerNoteStateNotSaved() {
        try {
            Class cls = getClass();
            do {
                cls = cls.getSuperclass();
            } while (!"Activity".equals(cls.getSimpleName()));
            Field fragmentMgrField = cls.getDeclaredField("mFragments");
            fragmentMgrField.setAccessible(true);

            Object fragmentMgr = fragmentMgrField.get(this);
            Method noteStateNotSavedMethod = fragmentMgr.getClass().getDeclaredMethod("noteStateNotSaved");
            noteStateNotSavedMethod.invoke(fragmentMgr);

            Logger.d("DLOutState", "Successful call for noteStateNotSaved!!!");
        } catch(Exception ex) {
            Logger.e("DLOutState", "Exception on worka FM.noteStateNotSaved", ex);
        }
    }

    /**
     * Holds at most the 12 most recent resumed activity class names, newest on top.
     */
    public static final Stack<String> sResumedStack = new Stack<String>();
    
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public static void pushToResumedList(String msg) {
        // Null names and a repeat of the current top are skipped, so resuming A, A, B leaves [A,
        // B].
        if (msg == null || (!sResumedStack.isEmpty() && msg.equals(sResumedStack.peek()) == true)) {
            return;
        }

        sResumedStack.push(msg);
        // Stack extends Vector, so index 0 is the bottom: pushing a 13th name drops the oldest and
        // keeps the size at 12.
        if (sResumedStack.size() > 12) {
            sResumedStack.remove(0);
        }
    }


    /***
     * Activity 내부에서 상속하는 onCreate 에서 자동으로 View mapping 되도록 한다.
     * @param layoutResID
     */
    public View inflateViewMaps(int layoutResID) {
        View view = AutoViewMapper.inflateViewMaps(this, (ViewGroup) this.getWindow().getDecorView(), layoutResID);
        return view;
    }

    /**
     * The controller is built on the first add, so getStateController returns null until then and
     * earlier removals are ignored.
     */
    public void addToStateController(StateControllable stateControllable) {
        if (mStateController == null) {
            mStateController = new StateController();
        }
        mStateController.add(stateControllable);
    }

    public void removeFromStateController(StateControllable stateControllable) {
        if (mStateController != null) {
            mStateController.remove(stateControllable);
        }
    }

    public StateController getStateController() {
        return mStateController;
    }

    @Override
    public Context getApplicationContext() {
        // Falls back to DefaultAppContext when the framework returns null.
        Context context = super.getApplicationContext();
        if (context == null) {
            context = DefaultAppContext.getContext();
        }
        return context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // State is set before super.onCreate, so code run inside it already sees CREATED.
        mState.set(ControlState.CREATED);
        super.onCreate(savedInstanceState);
        if (mOnInitWaitListener != null) {
            mOnInitWaitListener.onProcess();
        }
        // Pre-increment passes the count including this activity, e.g. 1 for the first one
        // created.
        AppActiveChecker.start(this, ++mActivityCount, true);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The flag stays true until onRestoreInstanceState or the next onResume clears it; the
        // reflective call runs after the state has been written.
        mIsSavedState = true;
        invokeFragmentManagerNoteStateNotSaved();
    }

    @Override
    protected void onRestoreInstanceState(
            Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mIsSavedState = false;        
    }

    @Override
    protected void onPause() {
        // Paired with the increment in onResume, so mRunningActivityCount tracks activities
        // resumed and not yet paused.
        mRunningActivityCount--;
        super.onPause();
        
        if (mStateController != null) {
            mStateController.onPause();
        }
        
        mResumed = false;
        mPaused = true;
        
        mState.set(ControlState.PAUSED);
        
        if (sCurrentActivity == this) {
            sCurrentActivity = null;
        }
    }

    
    
    @Override
    protected void onResume() {
        // The current activity, history, running count and state are updated before
        // super.onResume; the controller is told only after it.
        sCurrentActivity = this;
        mIsSavedState = false;
        pushToResumedList(getClass().getSimpleName()); 
        mRunningActivityCount++;
        
        mState.set(ControlState.RESUMED);
        
        super.onResume();
        
        if (mStateController != null) {
            mStateController.onResume();
        }
        
        // Set to resume..
        AppActiveChecker.resume(getApplicationContext());
        // These flags flip last, after the controller and AppActiveChecker have heard of the
        // resume.
        mResumed = true;
        mPaused = false;
    }

    /***
     * Activity 곧 사라질 경우.
     */
    @Override
    protected void onStop() {
        super.onStop();
        
        // Posting defers AppActiveChecker.pause and the restartTimerCheck hook until the message
        // queue reaches them, after onStop returns.
        getWindow().getDecorView().post(mPauseCheckRunnable);
        
        mState.set(ControlState.STOPPED);
    }
    
    /***
     * Activity Memory 에서 제거.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        // Controller 정리 (onDestroy 시점)
        if (mStateController != null) {
            mStateController.onDestroy();
        }
        
        // Lowered before the destroy check is posted; the runnable reads mActivityCount when it
        // runs, not when it is posted.
        mActivityCount--;
        
        getWindow().getDecorView().post(mDestoryCheckRunnable);
        
        mState.set(ControlState.DESTORYED);
    }

    /***
     * back 키 처리. 처리했으면 true 를 반환한다.
     * @return
     */
    protected boolean onBackKeyPressed() {
        // Subclasses return true to consume the back key; onKeyUp then skips the framework
        // handling.
        return false;
    }

    @Override
    protected void onRestart() {
        mState.set(ControlState.RESTARTED);
        super.onRestart();
    }

    @Override
    protected void onStart() {
        mState.set(ControlState.STARTED);
        super.onStart();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        if (mStateController != null) {
            mStateController.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        // Stays true if super.onKeyUp throws, so the key then counts as handled.
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The controller hears of every back release, whatever the subclass hook decides next.
            if (mStateController != null) {
                // 결과와 관계없이 아래의 처리를 계속한다.
                mStateController.onBackKeyPressed();
            }
            
            if (onBackKeyPressed() == true) {
                return true;
            }
        }

        try {
            result = super.onKeyUp(keyCode, event);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    protected void restartTimerCheck() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyevent) {
        // In report mode, volume down ends the report, volume up saves a screenshot of the decor
        // view with a toast only on success, and menu starts log reporting; every key still goes
        // on to super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (AppDetailReport.mIsReportMode) {
                AppDetailReport.finish(getApplicationContext());
            }
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (AppDetailReport.mIsReportMode) {
                try {
                    View view = getWindow().getDecorView();
                    if (AppDetailReport.captureScreenToFile(view) == true) {
                        Toast.makeText(getApplicationContext(), "Screen shot just saved ...", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (AppDetailReport.mIsReportMode) {
                Toast.makeText(getApplicationContext(), "C/S Reporting...", Toast.LENGTH_SHORT).show();
                AppDetailReport.reportLog(getApplicationContext());
            }
        }

        return super.onKeyDown(keyCode, keyevent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        RuntimePermissions.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public boolean mResumed = false;
    public boolean mPaused = false;
    public static int mRunningActivityCount = 0;
    ControlState mState;
    
    final Runnable mPauseCheckRunnable = new Runnable() {
        @Override
        public void run() {
            // restartTimerCheck is an empty hook here for subclasses to override.
            AppActiveChecker.pause(getApplicationContext());
            CommonBaseFragmentActivity.this.restartTimerCheck();
        }
    };

    final Runnable mDestoryCheckRunnable = new Runnable() {
        @Override
        public void run() {
            AppActiveChecker.destroy(getApplicationContext(), mActivityCount);
        }
    };

}
