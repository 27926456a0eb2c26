/*
 * Stacks up to eight ScreenShotLayout cards along one axis (top margin in portrait, left margin in
 * landscape) and lets touch gestures either tilt a single card sideways or shift the stack like a
 * scroll. Touches go to a GestureDetector; handleSwipe and handleFling then route either to
 * nudgeCard, which rotates one card, or to shiftCard, which rewrites the slot positions and starts
 * the Scroller. onMeasure records the size for the current orientation, refreshes the pivots and
 * spacing, and writes slot positions into layout params when needsLayout is set. Positions are
 * saved to MultiWebViewManager2 with a timestamp on detach and are restored on the next attach if
 * they are under twenty minutes old. initCards must run before attach, because the restore
 * compares cardCount with the saved array length.
 */
package com.nhn.android.search.browser.multiwebview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.nhn.android.baseui.ScreenInfo;
import com.nhn.android.log.Logger;
import com.nhn.android.search.R;

import java.util.Iterator;

/**
 * ScreenShotLayout 카드들을 가지고 있다가 onMeasure에서 위치와 그 속성을 결정한다.
 */
@SuppressLint("NewApi")
public class WebCardHolder extends FrameLayout {

	/**
	 * Marks "no card hit" in hitIndex; hitTestCard returns it when no card contains the touch.
	 */
	static final int DIR_NONE = -1;

	/**
	 * Sizes the slots array. initCards cuts cardCount down to this value when the manager reports
	 * more pages.
	 */
	static final int MAX_CARD = 8;

	/**
	 * Subtracted from the stacking-axis size in getAreaSize and added to each card's leading edge
	 * in hitTestCard. Landscape uses the width constant and portrait uses the height constant.
	 */
	static final float LANDSCAPE_WIDTH_PADDING_DP = 13.33F;
	static final float PORTRAIT_HEIGHT_PADDING_DP = 20F;
	/**
	 * Smallest gap, in dp, kept between a card's position and the next card or the area end when
	 * positions are clamped.
	 */
	static final float PADDING_BETWEEN_CARD_DP = 4F;

	static final int CARD_BOTTOM_DELTA_DP = 0;
	static final int CARD_RIGHT_DELTA_DP = 0;

	/**
	 * A card whose gap to the next card is wider than this many dp is drawn with a full image, and
	 * so is the card before it.
	 */
	static final int MAX_CARD_PADDING_FOR_LIMIT_DP = 100;

	/**
	 * Gap in dp for the tightly packed front cards in setDefaultArrangeInfo, and the minimum gap
	 * used by spreadCards.
	 */
	private static final int SCROLL_DP_PER_SLOT = 4;

	/**
	 * Target gap in dp that spreadCards opens after the chosen card.
	 */
	private static final int SCROLL_DP_PER_WIDTH = 300;
	/**
	 * Twenty minutes in milliseconds (1000 × 60 × 20 = 1,200,000); saved positions older than this
	 * are ignored on attach.
	 */
	private static final long LAST_CARD_SAVE_TIME = 1000 * 60 * 20L;

	/**
	 * Only the first cardCount entries are live. Their positions grow with the index, and the
	 * entry at cardCount − 1 is the card styled as top. removeCard puts a fresh empty CardSlot
	 * into each slot it frees.
	 */
	CardSlot[] slots = new CardSlot[MAX_CARD]; // 리스트 뷰에서 가지고 있어야할 데이터
	int cardCount = 0; // 열려진 페이지의 수
	/**
	 * Set by hitTestCard and read on ACTION_UP, which then resets it to DIR_NONE.
	 */
	int hitIndex = 0; // 터치한 page 의 index
	float swipeOffset = 0;
	boolean isLandscape = false;
	/**
	 * Both flags latch on the first movement of a gesture and are cleared on ACTION_UP. While
	 * either is set, handleSwipe does not reclassify the gesture.
	 */
	boolean isHorizontalSwipe = false; // 좌우 스와이프
	boolean isSwiping = false; // 카드 이동 스와이프
	/**
	 * Set on a size change, after an attach-time restore and after an orientation flip. onMeasure
	 * consumes it and then copies positions into layout params.
	 */
	boolean needsLayout = false;
	/**
	 * Set true by cancelPendingTasks and false when a scroll or save starts. The task posted by
	 * scheduleSave saves only if the flag is true when it runs.
	 */
	boolean isScrollIdle = false;
	GestureDetector gestureDetector = null;
	CardGestureListener gestureListener = null;
	OpenPageListener onOpenListener = null;
	Handler handler = new Handler();
	Scroller scroller = null;
	/**
	 * Kept so cancelPendingTasks can remove a queued save before scrollCardTo queues another.
	 */
	private Runnable pendingScrollTask = null; // 중복스크롤방지
	private Runnable pendingResetTask = null; // 중복스크롤방지
	/**
	 * Unit is dp, not px. setLimitOpenMax sets it from the card count, and shiftCard and
	 * setDefaultArrangeInfo convert it with dp2px.
	 */
	float cardDefaultSpacing = 0f; // 기본 레이아웃 계산시 사용하는 카드 간격(dp)

	/*
	 * Threshold Pivot and Spacing
	 */
	private float activePivotX = -1f;
	/**
	 * The active values are copies of the current orientation's values, made by setPoints on every
	 * exact measure. The −1 start on the per-orientation pivots tells update*Pivots they have not
	 * been computed yet.
	 */
	private float activePivotY = -1f;
	private float portraitPivotX = -1f;
	private float landscapePivotX = -1f;
	private float portraitPivotY = -1f;
	private float landscapePivotY = -1f;

	private float activeThresholdX = -1f;
	private float activeThresholdY = -1f;
	private float activeSpacing = 0f;
	private float portraitSpacing = 0f;
	private float landscapeSpacing = 0f;

	private float portraitThresholdX = -1f;
	private float portraitThresholdY = -1f;
	private float landscapeThresholdX = -1f;
	private float landscapeThresholdY = -1f;
	/**
	 * Lazily computed card sizes in px. A value of 0 or less means "recompute", and onMeasure
	 * zeroes the current orientation's pair whenever its size changes.
	 */
	private float cachedPortraitWidth = 0f;
	private float cachedLandscapeWidth = 0f;
	private float cachedPortraitHeight = 0f;
	private float cachedLandscapeHeight = 0f;
	/**
	 * Both values are in dp, set in the constructor and converted with dp2px where they are used.
	 */
	private float portraitPadding = 0;
	private float landscapePadding = 0;

	/**
	 * Px sizes recorded by onMeasure per orientation; getAreaSize, setLimitOpenMax and the card
	 * size getters read them.
	 */
	private int portraitWidth = 0;
	private int portraitHeight = 0;
	private int landscapeWidth = 0;
	private int landscapeHeight = 0;

