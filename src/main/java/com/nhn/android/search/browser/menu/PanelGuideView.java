/*
 * Shows a guide banner that offers to add a menu panel to the home screen. create fills the panel
 * id, name and url, and the enabled flag records whether all three were nonempty; showAt does
 * nothing while it is false. showAt attaches the banner to a root group above an anchor. Tapping
 * the content makes the panel visible through MenuPanelManager, shows a snackbar and hides the
 * banner, while the close button only hides it. Showing and closing both send click statistics.
 */
package com.nhn.android.search.browser.menu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.design.widget.Snackbar;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nhn.android.search.R;
import com.nhn.android.search.dao.mainv2.MenuPanelManager;
import com.nhn.android.search.dao.mainv2.PanelData;
import com.nhn.android.search.stats.NClickTracker;

public class PanelGuideView extends RelativeLayout implements View.OnClickListener {
    private LinearLayout contentLayout = null;
    private ImageView closeButton = null;
    private TextView textView = null;
    private String message = null;
    /**
     * True from showAt until hide; removing the view by other means does not reset it.
     */
    private boolean shown = false;
    private View rootView = null;

    private Animation showAnimation = null;
    private Animation hideAnimation = null;

    private PanelItemData data = null;

    public PanelGuideView(Context context) {
        super(context);
        initViews(context);
    }

    public static PanelGuideView create(Context context, String panelId, String panelName, String panelUrl) {
        PanelGuideView view = new PanelGuideView(context);
        view.updateData(panelId, panelName, panelUrl);
        return view;
    }

    private void initViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.layout_panel_guide, this);

        contentLayout = (LinearLayout) rootView.findViewById(R.id.Content23);
        closeButton = (ImageView) rootView.findViewById(R.id.Close26);

        textView = (TextView) rootView.findViewById(R.id.Text27);

        closeButton.setOnClickListener(this);
        contentLayout.setOnClickListener(this);

        showAnimation = AnimationUtils.loadAnimation(context, R.anim.panel_guide_show);
        hideAnimation = AnimationUtils.loadAnimation(context, R.anim.panel_guide_hide);

        // Empty holder until setData stores values.
        data = new PanelItemData(this, null);
    }

    /**
     * Returns at once when root or anchor is null or the view is disabled, which follows a failed
     * updateData or any hide. root must be a ViewGroup, and the layout rules take effect only
     * inside a RelativeLayout.
     */
    public void showAt(View root, View anchor) {
        if (root == null || anchor == null || isEnabled() == false) {
            return;
        }
        // Removing first lets showAt be called again on the same root without the view already
        // having that parent.
        if (root != null) {
            ((ViewGroup) root).removeView(this);
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Sits above the anchor by the anchor's height, e.g. a 150px anchor gives a 150px bottom
        // margin; an anchor not yet laid out reports 0.
        params.bottomMargin = anchor.getHeight();
        clearAnimation();
        setAnimation(showAnimation);
        ((ViewGroup) root).addView(this, params);
        setEnabled(true);
        shown = true;
        NClickTracker.getInstance().sendClick("lvg.open");
    }

    /**
     * Leaves the view disabled, so a later showAt needs updateData first.
     */
    public void hide(ViewGroup root) {
        clearAnimation();
        setAnimation(hideAnimation);
        if (root != null) {
            root.removeView(this);
        }
        setEnabled(false);
        shown = false;
    }

    /**
     * Makes a known but hidden panel visible and highlighted, and marks the manager dirty. The
     * snackbar appears only when the context is an Activity, and the click code is sent only for a
     * panel the manager knows.
     */
    public void addPanel(PanelItemData data) {
        if (data == null) {
            return;
        }

        String panelId = data.panelId;
        String panelName = data.panelName;


        PanelData panel = MenuPanelManager.getInstance().findPanel(panelId);
        if (panel != null && panel.isVisible() == false) {
            panel.setHighlight(true);

            MenuPanelManager.getInstance().setPanelVisible(panelId, true, true);
            MenuPanelManager.getInstance().setDirty(true);
        }

        Context context = getContext();
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            View rootView = activity.findViewById(android.R.id.content);
            Spanned spanned = Html.fromHtml("포털홈에 <font color=\"#00c73c\">" + panelName + "</font>판이 추가되었습니다.");
            Snackbar snackbar = Snackbar.make(rootView, spanned, Snackbar.LENGTH_LONG);
            View snackBarView = snackbar.getView();
            snackBarView.setBackgroundColor(Color.parseColor("#323232"));
            TextView textView = (TextView) snackBarView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            snackbar.show();
        }

        if (this.data != null && panel != null) {
            String nClkCode = panel.getNClkCode("lvg");
            NClickTracker.getInstance().sendClick(nClkCode);

        }
    }

    public void updateData(String panelId, String panelName, String panelUrl) {
        if (setData(panelId, panelName, panelUrl)) {
            setEnabled(true);
        } else {
            setEnabled(false);
        }
    }

    public boolean isGuideShown() {
        return shown;
    }


    /**
     * Returns false and keeps the previous values when any argument is null or empty; on success
     * the label shows the panel name.
     */
    public boolean setData(String panelId, String panelName, String panelUrl) {
        boolean retval = true;
        if (data == null) {
            data = new PanelItemData(this, null);
        }
        if (TextUtils.isEmpty(panelId) || TextUtils.isEmpty(panelName) || TextUtils.isEmpty(panelUrl)) {
            retval = false;
        } else {
            data.panelId = panelId;
            data.panelName = panelName;
            data.panelUrl = panelUrl;

            textView.setText(data.panelName);
        }

        return retval;
    }

    /**
     * Null until a url has been stored.
     */
    public String getTargetUrl() {
        String url = null;
        if (data != null) {
            url = data.panelUrl;
        }

        return url;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.Content23:
                addPanel(data);
                // The parent is null if the banner was never attached; hide then only disables it.
                hide((ViewGroup) getParent());
                break;

            case R.id.Close26:
                hide((ViewGroup) getParent());
                NClickTracker.getInstance().sendClick("lvg.close");
                break;
        }
    }
}
