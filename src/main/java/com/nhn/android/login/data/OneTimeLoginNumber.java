/*
 * Holds one one-time login number with its status, expiry, id, description and error code. It can
 * be built from a pipe-separated string, a JSON server response or a Parcel. The String
 * constructor uses the pipe form, which toStringForSerialization writes, when it finds seven or
 * more fields, and otherwise parses the text as JSON. Expiry is an absolute time in epoch seconds
 * that getExpires and isValid compare against the current clock. writeToParcel and the Parcel
 * constructor must keep the same field order.
 */
package com.nhn.android.login.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.nhn.android.login.data.OneTimeLoginNumberManager.OneTimeNumberResponseStat;
import com.nhn.android.login.logger.Logger;
import com.nhn.android.login.proguard.LoginConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class OneTimeLoginNumber implements Parcelable {
	private static final String TAG = "OneTimeLoginNumber";

	/**
	 * Placeholder shown before a number is parsed and after discardNum clears it.
	 */
	private static final String DEFAULT_NUMBER = "--------";
	private static final String DEFAULT_ID = "--------";

	public static final Parcelable.Creator<OneTimeLoginNumber> CREATOR = new Parcelable.Creator<OneTimeLoginNumber>() {
		@Override
		public OneTimeLoginNumber createFromParcel(Parcel in) {
			return new OneTimeLoginNumber(in);
		}

		@Override
		public OneTimeLoginNumber[] newArray(int size) {
			return new OneTimeLoginNumber[size];
		}
	};

	private OneTimeNumberResponseStat status;
	/**
	 * Absolute expiry in epoch seconds, not a duration.
	 */
	private long expiredTimestamp;
	/**
	 * Lifetime in seconds as the server gave it; isValid requires it to be positive.
	 */
	private long max_expires_in;
	private String number;
	private String id;
	private String desc;
	private int errorCode;

	public OneTimeLoginNumber() {
		initValue();
	}

	public OneTimeLoginNumber(String strData) {
		initValue();

		// The pipe is escaped because split takes a regex. Trailing empty strings are dropped, so
		// the trailing "|" from toStringForSerialization still gives exactly seven fields.
		String[] fields = strData.split("\\|");
		// Fields 0 to 6 are status, number, expiry, lifetime, id, desc and error code, the same
		// order that toStringForSerialization writes.
		if (fields != null && fields.length >= 7) {
			status = OneTimeNumberResponseStat.fromString(fields[0]);
			number = fields[1];

			try {
				expiredTimestamp = Long.valueOf(fields[2]);
				max_expires_in = Long.valueOf(fields[3]);
				errorCode = Integer.valueOf(fields[6]);
			} catch (Exception e) {
				expiredTimestamp = System.currentTimeMillis() / 1000;
				max_expires_in = 33;
				errorCode = -1;
			}
			id = fields[4];
			desc = fields[5];
		} else {
			// Fewer than seven fields means JSON. Empty text skips parsing and leaves the
			// initValue defaults with status FAIL.
			if (strData != null && strData.length() > 0) {
				if (LoginConfig.debugMode) {
					Logger.debug(TAG, "OTN Server response : " + strData);
				}
				try {
					JSONObject serverResJsonObj = new JSONObject(strData);
					try {
						status = OneTimeNumberResponseStat
								.fromString((String) serverResJsonObj.get("stat"));
					} catch (JSONException e1) {
						// Only JSONException lands here. An unknown "stat" text makes fromString
						// throw IllegalArgumentException, which reaches the outer catch and leaves
						// every later field at its default.
						status = OneTimeNumberResponseStat.FAIL;
					}

					number = getParseValue(serverResJsonObj, "number");

					long expires_in = 60;
					String expiresInStr = getParseValue(serverResJsonObj,
							"expires_in");

					try {
						// A missing key gives "" from getParseValue, and parseInt then fails, so
						// the 60-second default stays.
						expires_in = Integer.parseInt(expiresInStr);
					} catch (Exception e1) {
						// keeps the default of 60 seconds
					}

					max_expires_in = expires_in;
					// Expiry is measured from the local clock, e.g. expires_in "180" read at 1000
					// seconds gives expiredTimestamp 1180 and max_expires_in 180.
					expiredTimestamp = System.currentTimeMillis()
							/ 1000 + expires_in;
					id = getParseValue(serverResJsonObj, "id");
					desc = getParseValue(serverResJsonObj, "desc");
					errorCode = getParseIntValue(serverResJsonObj, "code");

				} catch (Exception e) {
					Logger.logException(e);
				}

				if (LoginConfig.debugMode) {
					Logger.debug(TAG, "[dump] " + this.toString());
				}
			}
		}
	}

	/**
	 * Reads in exactly the order writeToParcel writes. initValue is not needed because every field
	 * is assigned.
	 */
	public OneTimeLoginNumber(Parcel in) {
		number = in.readString();
		expiredTimestamp = in.readLong();
		max_expires_in = in.readLong();
		id = in.readString();
		desc = in.readString();
		errorCode = in.readInt();
		status = OneTimeNumberResponseStat.fromString(in.readString());
	}

	/**
	 * Returns -1 when the key is missing or not numeric.
	 */
	private int getParseIntValue(JSONObject serverResJsonObj, String key) {
		int intRet = -1;
		if (serverResJsonObj != null) {
			try {
				intRet = serverResJsonObj.getInt(key);
			} catch (JSONException e) {
				// missing or non-numeric value keeps -1
			}
		}
		return intRet;
	}

	/**
	 * Returns "" for a missing key. A present but non-string value throws ClassCastException,
	 * which the JSONException catch does not handle.
	 */
	private String getParseValue(JSONObject serverResJsonObj, String key) {
		String ret = "";
		if (serverResJsonObj == null) {
			return "";
		}
		try {
			ret = (String) serverResJsonObj.get(key);
		} catch (JSONException e) {
			// missing key keeps the empty default
		}
		return ret;
	}

	private void initValue() {
		status = OneTimeNumberResponseStat.FAIL;
		number = DEFAULT_NUMBER;
		expiredTimestamp = 0;
		max_expires_in = 60;
		id = DEFAULT_ID;
		desc = null;
		errorCode = -1;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public void discardNum() {
		this.number = DEFAULT_NUMBER;
	}

	public String getErrorDesc() {
		// Gives e.g. "expired(errno:-1)"; a null desc prints as "null".
		return desc + "(errno:" + String.valueOf(errorCode) + ")";
	}

	public Long getExpiredTimestamp() {
		return expiredTimestamp;
	}

	public long getExpires() {
		// Seconds left, which turn negative once the expiry has passed.
		return expiredTimestamp - (System.currentTimeMillis() / 1000);
	}

	public String getId() {
		return id;
	}

	public String getLoginNumber() {
		return number;
	}

	public int getMaxExpires() {
		return (int) max_expires_in;
	}

	public OneTimeNumberResponseStat getStatus() {
		return status;
	}

	public boolean isValid() {
		// Valid only with SUCCESS status, a current time at or before expiry (inclusive) and a
		// positive lifetime.
		long now_timestamp = System.currentTimeMillis() / 1000;
		return status == OneTimeNumberResponseStat.SUCCESS
				&& now_timestamp <= expiredTimestamp && max_expires_in > 0;
	}

	public void setStatus(OneTimeNumberResponseStat status) {
		this.status = status;
	}

	@Override
	public String toString() {
		return "stat:" + status.name() + ",num:" + number
				+ ",expiredtimestamp:" + expiredTimestamp + ",max_expires_in:"
				+ max_expires_in + ",id:" + id + ",desc:" + desc
				+ ",errorCode:" + errorCode;
	}

	public String toStringForSerialization() {
		StringBuilder sb = new StringBuilder();
		// The text form that the String constructor reads back, with a trailing pipe.
		sb.append(status.name()).append("|").append(number).append("|")
				.append(expiredTimestamp).append("|").append(max_expires_in)
				.append("|").append(id).append("|").append(desc).append("|")
				.append(errorCode).append("|");
		return sb.toString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(number);
		dest.writeLong(expiredTimestamp);
		dest.writeLong(max_expires_in);
		dest.writeString(id);
		dest.writeString(desc);
		dest.writeInt(errorCode);
		// Status goes last as its value text and is restored with fromString.
		dest.writeString(status.getValue());

	}

}
