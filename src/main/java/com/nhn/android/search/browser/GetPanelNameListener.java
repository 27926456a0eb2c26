package com.nhn.android.search.browser;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.nhn.android.search.R;
import com.nhn.android.search.dao.mainv2.MenuPanelManager;
import com.nhn.android.search.proto.TopicPanelHelper;

/**
 * Answer to the menu-name request of an "onMenu" app command whose panel was not known yet: once
 * the menu list holds the panel (200 or 304), its dialog is shown as for a known panel; otherwise a
 * toast tells that the menu could not be loaded (500: check the network).
 */
class GetPanelNameListener implements MenuPanelManager.MetadataListener {

    private final String menuCode;
    private final Context context;

    GetPanelNameListener(String menuCode, Context context) {
        this.menuCode = menuCode;
        this.context = context;
    }

    @Override
    public void onResult(int resultCode) {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        if (resultCode == 200 || resultCode == 304) {
            MenuPanelManager.getInstance().tryUpdateCache();
            if (MenuPanelManager.getInstance().findPanel(menuCode) != null) {
                new TopicPanelHelper().showPanelDialog(context, menuCode, null);
                return;
            }
        }
        int message = resultCode == 500 ? R.string.menu_name_fail_network_retry : R.string.menu_name_fail;
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
