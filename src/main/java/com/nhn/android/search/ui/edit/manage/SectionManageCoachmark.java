package com.nhn.android.search.ui.edit.manage;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nhn.android.baseui.ScreenInfo;
import com.nhn.android.login.R;
import com.nhn.android.search.ui.edit.PanelItem;

/**
 * 섹션 관리 코치마크 뷰
 * 첫 두 아이템의 순서를 바꾸는 동작을 시연한다.
 */
public class SectionManageCoachmark extends RelativeLayout {

    boolean showing = false;       // 현재 표시 중 여부
    boolean dismissed = false;     // 숨김 처리 여부

    // 인플레이트된 레이아웃의 자식 뷰 참조
    View dimOverlayView;
    View normalItemView;
    View dragOriginView;
    View dragUnderView;
    View arrowView;
    View bubbleView;
    View bubbleTextView;
    View finalTipView;
    View titleLabelView;
    View sideBadgeView;
    View subtitleView;
    View dismissHintView;
    View footerView;

    public SectionManageCoachmark(Context context) {
        super(context);
    }

    public SectionManageCoachmark(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 아이템 카드 뷰 바인딩
     * 제목, 뱃지, 내 섹션 마커 설정
     *
     * @param view         바인딩할 아이템 뷰
     * @param title        아이템 제목
     * @param badgeResId   뱃지 리소스 ID (없으면 0)
     * @param showMySection  '내 섹션' 마커 표시 여부
     */
    private void bindItemView(View view, String title, int badgeResId, boolean showMySection) {
        if (view == null) return;

        // 텍스트 바인딩
        View titleView = view.findViewById(R.id.item_title_text);
        if (titleView instanceof TextView) {
            ((TextView) titleView).setText(title);
        }

        // 뱃지
        View badge = view.findViewById(R.id.item_badge);
        if (badge != null) {
            // 0 means no badge and hides it. A nonzero id on a view that is not an ImageView
            // leaves the badge untouched.
            if (badgeResId != 0) {
                if (badge instanceof ImageView) {
                    ((ImageView) badge).setImageResource(badgeResId);
                    badge.setVisibility(View.VISIBLE);
                }
            } else {
                badge.setVisibility(View.GONE);
            }
        }

        // 내 섹션 마커
        View mySectionMark = view.findViewById(R.id.section_mark_layout);
        if (mySectionMark != null) {
            mySectionMark.setVisibility(showMySection ? View.VISIBLE : View.GONE);
        }

        // The copy's drawable state stops following its parent's, and any padding from the layout
        // is cleared.
        view.setDuplicateParentStateEnabled(false);
        view.setPadding(0, 0, 0, 0);
    }

    /**
     * 카피 뷰의 위치 설정
     *
     * @param view   카피 뷰
     * @param xy     x, y 좌표 [2]
     */
    private void setViewPosition(View view, int[] xy) {
        // Needs at least two entries; otherwise the view keeps its current translation.
        if (view == null || xy == null || xy.length < 2) return;

        view.setTranslationX(xy[0]);
        view.setTranslationY(xy[1]);
    }

    // Inflate coach mark view from layout and bind child references
    private void inflateCoachmarkViews() {
        View root = inflate(getContext(), R.layout.section_edit_coachmark, null);

        dimOverlayView = root.findViewById(R.id.coachmark_dim_overlay);
        // Start with fully transparent so layoutCoachmarks() can fade in smoothly
        dimOverlayView.setAlpha(0f);
        // All children start at alpha 0. layoutCoachmarks() makes the arrow and bubble opaque
        // directly and animates only the tip and the overlay.
        arrowView = root.findViewById(R.id.drag_arrow);
        arrowView.setAlpha(0f);
        bubbleView = root.findViewById(R.id.drag_bubble);
        bubbleView.setAlpha(0f);
        bubbleTextView = root.findViewById(R.id.bubble_text);
        bubbleTextView.setAlpha(0f);
        dragOriginView = root.findViewById(R.id.drag_origin_item);
        dragOriginView.setAlpha(0f);
        dragUnderView = root.findViewById(R.id.drag_item_under);
        dragUnderView.setAlpha(0f);
        normalItemView = root.findViewById(R.id.drag_normal_item);
        normalItemView.setAlpha(0f);
        finalTipView = root.findViewById(R.id.final_tip);
        finalTipView.setAlpha(0f);
        titleLabelView = root.findViewById(R.id.drag_title_label);
        titleLabelView.setAlpha(0f);
        sideBadgeView = root.findViewById(R.id.drag_side_badge);
        sideBadgeView.setAlpha(0f);
        subtitleView = root.findViewById(R.id.drag_subtitle);
        subtitleView.setAlpha(0f);
        dismissHintView = root.findViewById(R.id.dismiss_hint);
        dismissHintView.setAlpha(0f);
        footerView = root.findViewById(R.id.coachmark_footer);
        footerView.setAlpha(0f);
        addView(root);
    }

    // Style drag origin: show order label, hide content & rotating view, disabled
    private void setDragOriginUI(View view) {
        if (view == null) return;
        View content = view.findViewById(R.id.content_container);
        content.setVisibility(View.INVISIBLE);
        View order = view.findViewById(R.id.item_order);
        order.setVisibility(View.VISIBLE);
        View rotating = view.findViewById(R.id.rotating_view);
        rotating.setVisibility(View.INVISIBLE);
        view.setSelected(true);
        // Matches SectionManageMyItem.setDraggingState(): selected, disabled, and the order label
        // shown in place of the content.
        view.setEnabled(false);
    }

    // Style drag under: "1" order label, hide content & rotating view, enabled
    private void setDragUnderUI(View view) {
        if (view == null) return;
        TextView orderText = (TextView) view.findViewById(R.id.item_order);
        orderText.setText("1");
        View content = view.findViewById(R.id.content_container);
        content.setVisibility(View.INVISIBLE);
        View order = view.findViewById(R.id.item_order);
        order.setVisibility(View.VISIBLE);
        View rotating = view.findViewById(R.id.rotating_view);
        rotating.setVisibility(View.INVISIBLE);
        view.setSelected(true);
        // Matches SectionManageMyItem.setDropTargetState(). The label is "1" because this copy
        // sits on the first slot.
        view.setEnabled(true);
    }

    // Style normal item: item frame background
    private void setNormalUI(View view) {
        if (view == null) return;
        view.setBackgroundResource(R.drawable.bg_draggable_item_frame);
    }

    /**
     * 코치마크 숨기기
     */
    public void hide() {
        // dismissed is never cleared in this class. After hide(), a later layoutCoachmarks() call
        // still positions views but starts no animation.
        dismissed = true;
        showing = false;
        setVisibility(View.GONE);
    }

    /**
     * 코치마크 표시
     *
     * @param panel      아이템 패널 (아이템 위치 좌표 계산용)
     * @param rootLayout 좌표 기준 뷰
     */
    public void show(final SectionFlexboxLayout panel, final View rootLayout) {
        // With no panel nothing is inflated and showing stays false.
        if (panel == null) return;

        showing = true;
        inflateCoachmarkViews();

        // 탭하면 dismiss
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });

