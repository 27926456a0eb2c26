/*
 * Shows the signed-in user's picture, name and email in the slide menu, or a guest state, along
 * with a notification count badge. It also handles taps for login, the profile page,
 * notifications, settings and closing the drawer. attachActivity must run after inflation and
 * before anything else, since it maps the annotated views and registers this view with the login
 * manager, the home notification manager, the badge notificator and the profile connector. Both
 * refresh and login events go through updateProfile, which either asks the connector to load data
 * or shows the guest state. release unregisters the login, notification and badge listeners.
 */
package com.nhn.android.search.proto.slidemenu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nhn.android.baseui.ScreenInfo;
import com.nhn.android.guitookit.AutoViewMapper;
import com.nhn.android.guitookit.DefineView;
import com.nhn.android.login.LoginEventListener;
import com.nhn.android.login.LoginManager;
import com.nhn.android.search.R;
import com.nhn.android.search.dao.main.HomeNotiManager;
import com.nhn.android.search.dao.main.slidemenu.ProfileInfoConnector;
import com.nhn.android.search.notification.BadgeNotificator;
import com.nhn.android.search.browser.BrowserLauncher;
import com.nhn.android.search.proto.MainActivity;
import com.nhn.android.search.proto.slidemenu.interfaces.SlideMenuCallback;
import com.nhn.android.search.proto.slidemenu.interfaces.SlideMenuCallbacks;
import com.nhn.android.search.setup.SetupActivity;
import com.nhn.android.search.stats.AccessibilityHelper;
import com.nhn.android.search.stats.NClickTracker;

/**
 * 프로필 섹션
 */
public class SlideMenuProfileLayout extends RelativeLayout implements View.OnClickListener, ProfileInfoConnector.ImageListener, SlideMenuCallbacks {	
	/**
	 * These views are looked up by id through their DefineView annotations when attachActivity
	 * calls AutoViewMapper.mappingViews, so no method may touch them before that call.
	 */
	@DefineView(id = R.id.profile_image)private ImageView profileImage;
	@DefineView(id = R.id.profile_frame)private ImageView profileFrame;
	@DefineView(id = R.id.name_text)private TextView nameText;
	@DefineView(id = R.id.email_text)private TextView emailText;
	@DefineView(id = R.id.setting_button)private ImageView settingButton;
	@DefineView(id = R.id.noti_layout)private RelativeLayout notiLayout;
	@DefineView(id = R.id.noti_count_text)private TextView notiCountText;
	@DefineView(id = R.id.default_image)private ImageView defaultImage;
	@DefineView(id = R.id.close_button)private ImageView closeButton;

	
	private final String notiUrl = "http://m.me.portal.example/noti.page";
	private final String bizTalkUrl = "https://biztalk.portal.example";
	/**
	 * Set on every click and cleared by the next HomeNotiManager count update, so the count
	 * arriving right after a click is not shown. It is cleared at once when the click only starts
	 * a login.
	 */
	private boolean profileClicked = false;
	private Activity activity = null;
	/**
	 * Shared connector obtained in attachActivity; while it is null, loadProfileInfo does nothing.
	 */
	ProfileInfoConnector profileConnector = null;

	public SlideMenuProfileLayout(Context context) {
		super(context);
	}

	public SlideMenuProfileLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SlideMenuProfileLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Badge count changes are always shown, unlike the HomeNotiManager path, which honors
	 * profileClicked.
	 */
	private BadgeNotificator.BadgeCountListener notiListener = new BadgeNotificator.BadgeCountListener() {
		@Override
		public void onBadgeCountChanged(int count) {
			setNotiCount(count);
		}
	};
	
	private HomeNotiManager.NotiListener mainDataListener = new HomeNotiManager.NotiListener() {			
		@Override
		public void onNotiCountChanged(boolean isMeNew, boolean isCafeNew, int meCount, int mailCount, int noteCount, int mileageCount, int bizCount) {
			if(!profileClicked){
				setNotiCount(meCount);
			}
			// Reset after every update, so at most one update is skipped per click.
			profileClicked = false;
		}
	};
	
	/**
	 * Appends a lang query parameter holding the device language, falling back to ko when the
	 * locale's language is empty. For example, on an English device a URL with no query gains
	 * ?lang=en.
	 */
	private String buildLangUrl(String url) {
		String lang = "ko";
		String locale = getResources().getConfiguration().locale.getLanguage();
		if (!TextUtils.isEmpty(locale)) {
			lang = locale;
		}
		Uri uri = Uri.parse(url).buildUpon().appendQueryParameter("lang", lang).build();
		return uri.toString();
	}
	
