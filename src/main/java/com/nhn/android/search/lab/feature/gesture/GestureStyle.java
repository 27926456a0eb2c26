package com.nhn.android.search.lab.feature.gesture;

/**
 * Holds the gesture stroke style: the colour resource, the alpha and uncertain alpha in percent,
 * the stroke and uncertain colours, and the stroke width. Every field starts at -1, which means
 * "not set yet".
 */
public class GestureStyle {

	private int colorResId = -1;
	private int alpha = -1;
	private int uncertainAlpha = -1;
	private int strokeColor = -1;
	private int uncertainColor  = -1;
	private float strokeWidth = -1;


	public GestureStyle() {
	}

	public int getColorResId() {
		return colorResId;
	}
	
	public void setStrokeWidth(float strokeWidth) {
		this.strokeWidth = strokeWidth;
	}

	public void setColorResId(int colorResId) {
		this.colorResId = colorResId;
	}

	public int getAlpha() {
		return alpha;
	}

	public void setAlpha(int alpha) {
		this.alpha = alpha;
	}

	public int getUncertainAlpha() {
		return uncertainAlpha;
	}

	public void setUncertainAlpha(int uncertainAlpha) {
		this.uncertainAlpha = uncertainAlpha;
	}

	public int getStrokeColor() {
		return strokeColor;
	}

	public void setStrokeColor(int strokeColor) {
		this.strokeColor = strokeColor;
	}
	
	
	public int getUncertainColor() {
		return uncertainColor;
	}

	public void setUncertainColor(int uncertainColor) {
		this.uncertainColor = uncertainColor;
	}
	
	public float getStrokeWidth() {
		return strokeWidth;
	}

	/**
	 * True only when all six fields have been set. A genuine value of -1, such as the colour -1
	 * (opaque white), counts as unset.
	 */
	public boolean isComplete() {
		if (colorResId == -1 || alpha == -1 || uncertainAlpha == -1 || strokeColor == -1 || uncertainColor == -1 || strokeWidth == -1)
			return false;
		else
			return true;
	}
	
	
}
