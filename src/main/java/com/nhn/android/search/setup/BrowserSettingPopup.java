/*
 * Shows a full-screen popup that explains how to change the default web browser and offers a
 * cancel and an OK button. The constructor inflates the layout, fills the two summary texts from
 * HTML string resources, wires both buttons to one shared listener and wraps the content in a
 * PopupWindow. show then places the popup over a parent view. Cancel only dismisses the popup,
 * while OK opens a browser chooser through BrowserUtils, sends a click event and then dismisses.
 */
package com.nhn.android.search.setup;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nhn.android.login.R;
import com.nhn.android.search.browser.BrowserUtils;
import com.nhn.android.search.stats.NClickTracker;

public class BrowserSettingPopup {

	private PopupWindow popupWindow = null;
	
	private ViewGroup contentView = null;

	private Context context = null;

	public BrowserSettingPopup(Context context) {
		this.context = context;
		initView();
	}

	private void initView() {
		// Inflated with no parent, so the layout root's own size parameters are not applied; the
		// PopupWindow below sets MATCH_PARENT in both directions instead.
		contentView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.settings_default_browser_popup_layout,
				null);

		TextView changeBrowser = (TextView) contentView.findViewById(R.id.change_default_web_browser_summary);
		changeBrowser.setText(Html.fromHtml(context.getResources().getString(R.string.change_default_web_browser_summary)));
		
		TextView browserTipView = (TextView)contentView.findViewById(R.id.change_default_web_browser_summary_footer2tip);
		browserTipView.setText(Html.fromHtml(context.getResources().getString(R.string.change_default_web_browser_summary_footer2)));
		
		// This can use clickListener already, because field initializers run before the
		// constructor body calls initView.
		bindClickListeners();
		
		popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	private void bindClickListeners() {
		contentView.findViewById(R.id.btn_browser_cancel).setOnClickListener(clickListener);
		contentView.findViewById(R.id.btn_browser_ok).setOnClickListener(clickListener);
	}

	public void dismiss() {
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	public boolean show(View parent) {
		// Gravity.FILL with zero offsets makes the popup cover the parent's window; the return
		// value is true on every call.
		popupWindow.showAtLocation(parent, Gravity.FILL,  0, 0);
		return true;
	}

	public boolean isShowing() {
		return popupWindow.isShowing();
	}
	
	
	OnClickListener clickListener = new OnClickListener(){

		@Override
		public void onClick(View v) {
			switch(v.getId()){
				case R.id.btn_browser_cancel:{
					dismiss();
					break;
				}
				case R.id.btn_browser_ok :{
					// The context is cast to Activity, so the popup must be built with an Activity
					// context or this click throws ClassCastException.
					BrowserUtils.startBrowserChooser((Activity)context, "http://m.naver.com", 8);
					
					NClickTracker.getInstance().sendClick("stt.bwset");
					
					dismiss();
					break;
				}
			}
		}};
}
