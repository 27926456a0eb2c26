/*
 * Draws the adapter's rows as a column, with the current row in a highlighted band at the center
 * and five rows fitting the height. Dragging adds to a pixel offset that shifts every row. On
 * release that offset becomes a whole number of rows, clamped to the list, and is applied through
 * setCurrentItem, which notifies listeners only when the index changes.
 */
package com.nhn.android.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.nhn.android.wheel.adapter.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker: the rows of its adapter, the current one in the middle band. Dragging moves
 * the rows; on release the row nearest the middle becomes current. Each change of the current row
 * is reported to the changing listeners.
 */
public class WheelView extends View {

	private static final int VISIBLE_ITEMS = 5;

	private ArrayWheelAdapter<?> viewAdapter;
	private int currentItem = 0;
	/** Pixels the rows are dragged from the current row's place. */
	private float scrollOffset = 0;
	private float lastTouchY;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint bandPaint = new Paint();

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		textPaint.setTextSize(18 * density);
		textPaint.setTextAlign(Paint.Align.CENTER);
		bandPaint.setColor(0x2200A000);
	}

	public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
		viewAdapter = adapter;
		currentItem = 0;
		scrollOffset = 0;
		invalidate();
	}

	public ArrayWheelAdapter<?> getViewAdapter() {
		return viewAdapter;
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/**
	 * Indexes outside the rows are ignored. The move is shown at once either way.
	 */
	public void setCurrentItem(int index, boolean animated) {
		int count = getItemsCount();
		if (index < 0 || index >= count) {
			return;
		}
		// Cleared even when the index is unchanged, which snaps a partial drag back onto the row.
		scrollOffset = 0;
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			notifyChangingListeners(old, currentItem);
		}
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void removeChangingListener(OnWheelChangedListener listener) {
		changingListeners.remove(listener);
	}

	protected void notifyChangingListeners(int oldValue, int newValue) {
		// Iterates a copy so that a listener may add or remove listeners inside onChanged.
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
			listener.onChanged(this, oldValue, newValue);
		}
	}

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	private float getItemHeight() {
		int height = getHeight();
		// Before layout the height is 0, so rows fall back to twice the text size. A 500 px height
		// gives 100 px rows.
		return height > 0 ? (float) height / VISIBLE_ITEMS : textPaint.getTextSize() * 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Asks for five rows of twice the text size. At density 2 the text is 36 px, giving 360
		// px; resolveSize keeps this within an AT_MOST limit, and an EXACTLY size replaces it.
		int wanted = (int) (textPaint.getTextSize() * 2 * VISIBLE_ITEMS);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(wanted, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float itemHeight = getItemHeight();
		float centerY = getHeight() / 2f;
		canvas.drawRect(0, centerY - itemHeight / 2, getWidth(), centerY + itemHeight / 2, bandPaint);
		int count = getItemsCount();
		Paint.FontMetrics metrics = textPaint.getFontMetrics();
		// Shifts the text so its glyphs center on y, since ascent is negative and descent
		// positive.
		float baseline = -(metrics.ascent + metrics.descent) / 2;
		for (int i = 0; i < count; i++) {
			// Example: with a height of 500, rows are 100 px high and centerY is 250. With no
			// drag, row current+1 sits at 350 and current-1 at 150.
			float y = centerY + (i - currentItem) * itemHeight + scrollOffset;
			if (y < -itemHeight || y > getHeight() + itemHeight) {
				continue;
			}
			textPaint.setColor(i == currentItem ? Color.BLACK : Color.GRAY);
			CharSequence text = viewAdapter.getItemText(i);
			if (text != null) {
				canvas.drawText(text.toString(), getWidth() / 2f, y + baseline, textPaint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false when disabled or empty lets the event go to other views.
		if (!isEnabled() || getItemsCount() == 0) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastTouchY = event.getY();
			// Keeps the parent, such as a scrolling container, from taking over the drag.
			// Returning true is what delivers the later move and up events.
			getParent().requestDisallowInterceptTouchEvent(true);
			return true;
		case MotionEvent.ACTION_MOVE:
			scrollOffset += event.getY() - lastTouchY;
			lastTouchY = event.getY();
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A downward drag brings earlier rows in, so a positive offset lowers the index. With
			// 100 px rows, +130 px rounds to 1 and selects current-1, while +40 px rounds to 0 and
			// the row snaps back.
			int target = currentItem - Math.round(scrollOffset / getItemHeight());
			target = Math.max(0, Math.min(getItemsCount() - 1, target));
			scrollOffset = 0;
			if (target != currentItem) {
				setCurrentItem(target, true);
			} else {
				invalidate();
			}
			return true;
		}
		return super.onTouchEvent(event);
	}
}
