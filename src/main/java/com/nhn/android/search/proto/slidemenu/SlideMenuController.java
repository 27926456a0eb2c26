/*
 * Builds the slide menu's scrolling content and passes drawer and activity lifecycle events on to
 * its sections. createScrollView must run first, because it creates and registers the scroll host
 * that later steps use, including the favorites section and onMenuOpened. onMenuIdle then fills
 * the host once, inflating the sections from top to bottom and registering most of them in a
 * shared listener list. Each onMenu method walks that list in registration order, and
 * onMenuDestroyed releases every entry and empties the list.
 */
package com.nhn.android.search.proto.slidemenu;

import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.nhn.android.baseapi.DefaultAppContext;
import com.nhn.android.baseui.ScreenInfo;
import com.nhn.android.search.R;
import com.nhn.android.search.dao.main.HomeNotiManager;
import com.nhn.android.search.notice.NoticeManager;
import com.nhn.android.search.preference.AppPreferences;
import com.nhn.android.search.proto.slidemenu.favorite.ui.SlideMenuFavoriteLayout;
import com.nhn.android.search.proto.slidemenu.interfaces.SlideMenuCallback;
import com.nhn.android.search.proto.slidemenu.interfaces.SlideMenuCallbacks;

import java.util.ArrayList;

public class SlideMenuController {
	/**
	 * The context and containers come in once through the constructor and are never replaced.
	 */
	private FragmentActivity activity = null;
	private RelativeLayout parentLayout = null;
	private DrawerLayout drawerLayout = null;

	/**
	 * These section views are assigned by buildMenuContent and stay null until the menu has been
	 * built.
	 */
	private SlideMenuProfileLayout profileLayout = null;
	/**
	 * Created by createScrollView, which also makes it the first registered listener.
	 */
	private SlideMenuHost scrollLayout = null;
	private SlideMenuFavoriteLayout favoriteLayout = null;
	private SlideMenuNPayLayout npayLayout = null;
	private SlideMenuBannerLayout bannerLayout = null;
	private SlideMenuFooterLayout footerLayout = null;
	private SlideMenuAvatarBannerLayout avatarBannerLayout = null;
	
	/**
	 * Sections that receive lifecycle calls, in the order they were registered; addListener keeps
	 * each instance at most once.
	 */
	private ArrayList<SlideMenuCallbacks> listeners = new ArrayList<SlideMenuCallbacks>();
	
	public SlideMenuController(FragmentActivity activity, RelativeLayout parentLayout, DrawerLayout drawerLayout) {
		this.activity = activity;
		this.parentLayout = parentLayout;
		this.drawerLayout = drawerLayout;
	}
	
	/**
	 * Compares by reference, so the same view object is never added twice, while two distinct
	 * objects are both kept.
	 */
	private void addListener(SlideMenuCallbacks listener){
		for(SlideMenuCallbacks item : listeners){
			if(item == listener){
				return;
			}
		}
		listeners.add(listener);
	}
	
