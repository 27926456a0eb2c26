/*
 * Plain category record whose fields bind without @DataElement annotations; two categories count
 * as equal when their codes match, whatever their titles, labels or selected and visible flags.
 */
package com.nhn.android.search.dao.mainv2;

import com.nhn.android.apptoolkit.databinder.DataAttribute;

@DataAttribute(isAnnotated = false)
public class PanelCategory {

    public String title;

    public int sequence;
    
    public String label;

    public String code;

    public int attribute;

    public boolean selected = true;

    public boolean visible = true;

    public String getCode() {
        return code;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Reads the argument's code first, so comparing against a category whose code is null throws
     * NullPointerException.
     */
    @Override
    public boolean equals(Object o) {

        if (o instanceof PanelCategory) {
            if (((PanelCategory) o).code.equals(code)) {
                return true;
            }
        }
        return false;
    }

}
