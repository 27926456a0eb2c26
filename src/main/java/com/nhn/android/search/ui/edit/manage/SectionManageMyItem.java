/*
 * Draws one section card on the manage screen and keeps its look in step with the bound
 * PanelItem's visible flag. A tap flips that flag through setChecked. setChecked animates the card
 * between an expanded state (full background, upright rotating view, wide right padding) and a
 * collapsed one (faded, rotated 45 degrees, narrow padding), then notifies the ItemEventListener.
 * During drag and drop the card switches among normal, dragging and drop-target states, where the
 * latter two replace the content with a 1-based order label. A drop onto another card reports the
 * dragged local state and this card to the listener. An optional attach animation pops the card in
 * after a delay set by setAddOrder.
 */
package com.nhn.android.search.ui.edit.manage;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.os.Build;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.nhn.android.baseui.ScreenInfo;
import com.nhn.android.login.R;
import com.nhn.android.search.dao.mainv2.PanelData;
import com.nhn.android.search.stats.NClickTracker;
import com.nhn.android.search.ui.edit.PanelItem;
import com.nhn.android.search.ui.edit.PanelItemView;

/**
 * 섹션 관리 화면의 내 아이템 뷰
 */

public class SectionManageMyItem extends PanelItemView implements View.OnClickListener {

    // 애니메이션 전략 상수
    public static enum AttachedAnimType {
        None,
        Pop,
        ShowUp;
    }

    /**
     * Check changes arrive here only through setChecked, because data-driven updates pass
     * sendEvent as false. Drops onto a card other than the dragged one arrive through
     * onItemDropped.
     */
    public static interface ItemEventListener {

        public void onItemSelected(final SectionManageMyItem item);

        public void onItemRemoved(final SectionManageMyItem item);

        public void onItemDropped(final Object sourceObject, final SectionManageMyItem destItem);

        public void onItemCheckChanged(final SectionManageMyItem item, boolean selected);

    }

    protected View contentContainer;        // content container view
    protected TextView titleText;           // item text to display
    protected View backgroundView;          // item background view
    protected View rotatingView;            // rotating view
    protected ImageView badgeImageView;
    protected View newMarkView;            // '내 섹션' 마크
    protected TextView orderText;           // to display numeric order label when dragging
    protected View itemView;
    /**
     * Follows the last expand or collapse, and decides whether the state methods touch the
     * background alpha.
     */
    protected boolean checked = false;

    /**
     * Alpha that animateIn restores. It is captured before onAttachedToWindow zeroes the view for
     * a pop.
     */
    protected float savedAlpha = 1.0f;

    protected ItemEventListener eventListener;

    /**
     * Right padding of the content container: 30dp when expanded, 11dp when collapsed, both set in
     * inflateLayout.
     */
    protected int expandedPadding;
    protected int collapsedPadding;

    private AttachedAnimType animType = AttachedAnimType.None;
    /**
     * Stagger index for animateIn, whose start delay is 100 ms times this value; for example,
     * order 3 waits 300 ms. The value -1 marks the attach animation as already run.
     */
    private int addOrder = 0;

    public SectionManageMyItem(Context context) {
        super(context, null);
    }

