/*
 * Reads and writes a single long backup timestamp in AppPreferences under a fixed key;
 * setTimeStamp logs the old and new values before overwriting.
 */
package com.nhn.android.search.backup;

import com.nhn.android.log.Logger;
import com.nhn.android.search.preference.AppPreferences;

public class BackupTimestamp {
    long timeStamp;
    
	public static long getTimeStamp(){
		return AppPreferences.getLong(2131166308);
	}
	
	public static void setTimeStamp(long timeStamp){
		long before_timestamp = getTimeStamp();
        Logger.d("UserDataBackupManager", "backupUser setTimeStamp , before=" + before_timestamp + ", cur=" + timeStamp);
		AppPreferences.put(2131166308, Long.valueOf(timeStamp));
	}
	

}
