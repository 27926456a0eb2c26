/*
 * Compound URL bar for the home screen. It inflates its layout into itself, hides three dividers
 * and forwards clicks on the URL area or text, the refresh button and the tab count to one
 * listener, logging each click to the click tracker whether or not a listener is set.
 * updateTabCount shows the page count from MultiWebViewManager2, and setSecretModeUI switches
 * between two color schemes and records the chosen background color for getBgColor.
 */
package com.nhn.android.search.proto;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nhn.android.baseui.ScreenInfo;
import com.nhn.android.search.R;
import com.nhn.android.search.browser.multiwebview.MultiWebViewManager2;
import com.nhn.android.search.stats.AccessibilityHelper;
import com.nhn.android.search.stats.NClickTracker;

public class HomeUrlBar extends FrameLayout implements View.OnClickListener {

    /**
     * Kept so that setSecretModeUI can load color state lists from its resources.
     */
    private Context context;
    private TextView tabCountView;
    private TextView urlText;
    private ViewGroup container;
    private OnUrlBarClickListener listener;

    private View refreshButton;

    /**
     * Starts as the light scheme's background color. setSecretModeUI assigns it inline, so
     * getBgColor always matches the last scheme applied.
     */
    private int bgColor = 0xfff8f8f8;

    public int getBgColor() {
        return bgColor;
    }

    public HomeUrlBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;

        initViews(context);
    }

    public HomeUrlBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        initViews(context);
    }

    public HomeUrlBar(Context context) {
        super(context);

        this.context = context;
        initViews(context);
    }

    /**
     * Inflating with attachToRoot true makes v this bar itself, so the layout's views become its
     * children. All three constructors run this.
     */
    private void initViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.layout_home_urlbar, this, true);

        v.findViewById(R.id.divider_home_header).setVisibility(View.GONE);
        v.findViewById(R.id.divider_urlbar).setVisibility(View.GONE);
        v.findViewById(R.id.divider_back).setVisibility(View.GONE);

        refreshButton = v.findViewById(R.id.btnUrlBarRefresh);
        refreshButton.setBackgroundResource(R.drawable.selector_tab_refresh);
        refreshButton.setOnClickListener(this);

        urlText = (TextView) v.findViewById(R.id.tvUrlText);
        urlText.setOnClickListener(this);
        // A fixed home address is shown until setUrlText replaces it.
        urlText.setText("https://m.naver.com");

        container = (ViewGroup) v.findViewById(R.id.layoutUrl);
        container.setOnClickListener(this);

        tabCountView = (TextView) v.findViewById(R.id.tabCountView);
        tabCountView.setOnClickListener(this);
    }

    /**
     * Sets the count as the text and also as an accessibility description prefixed by the
     * page_count string, so screen readers announce what the number means.
     */
    public void updateTabCount() {

        MultiWebViewManager2 multiWebViewManager = MultiWebViewManager2.getInstance();

        int tabCount = multiWebViewManager.getPageCount();
        tabCountView.setText(String.valueOf(tabCount));

        AccessibilityHelper.getInstance().setDescriptionWithPrefix(tabCountView, Integer.toString(tabCount),
                R.string.page_count);
    }

    /**
     * The container and the URL text both lead to onUrlClick. The tracking code is sent even when
     * no listener is set.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layoutUrl:
            case R.id.tvUrlText:
                if (listener != null) {
                    listener.onUrlClick();
                }
                NClickTracker.getInstance().sendClick("wcu.hurl");
                break;

            case R.id.btnUrlBarRefresh:
                if (listener != null) {
                    listener.onRefreshClick();

                }
                NClickTracker.getInstance().sendClick("wcu.hrefresh");
                break;

            case R.id.tabCountView:
                if (listener != null) {
                    listener.onTabCountClick();
                }
                NClickTracker.getInstance().sendClick("wcu.hopenpage");
                break;
        }
    }

    public void setOnUrlBarClickListener(OnUrlBarClickListener listener) {
        this.listener = listener;
    }

    /**
     * Recolors the header background, the bottom divider, the refresh button, the URL field, the
     * tab count and the URL text for the chosen mode.
     */
    public void setSecretModeUI(boolean isSecretMode) {

        if (isSecretMode) {
            //background color
            findViewById(R.id.home_lnb_header_bg).setBackgroundColor(bgColor = Color.parseColor("#202020"));
            findViewById(R.id.divider_urlbar_bottom).setBackgroundColor(0xff3c3c3c);

            refreshButton.setBackgroundResource(R.drawable.selector_tab_refresh_secret);
            container.setBackgroundResource(R.drawable.home_sr_field_b);
            tabCountView.setBackgroundResource(R.drawable.tab_cnt_btn_b);
            tabCountView.setTextColor(context.getResources().getColorStateList(R.color.selector_tab_count_text_color_secret));
            urlText.setTextColor(Color.parseColor("#CCCCCC"));
        } else {
            findViewById(R.id.home_lnb_header_bg).setBackgroundColor(bgColor = Color.parseColor("#F8F8F8"));
            refreshButton.setBackgroundResource(R.drawable.selector_tab_refresh);
            findViewById(R.id.divider_urlbar_bottom).setBackgroundColor(0xffbdbdbd);
            container.setBackgroundResource(R.drawable.home_sr_field_a);
            tabCountView.setBackgroundResource(R.drawable.tab_cnt_btn_a);
            tabCountView.setTextColor(context.getResources().getColorStateList(R.color.selector_tab_count_text_color));
            urlText.setTextColor(Color.parseColor("#212121"));
        }
        // Padding is set again after the background changes, because a new background drawable can
        // replace the view's padding with its own.
        container.setPadding(ScreenInfo.dp2px(10), 0, ScreenInfo.dp2px(40), 0);
    }

    public void setUrlText(String url){
        urlText.setText(url);
    }

    public interface OnUrlBarClickListener {
        void onUrlClick();

        void onRefreshClick();

        void onTabCountClick();
    }
}
