/*
 * Defines the four conditions under which the blue light filter turns on, and turns each into one
 * preference string and back. Time and Manual carry extra state after their value token, as in
 * "time:S=22:0|E=6:0" or "manual:true"; getBlueLightFilterAutoUse parses such a string into the
 * matching constant, and getAutoUseData builds it again. loadBlueLightFilterAutoUse and
 * saveBlueLightFilterAutoUse read and write that string under KEY_BL_FILTER_AUTO. Enum constants
 * are single instances, so the time and manual fields set while parsing are shared by every holder
 * of that constant.
 */
package com.nhn.android.search.lab.feature.night;

import android.text.TextUtils;

import com.nhn.android.search.preference.AppPreferences;

/**
 * 블루라이트 필터 사용 조건 설정 enum
 */
public enum BlueLightFilterAutoUse {

	Always("always"), // 1. 항상 사용
	Dark("dark"), // 2. 어두운 배경에서 사용
	Time("time"), // 3. 지정된 시간
	Manual("manual"); // 4. 수동 조작

	public static final String KEY_BL_FILTER_AUTO = "bl_filter_auto";
	/**
	 * Fallback returned when the stored string is null, empty or matches no constant's token.
	 */
	public static final BlueLightFilterAutoUse DEFAULT_AUTOUSE = Time;
	public static final int DEFAULT_TIME_START_HOUR = 22;
	public static final int DEFAULT_TIME_START_MIN = 0;
	public static final int DEFAULT_TIME_END_HOUR = 6;
	public static final int DEFAULT_TIME_END_MIN = 0;
	/**
	 * Token that starts the serialized string, and is also what toString returns.
	 */
	private String mValue;
	/**
	 * -1 marks a time as unset, and the getters then return the 22:00 start and 06:00 end defaults
	 * instead.
	 */
	private int mStartHour = -1;
	private int mStartMin = -1;
	private int mEndHour = -1;
	private int mEndMin = -1;
	private boolean mManuallyOn = false;

	private BlueLightFilterAutoUse(String value) {
		mValue = value;
	}

	/**
	 * parsedValue reduces the string to a bare token, which is compared with each mValue. On a
	 * Time or Manual match, the full string is parsed into that constant's fields. For example,
	 * "time:S=23:30|E=5:0" returns Time with start 23:30 and end 5:00. An unknown token returns
	 * the default without touching its fields.
	 */
	public static BlueLightFilterAutoUse getBlueLightFilterAutoUse(String val) {
		BlueLightFilterAutoUse filter = BlueLightFilterAutoUse.DEFAULT_AUTOUSE;

		String value = parsedValue(val);

		if (value != null) {
			final BlueLightFilterAutoUse[] values = BlueLightFilterAutoUse.values();
			for (BlueLightFilterAutoUse item : values) {
				if (item.equals(value)) {
					switch (item) {
					case Time:
						parseTimeStr(item, val);
						break;
					case Manual:
						parseManualStr(item, val);
						break;
					}
					filter = item;
					break;
				}
			}
		}

		return filter;
	}

	public static BlueLightFilterAutoUse loadBlueLightFilterAutoUse() {
		return getBlueLightFilterAutoUse(AppPreferences.getInstance().getString(KEY_BL_FILTER_AUTO, null));
	}

	/**
	 * Turns a 24-hour time into a Korean AM/PM label: hours below 12 get the AM prefix, hours
	 * above 12 have 12 taken off, and minutes below 10 are zero-padded. For example, (22,5) gives
	 * "오후 10:05", (12,0) gives "오후 12:00" and (9,30) gives "오전 9:30".
	 */
	public static String makeTimeString(int hour, int min) {
		StringBuilder sb = new StringBuilder();
		sb.append(hour < 12 ? "오전 " : "오후 ");
		sb.append(hour > 12 ? hour - 12 : hour).append(":");
		sb.append(min < 10 ? "0" + min : min);
		return sb.toString();
	}

