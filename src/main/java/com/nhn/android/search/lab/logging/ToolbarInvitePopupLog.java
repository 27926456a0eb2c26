/*
 * Sends the toolbar invite popup lab log with only common parameters.
 */
package com.nhn.android.search.lab.logging;

public class ToolbarInvitePopupLog extends LabLogBase {

    public ToolbarInvitePopupLog() {
        super(LoggingType.TOOLBAR_INVITE_POPUP.getCode());
    }
    @Override
    public void appendParams() {
    }
}