	/**
	 * Loads profile data only when the user is logged in and the login manager is not busy.
	 * Otherwise, including while a login is still in progress, it shows the guest state.
	 */
	private void updateProfile(){
		LoginManager loginManager = LoginManager.getInstance();
		if(loginManager.isLoggedIn() && !loginManager.isBusy()){
			loadProfileInfo();
		}else{
			showLoggedOutState();
		}			
	}
	
	private void loadProfileInfo() {
		if(profileConnector != null){
			// This view registers itself as the connector's image listener in attachActivity,
			// which is how the loaded data reaches onImageReady.
			profileConnector.load(ProfileInfoConnector.RETRIVE_TYPE.RETRIVE_ELSE);
		}
	}

	/**
	 * Guest state: default picture with no frame, the guest name at 16dp, no email or count badge,
	 * and a login accessibility label.
	 */
	private void showLoggedOutState(){
		profileImage.setImageResource(R.drawable.profile_none);
		profileFrame.setVisibility(View.INVISIBLE);
		nameText.setText(R.string.guest);
		nameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		emailText.setVisibility(View.GONE);
		notiCountText.setVisibility(View.GONE);
		profileImage.invalidate();
		nameText.setContentDescription(getContext().getString(R.string.access_login));
		defaultImage.setVisibility(View.GONE);
	}
	
	/**
	 * The accessibility text is set first for every count. A zero or negative count hides the
	 * badge. Otherwise the badge's left margin shrinks as the text widens: 20dp for 1-9, 18dp for
	 * 10-99, and 16dp with "99+" for anything above 99. For example, 42 shows "42" at 18dp and 150
	 * shows "99+" at 16dp.
	 */
	private void setNotiCount(int count){
		AccessibilityHelper.getInstance().setDescriptionWithCount(notiLayout, R.string.access_notification, R.string.access_not_yet,count);
		if (count <= 0){
			notiCountText.setVisibility(View.GONE);
		}else{
			// A fresh params object with a 16dp height replaces any earlier layout params, so only
			// the margins set below apply.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, ScreenInfo.dp2px(16));
			notiCountText.setVisibility(View.VISIBLE);
			if(count > 99){
				notiCountText.setText("99+");
				params.leftMargin = ScreenInfo.dp2px(16);
				params.topMargin = ScreenInfo.dp2px(8);
				notiCountText.setLayoutParams(params);
			}else{
				if(count > 9){
					params.leftMargin = ScreenInfo.dp2px(18);
				}else{
					params.leftMargin = ScreenInfo.dp2px(20);
				}
				params.topMargin = ScreenInfo.dp2px(8);
				notiCountText.setText(""+count);
				notiCountText.setLayoutParams(params);
			}
		}
	}
	
	/**
	 * Call this once after inflation. It maps the annotated views, wires the five click targets to
	 * onClick, and registers with the login, notification and badge sources and the profile
	 * connector.
	 */
	public void attachActivity(Activity activity){
		this.activity = activity;
		AutoViewMapper.mappingViews(this, this);
		nameText.setOnClickListener(this);
		profileImage.setOnClickListener(this);
		settingButton.setOnClickListener(this);
		notiLayout.setOnClickListener(this);
		closeButton.setOnClickListener(this);

		LoginManager.getInstance().addLoginEventListener(loginListener);
		HomeNotiManager.addListener(mainDataListener);
		BadgeNotificator.getInstance().addBadgeCountListener(notiListener);

		profileConnector = ProfileInfoConnector.getInstance(getContext());
		profileConnector.addImageListener(this);
	}
	
