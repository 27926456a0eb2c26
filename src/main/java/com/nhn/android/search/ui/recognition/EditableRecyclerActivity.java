/*
 * Gives a RecyclerView screen the same title-bar edit mode as the list version. createDialog
 * builds the title bar and content and then binds the action buttons. setEditMode changes
 * inEditMode and swaps the right-button label, the button container and each attached row's
 * select_checkbox. Leaving edit mode also unchecks every attached checkbox, so a new edit session
 * starts with nothing selected.
 */
package com.nhn.android.search.ui.recognition;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

import com.nhn.android.search.R;
import com.nhn.android.search.ui.common.CommonBaseActivity;
import com.nhn.android.widget.StackedViewActivity.TitleBarLayout;

/**
 * Same edit mode as EditableListActivity, tracked in inEditMode over a RecyclerView. Back leaves
 * edit mode first.
 */
public abstract class EditableRecyclerActivity extends CommonBaseActivity {

	/**
	 * Back leaves edit mode first and finishes the activity only when edit mode is already off.
	 */
	private View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (inEditMode) {
				setEditMode(false);
			} else {
				finish();
			}
		}
	};

	@Override
	protected void initButtons() {
		leftButton = (Button) findViewById(R.id.button_left_do_this);
		leftButton.setOnClickListener(this);
		rightButton = (Button) findViewById(R.id.button_right_do_this);
		rightButton.setOnClickListener(this);
		buttonContainer = (ViewGroup) findViewById(R.id.button_grid);
	}

	@Override
	public void showCount(int count) {
		SpannableStringBuilder builder = new SpannableStringBuilder(String.format("(%d)", count));
		// The whole "(n)" string, for example "(12)" for count 12, gets the color span; the edit
		// label in front of it keeps the button's own color.
		builder.setSpan(new ForegroundColorSpan(0xff00C73C), 0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		leftButton.setText(getText(R.string.edit));
		leftButton.append(" ");
		leftButton.append(builder);
	}

	@Override
	public void createDialog(int layoutId, String titleString, String id) {
		dialog = new TitleBarLayout(this, R.layout.titlebar_one_line);
		dialog.setTitleText(titleString, 13);
		dialog.setRightButton(getString(R.string.edit), true, this);
		dialog.setLeftButton(true, backClickListener);
		View content = LayoutInflater.from(this).inflate(layoutId, null);
		content.findViewById(R.id.content_list_container).setBackgroundColor(Color.WHITE);
		addEntry(id, dialog, content, null);
		// initButtons follows addEntry, so its lookups at the activity level run after the content
		// has been passed on.
		initButtons();
	}

	@Override
	public void initRecyclerView(RecyclerView.Adapter adapter) {
		super.initRecyclerView(adapter);
		// Only the empty-state texts are restyled here; the RecyclerView keeps its superclass
		// setup.
		emptyTitleView.setTextColor(Color.DKGRAY);
		emptyMessageView.setTextColor(Color.DKGRAY);
	}

	public void setEditMode(boolean enable) {
		inEditMode = enable;

		if (inEditMode) {
			dialog.setRightButton(getString(R.string.dialog_cancel), true, this);
			buttonContainer.setVisibility(View.VISIBLE);
			int childCounts = recyclerView.getChildCount();
			for (int i = 0; i < childCounts; i++) {
				recyclerView.getChildAt(i).findViewById(R.id.select_checkbox).setVisibility(View.VISIBLE);
			}
		} else {
			dialog.setRightButton(getString(R.string.edit), true, this);
			buttonContainer.setVisibility(View.GONE);
			// The null check lets edit mode be turned off before the RecyclerView exists.
			if (recyclerView != null) {
				int childCounts = recyclerView.getChildCount();
				for (int i = 0; i < childCounts; i++) {
					// Each attached row must hold a CheckBox with the id select_checkbox;
					// unchecking it before hiding clears the selections made in this session.
					CheckBox checkBox = (CheckBox) recyclerView.getChildAt(i).findViewById(R.id.select_checkbox);
					checkBox.setChecked(false);
					checkBox.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyevent) {
		boolean backButton = keyCode == KeyEvent.KEYCODE_BACK;
		// Consuming the back key keeps the activity open while edit mode ends; any other key, or
		// back outside edit mode, goes to the superclass.
		if (backButton && (inEditMode == true)) {
			setEditMode(false);
			return true;
		} else {
			return super.onKeyDown(keyCode, keyevent);
		}
	}

}
