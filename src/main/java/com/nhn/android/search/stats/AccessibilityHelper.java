/*
 * Sets screen-reader content descriptions on views, and most setters write them only while the
 * system accessibility service is on. setDescriptionCombined, setDescription and
 * setDescriptionAlways write even when it is off. A single lazily created instance loads its
 * labels and format strings from the application context once, reads the current accessibility
 * state, and registers a listener that keeps the enabled flag in step with later system changes.
 * Callers pass a view and string resource ids, and each setter builds the text from those
 * resources plus the cached labels.
 */
package com.nhn.android.search.stats;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.accessibility.AccessibilityManager;

import com.nhn.android.search.R;
import com.nhn.android.search.SearchApplication;

/**
 * 스크린리더 전용에 텍스트 설정 유틸
 * 스크린리더 기능을 사용하지 않는 경우에는 스크린리더 전용 텍스트 설정하지 않도록 함
 */
public class AccessibilityHelper {

	private static AccessibilityHelper instance = null;

	/**
	 * Creates the instance on the first call. SearchApplication's context must already be
	 * available, because construction reads strings and system services from it.
	 */
	public static AccessibilityHelper getInstance(){
		if(instance == null){
			instance = new AccessibilityHelper();
		}
		return instance;
	}

	/**
	 * Mirrors AccessibilityManager.isEnabled(). The conditional setters read it to skip writing,
	 * and the state listener updates it.
	 */
	private boolean enabled = false;
	private AccessibilityManager accessibilityManager;
	private String labelTitle;
	private String labelDefault;
	private String labelSelected;
	private String labelSuffix;
	/**
	 * Formats used by setDescriptionWithCount. The count format receives title, unit and the
	 * number; the overflow format receives title and unit only.
	 */
	private String formatWithCount;
	private String formatWithOverflow;

	private AccessibilityHelper(){
		initialize();
	}

	private Context context;
	private void initialize(){

		// The context has to be set before the getString calls below and before the setters, which
		// all read it.
		context = SearchApplication.getAppContext();

		labelTitle = context.getString(R.string.search_header_must_visit);
		labelDefault = context.getString(R.string.search_popular);
		labelSelected = context.getString(R.string.search_link_open);
		labelSuffix = context.getString(R.string.scrlab_main_holder_text_tap);
		formatWithCount = context.getString(R.string.notice_scr_formated_with_number);
		formatWithOverflow = context.getString(R.string.notice_scr_formated_with_over_number);

		accessibilityManager = (AccessibilityManager) context
				.getSystemService(Context.ACCESSIBILITY_SERVICE);

		// Reads the current state before the listener is registered, so the flag is correct before
		// any change event arrives.
		enabled = accessibilityManager.isEnabled();

		registerAccessibilityListener();
	}
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void registerAccessibilityListener(){

		// The SDK level is read once and captured by the listener, which copies the new state only
		// when the level is at least ICE_CREAM_SANDWICH.
		final int version = android.os.Build.VERSION.SDK_INT;

		// 시스템 설정에서 화면 리더 사용 여부 전환시 반응하기 위해 리스너 등록
		accessibilityManager.addAccessibilityStateChangeListener(new AccessibilityManager.AccessibilityStateChangeListener() {
			@Override
			public void onAccessibilityStateChanged(boolean enabled) {
				if(version >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH){
					AccessibilityHelper.this.enabled = enabled;
				}
			}
		});
	}

	public void setDescriptionFromResource(View v,int resId){
		if( enabled)
			v.setContentDescription(context.getText(resId));
	}

	/**
	 * Joins two strings with ", ", for example "Mail, 3 new". It writes even when accessibility is
	 * off.
	 */
	public void setDescriptionCombined(View v,int resId , int resId2){
		v.setContentDescription(context.getString(resId) + ", "+context.getString(resId2));
	}

	/**
	 * The count picks the text. 150 takes the overflow format without the number, 5 takes the
	 * count format with 5 as the third argument, and 0 or a negative count gives the title alone.
	 */
	public void setDescriptionWithCount(View v, int title , int unit , int count){
		if(enabled){
			if(count > 99){
				v.setContentDescription(String.format(formatWithOverflow
					, context.getString(title),context.getString(unit)));
			}else if(count >0){
				v.setContentDescription(String.format(formatWithCount
					, context.getString(title),context.getString(unit),count));
			}else{
				v.setContentDescription(context.getString(title));
			}
		}
	}

	/**
	 * Appends the selected or unselected state text straight after the label, with no separator.
	 */
	public void setDescriptionWithState(View v,int textResId, boolean expanded){
		if(enabled){
			if(expanded)
				v.setContentDescription((String) context.getText(textResId)+context.getText(R.string.accessibility_state_selected));
			else
				v.setContentDescription((String) context.getText(textResId)+context.getText(R.string.accessibility_state_unselected));
		}
	}

	public void setDescription(View v, CharSequence description){
		v.setContentDescription(description);
	}

	/**
	 * Appends the cached labelSelected text to the caller's description.
	 */
	public void setDescriptionWithSuffix(View v,String description){
		if( enabled)
			v.setContentDescription(description+labelSelected);
	}

	public void setDescriptionWithPrefix(View v,String prefix,int resId){
		if( enabled)
			v.setContentDescription(prefix+context.getText(resId));
	}
	/**
	 * Appends the cached labelSuffix text to the resource label.
	 */
	public void setDescriptionWithLabel(View v,int resId){
		if( enabled)
			v.setContentDescription(context.getText(resId)+labelSuffix);
	}
	public void setDescriptionAlways(View v,int resId){
			v.setContentDescription(context.getString(resId));
	}
}
