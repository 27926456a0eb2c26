package com.nhn.android.login.proguard;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class StorageUtils {
	public static String getExternalDataDirectory(Context context) {
		return Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/Android/data/"
				+ context.getPackageName()
				+ "/";
	}

	/**
	 * Only a writable mount returns true. A read-only mount counts as not mounted.
	 */
	public static boolean isExternalStorageMounted() {
		boolean mExternalStorageAvailable = false;
		boolean mExternalStorageWriteable = false;

		String state = Environment.getExternalStorageState();

		if(Environment.MEDIA_MOUNTED.equals(state)) {
			/* We can read and write the media */
			mExternalStorageAvailable = mExternalStorageWriteable = true;
		} else if(Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			/* We can only read the media */
			mExternalStorageAvailable = true;
			mExternalStorageWriteable = false;
		} else {
			/* Something else is wrong. It may be one of many other states, but all we need to know is we can neither read nor write */
			mExternalStorageAvailable = mExternalStorageWriteable = false;
		}

		if(mExternalStorageAvailable == true && mExternalStorageWriteable == true) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns 0 unless storage is mounted writable.
	 */
	public static long getExternalAvailableSize() {
		if(isExternalStorageMounted() == false) {
			return 0L;
		}

		File sdcardDir = Environment.getExternalStorageDirectory();
		StatFs stat = new StatFs(sdcardDir.getAbsolutePath());

		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			// The cast makes the product a long. For example, 1,000,000 blocks of 4096 bytes would
			// overflow int.
			return (long) stat.getAvailableBlocks() * stat.getBlockSize();
		} else {
			// The long getters exist only from API 18, which is why the code checks the version.
			return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
		}
	}
}
