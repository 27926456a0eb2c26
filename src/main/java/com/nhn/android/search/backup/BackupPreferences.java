/*
 * Backup state for app settings. A static registry, itemMap, records which preference keys belong
 * to the backup and is built once when the class loads. If building it throws, the map is cleared
 * to null and hasKey rebuilds it lazily. Each instance takes a snapshot of the current preference
 * values in BackupDefaults and carries the backup-enabled flag and a timestamp. The
 * BackupSyncState overrides move these two values between memory and preferences.
 */
package com.nhn.android.search.backup;

import android.os.Build;

import com.nhn.android.search.R;
import com.nhn.android.search.SearchApplication;
import com.nhn.android.search.preference.AppPreferences;
import com.nhn.android.search.weather.WeatherNotiManager;

import java.util.HashMap;

public class BackupPreferences extends BackupSyncState {
    /**
     * Maps each key name to its item. For resource-based items the key is the resource entry name.
     * It is null after a failed build.
     */
    private static HashMap<String,BackupPreferenceItem> itemMap;
    /**
     * A snapshot of the current preference values, taken when the object is constructed; nothing
     * in this class writes it back.
     */
    BackupDefaults defaults = new BackupDefaults();
    public static class BackupDefaults {
        private Boolean recordHistory;
        private Boolean firstResource;
        private Boolean secondResource;

        private Boolean thirdResource;
        private Boolean locationAgree;
        private Boolean notiSearchBar;
        private Boolean saveRecognition;
        private Boolean pushPopupView;
        private Boolean pushPopupSet;
        private Boolean notiAppUpdate;
        private Boolean weatherNoti;
        private Boolean weatherNotiNoClear;
        private Boolean checkRestartHome;
        private Boolean lastResource;

        /**
         * Each value is read from the live preferences. Key-based reads fall back to the default
         * given in the call, and the two weather flags come from WeatherNotiManager.
         */
        void load(){
            this.recordHistory = AppPreferences.getInstance().getBoolean("keyRecordHistory",true);
            this.firstResource = AppPreferences.getBooleanPref(R.string.my_order_first);
            this.secondResource = AppPreferences.getBooleanPref(R.string.my_order_second);
            this.thirdResource = AppPreferences.getBooleanPref(R.string.my_order_third);

            this.locationAgree = AppPreferences.getInstance().getBoolean("keyLocationAgree", false);
            this.notiSearchBar = AppPreferences.getInstance().getBoolean("keySettingNotiSearchBar", false);
            this.saveRecognition = AppPreferences.getInstance().getBoolean("keySaveRecognitino", false);
            this.pushPopupView = AppPreferences.getInstance().getBoolean("keyUsePushNotiPopupView", false);
            this.pushPopupSet = AppPreferences.getInstance().getBoolean("keyUsePushNotiPopupSet", false);
            this.notiAppUpdate = AppPreferences.getInstance().getBoolean("keyNotiAppUpdate", true);
            this.weatherNoti = WeatherNotiManager.isUseWeatherNoti();
            this.weatherNotiNoClear = WeatherNotiManager.isNoClear();
            this.checkRestartHome = AppPreferences.getInstance().getBoolean("keyCheckRestartHome", true);
            this.lastResource = AppPreferences.getBooleanPref(R.string.my_preference_last_tab);
        }
    }
    /**
     * Both enabled and timestamp are read from stored preferences, so this instance mirrors the
     * local state.
     */
    BackupPreferences(){
        defaults.load();
        enabled = AppPreferences.getBooleanPref(R.string.my_preference_backup_enabled);
        timestamp = AppPreferences.getLongPref(R.string.my_preference_backup_time);
    }
    /**
     * Keeps the given timestamp in memory only; updateTimestamp or applyLocally writes it to
     * preferences.
     */
    BackupPreferences(long timestamp){
        defaults.load();
        enabled = AppPreferences.getBooleanPref(R.string.my_preference_backup_enabled);
        this.timestamp = timestamp;
    }



