/*
 * Builds a login strip of social sign-in buttons plus an expandable "more" section by inflating a
 * layout into this LinearLayout and wiring every button to itself as the click listener. Provider
 * taps first check the account count limit, then start a token activity for the matching provider
 * through NLoginGlobalUIManager. The more button toggles the shared SnsMoreController and then
 * syncs the arrow and the more section to its state. The context passed at construction must be an
 * Activity, because clicks cast it to one.
 */
package com.nhn.android.login.ui.view.sns;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nhn.android.login.NLoginGlobalUIManager;
import com.nhn.android.login.R;
import com.nhn.android.login.proguard.LoginConfig;
import com.nhn.android.login.proguard.AccountUtil;
import com.nhn.android.login.proguard.SocialProvider;
import com.nhn.android.login.ui.dialog.NLoginTabletDialog;

public class NLoginWithSnsIdpView extends LinearLayout implements
        OnClickListener {
	private LinearLayout moreButton = null;
	private RelativeLayout facebookButton = null;
	private RelativeLayout lineButton = null;
	private RelativeLayout weiboButton = null;
	private RelativeLayout wechatButton = null;
    private RelativeLayout snsSpace = null;
	private LinearLayout moreLayout = null;
	private ImageView arrowImage = null;

	private Context context;
    /**
     * Built with this view, so the expand state lasts as long as the view does; it is read only by
     * updateMoreState.
     */
    private SnsMoreController moreController = new SnsMoreController(this);

	public NLoginWithSnsIdpView(Context context) {
		super(context);
		initViews(context);
	}

	public NLoginWithSnsIdpView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}
	
	/**
	 * GONE removes the more section from layout entirely, while the selected flag lets the arrow
	 * drawable show the expanded look.
	 */
	private void updateMoreState() {
        if (moreController.isExpanded()) {
        	arrowImage.setSelected(true);
			moreLayout.setVisibility(View.VISIBLE);
        } else {
        	arrowImage.setSelected(false);
            moreLayout.setVisibility(View.GONE);
        }
    }
	
	private void initViews(Context context) {
		
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with attachToRoot false and then calling addView makes the layout's root the
		// single child of this view.
		View v = inflater.inflate(R.layout.nloginresource_view_snslogin, this, false);
		addView(v);
		// Kept for onClick, which uses it for strings, dialogs and the Activity cast.
		this.context = context;
		
		moreButton = (LinearLayout)findViewById(R.id.nloginresource_bt_snslogin_more);
		moreButton.setClickable(true);
		moreButton.setOnClickListener(this);
		
		facebookButton = (RelativeLayout)findViewById(R.id.nloginresource_bt_snslogin_with_facebook);
		facebookButton.setClickable(true);
		facebookButton.setOnClickListener(this);
		snsSpace = (RelativeLayout)findViewById(R.id.nloginresource_snslogin_space);
		// INVISIBLE keeps the spacer's room in the layout while the Facebook button itself is
		// removed with GONE.
		if (LoginConfig.facebookLoginEnabled == false) {
            facebookButton.setVisibility(View.GONE);
            snsSpace.setVisibility(INVISIBLE);
        }
		
		lineButton = (RelativeLayout)findViewById(R.id.nloginresource_bt_snslogin_with_line);
		lineButton.setClickable(true);
		lineButton.setOnClickListener(this);
		
		weiboButton = (RelativeLayout)findViewById(R.id.nloginresource_bt_snslogin_with_weibo);
		weiboButton.setClickable(true);
		weiboButton.setOnClickListener(this);

        wechatButton = (RelativeLayout)findViewById(R.id.nloginresource_bt_snslogin_with_wechat);
		wechatButton.setClickable(true);
		wechatButton.setOnClickListener(this);

		moreLayout = (LinearLayout)findViewById(R.id.nloginresource_layout_snslogin_more);
		arrowImage = (ImageView)findViewById(R.id.nloginresource_bt_snslogin_arrow);
	}

	@Override
	public void onClick(View v) {
		// The limit check runs only for the four provider buttons; the more button skips it.
		if (facebookButton == v
				|| lineButton == v
				|| weiboButton == v
				|| wechatButton == v) {
			// No further account may be added once the limit is reached
			if(!AccountUtil.isAccountCountBelowLimit(context)) {
				String message = context.getString(R.string.nloginglobal_simple_add_id_limited_max_num);
				// The literal 3 fills the first placeholder of the resource string before it is
				// shown in a one-button dialog.
				message = String.format(message, 3);
				NLoginTabletDialog.showConfirmDlgNoTitleOneBtn(context, message);
				return;
			}
		}
		// Each provider branch launches the same request code, so the result handler tells
		// providers apart only through the SocialProvider it was started with.
		if (facebookButton == v) {
			NLoginGlobalUIManager.startGetTokenActivityForResult((Activity)context, SocialProvider.FACEBOOK, NLoginGlobalUIManager.LoginRequestCodeType.SNSLOGIN_ACTIVITY_REQUEST_CODE);
		} else if (lineButton == v) {
			NLoginGlobalUIManager.startGetTokenActivityForResult((Activity)context, SocialProvider.LINE, NLoginGlobalUIManager.LoginRequestCodeType.SNSLOGIN_ACTIVITY_REQUEST_CODE);
		} else if (weiboButton == v) {
			NLoginGlobalUIManager.startGetTokenActivityForResult((Activity)context, SocialProvider.WEIBO, NLoginGlobalUIManager.LoginRequestCodeType.SNSLOGIN_ACTIVITY_REQUEST_CODE);
		} else if (wechatButton == v) {
            NLoginGlobalUIManager.startGetTokenActivityForResult((Activity)context, SocialProvider.WECHAT, NLoginGlobalUIManager.LoginRequestCodeType.SNSLOGIN_ACTIVITY_REQUEST_CODE);
        } else if(moreButton == v) {
            // Toggle must come first so updateMoreState reads the new state.
            moreController.toggle();
            updateMoreState();
		}
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Runs only when the view is inflated from XML; being clickable makes it consume taps that
		// no child button handles.
		setClickable(true);
	}
}
