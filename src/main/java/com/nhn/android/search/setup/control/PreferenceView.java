/*
 * Base class for settings rows that reads the shared styled attributes and keeps the preference
 * key, entries, summary and badge. It attaches the click listener that calls onCellClick and then
 * any listener a group installs. Subclasses build their layout, call inflateCell with the inflated
 * root, and override the checked-state and refresh methods, which do nothing here. Enabling or
 * disabling a row walks every view under its first child.
 */
package com.nhn.android.search.setup.control;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nhn.android.baseui.ScreenInfo;
import com.nhn.android.guitookit.AutoFrameLayout;
import com.nhn.android.login.R;
import com.nhn.android.search.ResourceIds;

public class PreferenceView extends AutoFrameLayout{

	public enum CellType {GROUP_TOP, GROUP_MID, GROUP_BOTTOM, GROUP_SINGLE};
	public CellType cellType = PreferenceView.CellType.GROUP_MID;

	protected String key;
	public String summaryText;
	public String[] entries;
	protected boolean isSummary;
	public boolean highlighted;
	/**
	 * Always set to this row by the constructors; getPreferenceView returns it.
	 */
	private PreferenceView rootPreference;
	/**
	 * Installed by PreferenceGroup through setSetupOnClickListener and called after onCellClick on
	 * each cell click.
	 */
	View.OnClickListener setupClickListener = null;
	View.OnClickListener clickListener = null;

	protected Badge badge = Badge.None;

	public enum Badge {
		None, New, Beta
	};

	public PreferenceView(Context context) {
		super(context);

		if (rootPreference == null){
			rootPreference = this;
		}
	}

	public PreferenceView(Context context, AttributeSet attrs) {
		super(context, attrs);

		if (rootPreference == null){
			rootPreference = this;
		}
	}

	public PreferenceView getPreferenceView(){
		return this.rootPreference;
	}

	/** 
	 * 리소스 스트링을 처리하기위한 정적 함수.
	 * @param szText 텍스트또는 리소스 아이디값 "@xxx" 
	 * @return 텍스트 또는 리소스 스트링
	 */
	public static String resolveResourceString(Context context, String szText) {
		// A value such as "@123" is parsed as the decimal resource id 123 and looked up. Text
		// after @ that is not a number throws NumberFormatException.
		if (szText.startsWith("@")) {
			int id = Integer.valueOf(szText.substring(1));
			return context.getString(id);
		}

		return szText;
	}

	public void setTextOrHtml(TextView target, String value) {
		// Only resource references are rendered as HTML; literal text is set as it is.
		if (value.startsWith("@")) {
			target.setText(Html.fromHtml(resolveResourceString(target.getContext(), value)));
		}else {
			target.setText(value);
		}
	}

	private void setEnabledRecursive(View enableView, boolean enabled){
		if (enableView instanceof ViewGroup) {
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
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);

		// Relies on the first child being the row's content view, as added by the subclass layout.
		ViewGroup container = (ViewGroup) rootPreference.getChildAt(0);
		this.setEnabledRecursive(container, enabled);
	}

