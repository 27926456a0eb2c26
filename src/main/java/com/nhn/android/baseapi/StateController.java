/*
 * Keeps a list of StateControllable views and forwards lifecycle events to them, recording each
 * view's ControlState so that resume and pause happen once per transition. A newly added view is
 * resumed on a later Handler turn, and onPause touches only views that are RESUMED. onDestroy
 * destroys every view and empties the list. Back-key handling stops at the first view that
 * consumes the key.
 */
package com.nhn.android.baseapi;

import android.content.Intent;
import android.os.Handler;

import com.nhn.android.guitookit.AutoFragment;
import com.nhn.android.guitookit.AutoViewActivity;

import java.util.Vector;

public class StateController implements StateControllable
{
    /**
     * Created in the constructor, so it is bound to the constructing thread's looper. The deferred
     * resume that add posts runs there.
     */
    Handler mHandler;
    ControlState mState;
    protected Vector<StateControllable> mViewList = null;

    public StateController()
    {
        mHandler = new Handler();
        // Starts at UNKNOWN, a value none of the transitions below set.
        mState = new ControlState(ControlState.UNKNOWN);
    }

    @SuppressWarnings("UnusedReturnValue")
    public boolean add(StateControllable view)
    {
        // The list exists only after the first add.
        if (mViewList == null) {
            mViewList = new Vector<>();
        }

        // Duplicates are detected with equals. A duplicate is not added, triggers no resume, and
        // the method returns false.
        for (StateControllable vh : mViewList) {
            if (vh.equals(view)) {
                return false;
            }
        }

        mViewList.add(view);

        // Deferred to a later handler turn. Every view not in state RESUMED is resumed then, not only
        // the new one.
        mHandler.post(new Runnable()
        {
            public void run()
            {
                onResume();
            }
        });

        return true;
    }

    public void finish()
    {
    }

    public StateController getController(Object _host)
    {
        StateController retVal = null;

        if (_host instanceof AutoFragment) {

        } else if (_host instanceof AutoViewActivity) {

        }

        return retVal;
    }

    public ControlState getState()
    {
        return mState;
    }

    public boolean init()
    {
        return false;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Every view receives the result whatever it returns, and the controller itself reports
        // false.
        for (StateControllable vh : mViewList) {
            if (vh.onActivityResult(requestCode, resultCode, data)) {
            }
        }

        return false;
    }

    public boolean onBackKeyPressed()
    {
        // Views are asked in the order they were added. The first one to return true consumes the
        // key, and later views are not asked.
        for (StateControllable vh : mViewList) {
            if (vh.onBackKeyPressed() == true) {
                return true;
            }
        }

        return false;
    }

    public void onDestroy()
    {
        if (mViewList != null) {
            for (StateControllable vh : mViewList) {
                vh.onDestroy();
                // The callback runs before the state becomes DESTORYED.
                vh.getState().set(ControlState.DESTORYED);
            }
        }

        if (mViewList != null) {
            // After clearing, add refills the same list, so the controller can take new views.
            mViewList.clear();
        }
    }

    public void onPause()
    {
        for (StateControllable view : mViewList) {
            // Only views in state RESUMED, the one onResume sets, are paused and moved to PAUSED.
            if (view.getState().equeal(ControlState.RESUMED)) {
                view.onPause();
                view.getState().set(ControlState.PAUSED);
            }
        }
    }

    public void onResume()
    {
        for (StateControllable view : mViewList) {
            if (view == null) {
                continue;
            }
            // The state is set to RESUMED before the callback, so a nested onResume triggered from
            // inside view.onResume skips this view.
            if (view.getState().equeal(ControlState.RESUMED) == false) {
                view.getState().set(ControlState.RESUMED);
                view.onResume();
            }
        }
    }

    public void remove(StateControllable view)
    {
        // Removal doesn't pause or destroy the view and leaves its state unchanged.
        mViewList.remove(view);
    }

}
