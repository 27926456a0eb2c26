/*
 * A payment panel in the slide menu with three states from NPAY_TYPE: BEFORE_AGREEMENT shows the
 * agreement block, BEFORE_REGISTER shows the register area with an optional promotion hint, and
 * COMPLETED shows the point balance. checkLoginState picks the state: a logged-out or busy login
 * gives BEFORE_AGREEMENT. Otherwise loadMemberInfo fetches a MemberStatusDoc for the user id, and
 * its payMemberAgreeYn selects COMPLETED or BEFORE_REGISTER. refresh and login events run this
 * check, logout resets to BEFORE_AGREEMENT, and a failed load hides the panel. Clicks open fixed
 * pages, built from configurable home URLs, in the in-app browser and mostly record a click
 * statistic.
 */
package com.nhn.android.search.proto.slidemenu;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nhn.android.apptoolkit.databinder.DataDoc;
import com.nhn.android.apptoolkit.databinder.DataResultCode;
import com.nhn.android.apptoolkit.databinder.DefaultDataBinder;
import com.nhn.android.baseui.ScreenInfo;
import com.nhn.android.data.ServerConfig;
import com.nhn.android.guitookit.AutoViewMapper;
import com.nhn.android.guitookit.DefineView;
import com.nhn.android.login.LoginEventListener;
import com.nhn.android.login.LoginManager;
import com.nhn.android.search.ConfigManager;
import com.nhn.android.search.R;
import com.nhn.android.search.browser.BrowserLauncher;
import com.nhn.android.search.dao.DefaultRequestHandler;
import com.nhn.android.search.dao.main.slidemenu.member.MemberStatusDoc;
import com.nhn.android.search.proto.slidemenu.interfaces.SlideMenuCallbacks;
import com.nhn.android.search.stats.NClickTracker;

public class SlideMenuNPayLayout extends RelativeLayout implements View.OnClickListener, SlideMenuCallbacks {
    /**
     * loadMemberInfo appends the user id, or an empty string when there is none, after the
     * trailing "userId=".
     */
    private static final String memberInfoUrl = ServerConfig.mobileApiUrl + "/mobileapps/pay/getPayMemberInfo.json?userId=";
    /**
     * Read from ConfigManager once, when the class is initialized, with the given default. The
     * URLs derived from it below are fixed from then on.
     */
    private static final String payHomeUrl = ConfigManager.getInstance().getString("npay-home", "https://m.pay.portal.example");
    private static final String shoppingHomeUrl = ConfigManager.getInstance().getString("nshopping-home", "http://shopping2.portal.example");
    private static final String payOrderUrl = payHomeUrl + "/o/home";
    private static final String payPointUrl = payHomeUrl + "/o/home?tabMenu=POINT_TOTAL";
    private static final String shoppingMyUrl = shoppingHomeUrl + "/my/home";
    private static final String wishlistUrl = shoppingHomeUrl + "/my/zzim/index";
    private static final String sendListUrl = payHomeUrl + "/send/m/list/r";
    private static final String giftUrl = payHomeUrl + "/mygift/mobile/r";

    /**
     * Set only from a non-empty linkUrl in a loaded doc, and never cleared. A later load without a
     * link keeps the old value. While it is null, the easy-pay click opens nothing.
     */
    private String easyPayUrl = null;
    /**
     * Keeps the last agreement text shown. Example: after promotion text "A" is shown, a logout
     * with a null doc shows "A" again rather than the default hint.
     */
    private String agreementText = null;

    @DefineView(id = R.id.slide_menu_npay_agreement_layout)
    public View agreementLayout;

    @DefineView(id = R.id.slide_menu_npay_register_layout)
    public View registerLayout;

    @DefineView(id = R.id.slide_menu_npay_register_area)
    public View registerArea;

    @DefineView(id = R.id.slide_menu_npay_pay_area)
    public View payButton;

    @DefineView(id = R.id.slide_menu_npay_easypay_area)
    public View easyPayButton;

    @DefineView(id = R.id.slide_menu_npay_point_area)
    public View pointArea;

    @DefineView(id = R.id.slide_menu_npay_point_layout)
    public View pointButton;

    @DefineView(id = R.id.slide_menu_npay_pay_text)
    public View payLink;

    @DefineView(id = R.id.slide_menu_npay_point_value)
    public TextView pointValue;

    @DefineView(id = R.id.slide_menu_npay_register_hint)
    public TextView registerHint;

    @DefineView(id = R.id.slide_menu_npay_title)
    public TextView agreementTitle;

    @DefineView(id = R.id.slide_menu_npay_send)
    public View sendButton;

    @DefineView(id = R.id.slide_menu_npay_gift)
    public View giftButton;

