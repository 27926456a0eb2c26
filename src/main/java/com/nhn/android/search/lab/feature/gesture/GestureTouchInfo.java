package com.nhn.android.search.lab.feature.gesture;

/**
 * Holds one swipe: where it went down and up, its direction and its threshold. Every field starts
 * at -1, which means "not set yet".
 */
public class GestureTouchInfo {

	private int downX = -1;
	private int downY = -1;
	private int upX = -1;
	private int upY = -1;
	private int direction  = -1;
	private float threshold = -1;


	public GestureTouchInfo() {
	}

	public int getDownX() {
		return downX;
	}
	
	public void setThreshold(float threshold) {
		this.threshold = threshold;
	}

	public void setDownX(int downX) {
		this.downX = downX;
	}

	public int getDownY() {
		return downY;
	}

	public void setDownY(int downY) {
		this.downY = downY;
	}

	public int getUpX() {
		return upX;
	}

	public void setUpX(int upX) {
		this.upX = upX;
	}

	public int getUpY() {
		return upY;
	}

	public void setUpY(int upY) {
		this.upY = upY;
	}
	
	
	public int getDirection() {
		return direction;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}
	
	public float getThreshold() {
		return threshold;
	}

	/**
	 * True only when all six fields have been set. A genuine value of -1, such as a coordinate of
	 * -1, counts as unset.
	 */
	public boolean isComplete() {
		if (downX == -1 || downY == -1 || upX == -1 || upY == -1 || direction == -1 || threshold == -1)
			return false;
		else
			return true;
	}
	
	
}
