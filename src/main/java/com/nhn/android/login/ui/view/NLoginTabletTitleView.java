/*
 * Draws the title bar with a done button, an optional custom title image and, in debug mode, a DPI
 * checker label. initView inflates the layout, wires the done button to finish the host Activity
 * and applies any title image configured in NLoginConfigurator. setTitleImgResId stores new image
 * ids in NLoginConfigurator and applies them again.
 */
package com.nhn.android.login.ui.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nhn.android.login.NLoginConfigurator;
import com.nhn.android.login.NLoginGlobalUIManager;
import com.nhn.android.login.R;
import com.nhn.android.login.proguard.LoginConfig;

/**
 * View of NLogin Title
 */
public class NLoginTabletTitleView extends LinearLayout implements View.OnClickListener {

	private LinearLayout doneButton = null;
	private TextView dpiCheckerView = null;
	private ImageView titleImage = null;

	/**
	 * Constructor
	 * 
	 * @param ctx
	 *            Context
	 */
	public NLoginTabletTitleView(Context ctx) {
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
	public NLoginTabletTitleView(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		initView(ctx);
	}
	
	private void applyTitleImage() {
		// A resource id of -1 means no custom image is configured, and the layout's own image is
		// left unchanged.
		if (-1 != NLoginConfigurator.getTitleImgResId())	{
			this.titleImage.setBackgroundResource(NLoginConfigurator.getTitleImgResId());
			
			ViewGroup.LayoutParams params = this.titleImage.getLayoutParams();
			
			// The height and width come from dimension resources in pixels, truncated to int; for
			// example, 48.6 becomes 48.
			params.height = (int)this.getResources().getDimension(NLoginConfigurator.getTitleImgHeightResId());
			params.width = (int)this.getResources().getDimension(NLoginConfigurator.getTitleImgWidthResId());
			
			// The layout params were changed in place, so a new layout pass is requested for the
			// new size to take effect.
			this.titleImage.requestLayout();
		}
	}

	/**
	 * Init the layout view
	 * 
	 * @param ctx
	 *            Context
	 */
	private void initView(Context ctx) {

		LayoutInflater layoutInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View view = layoutInflater.inflate(R.layout.nloginresource_commonlayout_title,
				this, false);

		this.addView(view);

		this.doneButton = (LinearLayout) findViewById(R.id.nloginresource_simple_id_btn_done);
		this.doneButton.setClickable(true);
		this.doneButton.setOnClickListener(this);

		// The DPI checker is shown only in debug mode; otherwise the field stays null.
		if (LoginConfig.debugMode) {
			this.dpiCheckerView = (TextView) findViewById(R.id.nloginresource_common_dpi_checker);
			this.dpiCheckerView.setVisibility(View.VISIBLE);
		}
		
		this.titleImage = (ImageView) findViewById(R.id.nloginresource_title_img);
		
		applyTitleImage();
	}

	@Override
	public void onClick(View v) {

		if (this.doneButton == v) {
			// The keyboard is hidden before the Activity finishes.
			NLoginGlobalUIManager.hideKeyboard(getContext(), this.doneButton);

			// The view's Context must be an Activity; any other Context makes this cast throw.
			Activity activity = (Activity) getContext();
			activity.finish();
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		setClickable(true);
	}
	
	public void setTitleImgResId(final int nidLoginTitleImg, final int heightResId, final int widthResId) {
		// The ids go through NLoginConfigurator, and applyTitleImage reads them back from there,
		// so they are applied to this view immediately.
		NLoginConfigurator.setTitleImgResId(nidLoginTitleImg, heightResId, widthResId);
		
		applyTitleImage();
	}

	/**
	 * @param show
	 *            boolean
	 */
	public void showBackButton(boolean show) {
		// GONE hides the done button and frees its space in the bar.
		if (show) {
			this.doneButton.setVisibility(View.VISIBLE);
		} else {
			this.doneButton.setVisibility(View.GONE);
		}
	}
}
