/*
 * Hosts the slide menu as a left drawer in a DrawerLayout and ties the drawer to the activity's
 * life. onCreate builds the controller over the menu container and locks the drawer closed,
 * onResume opens it after a short delay, and a closed drawer finishes the activity. The controller
 * is told about create, resume, pause, destroy and drawer open and close. Rotation swaps the menu
 * view's layout params and re-opens the drawer if it was open.
 */
package com.nhn.android.search.proto.slidemenu;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.nhn.android.baseapi.CommonBaseFragmentActivity;
import com.nhn.android.baseui.ScreenInfo;
import com.nhn.android.search.R;

/**
 * 슬라이드 메뉴 - 메뉴를 보여주기 위한 액티비티
 * Activity to show the slide menu.
 */
public class SlideMenuActivity extends CommonBaseFragmentActivity {
    /**
     * Built in onCreate over the container and the drawer. onPause and onResume check it for null
     * before use.
     */
    private SlideMenuController presenter;
    private DrawerLayout drawerLayout;
    private View menuView;

    @Override
    protected boolean onBackKeyPressed() {
        // Returns true only when an open drawer is closed here. Returns false when the drawer is
        // missing or already closed.
        boolean bResult = false;
        if ( drawerLayout != null && drawerLayout.isDrawerOpen(menuView) == true ) {
            drawerLayout.closeDrawer(menuView);
            bResult = true;
        } else {
            bResult = false;
        }
        return bResult;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (drawerLayout == null || menuView == null) {
            return;
        }
        // Read before the layout params are replaced, so the drawer can be opened again
        // afterwards.
        boolean isOpen = drawerLayout.isDrawerOpen(menuView);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (menuView != null) {
                // In landscape the menu gets a fixed width of ScreenInfo.mWidth instead of the
                // parent's width.
                DrawerLayout.LayoutParams lp = new DrawerLayout.LayoutParams(ScreenInfo.mWidth, ViewGroup.LayoutParams.MATCH_PARENT);
                lp.gravity = Gravity.LEFT;
                menuView.setLayoutParams(lp);
            }
        } else {
            if (menuView != null) {
                DrawerLayout.LayoutParams lp = new DrawerLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // In portrait the menu matches the parent and gets a left margin of minus 64dp.
                lp.leftMargin = -ScreenInfo.dp2px(64);
                lp.gravity = Gravity.LEFT;
                menuView.setLayoutParams(lp);
            }
        }

        // 레이아웃 변경 후 열려 있던 메뉴를 다시 연다
        if (isOpen) {
            // Posted to the view's queue so the open runs after this call returns and the new
            // params are applied.
            menuView.post(new Runnable() {
                @Override
                public void run() {
                    drawerLayout.openDrawer(menuView);
                }
            });
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.slide_menu_activity);

        drawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
        // Shadows are set for both edges, although the menu view is given LEFT gravity.
        drawerLayout.setDrawerShadow(R.drawable.side_menu_shadow_l, Gravity.LEFT);
        drawerLayout.setDrawerShadow(R.drawable.side_menu_shadow_r, Gravity.RIGHT);
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View view, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View view) {
                // Each finished open refreshes the controller and unlocks the drawer so it can be
                // dragged closed.
                presenter.refreshAll();
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }

            @Override
            public void onDrawerClosed(View view) {
                presenter.onMenuOpened();
                // A closed drawer ends the activity; the lock is set back to closed after finish()
                // is called.
                finish();
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
        // Locked closed so a swipe can't open it; onResume opens it in code instead.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        // Must be set before onResume, whose delayed open passes it to openDrawer.
        menuView = findViewById(R.id.slide_menu_container);

        RelativeLayout slideScrollView = (RelativeLayout)findViewById(R.id.container);
        presenter = new SlideMenuController(this, slideScrollView, drawerLayout);
        presenter.createScrollView();

        // Called only after createScrollView has built the menu content.
        presenter.onMenuIdle();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.onMenuDestroyed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The menu key closes an open drawer. Every key code, menu or not, returns true.
        if(keyCode == KeyEvent.KEYCODE_MENU){
            if ( drawerLayout != null && drawerLayout.isDrawerOpen(menuView) == true ) {
                drawerLayout.closeDrawer(menuView);
            }
            return true;
        }

        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (presenter != null) {
            presenter.onMenuClosed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (presenter != null) {
            presenter.onMenuScrolled();
        }

        // Runs on every resume with a 200 ms delay, so the drawer also re-opens when the user
        // returns from another activity.
        drawerLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                drawerLayout.openDrawer(menuView);
            }
        }, 200);
    }
}