	/**
	 * Constructor(Android Basic)
	 * 
	 * @param context
	 */
	@SuppressLint("NewApi")
	public WebCardHolder(final Context context) {
		super(context);

		// A ViewGroup skips its own drawing by default; clearing this flag lets the holder draw.
		setWillNotDraw(false);

		// The slots must be filled before any other method reads slots[i].position or
		// slots[i].card.
		createCardSlots(MAX_CARD);
		isLandscape = ScreenInfo.isLandscape(context);

		scroller = new Scroller(context);

		// Padding is 4 dp plus the shadow width converted to dp. For example, an 8 px shadow at
		// density 2 gives 4 dp, so the padding is 8 dp. If the resource lookup throws, both
		// orientations fall back to 0.
		try {
			portraitPadding = 4.0F
					+ ScreenInfo.px2dp(context.getResources()
							.getDimensionPixelSize(
									R.dimen.shadow_width_horizontal));
			landscapePadding = portraitPadding;
		} catch (Exception e) {
			portraitPadding = 0f;
			landscapePadding = 0f;
		}

	}

	/**
	 * 카드 한 장의 위치 정보
	 */
	class CardSlot {
		/**
		 * Offset in px along the stacking axis: the top margin in portrait, the left margin in
		 * landscape.
		 */
		int position;
		/**
		 * Holds the card's rotation after the last scheduleCardMove. On ACTION_UP, a magnitude of
		 * 15 or more opens the card; anything smaller lets it settle back.
		 */
		float velocity;
		ScreenShotLayout card;
	}

	/**
	 * Damps a tilt step as the card nears 30°. The factor is 1 at 0°, 0.5 at ±15° and 0 from ±30°
	 * onward, so repeated steps approach but cannot pass that angle.
	 */
	private float getFactor(float angle) {
		float factor = 1.0f;

		if (angle != 0) {
			factor -= Math.min(Math.abs(angle), 30f) / 30f;
		}

		return factor;
	}

	/**
	 * Portrait sets only the height and leaves the width at MATCH_PARENT; landscape sets only the
	 * width plus a bottom margin. A null argument is returned unchanged.
	 */
	private FrameLayout.LayoutParams applyCardSize(FrameLayout.LayoutParams params) {
		if (params == null) {
			return null;
		}

		if (!isLandscape) {
			params.height = (int) getCardHeight(false);
			params.leftMargin = ScreenInfo.dp2px(CARD_RIGHT_DELTA_DP);
			params.rightMargin = ScreenInfo.dp2px(CARD_RIGHT_DELTA_DP);
		} else {
			params.width = (int) getCardWidth(true);
			params.bottomMargin = ScreenInfo.dp2px(landscapePadding);
		}

		return params;
	}

