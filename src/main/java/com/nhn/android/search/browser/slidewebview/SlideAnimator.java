/*
 * Plays the enter and exit animations of a slide window activity on its toolbar container and root
 * container views. The four animations are loaded once in the constructor and reused. animateIn
 * runs the exit-style animations as the window appears. animateOut runs the resize animations,
 * clears the fragment's background bitmap at the start and finishes the activity without a system
 * transition at the end. The activity must already have set a content view holding both view ids
 * before either method is called.
 */
package com.nhn.android.search.browser.slidewebview;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;

import com.nhn.android.log.Logger;
import com.nhn.android.search.R;

public class SlideAnimator {

	private FragmentActivity activity;
	
	Animation closeAnimation = null;
	Animation openAnimation = null;
	Animation contentExitAnimation = null;
	Animation toolbarExitAnimation = null;

	public SlideAnimator(Context context, FragmentActivity activity) {
		this.activity = activity;
		closeAnimation = AnimationUtils.loadAnimation(context, R.anim.jump_resize);
		openAnimation = AnimationUtils.loadAnimation(context, R.anim.jump_reverse_resize);
		contentExitAnimation = AnimationUtils.loadAnimation(context,  R.anim.modeless_sub_exit);
		toolbarExitAnimation = AnimationUtils.loadAnimation(context, R.anim.new_window_toolbar_exit);
	}

	public void animateIn() {
		
		View toolbar = activity.findViewById(R.id.slide_window_toolbar_container);
		View container = activity.findViewById(R.id.slide_window_activity_root);
		// Clearing first stops any animation still running on these views before the new ones
		// start.
		toolbar.clearAnimation();
		container.clearAnimation();
		
		// 툴바는 애니메이션이 끝난 상태를 유지한다.
		toolbarExitAnimation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation anim) {
			}
			@Override
			public void onAnimationRepeat(Animation anim) {
			}
			@Override
			public void onAnimationEnd(Animation anim) {
				anim.setFillEnabled(true);
				anim.setFillAfter(true);
			}
		});
		contentExitAnimation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation anim) {
			}
			@Override
			public void onAnimationRepeat(Animation anim) {
			}
			@Override
			public void onAnimationEnd(Animation anim) {
				// Fill is turned off when the content animation ends, so the container is not held
				// at the animation's last frame.
				anim.setFillEnabled(false);
				anim.setFillAfter(false);
			}
		});
		
		container.startAnimation(contentExitAnimation);
		toolbar.startAnimation(toolbarExitAnimation);
	}
	
	
	public void animateOut(SlideWebViewFragment slideFragment) {
		

		View toolbar = activity.findViewById(R.id.slide_window_toolbar_container);
		View container = activity.findViewById(R.id.slide_window_activity_root);
		
		// The listener is replaced on each call, so it acts on the fragment passed most recently.
		closeAnimation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation anim) {
				slideFragment.setBackgroundBitmap(null);								
			}
			@Override
			public void onAnimationRepeat(Animation anim) {
			}
			@Override
			public void onAnimationEnd(Animation anim) {
				// Fill-after holds the closed frame until finish takes effect, and
				// overridePendingTransition(0, 0) suppresses the system close animation.
				anim.setFillAfter(true);
				activity.finish();
				activity.overridePendingTransition(0, 0);
			}
		});
		toolbar.clearAnimation();
		container.clearAnimation();
		
		// Only the container animation carries the listener, so its end alone triggers finishing;
		// the toolbar animation runs alongside it.
		toolbar.startAnimation(openAnimation);		
		container.startAnimation(closeAnimation);
		
		Logger.d("ANIM","CLEAR");
	}
}
