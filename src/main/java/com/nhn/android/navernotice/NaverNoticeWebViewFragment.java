/*
 * A web view fragment that shows a notice page and, in event-panel mode, binds a bottom toolbar
 * with a close button and a promotion button. setIntentData reads mode, seq, closeOption and
 * eventtype from the launching intent. onCreatedWebViewLayout then adds the manager's user-agent
 * suffix and, in EVENT_PANEL mode, calls setEventPanel to lay out and bind the toolbar. Closing by
 * button, back key or onCloseClick sets a WEBNOTICE_CONFIRM result with eventtype, seq and
 * closeOption. Login, logout and URL loading go first to handlers held by the NaverNoticeManager
 * singleton, when they are set.
 */
package com.nhn.android.navernotice;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nhn.android.search.R;
import com.nhn.android.minibrowser.MiniWebViewFragment;
import com.nhn.webkit.WebSettings;
import com.nhn.webkit.WebView;

public class NaverNoticeWebViewFragment extends MiniWebViewFragment {

	/**
	 * Raw close option from the intent. null, "0" and other values are handled as below; "NULL"
	 * and the empty string mean no promotion option.
	 */
	public String closeOption;
	/**
	 * Result code that confirmHandler passes to setResult. It is static, so every instance shares
	 * it.
	 */
	public static int WEBNOTICE_CONFIRM;
	/**
	 * Stays -1 when the intent has no "seq" extra; confirmHandler then sets no result.
	 */
	private int noticeSeq;
	public boolean isEventType;
	private String linkUrl;
	private Button noticerPomotionText = null;
	private TextView dayCheckTextView;
	private Button closeBtn = null;

	/**
	 * Value of the intent's "mode" extra that turns on the event panel; mode 0 keeps the parent's
	 * tail view.
	 */
	public static final int EVENT_PANEL = 2;

	/**
	 * Runs confirmHandler at once, so the result is set before the activity finishes. The
	 * isAdded check skips it if the fragment is gone.
	 */
	private void postConfirm() {
		confirmHandler.run();
	}

	private final Runnable confirmHandler = new Runnable() {

		public void run() {
			// Without isAdded, getActivity could return null. The seq check leaves the result
			// unset for a page opened without a seq.
			if (isAdded() && (noticeSeq != -1)) {

				Intent intent = new Intent();
				intent.putExtra("eventtype", isEventType);
				intent.putExtra("seq", noticeSeq);
				intent.putExtra("closeOption", closeOption);
				getActivity().setResult(WEBNOTICE_CONFIRM, intent);
			}
		}
	};

