/*
 * Base for list rows: a display name plus a check flag that subclasses and the adapter share.
 */
package com.nhn.android.search.download.manager;

public class CheckableItem {
    protected boolean checked;

    protected String name;

    public void setChecked(boolean checked)
    {
        this.checked = checked;
    }

    public boolean isChecked()
    {
        return checked;
    }

    public String getName() { return name; }

}
