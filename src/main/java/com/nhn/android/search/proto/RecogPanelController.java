/*
 * Routes taps on six recognition buttons, present in two button groups, plus one panel view to
 * launchers. Five launchers start RecognitionActivity with a type extra, and the hanja launcher
 * opens a page in the in-app browser. Each launcher logs a click code whose prefix depends on
 * lqbMode. A preference holds the name of a saved RecogType, which refreshIcon turns into the
 * panel icon. bind must run before refreshIcon, because bind sets iconView.
 */
package com.nhn.android.search.proto;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nhn.android.search.R;
import com.nhn.android.search.browser.BrowserLauncher;
import com.nhn.android.search.browser.multiwebview.MultiWebViewMode;
import com.nhn.android.search.preference.AppPreferences;
import com.nhn.android.search.stats.NClickTracker;
import com.nhn.android.search.ui.recognition.RecognitionActivity;

public abstract class RecogPanelController {

	/**
	 * Each constant carries the drawable that refreshIcon shows for it.
	 */
	public enum RecogType {
		
		TYPE_VOICE(R.drawable.selector_home_voice),
		TYPE_MUSIC(R.drawable.selector_home_music), 
		TYPE_CODE(R.drawable.selector_home_scan),
		TYPE_SBI(R.drawable.selector_home_knowledgeiq),
		TYPE_JAPANESE(R.drawable.selector_home_scan_j),
		TYPE_HANJA(R.drawable.selector_home_scan_h);

		public final int resId;
		private RecogType(int resId) {
			this.resId = resId;
		}
		
	}

	/**
	 * Set only by the constructor. It chooses the "lqb." or "qbt." prefix of every click code.
	 */
	private boolean lqbMode = false;

	/**
	 * Stores the constant's name, which refreshIcon reads back with valueOf. Renaming a constant
	 * makes old stored values fall back to the default icon.
	 */
	public static void saveRecogType(RecogType type) {
		AppPreferences.set(R.string.key_recog_panel_type, type.name());
	}

	private View panelView;
	private ImageView iconView;

	public RecogPanelController() {

	}

	public RecogPanelController(boolean hideUniversalButtons) {
		this.lqbMode = hideUniversalButtons;
	}

	/**
	 * The description text is looked up from the root view rather than from parent. Both the
	 * menu_first_time and module_subgridview groups must contain all six button ids, because each
	 * one gets the same shared listener.
	 */
	public void bind(View parent, View panelView, ImageView iconView, boolean hideUniversalButtons) {

		TextView desc = (TextView) parent.getRootView().findViewById(R.id.recog_panel_desc);
		desc.setText(Html.fromHtml(parent.getResources().getString(R.string.adjective_use_recog)));


		this.panelView = panelView;
		this.panelView.setOnClickListener(clickListener);

		this.iconView = iconView;

		View stubContainer = parent.findViewById(R.id.menu_first_time);
		View subGridView = parent.findViewById(R.id.module_subgridview);

		stubContainer.findViewById(R.id.button_voicesearch).setOnClickListener(clickListener);
		stubContainer.findViewById(R.id.button_musicsearch).setOnClickListener(clickListener);
		stubContainer.findViewById(R.id.button_codesearch).setOnClickListener(clickListener);
		stubContainer.findViewById(R.id.button_japanesesearch).setOnClickListener(clickListener);
		stubContainer.findViewById(R.id.button_knowledgeiqsearch).setOnClickListener(clickListener);
		stubContainer.findViewById(R.id.button_hanjasearch).setOnClickListener(clickListener);

		subGridView.findViewById(R.id.button_voicesearch).setOnClickListener(clickListener);
		subGridView.findViewById(R.id.button_musicsearch).setOnClickListener(clickListener);
		subGridView.findViewById(R.id.button_codesearch).setOnClickListener(clickListener);
		subGridView.findViewById(R.id.button_japanesesearch).setOnClickListener(clickListener);
		subGridView.findViewById(R.id.button_knowledgeiqsearch).setOnClickListener(clickListener);
		subGridView.findViewById(R.id.button_hanjasearch).setOnClickListener(clickListener);

	}
	
	protected void onPanelHidden() {
	}
	
	protected void onPanelShown() {
	}