    /**
     * The key is the resource's entry name (its identifier), not the string's value. On API 23 and
     * later the last-tab entry uses the three-argument item with false, and every other entry uses
     * the two-argument form.
     */
    private static void registerResourceId(int resId){
        String key = SearchApplication.getAppContext().getResources().getResourceEntryName(resId);
        // on API 23+ this entry is registered with the flag off
        if(resId == R.string.my_preference_last_tab && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            itemMap.put(key, new BackupPreferenceItem(key, resId,false));
        else
            itemMap.put(key, new BackupPreferenceItem(key, resId));
    }
    /**
     * Key-only entries carry -1 in place of a resource id.
     */
    private static void registerKey(String key,boolean isBoolean){
        itemMap.put(key,new BackupPreferenceItem(key,-1,isBoolean));
    }

    public static void setEnabled(boolean b){
        AppPreferences.putPref(R.string.my_preference_backup_enabled, b);
    }
    /**
     * Builds the registry on demand when it is null. Any Throwable raised while building or
     * looking up discards the map and returns false, so the next call tries to build it again.
     */
    public static boolean hasKey(String key){
        try{
            if(itemMap == null){
                initEntries();
            }
            Object o = itemMap.get(key);
            return o != null;
        }catch (Throwable unused){

        }
        if(itemMap != null) itemMap.clear();
        itemMap = null;
        return false;
    }

    public static void setBackupTime(long time){
        AppPreferences.putPref(R.string.my_preference_backup_time,time);
    }


    static{
        // Runs once when the class loads; a failure leaves itemMap null for hasKey to retry.
        try{
            initEntries();
        }catch (Throwable unused){
            if(itemMap != null) itemMap.clear();
            itemMap = null;
        }
    }
    private static void initEntries(){
        // An existing map is reused, and registering a key again replaces its item, because
        // HashMap.put overwrites.
        if(itemMap == null) itemMap = new HashMap<>();

        // 검색기록 저장
        registerKey("keyRecordHistory",true);
        registerResourceId(R.string.my_order_first);
        registerResourceId(R.string.my_order_second);
        registerResourceId(R.string.my_order_third);
        registerKey("keyLocationAgree",false);
        registerKey("keySettingNotiSearchBar",false);
        registerKey("keySaveRecognitino",false);
        registerKey("keyUsePushNotiPopupView",false);
        registerKey("keyUsePushNotiPopupSet",false);
        registerKey("keyNotiAppUpdate",true);
        registerKey("keyWeatherNotiUse",false);
        registerKey("keyWeatherNotiNoClear",false);
        registerKey("keyCheckRestartHome",true);

        registerResourceId(R.string.my_preference_last_tab);

    }


    /**
     * Persists directly to the backup-time preference; the timestamp field is left unchanged.
     */
    @Override
    void setTimestamp(long ts) {
        setBackupTime(ts);
    }

    /**
     * Reads the stored preference, which can differ from the in-memory timestamp until
     * updateTimestamp or applyLocally runs.
     */
    @Override
    long getTimestamp() {
        return AppPreferences.getLongPref(R.string.my_preference_backup_time);
    }

    /**
     * Writes the in-memory timestamp to preferences.
     */
    @Override
    void updateTimestamp() {
        setTimestamp(timestamp);
    }

    /**
     * Turns backup on in memory and in preferences; the timestamp is not written here.
     */
    @Override
    void applyRemote() {
        // 로컬적용
        enabled = true;
        setEnabled(enabled);
    }

    /**
     * Returns the constant false; neither the enabled field nor the enabled preference is read.
     */
    @Override
    boolean isEnabled() {
        return false;
    }

    /**
     * Returns the constant true.
     */
    @Override
    boolean hasData() {
        return true;
    }

    /**
     * Returns the constant false.
     */
    @Override
    boolean isUpToDate() {
        return false;
    }

    /**
     * Writes both the in-memory timestamp and the enabled flag to preferences.
     */
    @Override
    public void applyLocally() {
        setTimestamp(timestamp);
        setEnabled(enabled);
    }
}
