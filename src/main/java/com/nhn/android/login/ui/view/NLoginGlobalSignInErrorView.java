/*
 * Shows a sign-in error with an optional title and a message, hidden until an error is set. With
 * XML attributes, readAttributes first turns the top and bottom padding strings into dp values.
 * initView then converts them to pixels, applies them to the inflated block and hides the block.
 * setErrorCode fills and shows the block, and removeErrorMsg hides it again.
 */
package com.nhn.android.login.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nhn.android.login.R;
import com.nhn.android.login.proguard.ViewUtils;

/**
 * View of displaying error message
 */
public class NLoginGlobalSignInErrorView extends LinearLayout {

	private Context context = null;
	private View errorView = null;
	private TextView titleView = null;
	private TextView messageView = null;
	/**
	 * The paddings are in dp, parsed from XML, and stay 0 when an attribute is absent or
	 * unparsable.
	 */
	private float paddingTop = 0;
	private float paddingBottom = 0;

	/**
	 * Constructor
	 * 
	 * @param ctx
	 *            Context
	 */
	public NLoginGlobalSignInErrorView(Context ctx) {
		super(ctx);
		initView(ctx);
	}

	/**
	 * Constructor
	 * 
	 * @param ctx
	 *            Context
	 * @param attrs
	 *            AttributeSet
	 */
	public NLoginGlobalSignInErrorView(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		// This must run before initView, because initView applies the paddings; the Context-only
		// constructor leaves both at 0.
		readAttributes(ctx, attrs);
		initView(ctx);
	}

	/**
	 * Init the layout view
	 * 
	 * @param ctx
	 *            Context
	 */
	private void initView(Context ctx) {
		this.context = ctx;

		LayoutInflater layoutInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View view = layoutInflater
				.inflate(R.layout.nloginresource_view_sign_in_error, this,
						false);

		// The dp values become whole pixels for the current display density.
		int topPadding = ViewUtils.dpToPx(ctx, this.paddingTop);
		int bottomPadding = ViewUtils.dpToPx(ctx, this.paddingBottom);

		view.setPadding(0, topPadding, 0, bottomPadding);

		addView(view);

		this.errorView = view;
		this.titleView = (TextView) findViewById(R.id.nloginresource_view_sign_in_error_title);
		this.messageView = (TextView) findViewById(R.id.nloginresource_view_sign_in_error_msg);
		this.errorView.setVisibility(View.GONE);
	}

	/**
	 * Read attrs of error view
	 * 
	 * @param ctx
	 *            Context
	 * @param attrs
	 *            AttributeSet
	 */
	private void readAttributes(Context ctx, AttributeSet attrs) {
		TypedArray typedArray = ctx.obtainStyledAttributes(attrs,
				R.styleable.NLoginResourceSignInErrorView);

		String paddingTopStr = typedArray.getString(R.styleable.NLoginResourceSignInErrorView_nloginattr_padding_top);
		String paddingBottomStr = typedArray.getString(R.styleable.NLoginResourceSignInErrorView_nloginattr_padding_bottom);

		try {
			// The unit suffix is stripped, so "12dip" and "12dp" both become "12" and parse to
			// 12.0. A null attribute throws here, and a value such as "12px" fails to parse; both
			// end at 0.
			paddingTopStr = paddingTopStr.replace("dip", "");
			paddingTopStr = paddingTopStr.replace("dp", "");

			this.paddingTop = Float.parseFloat(paddingTopStr);
		} catch (Exception e) {
			this.paddingTop = 0;
		}

		try {
			paddingBottomStr = paddingBottomStr.replace("dip", "");
			paddingBottomStr = paddingBottomStr.replace("dp", "");

			this.paddingBottom = Float.parseFloat(paddingBottomStr);
		} catch (Exception e) {
			this.paddingBottom = 0;
		}

		typedArray.recycle();
	}

	@Override
	protected void onFinishInflate() {
		setClickable(true);
	}

	/**
	 * Hide error message
	 */
	public void removeErrorMsg() {
		// Only visibility changes; the old title and message text stay until the next
		// setErrorCode.
		this.errorView.setVisibility(View.GONE);
	}

	/**
	 * Set error message
	 * 
	 * @param title
	 *            String
	 * @param errorMessage
	 *            String
	 */
	public void setErrorCode(String title, String errorMessage) {
		// A null or empty title hides the title line, while the message is always set and the
		// block always shown.
		if (TextUtils.isEmpty(title)) {
			this.titleView.setVisibility(View.GONE);
		} else {
			this.titleView.setVisibility(View.VISIBLE);
			this.titleView.setText(title);
		}

		this.errorView.setVisibility(View.VISIBLE);
		this.messageView.setText(errorMessage);
	}
}