	protected View inflateCell(Context context, View root, AttributeSet attrs) {
		if(attrs != null){
			TypedArray ta = getContext().obtainStyledAttributes(attrs, ResourceIds.Styleable.pref);
			String entries = ta.getString(R.styleable.pref_entries);
			String key = ta.getString(R.styleable.pref_key);
			int keyres = ta.getResourceId(R.styleable.pref_key, 0);
			String badge = ta.getString(R.styleable.pref_badge);
			String highlight = ta.getString(R.styleable.pref_highlight);
			// highlighted is only ever set to true, never cleared, and only for a value equal to
			// "true" ignoring case.
			if (highlight != null && highlight.compareToIgnoreCase("true") == 0) {
				highlighted = true;
			}
			String summary = ta.getString(R.styleable.pref_summary);
			ta.recycle();

			// Entries are separated by ';'. With exactly two items they are reordered by prefix
			// into [checked, unchecked], e.g. "unchecked=Off;checked=On" becomes {"On", "Off"}. A
			// piece with neither prefix leaves its slot null, and any other count keeps the items
			// as given.
			if (entries != null) {
				String[] items = entries.split(";");
				// if values are complex
				if (items.length == 2) {
					String[] pair = new String[2];
					for (String value : items) {
						if (value.startsWith("checked=")) {
							pair[0] = value.substring(8);
						}else if (value.startsWith("unchecked=")) {
							pair[1] = value.substring(10);
						}
					}
					items = pair;
				}
				this.entries = items;
			}

			if (key != null) {
				// When the key attribute is a resource reference, its entry name becomes the key;
				// if that lookup throws, the raw string is used.
				if (keyres != 0) {
					try {
						this.key = context.getResources().getResourceEntryName(keyres);
					} catch (Exception e) {
						this.key = key;
					}
				}else {
					this.key = key;
				}
			}

			if (summary != null) {
				summaryText = summary;
			}

			// The badge resets to None on each inflation with attributes; "new" and "beta" match
			// ignoring case, and anything else stays None.
			this.badge = Badge.None;
			if (badge != null) {
				if ("new".equalsIgnoreCase(badge)) {
					this.badge = Badge.New;
				}else if ("beta".equalsIgnoreCase(badge)) {
					this.badge = Badge.Beta;
				}
			}
		}

		// The listener is created even without attributes, so rows built in code also get
		// onCellClick followed by the group's listener.
		clickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				onCellClick(v);
				if (setupClickListener != null) {
					setupClickListener.onClick(v);
				}
			}
		};

		// A TitlePreference takes clicks on the whole row, with the inner root made non-clickable.
		// A CheckBoxPreference takes clicks only on its checkbox, so the view passed on is the row
		// or the checkbox respectively.
		if (this instanceof TitlePreference) {
			root.setClickable(false);
			this.setOnClickListener(clickListener);
		}else if(this instanceof CheckBoxPreference){
			View chk = root.findViewById(R.id.checkbox);
			if(chk != null)
				chk.setOnClickListener(clickListener);
		}

		return root;
	}

	protected void onCellClick(View v) {
	}

	public void applyBadge(ImageView badgeView) {
		if (badgeView != null) {
			switch (this.badge) {
			case None:
				badgeView.setVisibility(View.GONE);
				break;
			case New:
				badgeView.setBackgroundResource(R.drawable.nsetting_icon_new);
				badgeView.setVisibility(View.VISIBLE);
				break;
			case Beta:
				badgeView.setBackgroundResource(R.drawable.nsetting_icon_beta);
				badgeView.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	}

	protected void applyBadgeTo(Badge badge, ImageView iconView) {
		this.badge = badge;
		applyBadge(iconView);
	}
	
	/**
	 * Pads the first child in dp, with more vertical room when bTextView is true (12 and 12.67 dp)
	 * than otherwise (5.33 and 6 dp).
	 */
	public void setCellPadding(boolean bTextView){
		if(bTextView){
			getChildAt(0).setPadding(ScreenInfo.dp2px(15.33f), ScreenInfo.dp2px(12.00f), ScreenInfo.dp2px(13.33f), ScreenInfo.dp2px(12.67f));
		}else{
			getChildAt(0).setPadding(ScreenInfo.dp2px(15.33f), ScreenInfo.dp2px(5.33f), ScreenInfo.dp2px(13.33f), ScreenInfo.dp2px(6.0f));
		}
	}

	/**
	 * Base versions do nothing and report unchecked; CheckBoxPreference overrides the
	 * checked-state and refresh methods.
	 */
	public void setCellType(CellType cellType){}
	public void setChecked(boolean bChecked) {}
	public boolean getChecked() {
		return false;
	}
	public void refreshState() {
	}
	public void setIsSummary(boolean isSummary){
		this.isSummary = isSummary;
	}
	public void setSetupOnClickListener(View.OnClickListener l){
		setupClickListener = l;
	}
}