    /**
     * The padding change waits until the 200 ms fade ends, so the width jumps only after the card
     * has faded. checked, however, is set at once.
     */
    private void collapseContent() {
        DecelerateInterpolator interp = new DecelerateInterpolator(1.5f);

        if (rotatingView != null) {
            rotatingView.animate().setDuration(200).alpha(0.2f).rotation(45).setInterpolator(interp).start();
        }

        backgroundView.animate().setDuration(200).alpha(0.2f).setInterpolator(interp).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                contentContainer.setPadding(contentContainer.getPaddingLeft(), contentContainer.getPaddingTop(), collapsedPadding, contentContainer.getPaddingBottom());
            }
        }).start();
        checked = false;
    }

    /**
     * Reverses collapseContent: fades back to full alpha, rotates upright, then widens the
     * padding.
     */
    private void expandContent() {
        DecelerateInterpolator interp = new DecelerateInterpolator(1.5f);

        if (rotatingView != null) {
            rotatingView.animate().setDuration(200).rotation(0).alpha(1f).setInterpolator(interp).start();
        }

        backgroundView.animate().setDuration(200).alpha(1.0f).setInterpolator(interp).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                contentContainer.setPadding(contentContainer.getPaddingLeft(), contentContainer.getPaddingTop(), expandedPadding, contentContainer.getPaddingBottom());
            }
        }).start();
        checked = true;
    }

    /**
     * Animates from the zero alpha and scale set in onAttachedToWindow back to scale 1 and
     * savedAlpha. Setting addOrder to -1 afterwards keeps it to one run per setAddOrder call.
     */
    private void animateIn() {
        // 만약 애니메이션을 처리하지 않았다면 아래 조건문에 걸려서 애니메이션을 처리
        if (addOrder != -1) {
            itemView.animate()
                    .setDuration(400)
                    .alpha(savedAlpha)
                    .scaleX(1).scaleY(1)
                    .setStartDelay(100 * addOrder)
                    .setInterpolator(new DecelerateInterpolator(1.5f))
                    .start();
            addOrder = -1;
        }
    }

    /**
     * Fades to 0 over 100 ms and then removes the card from its parent. The -1 check stops it from
     * running after animateIn has already run.
     */
    private void animateOut() {
        // 만약 애니메이션을 처리하지 않았다면 아래 조건문에 걸려서 애니메이션을 처리
        if (addOrder != -1) {
            savedAlpha = itemView.getAlpha();
            itemView.animate().alpha(0f)
                    .setDuration(100)
                    .setInterpolator(new DecelerateInterpolator(1.5f))
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            ((ViewGroup)getParent()).removeView(SectionManageMyItem.this);
                        }
                    }).start();
        }
    }

    @Override
    protected void initViews() {
        inflateLayout(R.layout.section_manage_item_view);

        // Must follow inflateLayout(), which assigns badgeImageView.
        setBadgeView(badgeImageView);

        // Taps go to onClick in this class, which toggles the checked state.
        setClickable(true);
        setOnClickListener(this);
    }

    /**
     * Inflates with no parent and adds the result as a child, keeping the child references the
     * state methods rely on. itemView is the view that the attach animations move.
     */
    protected void inflateLayout(int resId) {
        View infaltedLayout = inflate(getContext(), resId, null);
        backgroundView = infaltedLayout.findViewById(R.id.background);
        contentContainer = infaltedLayout.findViewById(R.id.content_container);
        titleText = (TextView) infaltedLayout.findViewById(R.id.item_title_text);
        badgeImageView = (ImageView) infaltedLayout.findViewById(R.id.item_badge);
        newMarkView = infaltedLayout.findViewById(R.id.section_mark_layout);

        rotatingView = infaltedLayout.findViewById(R.id.rotating_view);
        contentContainer.setVisibility(View.VISIBLE);
        orderText = (TextView) infaltedLayout.findViewById(R.id.item_order);

        expandedPadding = ScreenInfo.dp2px(30);
        collapsedPadding = ScreenInfo.dp2px(11);

        addView(infaltedLayout);
        itemView = infaltedLayout;
    }

    public void setChecked(boolean checked) {
        applyChecked(checked, true);
    }

    /**
     * Writes the flag into the PanelItem only when it differs, but always runs the expand or
     * collapse animation. With no data bound, nothing changes and no event is sent.
     */
    public void applyChecked(boolean checked, boolean sendEvent) {
        PanelItem item = getUIData();

        if (item != null) {
            if (item.isVisible() != checked) {
                item.setVisible(checked);
            }

            // update UI
            if (checked) {
                expandContent();
            } else {
                collapseContent();
            }

            if (eventListener != null && sendEvent) {
                eventListener.onItemCheckChanged(this,checked);
            }
        }
    }

    /**
     * enabled follows the data's enabled flag, or true with no data. Unchecked cards drop back to
     * 0.2 alpha because the dragging and drop-target states raised it to full.
     */
    protected void setNormalState() {
        setSelected(false);

        PanelItem data = getUIData();
        setEnabled( data == null ? true : data.isEnabled());

        contentContainer.setVisibility(View.VISIBLE);
        orderText.setVisibility(View.INVISIBLE);
        if (rotatingView != null) {
            rotatingView.setVisibility(View.VISIBLE);
        }
        if (!checked) {
            backgroundView.setAlpha(0.2f);

        }
    }

    /**
     * The dragged card shows only its order label and is disabled.
     */
    protected void setDraggingState() {
        setSelected(true);
        setEnabled(false);
        contentContainer.setVisibility(View.INVISIBLE);
        orderText.setVisibility(View.VISIBLE);
        if (rotatingView != null) {
            rotatingView.setVisibility(View.INVISIBLE);
        }
        if (!checked) {
            backgroundView.setAlpha(1.0f);
        }
    }

    /**
     * Same look as the dragging state, but enabled, to mark the card under the pointer as the
     * landing place.
     */
    protected void setDropTargetState() {
        setSelected(true);
        setEnabled(true);
        contentContainer.setVisibility(View.INVISIBLE);
        orderText.setVisibility(View.VISIBLE);
        if (rotatingView != null) {
            rotatingView.setVisibility(View.INVISIBLE);
        }
        if (!checked) {
            backgroundView.setAlpha(1.0f);
        }
    }


    @Override
    protected void onAttachedToWindow() {
        // For a pop, alpha and scale are zeroed before attaching so the card starts hidden, and
        // savedAlpha keeps the value to restore.
        if (animType == AttachedAnimType.Pop) {
            savedAlpha = itemView.getAlpha();
            itemView.setAlpha(0f);
            itemView.setScaleX(0f);
            itemView.setScaleY(0f);
        }

        super.onAttachedToWindow();

        switch (animType) {
            case Pop:
                animateIn();
                break;
            case ShowUp:
                // An item re-added by auto sort shows in its new place; animateOut would remove it.
                animateIn();
                break;
            default:
                break;
        }

        // Reset so that a later detach and re-attach does not replay the animation.
        animType = AttachedAnimType.None;
    }

    @Override
    public void onClick(View v) {

        PanelItem item = getUIData();
        if (item != null) {
            // The new state is the inverse of the item's visible flag, and the click code uses on
            // or off to match it.
            boolean check = !item.isVisible();
            setChecked(check);

            PanelData panel = item.getPanelData();
            if (panel != null) {
                final String actCode = check ? "on" : "off";
                final String nclick = panel.getNClkCode("hcp", actCode);
                NClickTracker.getInstance().sendClick(nclick);
            }
        }


    }

    @Override
    public boolean onDragEvent(DragEvent event) {
        // The local state is the object supplied when the drag began; it is compared by identity
        // with this card.
        final Object draggedItem = event.getLocalState();

        switch (event.getAction()) {
            case DragEvent.ACTION_DRAG_STARTED:
                // Returning true on start lets this card receive the later events of the drag.
                if (draggedItem == this)
                    setDraggingState();
                return true;
            case DragEvent.ACTION_DROP:
                // A drop on the dragged card itself only resets its state; a drop on any other
                // card also tells the listener.
                setNormalState();

                // we should notify drop operation
                if (draggedItem != this && eventListener != null )
                    eventListener.onItemDropped(draggedItem, this);

                // API 24 미만은 상위 클래스 처리로 넘긴다
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    return true;
                break;
            case DragEvent.ACTION_DRAG_ENDED:
                setNormalState();
                break;
            case DragEvent.ACTION_DRAG_ENTERED:
                // Enter and exit on the dragged card itself return false, so it never takes the
                // drop-target look.
                if (draggedItem == this)
                    return false;
                setDropTargetState();
                break;
            case DragEvent.ACTION_DRAG_EXITED:
                if (draggedItem == this)
                    return false;
                setNormalState();
                break;
            default:
                break;
        }

        return super.onDragEvent(event);
    }

    public void setAddOrder(int addOrder) {
        this.addOrder = addOrder;
    }

    public void setAttachedAnimType(AttachedAnimType type) {
        this.animType = type;
    }

    public void setListener(ItemEventListener listener) {
        this.eventListener = listener;
    }

    @Override
    protected void setOnUI(boolean on) {
        applyChecked(on, false);
    }

    /**
     * Stores the 0-based index in the data and shows it 1-based, so setOrder(0) displays 1.
     */
    public void setOrder(int i) {
        PanelItem data = getUIData();
        if (data != null) {
            data.setIndex(i);
        }

        orderText.setText("" + (i + 1));
    }

    /**
     * Off gives a faded, non-clickable, disabled card with an add badge. On restores the expanded
     * padding and full alpha and hides the badge. Neither branch changes checked.
     */
    @Override
    protected void setSectionStatusUI(boolean on) {
        if (!on) {
            if (rotatingView != null) {
                rotatingView.setVisibility(View.GONE);
            }
            contentContainer.setPadding(contentContainer.getPaddingLeft(), contentContainer.getPaddingTop(), collapsedPadding, contentContainer.getPaddingBottom());
            backgroundView.setAlpha(0.2f);
            if (badgeImageView != null) {
                badgeImageView.setImageResource(R.drawable.list_btn_add_section_section_manager);
                badgeImageView.setVisibility(View.VISIBLE);
            }
            setClickable(false);
            setEnabled(false);
            setSelected(false);
        } else {
            if (rotatingView != null) {
                rotatingView.setVisibility(View.VISIBLE);
            }
            contentContainer.setPadding(contentContainer.getPaddingLeft(), contentContainer.getPaddingTop(), expandedPadding, contentContainer.getPaddingBottom());
            backgroundView.setAlpha(1.0f);
            if (rotatingView != null) {
                rotatingView.setAlpha(1.0f);
            }
            if (badgeImageView != null) {
                badgeImageView.setVisibility(View.GONE);
            }
            setClickable(true);
            setEnabled(true);
            setSelected(false);
        }
    }

    @Override
    protected void setTitleUI(String title) {
        titleText.setText(title);
    }

    /**
     * Sets alpha and rotation directly, without animation, to match the item's visibility.
     */
    @Override
    public void setUIData(PanelItem item) {
        super.setUIData(item);
        if (item != null) {
            if (item.isVisible()) {
                backgroundView.setAlpha(1.0f);
                if (rotatingView != null) {
                    rotatingView.setAlpha(1.0f);
                    rotatingView.setRotation(0);
                }
            } else {
                backgroundView.setAlpha(0.2f);
                if (rotatingView != null) {
                    rotatingView.setAlpha(0.2f);
                    rotatingView.setRotation(45);
                }
            }

            // '내 섹션' 마크 표시
            if (item.isMySection()) {
                newMarkView.setVisibility(View.VISIBLE);
            } else {
                newMarkView.setVisibility(View.GONE);
            }

        }


        // Shows index + 1, or 0 when no data is bound; the label stays hidden until a drag state
        // shows it.
        orderText.setText(item == null ? "0" : "" + (1 + item.getIndex()));

        setSelected(false);
        contentContainer.setVisibility(View.VISIBLE);
        orderText.setVisibility(View.INVISIBLE);

    }
}
