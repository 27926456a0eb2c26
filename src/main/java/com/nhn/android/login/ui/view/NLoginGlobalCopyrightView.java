package com.nhn.android.login.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nhn.android.login.NLoginGlobalUIManager;
import com.nhn.android.login.R;
import com.nhn.android.login.util.DeviceAppInfo;

/**
 * view of copyright label
 */
public class NLoginGlobalCopyrightView extends LinearLayout implements
		View.OnClickListener {

	private Context context = null;
	private LinearLayout accountSettingLayout = null;
	private TextView helpButton = null;
	private TextView myInfoButton = null;

	/**
	 * Constructor
	 * 
	 * @param ctx
	 *            Context
	 */
	public NLoginGlobalCopyrightView(Context ctx) {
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
	public NLoginGlobalCopyrightView(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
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

		// The layout is inflated with attachToRoot false and then added by hand, so its root
		// becomes child 0 of this LinearLayout.
		LayoutInflater layoutInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View view = layoutInflater.inflate(
				R.layout.nloginresource_view_copyright, this, false);

		addView(view);

		// The account-setting row is found here and hidden at the end of initView, so it stays
		// hidden until a caller passes true to showAccountInfo.
		this.accountSettingLayout = (LinearLayout) findViewById(R.id.nloginresource_accountsetting_layout);

		this.helpButton = (TextView) findViewById(R.id.nloginresource_footer_bt_help);
		this.helpButton.setClickable(true);
		this.helpButton.setOnClickListener(this);

		this.myInfoButton = (TextView) findViewById(R.id.nloginresource_footer_bt_myinfo);
		this.myInfoButton.setClickable(true);
		this.myInfoButton.setOnClickListener(this);

		showAccountInfo(false);
	}

	@Override
	public void onClick(View v) {
		Resources resources = getResources();

		// Views are compared by identity, so a click from any other view does nothing.
		if (this.helpButton == v) {
			String url = resources.getString(R.string.nloginresource_help_url);

			// The URL resource is a format pattern, and the device locale string fills its first
			// placeholder.
			url = String.format(url, DeviceAppInfo.getLocaleString(context));
			NLoginGlobalUIManager.startWebviewActivity(this.context, url, false);
		} else if (this.myInfoButton == v) {
			String url = resources
					.getString(R.string.nloginresource_account_setting_url);

			// This pattern takes two arguments in this order: the locale string, then the device
			// id from DeviceAppInfo.
			url = String.format(url, DeviceAppInfo.getLocaleString(context),
					DeviceAppInfo.getUniqueDeviceIdAceClient(context));
			NLoginGlobalUIManager.startWebviewActivity(this.context, url, false);
		}
	}

	/**
	 * This runs only when the view is inflated from XML, so a view built with the Context-only
	 * constructor is not made clickable here.
	 */
	@Override
	protected void onFinishInflate() {
		setClickable(true);
	}

	/**
	 * Show or hide the account setting layout
	 * 
	 * @param show
	 *            boolean
	 */
	public void showAccountInfo(boolean show) {
		// GONE removes the row from the layout entirely, so the footer shrinks rather than leaving
		// a blank gap.
		if (show == true) {
			this.accountSettingLayout.setVisibility(View.VISIBLE);
		} else {
			this.accountSettingLayout.setVisibility(View.GONE);
		}
	}
}
