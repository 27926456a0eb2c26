/*
 * Shows a button for adding another account, together with a description line. initView inflates
 * the layout and attaches a default click listener that only shows a toast. A host sets the
 * description through setDescriptionText and swaps in the real action with
 * setOnAddBtnClickListener.
 */
package com.nhn.android.login.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nhn.android.login.R;

public class NLoginTabletSimpleIdAddButtonView extends LinearLayout implements
		View.OnClickListener {
	/** 다른계정 추가하기 버튼 뷰 클래스 **/

	protected LinearLayout mBtnAddId;
	
	private TextView descriptionView;

	public NLoginTabletSimpleIdAddButtonView(Context context) {
		super(context);
		// initView is protected and runs inside the constructor, so a subclass override executes
		// before that subclass's own fields are initialized.
		initView();
	}

	public NLoginTabletSimpleIdAddButtonView(Context context, AttributeSet attr) {
		super(context, attr);
		initView();
	}

	protected void initView() {
		LayoutInflater layoutInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View view = layoutInflater.inflate(
				R.layout.nloginresource_view_btn_login_otherid, this, false);

		addView(view);

		mBtnAddId = (LinearLayout) findViewById(R.id.nloginglobal_simple_id_managing_btn_add_id);

		// 다른 계정 추가하기 버튼 클릭 이벤트 구현 필요!
		mBtnAddId.setOnClickListener(this);
		
		descriptionView = (TextView) findViewById(R.id.nloginglobal_signin_info_tv_add_to_simple_id);
	}
	
	/**
	 * This has no body; callers may invoke it, but it changes nothing.
	 */
	public void onResume() {
		
	}
	
	/**
	 * The argument is a string resource id, not literal text.
	 */
	public void setDescriptionText(int descriptionResId) {
		descriptionView.setText(descriptionResId);
	}

	@Override
	public void onClick(View v) {
		// This is the default behavior, and it stays until a listener is set through
		// setOnAddBtnClickListener.
		Toast.makeText(getContext(),
				"setOnAddBtnClickLIstener() 구현 필요!", Toast.LENGTH_SHORT).show();
	}
	
	// replaces the default click listener of the add button
	public void setOnAddBtnClickListener(View.OnClickListener listener) {		
		// The new listener replaces this view's own onClick on the button, so the toast no longer
		// appears.
		mBtnAddId.setOnClickListener(listener);
	}
}