	/**
	 * A null bitmap shows the default picture and the default image overlay. For the name, a
	 * non-empty profile name is shown at 18dp; otherwise the user id is shown at 14dp; if both are
	 * empty, the name is hidden.
	 */
	@Override
	public void onImageReady(Bitmap bitmap, String name) {
		if (bitmap == null) {
			profileImage.setImageResource(R.drawable.profile_none);
			profileFrame.setVisibility(View.INVISIBLE);
			defaultImage.setVisibility(View.VISIBLE);
		} else {
			profileImage.setImageBitmap(bitmap);
			profileFrame.setVisibility(View.VISIBLE);
			defaultImage.setVisibility(View.GONE);
		}
		
		if (!TextUtils.isEmpty(name)) {
			nameText.setVisibility(View.VISIBLE);
			nameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
			emailText.setVisibility(View.VISIBLE);
			nameText.setText(name);
			// The email line is built from the login user id plus a fixed domain, not from the
			// profile name.
			emailText.setText(LoginManager.getInstance().getUserId() + "@portal.example");
			nameText.setContentDescription(String.format(getContext().getString(R.string.access_profile_login_fmt), name));
		} else {
			String userId = LoginManager.getInstance().getUserId();
			if(!TextUtils.isEmpty(userId)){
				nameText.setVisibility(View.VISIBLE);
				emailText.setVisibility(View.VISIBLE);
				nameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				nameText.setText(userId);
				emailText.setText(userId + "@portal.example");
				nameText.setContentDescription(String.format(getContext().getString(R.string.access_profile_login_fmt), userId));
			}else{	
				nameText.setVisibility(View.INVISIBLE);
				emailText.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Maps login events to view state: a start, a failure or a logout shows the guest state, a
	 * success reloads the profile, and other events are ignored.
	 */
	final LoginEventListener loginListener = new LoginEventListener() {

		@Override
		public void onLoginEvent(int event, String result) {
			if (event == LoginManager.EVENT_LOGIN_START) {
				onLoginStart();
			} else if (event == LoginManager.EVENT_LOGIN) {
				// Any result other than exactly "success", including null, is treated as a
				// failure.
				if ("success".equals(result)) {
					onLoginSuccess();
				} else {
					onLoginFailed();
				}
			} else if (event == LoginManager.EVENT_LOGOUT) {
				onLogout();
			}
		}

		public void onLoginStateChanged() {
			if(LoginManager.getInstance().isLoggedIn() && !LoginManager.getInstance().isBusy()){
				updateProfile();
			}
		}

		public void onLogout() {
			showLoggedOutState();
		}

		public void onLoginSuccess() {
			updateProfile();
		}

		public void onLoginStart() {
			showLoggedOutState();
		}

		public void onLoginFailed() {
			showLoggedOutState();
		}

		public void onLoginClose() {
			showLoggedOutState();
		}
	};

	@Override
	public void onClick(View v) {
		// Set before the switch so the next HomeNotiManager update is skipped after any click; the
		// login branch below resets it.
		profileClicked = true;
		switch(v.getId()){
		case R.id.profile_image:
		case R.id.name_text:
			if(!LoginManager.getInstance().isLoggedIn()){
				NClickTracker.getInstance().sendClick("xpt.login");
				LoginManager.getInstance().loginWithDialog(activity, 0);
				profileClicked = false;
			}else{
				NClickTracker.getInstance().sendClick("xpt.profile");
				String url = buildLangUrl("https://nid.portal.example/mobile/user/help/portalProfile.page");
				BrowserLauncher.openInAppBrowser(activity, url);
			}
			break;
		case R.id.noti_layout:
			NClickTracker.getInstance().sendClick("xpt.noti");
			BrowserLauncher.openInAppBrowser(activity, notiUrl);
			// Broadcasts a badge count of 0 once the notifications page has been opened.
			BadgeNotificator.getInstance().broadcastBadgeEvent(activity.getApplicationContext(), 0);
			break;
		case R.id.setting_button:
			NClickTracker.getInstance().sendClick("xpa.setting");
			if(activity != null){
				// 2005 is the request code the activity receives back in onActivityResult.
				activity.startActivityForResult(new Intent(activity, SetupActivity.class), 2005);
			}
			break;
		case R.id.close_button:
			// The attached activity must be a MainActivity, because the next line casts it to
			// close the drawers.
			NClickTracker.getInstance().sendClick("xpt.close");
			((MainActivity)activity).closeDrawers();
			break;
		}
		// Runs after every click, including ids not handled by the switch, and applies the hold
		// and push-down transition.
		activity.overridePendingTransition( R.anim.hold, R.anim.push_down_out );
	}

	/**
	 * Reloads the profile or shows the guest state, depending on the current login state.
	 */
	@Override
	public void refresh() {
		updateProfile();
	}

	@Override
	public void onOpened() {
	}

	@Override
	public void onScrolled() {
	}

	@Override
	public void onClosed() {
	}
	
	/**
	 * Undoes the login, notification and badge registrations made in attachActivity.
	 */
	@Override
	public void release() {
		LoginManager.getInstance().removeLoginEventListener(loginListener);
		HomeNotiManager.removeListener(mainDataListener);
		BadgeNotificator.getInstance().removeBadgeCountListener(notiListener);
	}

	@Override
	public void onPaused() {
		
	}

	@Override
	public void onResumed() {
		
	}
	
	private SlideMenuCallback receiveListener = null;
	public void setSlideMenuReceiveListener(SlideMenuCallback listener){
		receiveListener = listener;
	}
}