	/**
	 * Reads the field after the first colon with Boolean.valueOf, so "manual:true" sets the flag
	 * and any other text clears it. A string with no colon throws inside the try, and the flag
	 * then keeps its previous value.
	 */
	public static void parseManualStr(BlueLightFilterAutoUse item, String val) {
		try {
			final String bool = val.split(":")[1];
			item.setManuallyOn(Boolean.valueOf(bool));
		} catch (Exception e) {
			// 형식이 맞지 않으면 무시
		}
	}

	/**
	 * Takes the text between ":S=" and "|E=" as the start time and the text after "|E=" as the end
	 * time, each split at its first colon. The setters run only after all four numbers parse, so a
	 * malformed string leaves both times as they were.
	 */
	public static void parseTimeStr(BlueLightFilterAutoUse item, String val) {
		try {
			int sS = val.indexOf(":S=");
			int eS = val.indexOf("|E=");
			String time = val.substring(sS + ":S=".length(), eS);
			int dS = time.indexOf(":");
			String sh = time.substring(0, dS);
			String sm = time.substring(dS + 1);
			int startHour = Integer.parseInt(sh);
			int startMin = Integer.parseInt(sm);

			time = val.substring(eS + "|E=".length());
			dS = time.indexOf(":");
			sh = time.substring(0, dS);
			sm = time.substring(dS + 1);
			int endHour = Integer.parseInt(sh);
			int endMin = Integer.parseInt(sm);

			item.setStartTime(startHour, startMin);
			item.setEndTime(endHour, endMin);
		} catch (Exception e) {
			// 형식이 맞지 않으면 무시
		}
	}

	/**
	 * Any string starting with the Time or Manual token is cut down to that token. All other
	 * strings, including null and empty ones, are returned unchanged.
	 */
	public static String parsedValue(String val) {
		if (!TextUtils.isEmpty(val) && val.startsWith(Time.toString())) {
			val = Time.toString();
		} else if (!TextUtils.isEmpty(val) && val.startsWith(Manual.toString())) {
			val = Manual.toString();
		}

		return val;
	}

	public static void saveBlueLightFilterAutoUse(BlueLightFilterAutoUse filterAutoUse) {
		AppPreferences.getInstance().putString(KEY_BL_FILTER_AUTO, filterAutoUse.getAutoUseData());
	}

	/**
	 * Overload that compares with the token, not with another constant; Object.equals is still
	 * used when the argument is an enum.
	 */
	public boolean equals(String val) {
		return (mValue.equals(val));
	}

	/**
	 * Builds the inverse of getBlueLightFilterAutoUse's input. Times come through the getters, so
	 * an untouched Time gives "time:S=22:0|E=6:0", and minutes are not padded.
	 */
	public String getAutoUseData() {
		if (Time.equals(this)) {
			return mValue + ":S=" + getStartHour() + ":" + getStartMin() + "|E=" + getEndHour() + ":" + getEndMin();
		}
		if (Manual.equals(this)) {
			return mValue + ":" + mManuallyOn;
		}
		return mValue;
	}

	public int getEndHour() {
		return mEndHour < 0 ? DEFAULT_TIME_END_HOUR : mEndHour;
	}

	public int getEndMin() {
		return mEndMin < 0 ? DEFAULT_TIME_END_MIN : mEndMin;
	}

	public String getEndTimeString() {
		return makeTimeString(getEndHour(), getEndMin());
	}

	public int getStartHour() {
		return mStartHour < 0 ? DEFAULT_TIME_START_HOUR : mStartHour;
	}

	public int getStartMin() {
		return mStartMin < 0 ? DEFAULT_TIME_START_MIN : mStartMin;
	}

	public String getStartTimeString() {
		return makeTimeString(getStartHour(), getStartMin());
	}

	public boolean isManuallyOn() {
		return mManuallyOn;
	}

	public void setEndTime(int hour, int min) {
		this.mEndHour = hour;
		this.mEndMin = min;
	}

	public void setManuallyOn(boolean on) {
		mManuallyOn = on;
	}

	public void setStartTime(int hour, int min) {
		this.mStartHour = hour;
		this.mStartMin = min;
	}

	@Override
	public String toString() {
		return mValue;
	}
}