	/**
	 * Creates the scroll host, places it below the view with id 0x00ff0001 inside parentLayout,
	 * and registers it. Does nothing if either activity or parentLayout is null.
	 */
	public void createScrollView(){
		if(activity != null && parentLayout != null){
			scrollLayout = new SlideMenuHost(activity);
			scrollLayout.setVerticalScrollBarEnabled(false);
			scrollLayout.setHorizontalScrollBarEnabled(false);
			scrollLayout.setOverScrollMode(View.OVER_SCROLL_NEVER);
			scrollLayout.setBackgroundColor(0xfff3f3f3);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.BELOW, 0x00ff0001);
			parentLayout.addView(scrollLayout, params);
			addListener(scrollLayout);
		}
	}
	
	/**
	 * A RelativeLayout wraps a vertical LinearLayout of sections, with the footer placed below it,
	 * and the whole tree goes into the given scroll view. A notice request follows. Each call
	 * inflates new section views and overwrites the fields.
	 */
	public void buildMenuContent(ScrollView scrollLayout) {
		RelativeLayout viewLayout = new RelativeLayout(activity);
		viewLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
			
		LinearLayout contentLayout = new LinearLayout(activity);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

		LayoutInflater inflater = activity.getLayoutInflater();
		//=============================================================================
		// 프로필
		//=============================================================================
		profileLayout = (SlideMenuProfileLayout) activity.getLayoutInflater().inflate(R.layout.slide_menu_profile, null);
		profileLayout.attachActivity(activity);
		// The controller's receiveListener is copied here at build time, so setReceiveListener
		// must be called before building for the profile to get it.
		profileLayout.setSlideMenuReceiveListener(receiveListener);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenInfo.dp2px(74));
		contentLayout.addView(profileLayout, params);
		addListener(profileLayout);

		//=============================================================================
		// 아바타 구매권
		//=============================================================================
		avatarBannerLayout = (SlideMenuAvatarBannerLayout) activity.getLayoutInflater().inflate(R.layout.slide_menu_avatar_banner, null);
		avatarBannerLayout.init(activity);
		contentLayout.addView(avatarBannerLayout);
		addListener(avatarBannerLayout);
		
		//=============================================================================
		// 즐겨찾기
		//=============================================================================
		favoriteLayout = (SlideMenuFavoriteLayout) inflater.inflate(R.layout.slide_menu_favorite, null);
		// Uses this.scrollLayout, the field set by createScrollView, not the scrollLayout
		// parameter.
		favoriteLayout.init(activity, drawerLayout, this.scrollLayout);
		contentLayout.addView(favoriteLayout);
		addListener(favoriteLayout);
		
		//=============================================================================
		// NPay
		//=============================================================================
		npayLayout = (SlideMenuNPayLayout) inflater.inflate(R.layout.slide_menu_npay, null);
		npayLayout.init(activity);
		contentLayout.addView(npayLayout);
		addListener(npayLayout);

		//=============================================================================
		// 배너
		//=============================================================================
		bannerLayout = (SlideMenuBannerLayout) inflater.inflate(R.layout.slide_menu_banner, null);
		// The banner is never passed to addListener, so it gets no refresh, open, close or release
		// calls.
		bannerLayout.init(activity);
		contentLayout.addView(bannerLayout);

		RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The minimum height is the screen height less the status bar and 71dp, so the footer sits
		// near the bottom when the sections are short. For example, a 1920px screen with a 75px
		// status bar at 3x density (71dp = 213px) gives 1920 - 75 - 213 = 1632px.
		contentLayout.setMinimumHeight(ScreenInfo.getHeight(activity) - DefaultAppContext.getStatusBarHeight() - ScreenInfo.dp2px(71));
		// This id is what footerParams uses to place the footer BELOW the content block.
		contentLayout.setId(R.id.slide_menu_content);
		viewLayout.addView(contentLayout, contentParams);
		
		//=============================================================================
		// 푸터
		//=============================================================================
		footerLayout = (SlideMenuFooterLayout) inflater.inflate(R.layout.slide_menu_footer, null);
		footerLayout.init(activity);
		
		RelativeLayout.LayoutParams footerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ScreenInfo.dp2px(70));
		footerParams.addRule(RelativeLayout.BELOW, R.id.slide_menu_content);
		viewLayout.addView(footerLayout, footerParams);
		addListener(footerLayout);

		scrollLayout.addView(viewLayout);
		
		// Requests notices from the last saved revision, or from 0 when none has been stored.
		int noticeSavedRev = AppPreferences.getInstance().getInt("keyLabFeatureSavedRev", 0);
		NoticeManager.getInstance().requestNotice(noticeSavedRev);
	}

	/**
	 * Handed to the profile section only when the menu is built, so later changes do not reach a
	 * profile that already exists.
	 */
	private SlideMenuCallback receiveListener = null;
	
	public void setReceiveListener(SlideMenuCallback listener){
		receiveListener = listener;
	}
	
	public void clearListeners(){
		if(listeners != null){
			listeners.clear();
		}
	}

	/**
	 * Builds lazily: once the scroll host has a child this returns, so only the first idle call
	 * builds the menu.
	 */
	public void onMenuIdle(){
		if(scrollLayout != null && scrollLayout.getChildCount() > 0){
			return;
		}
		buildMenuContent(scrollLayout);
	}
	
	/**
	 * Asks each registered section to refresh, then re-requests notices from the saved revision
	 * and reloads the notification count.
	 */
	public void refreshAll(){
		if(listeners != null){
			for(SlideMenuCallbacks listener : listeners){
				listener.refresh();
			}
		}
		
        int noticeSavedRev = AppPreferences.getInstance().getInt("keyLabFeatureSavedRev", 0);
        NoticeManager.getInstance().requestNotice(noticeSavedRev);
        
        HomeNotiManager.loadNotiCount(true);
	}
	
	public void onMenuOpened() {
		// Scrolls back to the top before notifying the sections, so every open starts at the first
		// section.
		scrollLayout.scrollTo(0, 0);
		if(listeners != null){
			for(SlideMenuCallbacks listener : listeners){
				listener.onOpened();
			}
		}
	}
	
	public void onMenuScrolled(){
		if(listeners != null){
			for(SlideMenuCallbacks listener : listeners){
				listener.onScrolled();
			}
		}
	}
	
	public void onMenuClosed(){
		if(listeners != null){
			for(SlideMenuCallbacks listener : listeners){
				listener.onClosed();
			}
		}
	}

	public void onMenuResumed(){
		if(listeners != null){
			for(SlideMenuCallbacks listener : listeners){
				listener.onResumed();
			}
		}
	}

	public void onMenuPaused() {
		if(listeners != null){
			for(SlideMenuCallbacks listener : listeners){
				listener.onPaused();
			}
		}
	}
	
	/**
	 * Releases each section and then empties the list, so later lifecycle calls reach no section.
	 */
	public void onMenuDestroyed(){
		if(listeners != null){
			for(SlideMenuCallbacks listener : listeners){
				listener.release();
			}
		}
		clearListeners();
	}
}