        // 레이아웃 완료 후 좌표 계산하고 애니메이션 시작
        postDelayed(new Runnable() {
            @Override
            public void run() {
                layoutCoachmarks(panel, rootLayout);
            }
        }, 500L);
    }

    /**
     * 코치마크 레이아웃 계산 및 애니메이션
     *
     * @param panel      아이템 패널
     * @param rootLayout 루트 레이아웃 (좌표 offset)
     */
    public void layoutCoachmarks(SectionFlexboxLayout panel, View rootLayout) {
        if (panel == null) return;

        int[] panelLocation = new int[2];
        panel.getLocationInWindow(panelLocation);

        // 패널의 첫 두 아이템
        SectionManageMyItem firstItem = panel.getItemAt(0);
        SectionManageMyItem secondItem = panel.getItemAt(1);
        if (firstItem == null) return;

        // 첫 번째 아이템 좌표 및 정보
        int[] firstLocInPanel = null;
        int firstBadgeRes = 0;
        boolean firstShowMark = false;
        if (firstItem != null) {
            firstLocInPanel = new int[2];
            firstItem.getLocationOnScreen(firstLocInPanel);
            firstBadgeRes = firstItem.getBadgeResId();
            PanelItem firstPanelItem = firstItem.getUIData();
            if (firstPanelItem != null) {
                firstShowMark = firstPanelItem.isMySection();
            }
        }

        // 두 번째 아이템 좌표 및 정보
        int[] secondLocInPanel = null;
        int secondBadgeRes = 0;
        boolean secondShowMark = false;
        if (secondItem != null) {
            secondLocInPanel = new int[2];
            secondItem.getLocationOnScreen(secondLocInPanel);
            secondBadgeRes = secondItem.getBadgeResId();
            PanelItem secondPanelItem = secondItem.getUIData();
            if (secondPanelItem != null) {
                secondShowMark = secondPanelItem.isMySection();
                if (!secondPanelItem.isEnabled()) {
                    // A disabled second item is treated as absent for title, badge and mark. Its
                    // screen location is kept, so the copy still lands on its slot while the title
                    // falls back below.
                    secondItem = null; // 비활성이면 무시
                    secondBadgeRes = 0;
                    secondShowMark = false;
                }
            }
        } else {
            // 두 번째 아이템이 없으면 첫 번째 아이템 오른쪽 자리를 사용
            secondLocInPanel = new int[2];
            // Without a second item the target slot is the first item's right edge on the same
            // row. For example, left 40 px and width 160 px give x 200.
            secondLocInPanel[0] = firstLocInPanel[0] + firstItem.getWidth();
            secondLocInPanel[1] = firstLocInPanel[1];
        }

        // rootLayout 좌표 계산
        int[] rootLocation = new int[2];
        if (rootLayout != null) {
            rootLayout.getLocationOnScreen(rootLocation);
        } else {
            rootLocation[0] = 0;
            rootLocation[1] = 0;
        }

        int headerPadding = ScreenInfo.dp2px(5);
        int firstX = firstLocInPanel[0] + headerPadding;
        // Only Y is shifted by rootLayout's screen position; X stays in screen coordinates. With
        // headerPadding of 10 px, an item at screen (40, 300) and rootLayout at (0, 200) give (50,
        // 110).
        int firstY = (firstLocInPanel[1] - rootLocation[1]) + headerPadding;
        int secondX = secondLocInPanel[0] + headerPadding;
        int secondY = (secondLocInPanel[1] - rootLocation[1]) + headerPadding;

        // 동적으로 이름 결정 (실제 데이터 기반)
        String item1Title = firstItem.getUIData().getTitle();
        String item2Title = null;
        if (secondItem != null) {
            item2Title = secondItem.getUIData().getTitle();
        } else {
            // With no usable second item, the label is a fixed default chosen to differ from the
            // first item's title.
            if ("연예".equals(item1Title)) {
                item2Title = "뉴스"; // 기본값
            } else {
                item2Title = "연예"; // 기본값
            }
        }

        int[] itemXY = {firstX, firstY};
        int[] secondXY = {secondX, secondY};

        // Kept final because the animation listener reads it later.
        final int secondItemX = secondXY[0];

        final int touchOffsetX = ScreenInfo.dp2px(10);
        final int touchOffsetY = ScreenInfo.dp2px(10);

        // 첫 번째 아이템 기준 X 좌표 (터치 offset 반영)
        final int handX = itemXY[0] - touchOffsetX;

        // 화살표 좌표 (두 번째 아이템 기준)
        int arrowX = secondXY[0] - touchOffsetX;
        // The arrow sits 10 dp above the second item and is shifted left by the touch offset.
        int arrowY = secondXY[1] - ScreenInfo.dp2px(10);

        // Step 1: Arrow
        arrowView.setTranslationX(arrowX);
        arrowView.setTranslationY(arrowY);
        arrowView.setAlpha(1f);

        // Step 2: bubble at touch point
        bindItemView(bubbleView, item2Title, secondBadgeRes, secondShowMark);
        setNormalUI(bubbleView);
        // Until the overlay fade ends, the bubble sits at the bare touch offset and not over an
        // item.
        bubbleView.setTranslationX(touchOffsetX);
        bubbleView.setTranslationY(touchOffsetY);
        bubbleView.setAlpha(1f);
        // Bind bubble text with badge + title, like normal item view
        bubbleTextView.setAlpha(0f);
        TextView bubbleTitle = (TextView) bubbleTextView.findViewById(R.id.item_title_text);
        bubbleTitle.setText(item2Title);
        // Show badge if applicable
        if (secondBadgeRes != 0) {
            View badge = bubbleTextView.findViewById(R.id.item_badge);
            if (badge instanceof ImageView) {
                ((ImageView) badge).setImageResource(secondBadgeRes);
                badge.setVisibility(View.VISIBLE);
            }
        }
        // Show 내 섹션 mark on bubble if applicable
        if (secondShowMark) {
            View mark = bubbleTextView.findViewById(R.id.section_mark_layout);
            mark.setVisibility(View.VISIBLE);
        }

        // 카피 뷰 데이터 바인딩 (위치 설정도 여기서)
        bindItemView(dragOriginView, item2Title, secondBadgeRes, secondShowMark);
        setViewPosition(dragOriginView, secondXY);
        setDragOriginUI(dragOriginView);

        bindItemView(dragUnderView, item1Title, firstBadgeRes, firstShowMark);
        setViewPosition(dragUnderView, itemXY);
        setDragUnderUI(dragUnderView);

        bindItemView(normalItemView, item1Title, firstBadgeRes, firstShowMark);
        setViewPosition(normalItemView, itemXY);
        setNormalUI(normalItemView);

        // Step 3: Final tip under the second item
        int arrowToItemDistance = ScreenInfo.dp2px(20);
        int finalArrowX = secondXY[0] + arrowToItemDistance;
        final int firstTipX = itemXY[0] + arrowToItemDistance;
        // The tip sits 24 dp below the second item's top and keeps that Y when it later slides to
        // the first item.
        final int finalTipY = secondXY[1] + ScreenInfo.dp2px(24);

        finalTipView.setTranslationX(finalArrowX);
        finalTipView.setTranslationY(finalTipY);

        // Animate the final tip, then the dim overlay
        if (dismissed) return;
        finalTipView.animate()
                .alpha(1f)
                .setDuration(400L)
                .setInterpolator(new DecelerateInterpolator(1.5f))
                .start();

        if (!dismissed) {
            final DecelerateInterpolator interp = new DecelerateInterpolator(1.5f);
            dimOverlayView.animate().alpha(1f)
                    .setDuration(300L)
                    .setInterpolator(interp)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // hide() can run during the 300 ms overlay fade. Without this check
                            // the bubble and tip would start moving on a view that is already
                            // gone.
                            if (dismissed) return;
                            // 두 번째 아이템 자리에서 첫 번째 아이템 자리로 옮긴다
                            bubbleView.setTranslationX(secondItemX);
                            bubbleView.animate().translationX(handX).translationY(touchOffsetY)
                                    .setDuration(300).setInterpolator(interp).setListener(null).start();
                            // 팁도 첫 번째 아이템 아래로 옮긴다
                            finalTipView.animate().translationX(firstTipX).translationY(finalTipY)
                                    .setDuration(300).setInterpolator(interp).setListener(null).start();
                        }
                    }).start();
        }

    }

}