	private FrameLayout.LayoutParams createCardLayoutParams() {
		return applyCardSize(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT, Gravity.TOP
						| Gravity.LEFT));
	}

	/**
	 * 카드들을 이동.. 스크롤과 유사..
	 * 
	 * @param index
	 *            : 스와이프 시작 카드의 index
	 * @param forward
	 *            : 스와이프 방향
	 * @param amount
	 *            : 스와이프양
	 * @param isForce
	 *            : fling 에 의한 이동인지 여부
	 */
	private void shiftCard(int index, boolean forward, float amount,
			boolean isForce) {

		// Only the size of the movement is used below; the direction comes from forward. When not
		// flinging, the scroll takes 1 ms per dp moved. For example, 60 px at density 3 is 20 dp,
		// giving 20 ms.
		float offset = Math.abs(amount);
		int openSpacing = ScreenInfo.dp2px(cardDefaultSpacing);
		int minSpacing = ScreenInfo.dp2px(PADDING_BETWEEN_CARD_DP);
		int start = index;
		int duration;

		if (isForce) {
			duration = 500;
		} else {
			duration = (int) (offset / ScreenInfo.dp2px(1.0F));
		}

		if (forward) {

			// Walks back from index past gaps that are already fully open. start stops at the
			// first card whose gap to its predecessor is still narrower than openSpacing.
			for (; start > 0 && gapBetween(start, true) >= openSpacing; start--) {
			}

			// Reaching card 0 means every gap up to index is already open, so nothing can move and
			// the stack bounces instead.
			if (start == 0) {
				bounce(offset, forward);
			} else {

				int moved = 0;

				// If this move would open start's gap past openSpacing, the cards before start are
				// fanned out first so no gap behind it exceeds openSpacing.
				if (offset + slots[start].position - slots[start - 1].position > openSpacing) {
					// If start would land at or beyond start × openSpacing, cards 1..start−1 are
					// set to openSpacing steps from slot 0. offset is then reduced so start lands
					// exactly at that mark.
					if (offset + slots[start].position >= start * openSpacing) {
						for (int i = 1; i < start; i++) {
							slots[i].position = openSpacing + slots[i - 1].position;
						}
						offset = start * openSpacing - slots[start].position;
					} else {
						// Otherwise the predecessors are pulled along one by one, each placed
						// openSpacing behind the card after it, until the moved distance is used
						// up or a gap is already narrow enough.
						float remain = offset;
						int i = start - 1;
						float edge = offset + slots[start].position;
						while (i > 0 && remain > 0f
								&& edge - slots[i].position > openSpacing) {
							slots[i].position = (int) (edge - openSpacing);
							edge = slots[i].position;
							remain -= (float) openSpacing;
							i--;
						}
					}
				}

				// Runs from the last card back to start so each card's successor is final before
				// the minSpacing clamp reads it. The last card is clamped against the area end
				// instead.
				for (int i = cardCount - 1; i >= start; i--) {
					CardSlot slot = slots[i];
					slot.position = (int) (offset + slot.position);

					if (gapBetween(i, false) < minSpacing) {
						if (i == cardCount - 1) {
							slots[i].position = getAreaSize(isLandscape) - minSpacing;
						} else {
							slots[i].position = slots[i + 1].position - minSpacing;
						}
					}
					moved++;
				}

				if (moved > 0) {
					refreshCards();
					scrollCardTo(index, duration);
				}
			}

		} else {

			int first;
			// first ends at the lowest card from 1 to index whose gap to its predecessor is wider
			// than minSpacing, which is the first card that can still close up.
			for (first = 1; first <= index
					&& gapBetween(first, true) <= minSpacing; first++) {
			}

			// Bounces when index is 0 or when every card up to index is already packed at
			// minSpacing.
			if (index != 0 && first <= index) {

				int last;
				// last ends at the highest card above index that is not packed against its
				// successor. If that card's following gap is already fully open, the card after it
				// also moves.
				for (last = cardCount - 1; last > index
						&& gapBetween(last, false) <= minSpacing; last--) {
				}

				if (last < cardCount - 1 && gapBetween(last, false) >= openSpacing) {
					last++;
				}

				// Moving last back could leave the card after it more than openSpacing away. In
				// that case the tail is either reset to an evenly open run ending at the area end,
				// which also reduces offset, or pulled along at openSpacing steps.
				if (last + 1 < cardCount
						&& slots[last + 1].position - (slots[last].position - offset) > openSpacing) {
					if (slots[last].position - offset < getAreaSize(isLandscape)
							- openSpacing * (cardCount - last)) {
						for (int i = cardCount - 1; i > last; i--) {
							if (i == cardCount - 1) {
								slots[i].position = getAreaSize(isLandscape) - openSpacing;
							} else {
								slots[i].position = slots[i + 1].position - openSpacing;
							}
						}
						offset = Math.abs(slots[last].position
								- (getAreaSize(isLandscape) - openSpacing
										* (cardCount - last)));
					} else {
						int i = last + 1;
						float remain = offset;
						float edge = slots[last].position - offset;
						while (i < cardCount && remain > 0f
								&& slots[i].position - edge > openSpacing) {
							slots[i].position = (int) (edge + openSpacing);
							edge = slots[i].position;
							remain -= (float) openSpacing;
							i++;
						}
					}
				}

				int moved = 0;
				// Moves first..last back by offset in ascending order, so each card's minSpacing
				// clamp reads a predecessor that has already moved.
				for (int i = first; i <= last; i++) {
					CardSlot slot = slots[i];
					slot.position = (int) (slot.position - offset);

					if (gapBetween(i, true) < minSpacing) {
						slots[i].position = minSpacing + slots[i - 1].position;
					}
					moved++;
				}

				// Narrows the gap after last back to openSpacing so the card behind it follows.
				if (last + 1 < cardCount) {
					int gap = gapBetween(last, false);
					if (gap > openSpacing) {
						slots[last + 1].position -= gap - openSpacing;
					}
				}

				if (moved > 0) {
					refreshCards();
					scrollCardTo(last, duration);
				}

			} else {
				bounce(offset, forward);
			}
		}
	}

	/**
	 * Sideways swipes tilt a single card rather than shifting the stack; only the distance's
	 * magnitude is used.
	 */
	private void swipeCard(int index, boolean toStart, int distance) {
		moveCardByDistance(index, Math.abs(distance), toStart);
	}

	/**
	 * 카드를 목록에서 제거하고 나머지 카드를 다시 배치한다.
	 * 
	 * @param card
	 */
	void removeCard(ScreenShotLayout card) {
		ScreenShotLayout removed = null;
		int removedIndex = -1;

		if (card != null) {

			// The loop does not stop at a match, so if the same card sits in more than one slot,
			// the last matching slot is the one removed.
			for (int i = 0; i < cardCount; i++) {
				if (slots[i].card == card) {
					removed = slots[i].card;
					removedIndex = i;
				}
			}

			if (removedIndex != -1) {

				cardCount = cardCount - 1;

				// Shifts later slots down by one and puts a new empty CardSlot at the freed end,
				// so entries past cardCount hold no card.
				for (int i = removedIndex; i < cardCount; i++) {
					slots[i] = slots[i + 1];
				}
				slots[cardCount] = new CardSlot();

				// Only when the removed card was the top one does the new last card get marked as
				// top.
				if (removedIndex == cardCount && cardCount > 0
						&& slots[cardCount - 1].card != null) {
					slots[cardCount - 1].card.setTop(true);
				}

				// Positions are rebuilt from the default arrangement for the new count rather than
				// kept from the current layout.
				setDefaultArrangeInfo(cardCount);
				removeView(removed);

				if (removed != null) {
					Logger.d("OpenPage.Recycle", "card is deleted.");
					removed.clearScreenShot();
				}
			}
		}
	}

	/**
	 * 카드 사이의 간격
	 * 
	 * @param index
	 * @param before
	 *            : true 이면 앞 카드와의 간격, false 이면 다음 카드(마지막이면 영역 끝)와의 간격
	 */
	private int gapBetween(int index, boolean before) {
		// Out-of-range indexes and the gap before card 0 give 0. Example: positions 0, 40, 100 in
		// a 300 px area give gapBetween(1, true) = 40 and gapBetween(2, false) = 300 − 100 = 200.
		int gap = 0;

		if (index >= 0 && index < cardCount) {

			if (index == 0 && before) {
				return 0;
			}

			int from;
			if (before) {
				from = slots[index - 1].position;
			} else {
				from = slots[index].position;
			}

			int to;
			if (before) {
				to = slots[index].position;
			} else if (index == cardCount - 1) {
				to = getAreaSize(isLandscape);
			} else {
				to = slots[index + 1].position;
			}

			gap = to - from;
		}

		return gap;
	}

	/**
	 * index와 index-1 카드를 동시에 설정한다.
	 * 
	 * @param index
	 * @param toFull
	 */
	private void setFullImageAt(int index, boolean toFull) {
		// Making a card full also makes its predecessor full, if the card exists. Clearing
		// re-evaluates both cards against the gap rule in updateFullImage instead of forcing them
		// off.
		if (toFull) {
			ScreenShotLayout card = getCard(index);
			if (card != null) {
				card.setFullImage(true);
				ScreenShotLayout previous = getCard(index - 1);
				if (previous != null) {
					previous.setFullImage(true);
				}
			}
		} else {
			updateFullImage(index);
			updateFullImage(index - 1);
		}
	}

	/**
	 * Usable stacking length in px, which depends on sizes recorded by onMeasure. For example, a
	 * portrait height of 1920 at density 3 gives 1920 − 60 = 1860.
	 */
	private int getAreaSize(boolean landscape) {
		if (!landscape) {
			return portraitHeight - ScreenInfo.dp2px(PORTRAIT_HEIGHT_PADDING_DP);
		} else {
			return landscapeWidth - ScreenInfo.dp2px(LANDSCAPE_WIDTH_PADDING_DP);
		}
	}

	/**
	 * 저장된 지 얼마 지나지 않은 카드 위치가 있으면 복구하고, 아니면 기본 배치를 사용한다.
	 */
	private void restoreArrangement() {
		MultiWebViewManager2 manager = MultiWebViewManager2.getInstance();
		// Elapsed time since the timestamp that onDetachedFromWindow stores.
		long elapsed = System.currentTimeMillis() - manager.getTimestamp();

		boolean restored = false;
		if (elapsed < LAST_CARD_SAVE_TIME) {
			restored = restoreTopIndexes();
			// Called after restoring so cardDefaultSpacing matches the card count, since
			// setDefaultArrangeInfo is skipped on a successful restore.
			setLimitOpenMax(cardCount);
		}

		if (!restored) {
			setDefaultArrangeInfo(cardCount);
		}

		// Saved data is cleared whether or not it was used, so it is applied at most once.
		manager.clearTopIndexes();
		manager.resetTimestamp();
	}

	private void createCardSlots(int count) {
		for (int i = 0; i < count; i++) {
			slots[i] = new CardSlot();
		}
	}

	private ScreenShotLayout getCard(int index) {
		if (index >= 0 && index < cardCount) {
			return slots[index].card;
		}
		return null;
	}

	private void layoutCards(boolean landscape) {
		if (landscape) {
			layoutLandscapeCards();
		} else {
			layoutPortraitCards();
		}
	}

	private boolean restoreTopIndexes() {
		int[] saved = MultiWebViewManager2.getInstance().loadTopIndexes();
		boolean restored;

		// Saved positions are used only when their count matches the current cardCount; otherwise
		// the caller falls back to the default arrangement.
		if (saved != null && cardCount == saved.length) {

			int limit = getAreaSize(isLandscape);
			int minSpacing = ScreenInfo.dp2px(PADDING_BETWEEN_CARD_DP);

			// Clamps from the back so each card ends at least minSpacing before the next card or
			// the area end. Example: with a limit of 1860 and a minSpacing of 12, a saved 1855
			// becomes 1848, and then a saved 1845 becomes 1836.
			for (int i = cardCount - 1; i >= 0; i--) {
				slots[i].position = saved[i];
				if (minSpacing + slots[i].position > limit) {
					slots[i].position = limit - minSpacing;
					limit = slots[i].position;
				}
			}

			updateFullImages();
			restored = true;
		} else {
			restored = false;
		}

		return restored;
	}

	/**
	 * 간격이 충분히 넓은 카드와 그 앞 카드만 full 이미지로 그린다.
	 */
	private void updateFullImages() {
		int fullIndex = -1;
		int threshold = ScreenInfo.dp2px(MAX_CARD_PADDING_FOR_LIMIT_DP);

		// Scans from the top card down and stops at the first empty slot. When a card's gap to the
		// next card exceeds the threshold, both that card and the one before it get full images.
		for (int i = cardCount - 1; i >= 0; i--) {
			ScreenShotLayout card = slots[i].card;
			if (card == null) {
				break;
			}

			if (i == fullIndex) {
				card.setFullImage(true);
			} else if (gapBetween(i, false) > threshold) {
				card.setFullImage(true);
				fullIndex = i - 1;
			} else {
				card.setFullImage(false);
			}
		}
	}

	/**
	 * 카드를 normal color 에서 highlight color로 변경했다가 onOpenWebPage를 Invoke한다.
	 * 
	 * @param index
	 */
	private void scheduleSelect(final int index) {
		postDelayed(new Runnable() {
			public void run() {
				selectCard(index);
			}
		}, 10);
	}

	/**
	 * Returns 0 until onMeasure has recorded a landscape height. Because a 0 result is cached but
	 * still counts as "not computed", the next call tries again.
	 */
	private float getCardHeightLandscape() {
		if (cachedLandscapeHeight <= 0f) {
			float height = 0f;
			if (landscapeHeight > 0) {
				height = landscapeHeight - ScreenInfo.dp2px(landscapePadding);
			}
			cachedLandscapeHeight = height;
		}
		return cachedLandscapeHeight;
	}

	private float getCardHeightPortrait() {
		if (cachedPortraitHeight <= 0f) {
			float height = 0f;
			if (portraitHeight > 0) {
				height = portraitHeight - ScreenInfo.dp2px(portraitPadding);
			}
			cachedPortraitHeight = height;
		}
		return cachedPortraitHeight;
	}

	/**
	 * Uses the screen's landscape width whichever way the screen is currently turned, so the value
	 * does not depend on when it is first computed.
	 */
	private float getCardWidthLandscape() {
		if (cachedLandscapeWidth <= 0f) {
			int width;
			if (ScreenInfo.isLandscape(getContext())) {
				width = ScreenInfo.getWidth(getContext());
			} else {
				width = ScreenInfo.getHeight(getContext());
			}
			cachedLandscapeWidth = width - ScreenInfo.dp2px(9.33F);
		}
		return cachedLandscapeWidth;
	}

	private float getCardWidthPortrait() {
		if (cachedPortraitWidth <= 0f) {
			int width;
			if (ScreenInfo.isPortrait(getContext())) {
				width = ScreenInfo.getWidth(getContext());
			} else {
				width = ScreenInfo.getHeight(getContext());
			}
			cachedPortraitWidth = width - ScreenInfo.dp2px(CARD_RIGHT_DELTA_DP);
		}
		return cachedPortraitWidth;
	}

	/**
	 * Returns null rather than an empty array when there are no cards.
	 */
	private int[] getTopDataClone() {
		int[] data;
		if (cardCount <= 0) {
			data = null;
		} else {
			data = new int[cardCount];
			for (int i = 0; i < cardCount; i++) {
				data[i] = slots[i].position;
			}
		}
		return data;
	}

	private void layoutPortraitCards() {
		int leftMargin = ScreenInfo.dp2px(CARD_RIGHT_DELTA_DP);
		int rightMargin = ScreenInfo.dp2px(CARD_RIGHT_DELTA_DP);
		int cardHeight = (int) getCardHeight(false);
		int limit = getAreaSize(false);
		getAreaSize(true);
		int minSpacing = ScreenInfo.dp2px(PADDING_BETWEEN_CARD_DP);
		boolean clamping = true;

		// Walks from the top card down and stops at the first empty slot. Cards past the area end
		// are pulled in, each minSpacing before the next. Clamping stops at the first card that
		// fits, and card 0 is never moved.
		for (int i = cardCount - 1; i >= 0; i--) {
			ScreenShotLayout card = slots[i].card;
			if (card == null) {
				break;
			}

			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) card
					.getLayoutParams();

			// 영역을 벗어나는 뒤쪽 카드들을 영역 안으로 당긴다.
			if (i != 0 && clamping) {
				if (minSpacing + slots[i].position > limit) {
					slots[i].position = limit - minSpacing;
					limit = slots[i].position;
				} else {
					clamping = false;
				}
			}

			lp.leftMargin = leftMargin;
			lp.rightMargin = rightMargin;
			lp.topMargin = slots[i].position;
			lp.bottomMargin = 0;
			lp.width = FrameLayout.LayoutParams.MATCH_PARENT;
			lp.height = cardHeight;
		}
	}

	/**
	 * full 이미지를 만들수 있는지 아닌지 체크..
	 * 
	 * @param index
	 */
	private void updateFullImage(int index) {
		// A card is full if its own gap after it is wide, or if it sits just before a wide gap.
		// This is the same rule updateFullImages applies across the whole stack.
		ScreenShotLayout card = getCard(index);
		if (card != null) {

			int threshold = ScreenInfo.dp2px(MAX_CARD_PADDING_FOR_LIMIT_DP);
			boolean full;

			if (gapBetween(index, false) > threshold) {
				full = true;
			} else {
				full = gapBetween(index + 1, false) > threshold;
			}

			card.setFullImage(full);
		}
	}

	/**
	 * Landscape counterpart of layoutPortraitCards: slot positions become left margins instead of
	 * top margins.
	 */
	private void layoutLandscapeCards() {
		int bottomMargin = ScreenInfo.dp2px(landscapePadding);
		int leftOffset = ScreenInfo.dp2px(CARD_BOTTOM_DELTA_DP);
		int limit = getAreaSize(true);
		int minSpacing = ScreenInfo.dp2px(PADDING_BETWEEN_CARD_DP);
		int cardWidth = (int) getCardWidth(true);
		boolean clamping = true;

		for (int i = cardCount - 1; i >= 0; i--) {
			ScreenShotLayout card = slots[i].card;
			if (card == null) {
				break;
			}

			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) card
					.getLayoutParams();

			// 영역을 벗어나는 뒤쪽 카드들을 영역 안으로 당긴다.
			if (i != 0 && clamping) {
				if (minSpacing + slots[i].position > limit) {
					slots[i].position = limit - minSpacing;
					limit = slots[i].position;
				} else {
					clamping = false;
				}
			}

			lp.topMargin = 0;
			lp.bottomMargin = bottomMargin;
			lp.leftMargin = leftOffset + slots[i].position;
			lp.rightMargin = 0;
			lp.width = cardWidth;
			lp.height = FrameLayout.LayoutParams.MATCH_PARENT;
		}
	}

	/**
	 * Two or three cards share the stacking length evenly, converted to dp with integer division
	 * first. For example, a height of 1800 px with 3 cards gives 600 px, which is 200 dp at
	 * density 3. Any other count uses 100 dp.
	 */
	private void setLimitOpenMax(int count) {
		switch (count) {
		case 2:
		case 3:
			if (!isLandscape) {
				cardDefaultSpacing = ScreenInfo.px2dp(portraitHeight / count);
			} else {
				cardDefaultSpacing = ScreenInfo.px2dp(landscapeWidth / count);
			}
			break;

		default:
			cardDefaultSpacing = 100f;
			break;
		}
	}

	public float getCardWidth(boolean landscape) {
		if (landscape) {
			return getCardWidthLandscape();
		} else {
			return getCardWidthPortrait();
		}
	}

	/**
	 * @param event
	 * @return index of card
	 */
	protected int hitTestCard(MotionEvent event) {
		// Searches from the top card down, so where cards overlap, the higher card wins. Each hit
		// rect loses its leading padding strip, so touches there fall through to the card below.
		int idx = DIR_NONE;

		Rect childRect = new Rect();

		int padding = !isLandscape ? ScreenInfo
				.dp2px(PORTRAIT_HEIGHT_PADDING_DP) : ScreenInfo
				.dp2px(LANDSCAPE_WIDTH_PADDING_DP);

		for (int i = cardCount - 1; i >= 0; i--) {
			ScreenShotLayout card = slots[i].card;
			if (card == null) {
				break;
			} else {
				card.getHitRect(childRect);
				if (!isLandscape) {
					childRect.top += padding;
				} else {
					childRect.left += padding;
				}

				if (childRect.contains((int) event.getX(), (int) event.getY())) {
					idx = i;
					break;
				}
			}
		}

		hitIndex = idx;
		// A hit card and its predecessor switch to full images at once; ACTION_UP re-evaluates
		// them.
		if (hitIndex != DIR_NONE) {
			setFullImageAt(hitIndex, true);
		}

		return hitIndex;

	}

	/**
	 * Skipped when there is no first card, so an empty holder never requests layout.
	 */
	void refreshCards() {
		if (cardCount > 0 && slots[0].card != null) {
			scheduleRefresh();
		}
	}

	/**
	 * 카드 전체를 주어진 각도만큼 기울인다.
	 * 
	 * @param angle
	 * @param minAngle
	 * @param maxAngle
	 */
	void scheduleFling(final float angle, final float minAngle,
			final float maxAngle) {
		// After 10 ms, tilts every card about the active pivot by angle × getFactor(current
		// rotation), clamped to [minAngle, maxAngle]. Portrait rotates about X and landscape about
		// Y.
		postDelayed(new Runnable() {
			public void run() {
				for (int i = cardCount - 1; i >= 0; i--) {
					ScreenShotLayout card = slots[i].card;
					if (card == null) {
						break;
					}

					card.setPivotX(activePivotX);
					card.setPivotY(activePivotY);

					float rotation = isLandscape ? card.getRotationY() : card
							.getRotationX();
					float next = Math.max(
							Math.min(rotation + angle * getFactor(rotation),
									maxAngle), minAngle);

					if (isLandscape) {
						card.setRotationY(next);
					} else {
						card.setRotationX(next);
					}
				}
			}
		}, 10);
	}

	/**
	 * 더 이상 스크롤할 수 없을 때 카드를 튕기듯 기울인다.
	 * 
	 * @param offset
	 * @param forward
	 */
	void bounce(float offset, boolean forward) {
		// Tilt is 2° per 20 dp of overscroll; for example, 30 dp gives 3°. It is clamped to [−5,
		// 2] in portrait and [−2, 5] in landscape.
		float maxAngle = 2.0F;
		float angle = maxAngle * (offset / ScreenInfo.dp2px(20.0F));
		float minAngle;

		if (!isLandscape) {
			minAngle = -5.0F;
		} else {
			minAngle = -2.0F;
		}

		if (isLandscape) {
			maxAngle = 5.0F;
		}

		tiltCards(Math.max(Math.min(angle, maxAngle), minAngle), forward,
				minAngle, maxAngle);
	}

	void tiltCards(float angle, boolean forward, float minAngle, float maxAngle) {
		// The tilt is abandoned if any card is already at a limit angle and leaning the way this
		// bounce would push it further. The current rotation is truncated to a whole number of
		// degrees before the comparison.
		for (int i = cardCount - 1; i >= 0; i--) {
			ScreenShotLayout card = slots[i].card;
			if (card == null) {
				return;
			}

			float rotation;
			if (!isLandscape) {
				rotation = (int) card.getRotationX();
			} else {
				rotation = (int) card.getRotationY();
			}

			// 이미 한계 각도까지 같은 방향으로 기울어진 카드가 있으면 중단
			if ((rotation <= minAngle || rotation >= maxAngle)
					&& (rotation < 0f && forward || rotation > 0f && !forward)) {
				return;
			}
		}

		// The sign is flipped for forward moves in portrait and backward moves in landscape, so
		// the tilt leans away from the direction of overscroll.
		if (forward && !isLandscape || !forward && isLandscape) {
			angle *= -1f;
		}

		scheduleFling(angle, minAngle, maxAngle);
	}

	/**
	 * 스와이프가 끝났을 때 카드를 원래 각도로 되돌린다.
	 * 
	 * @param index
	 */
	void scheduleCardSettle(final int index) {
		// Clearing velocity here stops a later ACTION_UP from reading a stale rotation as a flick.
		postDelayed(new Runnable() {
			public void run() {
				ScreenShotLayout card = getCard(index);
				if (card != null) {
					card.setRotation(0f);
					slots[index].velocity = 0.0f;
				}
			}
		}, 10);
	}

	/**
	 * disappear animation related
	 * 
	 * @param index
	 * @param offsetAmount
	 */
	void scheduleCardMove(final int index, final float offsetAmount) {
		// Rotates the card in the screen plane by offsetAmount × getFactor(current rotation) and
		// stores the result in velocity, which ACTION_UP compares against 15.
		postDelayed(new Runnable() {
			public void run() {
				ScreenShotLayout card = getCard(index);
				if (card != null) {
					float rotation = card.getRotation();
					card.setRotation(rotation + offsetAmount
							* getFactor(rotation));
					slots[index].velocity = card.getRotation();
				}
			}
		}, 10);
	}

	protected void handleFling(final int fromIndex, final float factorx,
			final float factory, final float velocityX, final float velocityY) {
		synchronized (this) {

			float speed;

			// Only the speed along the stacking axis is used. It is divided by 700 dp/s, values
			// below 1 are raised to 1, and then 1 is subtracted. So flings under 700 dp/s move
			// nothing, and 2100 dp/s doubles the factors.
			if (!isLandscape) {
				speed = velocityY;
			} else {
				speed = velocityX;
			}

			float youSpeed = Math.abs(speed);
			float youStdSpeed = youSpeed / ScreenInfo.dp2px(700.0F);
			float youPercentSpeed = Math.max(youStdSpeed, 1.0f);
			youPercentSpeed = youPercentSpeed - 1f;

			handleSwipe(fromIndex, factorx * youPercentSpeed, factory
					* youPercentSpeed, true);

		}
	}

	/**
	 * 좌우의 발생량에 따라 카드를 움직여 주기 위해서
	 * 
	 * @param fromIndex
	 *            : 스와이프 시작 카드의 index
	 * @param factorx
	 * @param factory
	 * @param isForce
	 *            : fling 에 의한 이동인지 여부
	 */
	protected void handleSwipe(final int fromIndex, final float factorx,
			final float factory, final boolean isForce) {

		synchronized (this) {

			// An index outside the live cards ends the swipe here.
			if (fromIndex < 0 || fromIndex >= cardCount) {
				return;
			}

			boolean isVerticalMove = (Math.abs(factory) >= Math.abs(factorx)) ? (true)
					: (false);

			// Classification happens only on the first movement of a gesture. Movement across the
			// stacking axis makes it a sideways swipe; otherwise the else branch latches
			// isSwiping, so the gesture stays a stack shift until ACTION_UP.
			if (!isHorizontalSwipe && !isSwiping) {

				if (!isLandscape) { // 최초상황이 상하 스와이프라면
					if (!isVerticalMove) { // 좌우스와이프 이면
						isHorizontalSwipe = true;
					}
				} else {
					if (isLandscape == true) { // 최초상황이 좌우 스와이프라면
						if (isVerticalMove) { // 상하스와이프 이면
							isHorizontalSwipe = true;
						}
					}
				}
			}

			if (isHorizontalSwipe) {

				if (!isLandscape) {
					// The nudge strength is the straight-line length of the movement. Direction
					// comes from the cross-axis component: positive x in portrait, negative y in
					// landscape.
					swipeCard(fromIndex, factorx > 0,
							(int) Math.hypot(factorx, factory));
				} else {
					swipeCard(fromIndex, factory < 0,
							(int) Math.hypot(factorx, factory));
				}

			} else {
				/** 카드들을 이동.. 스크롤과 유사.. */
				isSwiping = true;
				if (!isLandscape) {
					// The direction comes from the sign of the movement along the stacking axis.
					shiftCard(fromIndex, factory < 0, factory, isForce);
				} else {
					shiftCard(fromIndex, factorx < 0, factorx, isForce);
				}
			}

		}
	}

	/**
	 * 멀티웹뷰 애니메이션으로 사용된다.
	 * 
	 * @param index
	 * @param offsetAmount
	 */
	void nudgeCard(int index, float offsetAmount, boolean bDrag) {

		ScreenShotLayout card = getCard(index);
		if (card != null) {

			float angle = card.getRotation();

			// Once a card is tilted 30° or more, a further push in the same direction is ignored;
			// a push the other way still applies. A drag uses the negated amount.
			if (Math.abs(angle) >= 30) {
				if ((!isLandscape && ((angle < 0 && bDrag) || ((angle > 0 && !bDrag))))
						|| (isLandscape && ((angle > 0 && bDrag) || ((angle < 0 && !bDrag))))) {

				} else {
					if (!bDrag) {
						scheduleCardMove(index, offsetAmount);
					} else {
						scheduleCardMove(index, -1f * offsetAmount);
					}
				}
			} else {
				if (!bDrag) {
					scheduleCardMove(index, offsetAmount);

				} else {
					scheduleCardMove(index, -1f * offsetAmount);
				}
			}

		}
	}

	/**
	 * 범위를 벗어난 index가 들어오면 마지막 카드로 이동한다.
	 * 
	 * @param index
	 * @param duration
	 */
	void scrollCardTo(int index, int duration) {
		if (cardCount > 0) {
			// An out-of-range index is replaced by the top card's index.
			if (index < 0 || index >= cardCount) {
				index = cardCount - 1;
			}

			if (handler == null) {
				return;
			}

			// Removes queued saves so only the save scheduled by this call stays pending.
			cancelPendingTasks();

			ScreenShotLayout card = slots[index].card;
			if (card != null) {

				updateFullImages();
				scroller.forceFinished(true);

				// A zero or negative duration saves positions immediately instead of animating.
				if (duration <= 0) {

					isScrollIdle = false;
					scheduleRestore(getTopDataClone());

				} else {

					FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) card
							.getLayoutParams();
					int startX = lp.leftMargin;
					int startY = lp.topMargin;
					// Only the stacking-axis delta is nonzero: from the card's current margin to
					// its new slot position.
					int dx = !isLandscape ? 0
							: slots[index].position - lp.leftMargin;
					int dy = isLandscape ? 0
							: slots[index].position - lp.topMargin;

					scroller.startScroll(startX, startY, dx, dy, duration);

					isScrollIdle = false;
					scheduleSave(getTopDataClone());

				}

			}
		}
	}

	void moveCardByDistance(int index, int distance, boolean toStart) {
		// The tilt grows linearly with distance relative to activeSpacing, capped at 30°. For
		// example, with a portrait card width of 1080, activeSpacing is 720, so a 360 px swipe
		// gives 15°.
		nudgeCard(index, Math.min(30.0F * (distance / activeSpacing), 30.0F),
				toStart);
	}

	public void openCard(int index, boolean force) {

		// The listener gets onPageClosed right away, while onPageSelected arrives from the posted
		// selectCard about 10 ms later.
		scheduleSelect(index);
		ScreenShotLayout card = getCard(index);
		if (onOpenListener != null && card != null) {
			onOpenListener.onPageClosed(card.cacheKey, force, null);
		}

	}

	/**
	 * 저장된 페이지 정보로 카드를 생성한다.
	 * 
	 * @param context
	 */
	void initCards(Context context) {
		cardCount = MultiWebViewManager2.getInstance().getPageCount();

		if (cardCount > 0) {

			// The detector is created only when there are pages; dispatchTouchEvent checks
			// cardCount before using it.
			gestureListener = new CardGestureListener();
			gestureListener.holder = this;
			gestureDetector = new GestureDetector(context, gestureListener);

			Iterator iterator = MultiWebViewManager2.getInstance()
					.pageNameIterator();

			// Slot order follows the manager's iteration order. The last page iterated is styled
			// as the top card, and at most MAX_CARD cards are created.
			for (int i = 0; iterator.hasNext() && i < MAX_CARD; i++) {
				ScreenShotLayout card = new ScreenShotLayout(context, this);
				MultiWebViewManager2.PageEntry info = MultiWebViewManager2
						.getInstance().getEntryByName((String) iterator.next());
				card.title = info.title;
				card.cacheKey = info.name;
				card.imageUrl = info.screenshotPath;
				card.setStyle(isLandscape, !iterator.hasNext());
				card.setPivotX(0f);
				card.setPivotY(0f);
				slots[i].card = card;
				addView(slots[i].card, createCardLayoutParams());
			}

			// When pages were dropped, the card in the last kept slot is marked as top, because
			// the page that was styled as top was never created.
			if (cardCount > MAX_CARD) {
				Logger.e("OpenPage.Init",
						"ADJUST Card Count. MultiWebViewStateManager pageCount = "
								+ String.valueOf(cardCount));
				cardCount = MAX_CARD;
				ScreenShotLayout card = getCard(cardCount - 1);
				if (card != null) {
					card.setTop(true);
				}
			}
		}
	}

	void updatePivots(boolean landscape, boolean giveForce) {
		if (!landscape) {
			updatePortraitPivots(giveForce);
		} else {
			updateLandscapePivots(giveForce);
		}
	}

	void scheduleSave(final int[] dataClone) {
		pendingScrollTask = new Runnable() {
			public void run() {
				// The save runs only if isScrollIdle is true when the task fires.
				if (isScrollIdle) {
					scheduleRestore(dataClone);
				}
			}
		};

		handler.postDelayed(pendingScrollTask, 10);
	}

	/**
	 * real place of this method invocation is only inside
	 * ScreenShotLayout.onTouchEvent()
	 * 
	 * @param index
	 * @param event
	 */
	public boolean isTouchOnCard(int index, MotionEvent event) {

		ScreenShotLayout card = getCard(index);

		boolean result = false;

		if (card != null) {
			Rect rectToScreen = new Rect();
			// The card's close-button rect is shifted by the holder's on-screen offset before the
			// touch point is tested. If the holder is not visible, the result is false.
			boolean onScreen = getGlobalVisibleRect(rectToScreen);

			if (onScreen) {

				Rect rectToClose = card.getCloseButtonRect(-rectToScreen.left,
						-rectToScreen.top);

				result = rectToClose.contains((int) event.getX(),
						(int) event.getY());
			}

		}

		return result;
	}

	public float getCardHeight(boolean landscape) {
		if (landscape) {
			return getCardHeightLandscape();
		} else {
			return getCardHeightPortrait();
		}
	}

	void scheduleRefresh() {
		postDelayed(new Runnable() {
			public void run() {
				requestLayout();
			}
		}, 10);
	}

	void scrollLastCardTo(int duration) {
		scrollCardTo(cardCount - 1, duration);
	}

	/**
	 * 현재 카드 위치를 저장한다.
	 * 
	 * @param dataClone
	 */
	void scheduleRestore(int[] dataClone) {
		// The posted task saves a copy of positions taken when it runs, not the dataClone
		// argument.
		pendingResetTask = new Runnable() {

			public void run() {
				MultiWebViewManager2.getInstance().saveTopIndexes(
						getTopDataClone());

			}
		};

		handler.postDelayed(pendingResetTask, 10);

	}

	void cancelPendingTasks() {
		if (handler != null) {
			handler.removeCallbacks(pendingResetTask);
			handler.removeCallbacks(pendingScrollTask);
			// With the pending tasks removed, the scroll is marked idle.
			isScrollIdle = true;
		}
	}

	public void selectCard(final int index) {
		Logger.d("OpenPage.Select", index
				+ " card selected. should go to the page.");

		ScreenShotLayout card = getCard(index);
		if (onOpenListener != null && card != null) {
			onOpenListener.onPageSelected(card.cacheKey, index, null);
		}

	}

	/**
	 * @param giveForce
	 */
	void updatePortraitPivots(boolean giveForce) {
		// Computed once and then reused unless giveForce is set, which onMeasure does on a size
		// change. Portrait tilts pivot at the horizontal center.
		if (giveForce == true || portraitPivotX == -1) {

			float cardWidth = getCardWidth(false);
			float cardHeight = getCardHeight(false);

			portraitPivotX = cardWidth / 2;
			// y(z)값은 상,하단인데 하단은 그림자 공간때문에 안되고 사실상 상단이 base
			portraitPivotY = cardHeight / 8;
			// Swipe scale for moveCardByDistance: a sideways swipe of two thirds of the card width
			// reaches the 30° tilt cap.
			portraitSpacing = cardWidth * 2.f / 3.f;

			portraitThresholdX = cardWidth / 2;
			portraitThresholdY = cardHeight * 2;
		}
	}

	public void spreadCards(int index) {

		if (index < 0 || index >= cardCount) {
			return;
		}

		// Counts the cards after index; each one needs 4 dp of room behind the opened gap.
		int revertedIndex = cardCount - 1 - index;
		int previousDiff = gapBetween(index, false);

		// Acts only when the gap after the card is wider than 4 dp and narrower than 300 dp,
		// widening it to 300 dp. For example, at density 3 a 300 px gap is pushed by 600 px to
		// reach 900 px.
		if (previousDiff > ScreenInfo.dp2px(SCROLL_DP_PER_SLOT)) {

			int posMaxPadding = ScreenInfo.dp2px(SCROLL_DP_PER_WIDTH);
			int caculatedNewDiff = posMaxPadding - previousDiff;

			if (caculatedNewDiff > 0) {

				int area = revertedIndex
						* ScreenInfo.dp2px(SCROLL_DP_PER_SLOT)
						+ ScreenInfo.dp2px(SCROLL_DP_PER_WIDTH);
				int areaSize = getAreaSize(isLandscape);

				// Spreads only if the space from the card to the area end fits 300 dp plus 4 dp
				// for each later card.
				if (areaSize - slots[index].position >= area) {

					int postPadding = ScreenInfo.dp2px(SCROLL_DP_PER_SLOT);

					// Shifts the later cards from the back, keeping each one more than 4 dp before
					// its successor or the area end, then animates to the card after index over
					// 500 ms.
					for (int i = cardCount - 1; i > index; i--) {

						slots[i].position += caculatedNewDiff;

						if (gapBetween(i, false) <= postPadding) {
							if (i == cardCount - 1) {
								slots[i].position = areaSize - postPadding;
							} else {
								slots[i].position = slots[i + 1].position
										- postPadding;
							}
						}
					}

					scrollCardTo(index + 1, 500);
				}

			}
		}

	}

	void updateLandscapePivots(boolean giveForce) {
		if (giveForce == true || landscapePivotX == -1) {
			float cardWidth = getCardWidth(true);
			float cardHeight = getCardHeight(true);

			// x(z)값은 좌,우 인데 우측은 그림자 공간때문에 안되고 사실상 좌측이 base
			landscapePivotX = cardWidth / 8;
			landscapePivotY = cardHeight / 2;
			landscapeSpacing = cardHeight * 2.f / 3.f;

			landscapeThresholdX = cardWidth * 2;
			landscapeThresholdY = cardHeight / 2;
		}
	}

	/**
	 * Every event goes to the gesture detector, and the method returns true without calling the
	 * superclass dispatch, including when there are no cards.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (cardCount > 0) {
			gestureDetector.onTouchEvent(event);

			switch (event.getAction()) {
			case MotionEvent.ACTION_UP: {
				Logger.d("OpenPage.Gesture", "MotionEvent.ACTION_UP");
				int index = hitIndex;
				if (index >= 0) {
					// On release, a card whose last recorded rotation is under 15° in magnitude
					// settles back; otherwise it is opened.
					if (Math.abs(slots[index].velocity) < 15.0F) {
						scheduleCardSettle(index);
					} else {
						openCard(index, false);
					}
					// Full images for the hit card and its predecessor are re-evaluated after the
					// touch.
					setFullImageAt(hitIndex, false);
				}
				refreshCards();
				isSwiping = false;
				isHorizontalSwipe = false;
				hitIndex = DIR_NONE;
				break;
			}
			default:
				break;
			}
		}
		return true;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		Logger.d("OpenPage.LifeCycle", "WebCardHolder is Attached.");

		// restoreArrangement clamps against getAreaSize, which reads the sizes onMeasure records.
		// It also needs cardCount set by initCards.
		post(new Runnable() {
			public void run() {
				restoreArrangement();
				// The first measure ran before the positions were set, so the cards are laid out again.
				needsLayout = true;
				requestLayout();
			}
		});

	}

	@Override
	protected void onConfigurationChanged(Configuration configuration) {
		boolean changed;
		if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			changed = !isLandscape;
		} else {
			changed = isLandscape;
		}

		// Runs only when the new orientation differs from the stored flag, so repeated
		// notifications for the same orientation do nothing.
		if (changed) {
			cancelPendingTasks();
			// Queued saves are cancelled so positions from the old orientation are not written
			// after the flip.
			removeAllViews();
			isLandscape = !isLandscape;

			// Each card is re-added with transforms cleared, velocity reset, and style and layout
			// params for the new orientation. The loop stops at the first empty slot.
			for (int i = 0; i < cardCount; i++) {
				ScreenShotLayout card = slots[i].card;
				if (card == null) {
					break;
				}

				card.setRotation(0f);
				card.setRotationX(0f);
				card.setRotationY(0f);
				card.setPivotX(0f);
				card.setPivotY(0f);
				card.setAlpha(1f);
				slots[i].velocity = 0.0f;
				card.setStyle(isLandscape, i == cardCount - 1);
				addView(card, createCardLayoutParams());
			}

			swipeOffset = 0;
			needsLayout = true;
			requestLayout();
		}

		super.onConfigurationChanged(configuration);
	}

	@Override
	protected void onDetachedFromWindow() {

		super.onDetachedFromWindow();
		Logger.d("OpenPage.LifeCycle", "WebCardHolder is Detached.");

		// Screenshots are released for all MAX_CARD slots, but only the first cardCount positions
		// are saved. The saved time is what restoreArrangement compares on the next attach.
		int[] data = new int[cardCount];

		for (int i = 0; i < MAX_CARD; i++) {

			if (slots[i].card != null) {
				slots[i].card.clearScreenShot();
				slots[i].card = null;
			}

			slots[i].velocity = 0.0f;

			if (i < cardCount) {
				data[i] = slots[i].position;
			}
		}

		MultiWebViewManager2.getInstance().saveTopIndexes(data);
		MultiWebViewManager2.getInstance().setTimestamp(
				System.currentTimeMillis());

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// Only an exact width triggers size tracking and card layout; other modes keep the
		// superclass measurement.
		switch (View.MeasureSpec.getMode(widthMeasureSpec)) {
		case View.MeasureSpec.AT_MOST:
			View.MeasureSpec.getSize(widthMeasureSpec);
			break;

		case View.MeasureSpec.UNSPECIFIED:
			View.MeasureSpec.getSize(widthMeasureSpec);
			break;

		case View.MeasureSpec.EXACTLY: {
			int width = View.MeasureSpec.getSize(widthMeasureSpec);
			int height = View.MeasureSpec.getSize(heightMeasureSpec);
			setMeasuredDimension(width, height);

			boolean landscape = isLandscape;
			boolean sizeChanged;

			if (!landscape) {
				// A change is detected by height alone. When the height differs or has not been
				// recorded yet, the width is stored, the cached card sizes are cleared and a
				// layout is forced.
				if (portraitHeight != 0 && portraitHeight == height) {
					sizeChanged = false;
				} else {
					portraitWidth = width;
					portraitHeight = height;
					needsLayout = true;
					cachedPortraitWidth = 0f;
					cachedPortraitHeight = 0f;
					sizeChanged = true;
				}
			} else {
				if (landscapeHeight != 0 && landscapeHeight == height) {
					sizeChanged = false;
				} else {
					landscapeWidth = width;
					landscapeHeight = height;
					needsLayout = true;
					cachedLandscapeWidth = 0f;
					cachedLandscapeHeight = 0f;
					sizeChanged = true;
				}
			}

			// Pivots are recomputed only on a size change, but setPoints runs on every exact
			// measure so the active values follow the current orientation.
			updatePivots(landscape, sizeChanged);
			setPoints(landscape);

			if (needsLayout) {
				needsLayout = false;
				layoutCards(landscape);
			}
			break;
		}

		default:
			break;
		}
	}

	/**
	 * WebCardHolder에 열려진 페이지 숫자에 따라 강제로 간격을 조절한다.
	 * 
	 * @param count
	 */
	public void setDefaultArrangeInfo(int count) {

		// Sets cardDefaultSpacing first, since the cases below read it.
		setLimitOpenMax(count);

		int marginTop = 0;
		int counter = 0;

		// Counts of 0 or more than 8 leave positions untouched. Example for 6 cards at density 3:
		// the first two go at 0 and 12, then the remaining four start at 24 and are spaced 300 px
		// apart, giving 24, 324, 624 and 924.
		switch (count) {
		case 1:
			slots[0].position = 0;
			break;

		case 2:
		case 3: {
			int spacing = ScreenInfo.dp2px(cardDefaultSpacing);

			for (int i = 0; i < count; i++) {
				slots[i].position = marginTop;
				marginTop += spacing;
			}
			break;
		}

		case 5:
		case 6:
		case 7:
		case 8: {
			// 앞쪽 카드들은 좁은 간격으로 겹친다.
			int spacing = ScreenInfo.dp2px(SCROLL_DP_PER_SLOT);
			for (int i = 0; i < count - 4; i++) {
				slots[i].position = marginTop;
				marginTop += spacing;
			}
			counter = count - 4;
		}
			// fall through
		case 4: {
			int spacing = ScreenInfo.dp2px(cardDefaultSpacing);
			for (int i = counter; i < count; i++) {
				slots[i].position = marginTop;
				marginTop += spacing;
			}
			break;
		}

		default:
			break;
		}

		// Full-image flags are refreshed for the new positions.
		updateFullImages();

	}

	public void setOnOpenWebPageListener(OpenPageListener listener) {
		this.onOpenListener = listener;
	}

	/**
	 * Copies the pivot, threshold and spacing values of the given orientation into the active
	 * fields used by scheduleFling and moveCardByDistance.
	 */
	void setPoints(boolean landscape) {
		if (!landscape) {
			activePivotX = portraitPivotX;
			activePivotY = portraitPivotY;
			activeThresholdX = portraitThresholdX;
			activeThresholdY = portraitThresholdY;
			activeSpacing = portraitSpacing;
		} else {
			activePivotX = landscapePivotX;
			activePivotY = landscapePivotY;
			activeThresholdX = landscapeThresholdX;
			activeThresholdY = landscapeThresholdY;
			activeSpacing = landscapeSpacing;
		}
	}

}
