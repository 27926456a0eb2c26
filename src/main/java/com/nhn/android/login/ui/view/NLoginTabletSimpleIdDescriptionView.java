/*
 * Shows the simple sign-in description, whose first block depends on the stored accounts. initView
 * inflates the layout and renders the first text from an HTML string resource, then sets
 * visibility. The host calls onResume to recheck the account state and update the first block; the
 * second block is always hidden.
 */
package com.nhn.android.login.ui.view;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nhn.android.login.R;
import com.nhn.android.login.proguard.AccountUtil;

/**
 * View of simple signin description
 */

public class NLoginTabletSimpleIdDescriptionView extends LinearLayout {
    private LinearLayout descLayout1 = null;
    private LinearLayout descLayout2 = null;
    private TextView descText = null;

    /**
     * Constructor
     * @param ctx Context
     */
    public NLoginTabletSimpleIdDescriptionView(Context ctx) {
        super(ctx);
        initView(ctx);
    }

    /**
     * Constructor
     * @param ctx Context
     * @param attrs AttributeSet
     */
    public NLoginTabletSimpleIdDescriptionView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        initView(ctx);
    }
        
    /**
     * Show the first description only when a confident id account exists
     */
    private void updateVisibility() {
        if (AccountUtil.hasConfidentIdAccount()) {
            this.descLayout1.setVisibility(View.VISIBLE);
        } else {
            this.descLayout1.setVisibility(View.GONE);
        }
        
        // The second block is hidden on every call, whatever accounts exist.
        this.descLayout2.setVisibility(View.GONE);
    }

    /**
     * Init the layout view
     * @param ctx Context
     */
    private void initView(Context ctx) {

        LayoutInflater layoutInflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = layoutInflater.inflate(
                R.layout.nloginresource_view_simpleid_description, this, false);

        addView(view);

        this.descLayout1 = (LinearLayout) findViewById(R.id.nloginglobal_simpleid_description_view_layout_desc1);
        this.descLayout2 = (LinearLayout) findViewById(R.id.nloginglobal_simpleid_description_view_layout_desc2);
        this.descText = (TextView) findViewById(R.id.nloginglobal_simpleid_description_view_tv_desc1);

        // The string resource holds HTML markup, which Html.fromHtml turns into styled text.
        descText.setText(Html.fromHtml(ctx.getString(R.string.nloginglobal_simple_id_str_desc1)));
        
        updateVisibility();
    }
    
    /**
     * Each call rechecks AccountUtil, so the first block tracks the current account state whenever
     * the host resumes.
     */
    public void onResume() {
        updateVisibility();
    }
}
