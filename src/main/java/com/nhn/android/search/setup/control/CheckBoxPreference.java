/*
 * Implements a settings row whose checkbox reflects and writes a boolean in AppPreferences under
 * the preference key. onCreateView inflates the row and lets PreferenceView.inflateCell read the
 * styled attributes such as key and badge. It then scans the raw XML attributes for title,
 * summary, default value and the optional extend row, and finally overwrites the checkbox with the
 * stored value. Checkbox clicks arrive through the listener inflateCell attaches, which calls
 * onCellClick to store the state.
 */
package com.nhn.android.search.setup.control;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nhn.android.guitookit.DefineView;
import com.nhn.android.login.R;
import com.nhn.android.search.preference.AppPreferences;
import com.nhn.android.search.ui.common.AnimatedCheckBox;

public class CheckBoxPreference extends PreferenceView {
	@DefineView(id = R.id.setting_title)
	public TextView titleText;

	@DefineView(id = R.id.setting_summary2)
	public TextView summaryText2;

	@DefineView(id = R.id.checkbox)
	public AnimatedCheckBox checkBox;

	@DefineView(id = R.id.setting_icon)
	public ImageView iconView;

	@DefineView(id = R.id.badge_icon)
	public ImageView badgeView;

	@DefineView(id = R.id.summary_layout)
	public LinearLayout summaryLayout;

	@DefineView(id = R.id.extend_button_layout)
	public LinearLayout extendLayout;

	@DefineView(id = R.id.cell_extend_title)
	public TextView extendTitleText;

	@DefineView(id = R.id.cell_extend_button)
	public TextView extendButtonText;

	/**
	 * Fallback passed to AppPreferences when the key has never been stored; set only from the
	 * defaultValue attribute.
	 */
	boolean defaultChecked = false;

	public CheckBoxPreference(Context context) {
		super(context);
	}

	public CheckBoxPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void refreshState() {
		checkBox.setChecked(getChecked());
	}

	@Override
	protected View onCreateView(Context context) {
		View root = super.inflateViewMaps(context, R.layout.setup_checkbox_item);
		super.inflateCell(context, root, null);
		return root;
	}

	@Override
	protected View onCreateView(Context context, AttributeSet attrs) {
		// inflateCell runs before the attribute loop, so the key and badge are already parsed when
		// syncCheckedFromStore and applyBadge run below.
		View root = super.inflateViewMaps(context, R.layout.setup_checkbox_item);
		super.inflateCell(context, root, attrs);
		int count = attrs.getAttributeCount();

		for (int i = 0 ; i < count ; i++) {
			if("title".equals(attrs.getAttributeName(i))){
				setTextOrHtml(titleText, attrs.getAttributeValue(i));
			}else if("summary".equals(attrs.getAttributeName(i))){
				// An empty or missing summary hides both summary views and clears isSummary. Any
				// other value is shown, with @-prefixed ids resolved and rendered as HTML by
				// setTextOrHtml.
				if(TextUtils.isEmpty(attrs.getAttributeValue(i))){
					summaryText2.setVisibility(View.GONE);
					summaryLayout.setVisibility(View.GONE);	
					super.isSummary = false;
				}else{
					summaryText2.setVisibility(View.VISIBLE);
					summaryLayout.setVisibility(View.VISIBLE);
					setTextOrHtml(summaryText2, attrs.getAttributeValue(i));
					super.isSummary = true;
				}
			}else if("defaultValue".equals(attrs.getAttributeName(i))){
				// Only the exact string "true" checks the box; any other value, such as "TRUE",
				// leaves it unchecked.
				if(attrs.getAttributeValue(i).equals("true")){
					checkBox.setChecked(true);
					defaultChecked = true;
				}else{
					checkBox.setChecked(false);
					defaultChecked = false;
				}

			}else if("cell_extend_visibility".equals(attrs.getAttributeName(i))){
				if("visible".equals(attrs.getAttributeValue(i))){
					extendLayout.setVisibility(View.VISIBLE);
				}else{
					extendLayout.setVisibility(View.GONE);
				}

			}else if("cell_extend_title".equals(attrs.getAttributeName(i))){
				if(attrs.getAttributeValue(i) != null){
					extendTitleText.setText(attrs.getAttributeValue(i));
				}

			}else if("cell_extend_button_title".equals(attrs.getAttributeName(i))){
				if(attrs.getAttributeValue(i) != null){
					extendButtonText.setText(attrs.getAttributeValue(i));
				}

			}
		}

		// With a key, the stored value (or defaultChecked if none is stored) wins over the
		// defaultValue just applied. Without a key the checkbox keeps the defaultValue state.
		syncCheckedFromStore();

		// The badge parsed by inflateCell is shown on iconView, not on badgeView.
		applyBadge(iconView);

		return root;
	}

	@Override
	protected void onCellClick(View view) {
		// Writes whatever state the checkbox reports at click time into the store; the view itself
		// is not changed here.
		if(checkBox.isChecked() == true){
			setChecked(true);
		}else{
			setChecked(false);
		}
	}	

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public boolean getChecked() {
		// Without a key the row always reports unchecked. With one, a missing entry falls back to
		// defaultChecked.
		return TextUtils.isEmpty(key) == true ? false : AppPreferences.getInstance().getBoolean(key, defaultChecked);
	}

	@Override
	public void setChecked(boolean bChecked) {
		// A row with no key is never persisted, so its checkbox can change on screen without any
		// stored record.
		if (TextUtils.isEmpty(key) == false) {
			AppPreferences.getInstance().putBoolean(key, bChecked);
		}
	}

	private void syncCheckedFromStore() {
		if (TextUtils.isEmpty(key) == false) {
			checkBox.setChecked(getChecked());
		}
	}

	/**
	 * Replaces the badge and redraws it on iconView at once.
	 */
	public void setBadge(Badge badge) {
		applyBadgeTo(badge, iconView);
	}
}
