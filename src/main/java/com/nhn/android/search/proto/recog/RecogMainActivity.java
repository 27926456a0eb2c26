package com.nhn.android.search.proto.recog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.nhn.android.baseapi.CommonBaseFragmentActivity;
import com.nhn.android.search.Constant;

/**
 * Base of the app's screens that a "move to home" request (Constant.ACTION_HOME_MOVE, sent from
 * the home cover dialog) reaches: each one closes, so the home screen below comes to the front.
 * The home screen itself overrides onHomeMove.
 */
public class RecogMainActivity extends CommonBaseFragmentActivity {

    private final BroadcastReceiver homeMoveReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onHomeMove();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerReceiver(homeMoveReceiver, new IntentFilter(Constant.ACTION_HOME_MOVE));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(homeMoveReceiver);
        super.onDestroy();
    }

    protected void onHomeMove() {
        finish();
    }
}
