/*
 * Row view for the edit list. It inflates a layout with a thumbnail, title, badge and a Lottie
 * check mark over a background, and it shows whether its PanelItem is visible. A tap flips the
 * item's visible flag through setChecked, which writes the flag to the item, updates the check UI
 * with or without animation, notifies the CheckListener and sends a click log. setUIData loads the
 * thumbnail through the shared EditAdapterHolder cache. When an order index is set, it also plays
 * a one-time entrance animation staggered by that index.
 */
package com.nhn.android.search.ui.edit.manage;

import android.content.Context;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.nhn.android.baseui.ScreenInfo;
import com.nhn.android.search.R;
import com.nhn.android.search.dao.mainv2.PanelData;
import com.nhn.android.search.stats.NClickTracker;
import com.nhn.android.search.ui.edit.PanelItem;
import com.nhn.android.search.ui.edit.PanelItemView;

public class EditItemView extends PanelItemView implements View.OnClickListener {
    View rootView = null;
    ImageView thumbView = null;
    ImageView badgeView3 = null;
    TextView titleView = null;

    LottieAnimationView checkAnimation = null;
    View checkBackground = null;

    public interface CheckListener {
        void onChecked(EditItemView view, boolean checked);
    }

    private static final int DEFAULT_HEIGHT = ScreenInfo.dp2px(96);

    public EditItemView(Context context) {
        super(context, null);

        initViews();
    }

    int orderIndex;
    int itemHeight = DEFAULT_HEIGHT;

    @Override
    protected void initViews() {
        // The rootView check makes repeated calls inflate the layout only once.
        if (rootView == null) {
            View theView = View.inflate(getContext(), R.layout.panel_edit_item, null);

            thumbView = (ImageView)theView.findViewById(R.id.ui_thumb_view);
            titleView = (TextView)theView.findViewById(R.id.ui_title_view);
            badgeView3 = (ImageView)theView.findViewById(R.id.ui_badge_view3);
            setBadgeView(badgeView3);
            setBadgeResPostFix("_thumb");

            checkAnimation = (LottieAnimationView)theView.findViewById(R.id.ui_check_animation_view);
            checkBackground = theView.findViewById(R.id.ui_check_bg);

            setOnClickListener(this);
            setClickable(true);
            addView(theView);

            // -1 means no entrance animation is pending for the next setUIData.
            orderIndex = -1;

            rootView = theView;
        }
    }

    boolean animatePending = false;

    public void setAnimatePending(boolean on) {
        animatePending = on;
    }

    public void setChecked(boolean checked, boolean animated, boolean sendEvent) {
        PanelItem item = getUIData();
        if (item != null) {
            // The item's visible flag is updated first and always, even when the check UI is
            // already in the requested state.
            item.setVisible(checked);

            if (checked) {
                // The background's alpha stands for the shown state, 1 for checked and 0 for
                // unchecked. If it already matches, the UI is left alone; a value partway through
                // a fade triggers the transition again.
                if (checkBackground.getAlpha() != 1) {
                    checkAnimation.setAnimation("checkAni.json");

                    // animatePending lets the adapter ask for animation even on a non-animated
                    // call. It is used up by the first animated transition.
                    if (animated || animatePending) {
                        checkAnimation.playAnimation();

                        checkBackground.animate().setDuration(300).alpha(1).setInterpolator(new DecelerateInterpolator(1.5f)).start();

                        animatePending = false;
                    } else {
                        // Jumps straight to the final frame so a bind shows the checked state
                        // without playing the animation.
                        checkAnimation.setProgress(1);
                        checkBackground.setAlpha(1);
                    }
                }
            } else {
                if (checkBackground.getAlpha() != 0) {
                    if (animated || animatePending) {
                        checkAnimation.cancelAnimation();

                        checkBackground.animate().setDuration(300).alpha(0).setInterpolator(new DecelerateInterpolator(1.5f)).start();

                        animatePending = false;
                    } else {
                        checkAnimation.setProgress(0);
                        checkBackground.setAlpha(0);
                    }
                }
            }

            // sendEvent is false when binding through setOnUI, so loading data does not report a
            // selection change.
            if (checkListener != null && sendEvent) {
                checkListener.onChecked(this, checked);
            }
        }
    }

    @Override
    public void onClick(View view) {
        PanelItem item = getUIData();
        if (item != null) {
            boolean targetState = !item.isVisible();

            // Setting the flag forces animation. Clearing it afterwards keeps it false even when
            // setChecked made no visual change and so did not clear it.
            setAnimatePending(true);
            setChecked(targetState, true, true);
            setAnimatePending(false);

            // nlog
            PanelData pData = item.getPanelData();
            if (pData != null) {
                // The log code is built from "hca" plus "on" or "off" for the new state.
                String nClkCode = pData.getNClkCode("hca", targetState ? "on" : "off");
                NClickTracker.getInstance().sendClick(nClkCode);
            }
        }
    }

    public void setHeight(int height) {
        itemHeight = height;

        if (thumbView != null) {
            // Only the thumbnail's layout height follows itemHeight; the rest of the row is sized
            // by its layout.
            thumbView.getLayoutParams().height = itemHeight;
        }
    }

    CheckListener checkListener;
    public void setListener(CheckListener listener) {
        checkListener = listener;
    }

    @Override
    protected void setOnUI(boolean on) {
        // Called while binding data: no animation and no listener event.
        setChecked(on, false, false);
    }

    @Override
    protected void setSectionStatusUI(boolean enabled) {
        // edit 모드에서는 처리하지 않는다.
    }

    @Override
    protected void setTitleUI(String text) {
        if (titleView != null) {
            titleView.setText(text);
        }
    }

    public void setOrder(int orderIdx) {
        orderIndex = orderIdx;
    }

    @Override
    public void setUIData(PanelItem item) {
        super.setUIData(item);

        if (thumbView != null && item != null) {
            if (item != null) {
                String thumbUrl = item.getThumbUrl();

                if (thumbUrl != null) {
                    EditAdapterHolder.getInstance(getContext()).displayImage(
                            thumbUrl,
                            thumbView,
                            R.drawable.panelbox_ico96);
                } else {
                    thumbView.setImageResource(R.drawable.panelbox_ico96);
                }

                // Example: orderIndex 5 fades and scales the row in from 0.8 over 400 ms after a
                // 100 ms delay. Resetting the index to -1 stops later binds from replaying the
                // animation unless setOrder sets it again, which the adapter does on each getView.
                if (orderIndex > -1) {
                    rootView.setAlpha(0);
                    rootView.setScaleX(0.8f);
                    rootView.setScaleY(0.8f);
                    rootView.animate().setDuration(400).
                        scaleX(1).scaleY(1).alpha(1).
                            setInterpolator(new DecelerateInterpolator(1.5f)).
                            setStartDelay(orderIndex * 20).start();

                    orderIndex = -1;
                }
            } else {
                thumbView.setImageBitmap(null);
            }
        }
    }
}