	private void registerCloseButtonEvent(String option) {

		closeBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The result is set before finish so the caller receives it. Then -1 is stored for
				// this seq, and NaverNoticeUtil writes -1 as-is instead of a date.
				postConfirm();
				getActivity().finish();
				NaverNoticeUtil.setSaveCloseOption(getActivity(), noticeSeq, -1);
			}
		});
	}

	private void registerPromotionButtonEvent(String option) {
		noticerPomotionText.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Stores -1 as the close value for this seq before following any link.
				NaverNoticeUtil.setSaveCloseOption(getActivity(), noticeSeq, -1);
				// No intent hands the panel a link of its own; without one, nothing is opened.
				if (linkUrl != null) {
					Intent intent = new Intent();
					intent.setData(Uri.parse(linkUrl));
					intent.putExtra("link_type", true);
					v.getContext().startActivity(intent);
				}
				// Only event notices close the screen after a promotion tap; otherwise the page
				// stays open.
				if (isEventType) {
					postConfirm();
					getActivity().finish();
				}
			}
		});

	}

	private void setEventClick(boolean isEvent, String option) {
		if (isEvent) {
			// null, "0" and any other value bind both buttons. "NULL" or empty binds only the
			// close button, so the promotion button gets no listener here.
			if (option == null) {

				registerPromotionButtonEvent(option);
				registerCloseButtonEvent(option);
			} else {
				if (option.equals("NULL") || "".equals(option)) {
					registerCloseButtonEvent(option);

				} else {
					if (option.equals("0")) {

						registerPromotionButtonEvent(option);
						registerCloseButtonEvent(option);

					} else {

						registerPromotionButtonEvent(option);
						registerCloseButtonEvent(option);
					}
				}
			}
		}
	}

	private void showEventTypeLayout(boolean isEvent, String option) {
		if (isEvent) {
			// null and "0" show the default text and right-align close. "NULL" or empty hides the
			// text and centers close. Any other value, such as "7", is passed as the format
			// argument of notice_promotion_text.
			if (option == null) {
				dayCheckTextView.setText(R.string.notice_dont_show_agin_text);
				RelativeLayout.LayoutParams clsBtnParams = (RelativeLayout.LayoutParams) closeBtn.getLayoutParams();
				clsBtnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, R.id.notice_close);

			} else {
				if (option.equals("NULL") || "".equals(option)) {

					dayCheckTextView.setVisibility(View.GONE);

					RelativeLayout.LayoutParams clsBtnParams = (RelativeLayout.LayoutParams) closeBtn.getLayoutParams();
					clsBtnParams.addRule(RelativeLayout.CENTER_IN_PARENT, R.id.notice_close);

					closeBtn.setLayoutParams(clsBtnParams);
				} else {
					if (option.equals("0")) {

						dayCheckTextView.setText(R.string.notice_dont_show_agin_text);
						RelativeLayout.LayoutParams clsBtnParams = (RelativeLayout.LayoutParams) closeBtn.getLayoutParams();
						clsBtnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, R.id.notice_close);

					} else {

						dayCheckTextView.setText(String.format(getResources().getString(
								R.string.notice_promotion_text, option)));
						RelativeLayout.LayoutParams clsBtnParams = (RelativeLayout.LayoutParams) closeBtn.getLayoutParams();
						clsBtnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, R.id.notice_close);

					}
				}
			}
		}
	}

	@Override
	public View getTailView(View view) {
		View vParentView = null;

		// Only mode 0 returns the parent's tail view. EVENT_PANEL returns null, and so does any
		// other mode, because vParentView stays null.
		if (mMode == 0) {
			vParentView = super.getTailView(view);
		} else if (mMode == EVENT_PANEL) {
			// 이벤트 패널은 tail view를 쓰지 않는다
			return null;
		}

		return vParentView;
	}

	@Override
	public boolean onBackKeyPressed() {

		// Sets the confirm result before the parent handles the back key.
		postConfirm();
		return super.onBackKeyPressed();
	}

	public void onCloseClick() {
		postConfirm();
		getActivity().finish();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (mWebView != null) {
			mWebView.requestLayout();
		}
	}

	@Override
	public void onCreatedWebViewLayout(ViewGroup root, WebView webView) {
		super.onCreatedWebViewLayout(root, webView);

		// The suffix goes after a single space on the existing user-agent string, and only when
		// the manager's value is non-null.
		WebSettings settings = webView.getSettingsEx();
		if (NaverNoticeManager.sWebViewUserAgent != null) {
			String userAgent = settings.getUserAgentString();
			settings.setUserAgentString(userAgent + " " + NaverNoticeManager.sWebViewUserAgent);
		}

		settings.setBuiltInZoomControls(false);

		// Toolbar wiring happens only in EVENT_PANEL mode, after the user-agent setup above.
		if (EVENT_PANEL == mMode) {
			setEventPanel();
		}
	}

	@Override
	public boolean onRequestLogin(String url, boolean hideBeforeLogin, boolean useInAppBrowser) {
		// Returning true marks the login as handled and skips the parent's behavior.
		NaverNoticeManager.LoginRequestHandler requestHandler = NaverNoticeManager.getInstance().mLoginRequestHandler;
		if (requestHandler != null) {
			requestHandler.onRequestLogin();
			return true;
		}

		return super.onRequestLogin(url, hideBeforeLogin, useInAppBrowser);
	}

	@Override
	public boolean onRequestLogout(String url) {
		NaverNoticeManager.LoginRequestHandler requestHandler = NaverNoticeManager.getInstance().mLoginRequestHandler;
		if (requestHandler != null) {
			requestHandler.onRequestLogout();
			return true;
		}

		return super.onRequestLogout(url);
	}

	public void setEventPanel() {

		dayCheckTextView = ((TextView) mMiniToolbar.findViewById(R.id.notice_promotion_text));
		closeBtn = ((Button) mMiniToolbar.findViewById(R.id.notice_close));
		noticerPomotionText = ((Button) mMiniToolbar.findViewById(R.id.notice_promotion_text));

		// Every branch calls both showEventTypeLayout and setEventClick with the same arguments.
		// Only the "NULL" or empty branch calls them in the other order.
		if (closeOption == null) {

			showEventTypeLayout(isEventType, closeOption);
			setEventClick(isEventType, closeOption);

		} else {
			if (closeOption.equals("NULL") || "".equals(closeOption)) {
				setEventClick(isEventType, closeOption);
				showEventTypeLayout(isEventType, closeOption);

			} else {
				if (closeOption.equals("0")) {

					showEventTypeLayout(isEventType, closeOption);
					setEventClick(isEventType, closeOption);
				} else {

					showEventTypeLayout(isEventType, closeOption);
					setEventClick(isEventType, closeOption);
				}
			}

		}

	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {

		// URL 스키마 가로채기 핸들러가 있는경우 핸들러 호출

		NaverNoticeManager.OnUriLinkListener urlLinkListener = NaverNoticeManager.getInstance().mOnCustomSchemeListener;
		// When a listener is set, its answer alone decides whether the load is overridden, and the
		// parent is not asked.
		if (urlLinkListener != null) {
			return urlLinkListener.onRequest(url, getActivity());
		}

		return super.shouldOverrideUrlLoading(view, url);
	}

	@Override
	public void setIntentData(Intent intent) {
		// Missing extras give mode 0, seq -1, closeOption null and eventtype false.
		mMode = intent.getIntExtra("mode", 0);
		noticeSeq = intent.getIntExtra("seq", -1);
		closeOption = intent.getStringExtra("closeOption");
		isEventType = intent.getBooleanExtra("eventtype", false);
	}
}
