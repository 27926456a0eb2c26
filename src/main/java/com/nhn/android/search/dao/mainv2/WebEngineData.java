/*
 * Bound web engine settings: version, enabled flag, timestamp and an optional update notice.
 * Before binding, enabled is true, showUpdateNoti is false, and version and updateMsg are null.
 */
package com.nhn.android.search.dao.mainv2;

import com.nhn.android.apptoolkit.databinder.DataElement;
import com.nhn.android.apptoolkit.databinder.db.TableData;

public class WebEngineData extends TableData {

    @DataElement(name = "version")
    public String version = null;

    @DataElement(name = "enabled")
    public boolean enabled = true;

    @DataElement(name = "timestamp")
    public long timestamp;
    
    @DataElement(name = "showUpdateNoti")
    public boolean showUpdateNoti = false;
    
    @DataElement(name = "updateMsg")
    public String updateMsg = null;

}