    @DefineView(id = R.id.slide_menu_npay_shopping)
    public View myShopButton;

    @DefineView(id = R.id.slide_menu_npay_order)
    public View orderButton;

    @DefineView(id = R.id.slide_menu_npay_booking)
    public View bookingButton;

    private NPAY_TYPE npayType = NPAY_TYPE.BEFORE_AGREEMENT;

    public SlideMenuNPayLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SlideMenuNPayLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlideMenuNPayLayout(Context context) {
        super(context);
    }

    private void updateState(NPAY_TYPE type, MemberStatusDoc doc) {
        // Every state makes the panel visible, which undoes the hide done by onFailed.
        setVisibility(View.VISIBLE);
        if (type == NPAY_TYPE.BEFORE_AGREEMENT) {
            agreementLayout.setVisibility(View.VISIBLE);
            registerLayout.setVisibility(View.GONE);

            if (doc != null && !TextUtils.isEmpty(doc.promotionText)) {
                agreementText = doc.promotionText;
            } else {
                if (agreementText == null) agreementText = getResources().getString(R.string.slide_menu_npay_agreement_hint);
            }

            agreementTitle.setText(agreementText);

        } else if (type == NPAY_TYPE.BEFORE_REGISTER) {
            agreementLayout.setVisibility(View.GONE);
            registerLayout.setVisibility(View.VISIBLE);
            registerArea.setVisibility(View.VISIBLE);

            // The point area is hidden while registering, although the point text is still filled
            // in below.
            pointArea.setVisibility(View.GONE);

            // doc must be non-null here and in COMPLETED; loadMemberInfo passes these states only
            // with a loaded doc. The %,d format groups digits, for example 12345 becomes "12,345"
            // in an English locale.
            pointValue.setText(String.format("%,d", doc.naverPayPoint));

            if (!TextUtils.isEmpty(doc.promotionText)) {
                registerHint.setVisibility(View.VISIBLE);
                registerHint.setText(doc.promotionText);
            } else {
                registerHint.setVisibility(View.GONE);
            }

        } else {
            agreementLayout.setVisibility(View.GONE);
            registerLayout.setVisibility(View.VISIBLE);

            registerArea.setVisibility(View.GONE);
            pointArea.setVisibility(View.VISIBLE);

            pointValue.setText(String.format("%,d", doc.naverPayPoint));
        }
    }

    enum NPAY_TYPE {
        BEFORE_AGREEMENT,
        BEFORE_REGISTER,
        COMPLETED
    }

    final LoginEventListener loginListener = new LoginEventListener() {
        @Override
        public void onLoginEvent(int event, String result) {
            if (event == LoginManager.EVENT_LOGIN) {
                checkLoginState();
            } else if (event == LoginManager.EVENT_LOGOUT) {
                onFinishLogout();
            }
        }

        public void onFinishLogout() {
            // Passes a null doc, so the agreement text falls back to the cached or default text.
            updateState(NPAY_TYPE.BEFORE_AGREEMENT, null);
        }
    };

    private void checkLoginState() {
        LoginManager loginManager = LoginManager.getInstance();
        // A busy LoginManager counts as logged out, which avoids a member request during login.
        boolean loggedIn = (loginManager.isLoggedIn() && !loginManager.isBusy());

        if (loggedIn) {
            loadMemberInfo();
        } else {
            updateState(NPAY_TYPE.BEFORE_AGREEMENT, null);
        }
    }

    private void loadMemberInfo() {
        DefaultDataBinder binder = new DefaultDataBinder(1);
        binder.getDataProfile().setRequestHandler(new DefaultRequestHandler(true, false));

        // A null id becomes an empty string, so the request URL ends in "userId=".
        String userId = LoginManager.getInstance().getUserId();
        if (userId == null) {
            userId = "";
        }

        binder.open(memberInfoUrl + userId, new MemberStatusDoc(), new DefaultDataBinder.DataBinderListener() {
            @Override
            public void onResult(int resultCode, DefaultDataBinder dataBinder) {
                // Only a success code reaches onDataLoaded; any other code goes to onFailed.
                if (DataResultCode.isSuccess(resultCode)) {
                    onDataLoaded(dataBinder.getResultDoc());
                } else {
                    onFailed(resultCode);
                }
            }

            public void onDataLoaded(DataDoc dataDoc) {
                // A null result doc is treated as BEFORE_AGREEMENT, not as a failure, so the panel
                // stays visible.
                if (dataDoc != null) {
                    MemberStatusDoc doc = (MemberStatusDoc) dataDoc;
                    if (!TextUtils.isEmpty(doc.linkUrl)) {
                        easyPayUrl = doc.linkUrl;
                    }

                    NPAY_TYPE type;
                    // Example: payMemberAgreeYn true gives COMPLETED, which shows points. false
                    // gives BEFORE_REGISTER.
                    if (doc.payMemberAgreeYn) {
                        type = NPAY_TYPE.COMPLETED;
                    } else {
                        type = NPAY_TYPE.BEFORE_REGISTER;
                    }

                    updateState(type, doc);

                } else {
                    updateState(NPAY_TYPE.BEFORE_AGREEMENT, null);
                }

            }

            public void onFailed(int resultCode) {
                // A failed load hides the whole panel. The next state update makes it visible
                // again.
                setVisibility(GONE);
            }
        });
    }

