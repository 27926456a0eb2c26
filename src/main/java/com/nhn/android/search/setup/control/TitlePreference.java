/*
 * A custom settings row that inflates a title layout and fills its title, summary, default value
 * and accessibility description from the XML attributes it was declared with. onCreateView copies
 * those attributes into the bound child views. setTitleState later writes a state text and
 * rebuilds the spoken description from the title, the arrow's visibility, the summary and that
 * state.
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
import com.nhn.android.search.R;

public class TitlePreference extends PreferenceView {
	
	public TitlePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Filled from the given layout ids after inflateViewMaps runs; onCreateView and the setters
	 * below read them, so they must be bound before any of those run.
	 */
	@DefineView(id = R.id.listTitle) public TextView titleView;
	@DefineView(id = R.id.listBadge) public ImageView badgeView;
	@DefineView(id = R.id.listSubTitle) public TextView summaryView;
	@DefineView(id = R.id.listState) public TextView stateView;
    @DefineView(id = R.id.listPrefTail) public LinearLayout container;
    @DefineView(id = R.id.listArrow) public View arrowView;
	@DefineView(id = R.id.listIcon) public ImageView iconView;

	
	/**
	 * Holds the raw defaultValue attribute text, or stays null when the attribute is absent.
	 */
	String defaultValue = null;
	
	
	
	
	/*
	 * (non-Javadoc)
	 * @see com.nhn.android.search.setup.control.PreferenceView#onCreateView(android.content.Context)
	 */
	@Override
	protected View onCreateView(Context context) {
		// With no attribute set, the row keeps whatever title and summary the layout itself
		// defines.
		return super.inflateViewMaps(context, R.layout.title_preference);
	}


	/*
	 * (non-Javadoc)
	 * @see com.nhn.android.search.setup.control.PreferenceView#onCreateView(android.content.Context, android.util.AttributeSet)
	 */
	@Override
	protected View onCreateView(Context context, AttributeSet attrs) {
		
		View view = super.inflateViewMaps(context, R.layout.title_preference);

		// The loop below writes to titleView and summaryView, so they must be bound once
		// inflateViewMaps returns.
		inflateCell(context, view, attrs);
		String description = null;
		for(int i=0; i<attrs.getAttributeCount(); i++) {
			if("title".equals(attrs.getAttributeName(i))) {
				String value = attrs.getAttributeValue(i);
				// A title given as a resource reference arrives as "@" followed by the numeric id,
				// so the id is parsed and resolved to its string; a literal title is used as is.
				if(value.startsWith("@")) {
					int resId = Integer.valueOf(value.substring(1));
					value = context.getString(resId);
				}
				titleView.setText(value);
			}
			else if("summary".equals(attrs.getAttributeName(i)))
			{
				String value = attrs.getAttributeValue(i);
				// An empty or missing summary hides the summary line entirely and records that in
				// isSummary, so the row is laid out without a blank second line.
				if(TextUtils.isEmpty(value))
				{
					summaryView.setVisibility(View.GONE);
					isSummary = false;
				}
				else
				{
					summaryView.setVisibility(View.VISIBLE);
					summaryView.setText(attrs.getAttributeValue(i));
					isSummary = true;
				}
			}
			else if("defaultValue".equals(attrs.getAttributeName(i))) {
				defaultValue = attrs.getAttributeValue(i);
			}
			else if("description".equals(attrs.getAttributeName(i)))
			{
				description = attrs.getAttributeValue(i);
			}
		}
		// With no description attribute this passes null, so the inflated view carries no content
		// description.
		view.setContentDescription(description);
		applyBadge(badgeView);
		return view;
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.ViewGroup#onFinishInflate()
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	public void setArrowVisibility(int visibility)
	{
		arrowView.setVisibility(visibility);
	}

    public void setBadge(Badge badge) {
        applyBadgeTo(badge, badgeView);
    }

    public void setTitleState(CharSequence state) {
		stateView.setText(state);
		// The description is rebuilt only here, so it reflects the title, arrow and summary as
		// they are when the state is set.
		updateContentDescription();
	}

	/**
	 * Builds the text in a fixed order: the title, then a link marker if the arrow is visible or a
	 * button marker if it is not, then ", " and the summary, then the state text.
	 */
	private void updateContentDescription()
	{
		StringBuilder descriptionSb = new StringBuilder("");

		CharSequence title = titleView.getText();

		if(title != null)
			descriptionSb.append(title);

		// A visible arrow means the row leads somewhere else, so screen readers announce it as a
		// link rather than a button.
		if(arrowView.getVisibility() == View.VISIBLE)
			descriptionSb.append(", 링크");
		else
			descriptionSb.append(", 버튼");

		CharSequence summary = summaryView.getText();

		if(summary != null)
			descriptionSb.append(", "+summary);

		CharSequence state = stateView.getText();

		if(state != null)
			descriptionSb.append(state);

		findViewById(R.id.title_preference_root).setContentDescription(descriptionSb.toString());
	}
}
