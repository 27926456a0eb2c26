/*
 * Groups settings rows, wires their clicks to a single callback and keeps their enabled state and
 * highlighted rows in step. When attached to a window it treats the first child of rootView as the
 * container of rows and runs onPreferenceBound for each PreferenceView. It also attaches click
 * listeners that route into onChildStateChanged and hides the icon or badge of the last row. It
 * registers itself with an EffectActivity host. Of the lifecycle methods it implements, only
 * onResume does work, refreshing highlighted rows once setupChildren has run.
 */
package com.nhn.android.search.setup.control;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nhn.android.baseapi.ControlState;
import com.nhn.android.baseapi.StateControllable;
import com.nhn.android.guitookit.AutoLinearLayout;
import com.nhn.android.login.R;
import com.nhn.android.search.ui.common.EffectActivity;

public class PreferenceGroup extends AutoLinearLayout implements StateControllable{

	TextView footerText = null;
	protected ViewGroup rootView = null;
	ViewGroup groupContainer = null;
	protected boolean hasHighlightedChild;

	/**
	 * Returned unchanged by getState; nothing in this class modifies it.
	 */
	ControlState controlState = new ControlState(0);

	public PreferenceGroup(Context context) {
		super(context);

		// rootView defaults to the group itself, so setupChildren and setEnabled look at this
		// view's first child.
		if(rootView == null)
			rootView = this;

		setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		setStateControl(context);
	}


	public PreferenceGroup(Context context, AttributeSet attrs) {	
		super(context, attrs);

		int count = attrs.getAttributeCount();
		for (int i = 0 ; i < count ; i++) {
			if ("tag".equals(attrs.getAttributeName(i))){
			}else if ("title".equals(attrs.getAttributeName(i))){
			}else if ("summary".equals(attrs.getAttributeName(i))){
			}
		}

		if(rootView == null)
			rootView = this;

		setStateControl(context);
	}
	
	/**
	 * Only an EffectActivity context is registered; in any other context the group is not added to
	 * a state controller.
	 */
	protected void setStateControl(Context context){
		if(context instanceof EffectActivity)
			((EffectActivity)context).addToStateController(this);		
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// An empty group skips setup, which leaves groupContainer null and makes onResume do
		// nothing.
		if(rootView.getChildCount() != 0){
			setupChildren();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction,
			Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
	}

	protected void onPreferenceBound(PreferenceView pv){
		
	}

	/**
	 * Expects rootView's first child to be a ViewGroup holding the rows, and skips children that
	 * are not PreferenceView. Each attach runs it again, reassigning the same listeners and tags.
	 */
	public void setupChildren(){
		groupContainer = (ViewGroup) rootView.getChildAt(0);
		int cnt = groupContainer.getChildCount();
		for (int i=0; i<cnt; i++) {
			View cell = groupContainer.getChildAt(i);
			if (cell instanceof PreferenceView) {
				PreferenceView child = (PreferenceView) groupContainer.getChildAt(i);
				this.onPreferenceBound(child);
				if (cell instanceof TitlePreference) {
					((TitlePreference)cell).setSetupOnClickListener(setupClickListener);
				}else if(cell instanceof CheckBoxPreference){
					// The checkbox carries its own cell as its tag so checkClickListener can map a
					// click on the checkbox back to the row.
					cell.findViewById(R.id.checkbox).setTag(cell);
					((CheckBoxPreference)cell).setSetupOnClickListener(checkClickListener);
				}

				// Once set, hasHighlightedChild stays true; setupChildren never clears it.
				if (child.highlighted) 
					hasHighlightedChild = true;

				// Only the last child by index is trimmed: a TitlePreference loses its icon and a
				// CheckBoxPreference its badge view. If the last child is not a PreferenceView,
				// nothing is hidden.
				if (i == cnt-1) {
					PreferenceView c_preView = child.getPreferenceView();
					if (c_preView != null) {
						if (c_preView instanceof TitlePreference) {
							((TitlePreference)c_preView).iconView.setVisibility(View.GONE);
						}else if(c_preView instanceof CheckBoxPreference){
							((CheckBoxPreference)c_preView).badgeView.setVisibility(View.GONE);
						}
					}
				}
			}
		}
	}


	/**
	 * id is the view id of the cell that was clicked.
	 */
	public void onChildStateChanged(View source, int id) {
	}


	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);

		// Views that are not PreferenceView rows are enabled directly, recursing into plain
		// containers.
		ViewGroup container = (ViewGroup) rootView.getChildAt(0);
		this.setEnabledRecursive(container, enabled);
	}


	private void setEnabledRecursive(View enableView, boolean enabled){
		if (enableView instanceof ViewGroup) {

			// A row stops the recursion here and applies the change through its own setEnabled,
			// which walks its first child.
			if (enableView instanceof PreferenceView) {
				PreferenceView pv = (PreferenceView)enableView;
				pv.setEnabled(enabled);
				return;
			}

			ViewGroup container = (ViewGroup) enableView;
			container.setEnabled(enabled);
			for (int j = 0; j < container.getChildCount(); j++) {
				setEnabledRecursive(container.getChildAt(j), enabled);
			}
		}else {
			enableView.setEnabled(enabled);
		}
	}


	@Override
	public void finish() {

	}


	@Override
	public ControlState getState() {
		return controlState;
	}


	@Override
	public boolean init() {
		return false;
	}


	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}


	@Override
	public boolean onBackKeyPressed() {
		return false;
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {
		// Only rows marked highlighted are refreshed, so their state is re-read through
		// refreshState; other rows keep what they showed.
		if(hasHighlightedChild && groupContainer != null){
			for(int i = 0 ; i< groupContainer.getChildCount() ; i++){
				if(groupContainer.getChildAt(i) instanceof PreferenceView){
					PreferenceView pv = (PreferenceView)groupContainer.getChildAt(i);
					if(pv.highlighted){
						pv.refreshState();
					}
				}
			}
		}
	}

	/**
	 * For a TitlePreference the clicked view is the row itself, so the id passed on is the row's
	 * id.
	 */
	OnClickListener setupClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			onChildStateChanged(v, v.getId());
		}
	};
	
	// 체크박스의 tag에 셀 자신이 들어 있음
	OnClickListener checkClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Here the clicked view is the checkbox, so the row comes from its tag; a checkbox
			// without a CheckBoxPreference tag is ignored.
			Object cell = v.getTag();
			if (cell instanceof CheckBoxPreference) {
				onChildStateChanged((View) cell, ((View) cell).getId());
			}
		}
	};
}
