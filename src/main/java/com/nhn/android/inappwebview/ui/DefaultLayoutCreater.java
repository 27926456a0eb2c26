/*
 * Builds a screen for an in-app web page as a RelativeLayout: a head frame on top, a tail frame on
 * the bottom, and a body between them that either comes from a ViewAdapter or is a white frame
 * wrapping the owner WebView. Optional bottom-left and bottom-right buttons and head/tail overlay
 * views are stacked over that layout. createView asks the adapter for every part in a single pass
 * and keeps the created frames in public fields for later access.
 */
package com.nhn.android.inappwebview.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.nhn.android.search.R;
import com.nhn.webkit.SystemInfoWeb;
import com.nhn.webkit.WebView;

public class DefaultLayoutCreater {

    /**
     * Reassigned on every createView call, so these refer to the frames and body of the most
     * recently built layout only.
     */
    public FrameLayout headView = null;
    public FrameLayout tailView = null;
    public ViewGroup bodyView = null;

    int topMargin = 0;

    /**
     * Used only when the adapter supplies no body: a value above 0 replaces the default
     * MATCH_PARENT body height in pixels; 0 or less leaves it unchanged.
     */
    public int bodyHeight = 0;

    /**
     * Returns the root RelativeLayout; the caller attaches it. Head and tail content is requested
     * with its frame as parent, the body with the root, and overlays and buttons with a null
     * parent.
     */
    public View createView(Context context, WebView ownerWebView, ViewAdapter adapter) {

        RelativeLayout rl = new RelativeLayout(context);
        headView = new FrameLayout(context);
        tailView = new FrameLayout(context);

        View orgHeadView = adapter.getHeadView(headView);
        View orgTailView = adapter.getTailView(tailView);
        View overayHeadView = adapter.getOverayHeadView(null);
        View overayTailView = adapter.getOverayTailView(null);

        // A null head or tail leaves its empty frame GONE so it takes no space in the layout, yet
        // the frame is still added to the root further down.
        if (orgHeadView != null) {
            headView.addView(orgHeadView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            headView.setVisibility(View.VISIBLE);
        } else {
            headView.setVisibility(View.GONE);
        }

        if (orgTailView != null) {
            tailView.addView(orgTailView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            tailView.setVisibility(View.VISIBLE);
        } else {
            tailView.setVisibility(View.GONE);
        }

        // The body is anchored by resource id below the head frame and above the tail frame, so it
        // fills whatever height those two leave.
        LayoutParams bodyViewLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        bodyViewLayoutParams.addRule(RelativeLayout.BELOW, R.id.headView);
        bodyViewLayoutParams.addRule(RelativeLayout.ABOVE, R.id.tailView);

        headView.setId(R.id.headView);
        tailView.setId(R.id.tailView);

        View orgBodyView = adapter.getBodyView(rl, ownerWebView);

        if (orgBodyView != null) {

            // An adapter body must be a ViewGroup; any other View fails this cast with a
            // ClassCastException.
            bodyView = (ViewGroup)orgBodyView;
            bodyView.setId(R.id.bodyView);

            rl.addView(bodyView, bodyViewLayoutParams);

        } else {

            // orgBodyView가 null인 경우 기본 바디화면 생성

            bodyView = new FrameLayout(context);
            bodyView.setId(R.id.bodyView);
            bodyView.setBackgroundColor(Color.WHITE);

            if (bodyHeight > 0) {
                bodyViewLayoutParams.height = bodyHeight;
            }

            rl.addView(bodyView, bodyViewLayoutParams);
            // A View can have only one parent, so the WebView is detached from any earlier
            // ViewGroup before it is added; otherwise addView would throw IllegalStateException.
            View webView = ownerWebView.getThis();
            if (webView.getParent() instanceof ViewGroup) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            bodyView.addView(webView);
        }

        // 좌측 하단 Button 구성
        View leftButton = adapter.getLeftButton(null);
        if (leftButton != null) {
            // A button that already carries layout params keeps its own placement; one without
            // params is pinned to the bottom-left corner at its natural size.
            if (leftButton.getLayoutParams() == null) {
                LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                rl.addView(leftButton, layoutParams);
            } else {
                rl.addView(leftButton);
            }
        }

        // 우측 하단 Button 구성
        View rightButton = adapter.getRightButton(null);
        if (rightButton != null) {
            if (rightButton.getLayoutParams() == null) {
                LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                // Default bottom and right margin of 10 dp, converted to pixels for this context's
                // screen.
                int margin = 10;
                layoutParams.bottomMargin = SystemInfoWeb.dp2px(context, margin);
                layoutParams.rightMargin = layoutParams.bottomMargin;
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                rl.addView(rightButton, layoutParams);
            } else {
                rl.addView(rightButton);
            }
        }

        // rl에 headView 삽입
        LayoutParams headViewLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        headViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        // The body is always the root's first child, so index 1 places the head directly after it;
        // the buttons added earlier shift behind the head and tail and so draw above them.
        rl.addView(headView, 1, headViewLayoutParams);

        // rl에 tailView 삽입
        LayoutParams tailViewLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        tailViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        // Index 2 follows the head; with no buttons the root then holds exactly body, head, tail.
        rl.addView(tailView, 2, tailViewLayoutParams);

        // Overlays are added last so they draw over everything, and they align to the parent edges
        // rather than to the frames, so they never push the body.
        if (overayHeadView != null) {
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            overayHeadView.setLayoutParams(params);
            rl.addView(overayHeadView);
        }
        if (overayTailView != null) {
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            overayTailView.setLayoutParams(params);
            rl.addView(overayTailView);
        }
        return rl;
    }

    /**
     * Each method returns the view for one slot or null to leave that slot empty; for the body,
     * null selects the default white frame holding the WebView.
     */
    public interface ViewAdapter {

        View getHeadView(View parent);
        View getBodyView(View parent, WebView ownerWebView);
        View getTailView(View parent);
        View getOverayHeadView(View parent);
        View getOverayTailView(View parent);
        View getRightButton(View parent);
        View getLeftButton(View parent);
    }
}
