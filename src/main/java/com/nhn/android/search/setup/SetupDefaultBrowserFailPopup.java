/*
 * Shows a full-screen popup saying that making this app the default browser failed, with a button
 * that opens system settings. The constructor inflates the layout, attaches one shared click
 * listener to both buttons and wraps the view in a PopupWindow. show() then stores the target
 * package name, fills the title, button text and message from one of two string sets, and displays
 * the window. The stored package name is read twice: once for the app label in the message and
 * once for the package URI of the app-details settings screen, so show() must run before the
 * settings button is pressed.
 */
package com.nhn.android.search.setup;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nhn.android.search.R;

public class SetupDefaultBrowserFailPopup {
    private PopupWindow popupWindow = null;
    private ViewGroup popupView = null;
    private View settingsButton = null;
    private Context context = null;
    private String packageName = null;
    private String message = null;


    /**
     * Two sets of string resources for the popup, each holding a title, a content and a button
     * string; show(View, String) picks MM_UNDER. The title and content are parsed as HTML, but the
     * button text is set as plain text.
     */
    enum PopupResource {
        MM_UNDER(R.string.default_browser_fail_title_under, R.string.default_browser_fail_content_under, R.string.default_browser_fail_button_under),
        MM_MORE(R.string.default_browser_fail_title_more, R.string.default_browser_fail_content_more, R.string.default_browser_fail_button_more);

        int titleResId;
        int contentResId;
        int buttonResId;

        PopupResource(int titleResId, int contentResId, int buttonResId) {
            this.titleResId = titleResId;
            this.contentResId = contentResId;
            this.buttonResId = buttonResId;
        }
    }

    /**
     * Fills the three text views from the chosen resource set. The label of packageName is looked
     * up first and passed as the content string's format argument; if the package is not
     * installed, the text "Unknown" is used instead. If resources are null it returns before
     * binding anything, so the views keep their previous text.
     */
    private void bindResource(PopupResource resource) {
        Resources resources = context.getResources();
        if (resources == null) {
            return;
        }
        String appName = "Unknown";

        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(this.packageName, 0);
            appName = (String) context.getPackageManager().getApplicationLabel(applicationInfo);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        TextView titleView = (TextView) popupView.findViewById(R.id.dlg_title);
        Spanned title = Html.fromHtml(context.getResources().getString(resource.titleResId));
        titleView.setText(title);

        TextView settingsTextView = (TextView) popupView.findViewById(R.id.settings_button_text);
        settingsTextView.setText(context.getResources().getString(resource.buttonResId));

        TextView contentTextView = (TextView) popupView.findViewById(R.id.dlg_msg);
        // The content string is formatted with the app label as its only argument and then parsed
        // as HTML, so markup in the string resource is rendered rather than shown as text.
        Spanned content = Html.fromHtml(resources.getString(resource.contentResId, new Object[]{appName}));
        contentTextView.setText(content);

    }

    public SetupDefaultBrowserFailPopup(Context context) {
        this.context = context;
        initView();
    }

    /**
     * With fromP false it opens the details page of the stored package through a "package:" URI;
     * with fromP true it opens the general application list, which needs no data. startActivity
     * throws when no activity handles the intent, and the click listener catches that to try the
     * other form.
     */
    private void openAppSettings(boolean fromP) {
        // 설정 > 애플리케이션 > 애플리케이션 관리
        Intent intent = new Intent(fromP ? Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS : Settings.ACTION_APPLICATION_DETAILS_SETTINGS);

        if (!fromP) {
            intent.setData(Uri.parse("package:" + packageName));
        }

        context.startActivity(intent);
    }

    private void initView() {
        popupView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.setup_default_browser_fail_popup, null);
        bindListeners();

        // The window matches the parent in both directions; together with Gravity.FILL and zero
        // offsets in show(), it covers the whole parent window.
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private void bindListeners() {
        View exitView = popupView.findViewById(R.id.setup_default_browser_faq_cancel);
        exitView.setOnClickListener(clickListener);

        settingsButton = popupView.findViewById(R.id.setup_default_browser_faq_do);
        settingsButton.setOnClickListener(clickListener);
    }

    public void dismiss() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public boolean show(View parent, String packageName) {
        return show(parent, packageName, PopupResource.MM_UNDER);
    }

    /**
     * packageName is not display text. It is stored before binding so the label
     * lookup and the settings button both use it. Always returns true.
     */
    public boolean show(View parent, String packageName, PopupResource resource) {
        this.packageName = packageName;
        bindResource(resource);
        popupWindow.showAtLocation(parent, Gravity.FILL, 0, 0);
        return true;
    }

    /**
     * Shared by the cancel and settings buttons, and both paths end by dismissing the popup. The
     * settings path first tries the package's details page; if launching it throws, it tries the
     * general app list, and a second failure is only logged.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.setup_default_browser_faq_cancel:
                    dismiss();
                    break;
                case R.id.setup_default_browser_faq_do:
                    try {
                        openAppSettings(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                        try {
                            openAppSettings(true);
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    }
                    dismiss();
                    break;
            }
        }
    };

    public boolean isShowing() {
        return popupWindow.isShowing();
    }
}
