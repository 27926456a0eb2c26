package com.nhn.android.baseapi;

import android.content.Intent;

/**
 * A part of a screen that follows its host's life cycle through a StateController.
 */
public interface StateControllable
{
    public void finish();

    public boolean init();

    public ControlState getState();

    public void onResume();

    public void onPause();

    public void onDestroy();

    public boolean onBackKeyPressed();

    public boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
