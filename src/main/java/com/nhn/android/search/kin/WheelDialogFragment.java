/*
 * Shows a list of items on a wheel picker in a full-screen dialog anchored to the bottom, with a
 * title bar, left and right buttons and a confirm button. Items and a preselected item may be
 * given before the view exists. setItems binds an adapter only once the wheel exists, selectItem
 * stores a pendingItem until then, and onCreateView applies both, posting the pending selection to
 * the wheel. Confirm reports the wheel's current item to the ItemSelectListener. Subclasses reuse
 * the buttons, wheel, panel and fade helpers. When a title is passed to the constructor, the side
 * buttons are hidden and the title is shown instead.
 */
package com.nhn.android.search.kin;

import android.annotation.SuppressLint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.TextView;

import com.nhn.android.login.R;
import com.nhn.android.wheel.adapter.ArrayWheelAdapter;
import com.nhn.android.wheel.widget.WheelView;

import java.util.List;

/**
 * The lint check is suppressed because of the constructor that takes a title; when the framework
 * recreates a fragment it uses the no-argument constructor, which leaves title null.
 */
@SuppressLint("ValidFragment")
public class WheelDialogFragment<T>
extends DialogFragment implements View.OnClickListener {
	
	public interface ItemSelectListener<T> {
		public void onItemChosen(WheelDialogFragment<T> dialog, T item);
	}
		
	ViewGroup contentView = null;
	ViewGroup buttonBar = null;
	Button leftButton;
	Button rightButton;
	Button confirmButton;
	WheelView wheel;
	TextView titleView;
	
	View wheelPanel;
	
	List<T> items;
	/**
	 * Held until both the wheel and the items exist, then cleared by selectItem.
	 */
	T pendingItem;
	
	ArrayWheelAdapter<T> adapter;
	String title = null;
	ItemSelectListener<T> listener = null;
	
	public WheelDialogFragment() {
		super();
	}
	
	public WheelDialogFragment(String title) {
		this.title = title;
	}	
	
	/**
	 * An offset of 0 maps the item's index directly to a wheel row.
	 */
	public int selectItem(T item) {
		return selectItem(item, 0);
	}
	
	// selects the item once the wheel and items exist, otherwise remembers it for later
	public int selectItem(T item, int offset) {
		int index = -1;
		if (items != null && wheel != null) {
			index = items.indexOf(item);
			// An item that isn't found selects row 0; otherwise the row is index plus offset.
			// Example: index 2 with offset 1 selects row 3. The raw index is returned, and it
			// stays -1 when the item is missing or the selection is only stored for later.
			wheel.setCurrentItem((index == -1) ? 0 : (index + offset), true);
			pendingItem = null;			
		}
		else pendingItem = item;
		return index;
	}	
	
	protected void fadeIn() {
		// Does nothing if the panel is already visible. Otherwise it cancels any running fade and
		// fades the panel in over 100 ms.
		if (wheelPanel.getVisibility() == View.VISIBLE) return;
		wheelPanel.clearAnimation();
		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(100);
		wheelPanel.startAnimation(animation);
		wheelPanel.setVisibility(View.VISIBLE);
	}
	
	public void setListener(ItemSelectListener<T> l) {
		listener = l;
	}
	
	public void setItems(List<T> items) {
		this.items = items;
		if (wheel != null) {
			// Before onCreateView the list is only stored; onCreateView calls this again to bind
			// it.
			adapter = new ArrayWheelAdapter<T>(getActivity(), this.items);
			wheel.setViewAdapter(adapter);
		}
	}

	protected void fadeOut() {
		// INVISIBLE hides the panel but keeps its space in the layout.
		if (wheelPanel.getVisibility() != View.VISIBLE) return;		
		wheelPanel.clearAnimation();
		Animation animation = new AlphaAnimation(1.0f, 0.0f);
		animation.setDuration(100);
		wheelPanel.startAnimation(animation);
		wheelPanel.setVisibility(View.INVISIBLE);
	}	
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.buttonConfirm:
			// The base class has no header row, so the wheel's current row indexes items directly.
			if (wheel != null && wheel.getCurrentItem() >= 0 && listener != null) {
				listener.onItemChosen(this, items.get(wheel.getCurrentItem()));
			}
			break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Uses the full platform theme as the dialog style.
		setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		contentView = (ViewGroup)inflater.inflate(R.layout.fr_kin_wheel_dialog, container, false);
		buttonBar = (ViewGroup)contentView.findViewById(R.id.layoutButtons);
		leftButton = (Button)buttonBar.findViewById(R.id.layoutTitle);
		rightButton = (Button)buttonBar.findViewById(R.id.buttonRight);
		titleView = (TextView)buttonBar.findViewById(R.id.textTitle);
		// With a title, both side buttons are removed from the layout.
		if (title != null) {
			leftButton.setVisibility(View.GONE);
			rightButton.setVisibility(View.GONE);
			titleView.setText(title);
		}
		confirmButton = (Button)buttonBar.findViewById(R.id.buttonConfirm);
		confirmButton.setOnClickListener(this);
		
		wheel = (WheelView)contentView.findViewById(R.id.wheel);
		wheelPanel = contentView.findViewById(R.id.layoutPanel);
		
		// Binds items that were set before the view existed.
		if (items != null)
			setItems(items);
		
		if (pendingItem != null) {
			// Posted so that the selection is applied from the wheel's message queue once this
			// method has returned, with offset 0.
			wheel.post(new Runnable() {
				@Override
				public void run() {
					selectItem(pendingItem);
				}
			});
		}

		// Window setup happens only when the fragment is shown as a dialog.
		if (getDialog() != null) {
			Window window = getDialog().getWindow();
			window.requestFeature(Window.FEATURE_NO_TITLE);
			window.setLayout(WindowManager.LayoutParams.FILL_PARENT,
					WindowManager.LayoutParams.MATCH_PARENT);
			window.setGravity(Gravity.BOTTOM);
			// A fully transparent background lets only the inflated layout show.
			window.setBackgroundDrawable(new ColorDrawable(0x00000000));
			window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			window.getAttributes().windowAnimations = R.style.dialog_animation_down_up;
		}

		return contentView;
	}
}
