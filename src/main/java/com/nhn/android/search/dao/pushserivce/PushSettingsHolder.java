/*
 * Bundles the device, time-window, preview and group settings so they can be kept and reset
 * together. The constructor creates every member except notiConfigs. reset clears the group list
 * and resets the three config objects, leaving notiConfigs as it is.
 */
package com.nhn.android.search.dao.pushserivce;

import com.nhn.android.search.notification.NotiConfigs;

import java.util.ArrayList;
import java.util.List;

public class PushSettingsHolder {
    public PushDeviceConfig deviceConfig = null;
    public List<GroupConfig> itemList = null;
    public PushEtiquetteTimeConfig timeConfig = null;
    public PushPreferencesConfig previewConfig = null;
    public NotiConfigs notiConfigs = null;

    public PushSettingsHolder() {
        deviceConfig = new PushDeviceConfig();
        timeConfig = new PushEtiquetteTimeConfig();
        previewConfig = new PushPreferencesConfig();
        itemList = new ArrayList<GroupConfig>();
    }

    public void reset() {
        itemList.clear();
        deviceConfig.reset();
        timeConfig.reset();
        previewConfig.reset();
    }
}
