/*
 * Turns raw MotionEvents into one- and two-finger pan and pinch updates for a listener.
 * onTouchEvent branches on mPointCount, the number of pointers left down after the previous event,
 * and only then updates it. A finger going down or lifting starts a new gesture: the focus point
 * and finger distance are re-seeded first. Move events then report the focus delta and the scale
 * ratio since the last event. Rotation is always passed as 0.
 */
package com.nhn.android.baseui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class NGestureDetector {
	public interface OnGestureListener {
		/**
		 * @param x
		 * @param y
		 * @param scale
		 * @param rotation
		 */
		boolean onGesture(float x, float y, float scale, float rotation);

		/**
		 * @param x
		 * @param y
		 */
		boolean onGestureBegin(float x, float y);

		void onGestureEnd();
	}

	private final OnGestureListener mListener;
	private int mPointCount = 0;
	private boolean mIsOnGesture;
	/**
	 * Last focus point, either the single finger or the midpoint of the two tracked fingers; each
	 * reported delta is measured from it.
	 */
	private float mFocusX, mFocusY;
	/**
	 * Distance between the two tracked fingers at the last update; it is the denominator of the
	 * next scale ratio.
	 */
	private float mScaleDistance;

	public NGestureDetector(Context context, OnGestureListener listener) {
		mListener = listener;
		ViewConfiguration.get(context);
	}

	int getActionId(MotionEvent event) {
		// Reads the pointer index that POINTER_DOWN and POINTER_UP actions carry in their action
		// bits.
		return (event.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
	}

	float getDistance(float x1, float y1, float x2, float y2) {
		float xDist = x1 - x2;
		float yDist = y1 - y2;
		return (float) Math.sqrt(xDist * xDist + yDist * yDist);
	}

	int getMaskedAction(MotionEvent event) {
		return (event.getAction() & MotionEvent.ACTION_MASK);
	}

	int getPointerIndex(MotionEvent event) {
		return getActionId(event);
	}

	void move1Point(MotionEvent event) {
		float x = event.getX(0);
		float y = event.getY(0);

		// Single-finger moves never scale or rotate; e.g. focus (100,100) with the finger at
		// (105,98) reports (5,-2,1,0).
		mListener.onGesture(x - mFocusX, y - mFocusY, 1, 0);

		mFocusX = x;
		mFocusY = y;
	}

	void move2Points(MotionEvent event) {
		float x0 = event.getX(0);
		float y0 = event.getY(0);
		float x1 = event.getX(1);
		float y1 = event.getY(1);

		float deviceX = (x0 + x1) / 2;
		float deviceY = (y0 + y1) / 2;

		float distance = getDistance(x0, y0, x1, y1);
		// Ratio of the new finger distance to the previous one; e.g. 200 then 220 reports 1.1.
		float scaleBase = distance / mScaleDistance;

		mScaleDistance = distance;

		mListener.onGesture(deviceX - mFocusX, deviceY - mFocusY, scaleBase, 0);

		mFocusX = deviceX;
		mFocusY = deviceY;
	}

	void notifyEndGesture() {
		mListener.onGestureEnd();
		mIsOnGesture = false;
	}

	void notifyStartGesture() {
		// notify onGestureEnd if exist ongoing gesture
		if (mIsOnGesture) {
			notifyEndGesture();
		}

		// Begin is reported at the newly seeded focus, so a setInitialInfo method must run before
		// this.
		mListener.onGestureBegin(mFocusX, mFocusY);
		mIsOnGesture = true;
	}

	public boolean onTouchEvent(MotionEvent event) {
		// mPointCount still holds the count from before this event, so the branch sees the state
		// the event is changing.
		switch (mPointCount) {
		case 0:
			process0Point(event);
			break;
		case 1:
			process1Point(event);
			break;
		default:
			process2Point(event);
		}

		int maskedAction = getMaskedAction(event);
		mPointCount = event.getPointerCount();

		// An UP or POINTER_UP event still counts the lifting pointer, hence the decrement; e.g.
		// lifting one of two fingers leaves 1.
		if ((maskedAction == MotionEvent.ACTION_UP) || (maskedAction == MotionEvent.ACTION_POINTER_UP)) {
			--mPointCount;
		} else if (maskedAction == MotionEvent.ACTION_CANCEL) {
			// A cancel drops to zero pointers and closes any open gesture.
			mPointCount = 0;
			if (mIsOnGesture) {
				notifyEndGesture();
			}
		}

		return true;
	}

	void process0Point(MotionEvent event) {
		switch (getMaskedAction(event)) {
		// if the first point is pressed
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			setInitialInfo1Point(event);
			notifyStartGesture();
			break;
		}
	}

	void process1Point(MotionEvent event) {
		switch (getMaskedAction(event)) {
		// second point pressed
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			setInitialInfo2Points(event);
			notifyStartGesture();
			break;
		case MotionEvent.ACTION_MOVE:
			move1Point(event);
			break;
		// single point up
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			// The count includes the lifting pointer, so the gesture ends only when the last
			// finger lifts.
			if (event.getPointerCount() == 1) {
				notifyEndGesture();
			}
			break;
		}
	}

	void process2Point(MotionEvent event) {
		switch (getMaskedAction(event)) {
		// two point to one point
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			// Two fingers with one lifting: restart as a one-finger gesture on the finger that
			// remains.
			if (event.getPointerCount() == 2) {
				setInitialInfo1Point(event);
				notifyStartGesture();
			} else if ((getPointerIndex(event) == 0) || (getPointerIndex(event) == 1)) {
				setInitialInfo2Points(event);
				notifyStartGesture();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			move2Points(event);
			break;
		}
	}

	void setInitialInfo1Point(MotionEvent event) {
		int idx = 0;
		switch (getMaskedAction(event)) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			// On a lift, use the pointer that stays: pointer 1 if pointer 0 lifts, otherwise
			// pointer 0.
			idx = (getPointerIndex(event) == 0) ? 1 : 0;
			break;
		}
		mFocusX = event.getX(idx);
		mFocusY = event.getY(idx);
	}

	void setInitialInfo2Points(MotionEvent event) {
		int idx0, idx1;

		switch (getMaskedAction(event)) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			// Skip the lifting pointer when choosing two to track: lifting 0 gives 1 and 2,
			// lifting 1 gives 0 and 2, lifting any other gives 0 and 1.
			if (getPointerIndex(event) == 0) {
				idx0 = 1;
				idx1 = 2;
			} else {
				idx0 = 0;
				idx1 = (getPointerIndex(event) == 1) ? 2 : 1;
			}
			break;
		default:
			idx0 = 0;
			idx1 = 1;
			break;
		}

		float x0 = event.getX(idx0);
		float y0 = event.getY(idx0);
		float x1 = event.getX(idx1);
		float y1 = event.getY(idx1);

		mFocusX = (x0 + x1) / 2;
		mFocusY = (y0 + y1) / 2;
		mScaleDistance = getDistance(x0, y0, x1, y1);
		// Coincident fingers would make the first scale ratio divide by zero, so a small nonzero
		// distance stands in.
		if (mScaleDistance == 0) {
			mScaleDistance = 0.01f;
		}
	}
}
