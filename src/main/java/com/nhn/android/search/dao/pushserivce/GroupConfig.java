package com.nhn.android.search.dao.pushserivce;

import com.nhn.android.apptoolkit.DbRow;

/**
 * One push category group: its id, whether it is allowed ("Y"/"N"), and the package of the app
 * whose own notifications replace it.
 */
public class GroupConfig {
    public int groupId;
    public String allowYn;
    public String packageName;

    public boolean loadFromRow(DbRow row) {
        if (row == null || row.getLength() <= 0) {
            return false;
        }

        try {
            groupId = Integer.parseInt(row.getValue("groupId"));
        } catch (NumberFormatException e) {
            return false;
        }
        allowYn = row.getValue("allowYn");
        packageName = row.getValue("packageName");

        return true;
    }
}
