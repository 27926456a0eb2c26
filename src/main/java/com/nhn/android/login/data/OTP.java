package com.nhn.android.login.data;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;

/**
 * One OTP number as the OTP engine issued it, with the device serial it belongs to and how long it
 * stays valid (in seconds from the moment it was created).
 */
public class OTP implements Parcelable {
	private final long createdAt;
	private final int validTime;
	private final boolean refreshTiming;
	private final String deviceId;
	private final String otpNumber;

	public OTP(Context context, long remainTime, boolean isRefreshTiming, String serialNumber, String otpNumber) {
		this.createdAt = SystemClock.elapsedRealtime();
		this.validTime = (int) Math.max(0, remainTime);
		this.refreshTiming = isRefreshTiming;
		this.deviceId = serialNumber;
		this.otpNumber = otpNumber;
	}

	/**
	 * Seconds left; 0 or less once expired. A number issued at refresh time is already due.
	 */
	public int getRemainingTime(Context context) {
		if (refreshTiming) {
			return 0;
		}
		long elapsedSeconds = (SystemClock.elapsedRealtime() - createdAt) / 1000;
		return (int) (validTime - elapsedSeconds);
	}

	public int getValidTime() {
		return validTime;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getOtpNumber() {
		return otpNumber;
	}

	/**
	 * Kept across a restart of the screen; the time already spent is carried over.
	 */
	private OTP(Parcel in) {
		this.validTime = in.readInt();
		this.createdAt = SystemClock.elapsedRealtime() - in.readLong();
		this.refreshTiming = in.readInt() == 1;
		this.deviceId = in.readString();
		this.otpNumber = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(validTime);
		dest.writeLong(SystemClock.elapsedRealtime() - createdAt);
		dest.writeInt(refreshTiming ? 1 : 0);
		dest.writeString(deviceId);
		dest.writeString(otpNumber);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<OTP> CREATOR = new Parcelable.Creator<OTP>() {
		@Override
		public OTP createFromParcel(Parcel in) {
			return new OTP(in);
		}

		@Override
		public OTP[] newArray(int size) {
			return new OTP[size];
		}
	};
}
