/*
 * Names each kind of lab log by the code the server receives.
 */
package com.nhn.android.search.lab.logging;

/**
 * Kinds of lab log; the code is sent as the "lt" parameter.
 */
public enum LoggingType {
    /**
     * The log classes pass one of these codes to LabLogBase's constructor; for example
     * LabChangeEvent uses FEATURE_CHANGE, sending "lab_change".
     */
    FEATURE_CHANGE("lab_change"),
    FONT_BANNER("font_banner"),
    FONT_ITEM("font_item"),
    MYSEC_SECTION_DETAIL_INFO("mysec_detail"),
    MYSEC_ADD_DELETE("mysec_add_delete"),
    MYSEC_SECTION_EDIT("mysec_edit"),
    MYSEC_SCHEME("mysec_scheme"),
    NIGHT_SETTING("night_setting"),
    NIGHT_MODE("night_mode"),
    TOOLBAR("toolbar"),
    TOOLBAR_INVITE_POPUP("toolbar_invite_popup"),
    EFFECT_SETTING("effect_setting"),
    EFFECT_WEB("effect_web"),
    GESTURE_SETTING("gesture_setting"),
    VOLUME_SETTING("volume_setting"),
    COVER_SETTING("cover_setting");

    private final String code;

    LoggingType(String code) {
        this.code = code;
    }

    /**
     * The codes are fixed strings, independent of the constant names, so renaming a constant
     * leaves the logs unchanged.
     */
    public String getCode() {
        return code;
    }
}