	/**
	 * A tap that starts a recognition calls onPanelHidden unless the tapped view is panelView. A
	 * tap on panelView whose id matches none of the six buttons calls onPanelShown.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (onRecogClick(v.getContext(), v)) {
				if (v != panelView) {
					onPanelHidden();
				}
			} else if(v == panelView) {
				onPanelShown();
			}
		}
	};

	protected void startVoiceRecog(Context context) {
		Intent intent = new Intent(context, RecognitionActivity.class);
		intent.putExtra("extra_recog_type", RecognitionActivity.TYPE_VOICE);
		context.startActivity(intent);
		NClickTracker.getInstance().sendClick(lqbMode ? "lqb.voice" : "qbt.voice");
	}

	/**
	 * Returns true after running the launcher for a matching button id. Returns false for any
	 * other id and starts nothing.
	 */
	public boolean onRecogClick(Context context, View v) {
		switch (v.getId()) {
			case R.id.button_codesearch:
				startBarcodeRecog(context);
				break;
			case R.id.button_knowledgeiqsearch:
				startSbiRecog(context);
				break;
			case R.id.button_japanesesearch:
				startJapaneseRecog(context);
				break;
			case R.id.button_voicesearch:
				startVoiceRecog(context);
				break;
			case R.id.button_musicsearch:
				startMusicRecog(context);
				break;
			case R.id.button_hanjasearch:
				startHanjaRecog(context);
				break;
			default:
				return false;
		}
		return true;
	}

	protected void startMusicRecog(Context context) {
		Intent intent = new Intent(context, RecognitionActivity.class);
		intent.putExtra("extra_recog_type", RecognitionActivity.TYPE_MUSIC);
		context.startActivity(intent);
		NClickTracker.getInstance().sendClick(lqbMode ? "lqb.music" : "qbt.music");
	}

	/**
	 * Defaults to the knowledge icon. An empty preference keeps that default, and so does an
	 * unknown name, for which valueOf throws and the catch logs it. The null check always passes,
	 * because valueOf never returns null.
	 */
	public void refreshIcon() {
		String str = AppPreferences.getString(R.string.key_recog_panel_type);
		int resId = R.drawable.selector_home_knowledgeiq;
		try {
			if (!TextUtils.isEmpty(str) && (RecogType.valueOf(str)) != null) {
				resId = RecogType.valueOf(str).resId;
			}
		} catch(Throwable th) {
			th.printStackTrace();
		}

		iconView.setImageResource(resId);
	}

	protected void startBarcodeRecog(Context context) {
		Intent intent = new Intent(context, RecognitionActivity.class);
		intent.putExtra("extra_recog_type", RecognitionActivity.TYPE_CODE);
		context.startActivity(intent);
		NClickTracker.getInstance().sendClick(lqbMode ? "lqb.barcode" : "qbt.barcode");
	}

	protected void startSbiRecog(Context context) {
		Intent intent = new Intent(context, RecognitionActivity.class);
		intent.putExtra("extra_recog_type", RecognitionActivity.TYPE_SBI);
		context.startActivity(intent);
		NClickTracker.getInstance().sendClick(lqbMode ? "lqb.sbi" : "qbt.sbi");
	}

	protected void startJapaneseRecog(Context context) {
		Intent intent = new Intent(context, RecognitionActivity.class);
		intent.putExtra("extra_recog_type", RecognitionActivity.TYPE_JAPANESE);
		context.startActivity(intent);
		NClickTracker.getInstance().sendClick(lqbMode ? "lqb.jp" : "qbt.jp");
	}

	/**
	 * Opens a fixed page in the in-app browser instead of RecognitionActivity. It is the only
	 * launcher here that saves its type, so the next refreshIcon shows the hanja icon.
	 */
	protected void startHanjaRecog(Context context) {
		String url = "http://m.hanja.naver.com/html/mobile/hanja_writing.html#from_naverInApp";
		BrowserLauncher.openInAppBrowser(context, url, MultiWebViewMode.ONLOAD_OR_REPLACE);
		NClickTracker.getInstance().sendClick(lqbMode ? "lqb.hanja" : "qbt.hanja");
		saveRecogType(RecogType.TYPE_HANJA);
	}

}
