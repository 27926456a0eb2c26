/*
 * Shows one ConversationSearchFragment in the single-fragment base layout and hands back-key
 * presses to it. The activity's own back handling is used only when no fragment exists.
 */
package com.nhn.android.search.ui.recognition.conversation;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.nhn.android.baseapi.CommonBaseFragmentActivity;
import com.nhn.android.search.R;

public class ConversationSearchActivity extends CommonBaseFragmentActivity {

    private FragmentManager fm;
    private ConversationSearchFragment fragment;

    @Override
    protected boolean onBackKeyPressed() {
        if (fragment != null) {
            // The fragment's result is returned unchanged, so the fragment alone decides whether
            // the press was consumed.
            return fragment.onBackKeyPressed();
        } else {
            return super.onBackKeyPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_single);
        fm = getSupportFragmentManager();
        // A new fragment is created and put in the container on every onCreate, replacing any
        // fragment the manager restored.
        fragment = new ConversationSearchFragment();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.fragmentContainer, fragment);
        ft.commit();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }
}