    /**
     * Nine views share this listener, and onClick dispatches by view id.
     */
    private void bindClicks() {
        payButton.setOnClickListener(this);
        easyPayButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        giftButton.setOnClickListener(this);
        myShopButton.setOnClickListener(this);
        orderButton.setOnClickListener(this);
        payLink.setOnClickListener(this);
        pointButton.setOnClickListener(this);
        bookingButton.setOnClickListener(this);
    }

    // SlideMenuCallbacks
    @Override
    public void refresh() {
        // Each refresh runs the login check again and, when logged in, starts a new member-info
        // request.
        checkLoginState();
    }

    public void init(Activity activity) {
        // Maps the views before bindClicks and the padding below use them.
        AutoViewMapper.mappingViews(this, this);
        bindClicks();
        LoginManager.getInstance().addLoginEventListener(loginListener);

        int screenWidth = ScreenInfo.getWidth(activity);
        // When ScreenInfo.getWidth reports 480 or less, padding tightens: dp2px(8) between buttons
        // and dp2px(15) on the outer side of the first (order) and last (booking) buttons.
        if (screenWidth <= 480) {
            int innerPadding = ScreenInfo.dp2px(8);
            int outerPadding = ScreenInfo.dp2px(15);
            orderButton.setPadding(outerPadding, 0, innerPadding, 0);
            sendButton.setPadding(innerPadding, 0, innerPadding, 0);
            giftButton.setPadding(innerPadding, 0, innerPadding, 0);
            myShopButton.setPadding(innerPadding, 0, innerPadding, 0);
            bookingButton.setPadding(innerPadding, 0, outerPadding, 0);
        }
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onOpen() {
    }

    @Override
    public void onClose() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
        LoginManager.getInstance().removeLoginEventListener(loginListener);
    }

    @Override
    public void onClick(View v) {
        Context context = v.getContext();
        switch (v.getId()) {
            case R.id.slide_menu_npay_pay_area:
            case R.id.slide_menu_npay_pay_text:
                // The pay area and the pay text both open the pay home.
                NClickTracker.getInstance().sendClick("xpt.pay");
                BrowserLauncher.openInAppBrowser(context, payHomeUrl);
                break;

            case R.id.slide_menu_npay_easypay_area:
                NClickTracker.getInstance().sendClick("xpt.easypay");
                // Only http or https links are opened. A null easyPayUrl fails both checks, but
                // the click is still recorded.
                if (URLUtil.isHttpsUrl(easyPayUrl) || URLUtil.isHttpUrl(easyPayUrl)) {
                    BrowserLauncher.openInAppBrowser(context, easyPayUrl);
                }
                break;

            case R.id.slide_menu_npay_order: // 주문 내역
                BrowserLauncher.openInAppBrowser(context, payOrderUrl);
                NClickTracker.getInstance().sendClick("xpt.order");
                break;

            case R.id.slide_menu_npay_send:
                BrowserLauncher.openInAppBrowser(context, sendListUrl);
                NClickTracker.getInstance().sendClick("xpt.send");
                break;

            case R.id.slide_menu_npay_gift:
                BrowserLauncher.openInAppBrowser(context, giftUrl);
                NClickTracker.getInstance().sendClick("xpt.gift");
                break;

            case R.id.slide_menu_npay_shopping:
                BrowserLauncher.openInAppBrowser(context, shoppingMyUrl);
                NClickTracker.getInstance().sendClick("xpt.shomy");
                break;

            // The point link records no click statistic, unlike the other entries.
            case R.id.slide_menu_npay_point_layout:
                BrowserLauncher.openInAppBrowser(context, payPointUrl);
                break;

            case R.id.slide_menu_npay_booking:
                BrowserLauncher.openInAppBrowser(context, "http://booking.portal.example/booked/list");
                NClickTracker.getInstance().sendClick("xpt.booking");
                break;
        }

        // The panel keeps no activity reference, so the transition is applied only when the view's
        // context is an Activity.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.overridePendingTransition(R.anim.search_main_enter, R.anim.search_main_eixt);
        }
    }
}
