/*
 * Registers the font lab feature under the key "FONT" and connects it to FontSettingActivity. The
 * presenter builds the intent that opens the activity and sets the feature's description from
 * stored preferences. The controller launches the same activity with
 * FontManager.REQUEST_DOWNLOAD_FONT when the title is clicked. Two dialog helpers ask the user to
 * download or update the font pack and open the settings screen on the positive button.
 * resetFontSettings clears the stored font, so the description and the settings screen fall back
 * to their defaults.
 */
package com.nhn.android.search.lab.feature.font;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.nhn.android.font.FontManager;
import com.nhn.android.search.R;
import com.nhn.android.search.preference.AppPreferences;
import com.nhn.android.search.AppHelper;
import com.nhn.android.search.lab.FeatureLabManager.LabFeatureHandler;
import com.nhn.android.search.lab.feature.FeatureBase;
import com.nhn.android.search.lab.feature.FeatureBase.FeatureController;
import com.nhn.android.search.lab.feature.FeatureDialog;
import com.nhn.android.search.lab.feature.FeatureBase.FeatureHandler;
import com.nhn.android.search.lab.feature.FeatureBase.FeatureReporter;
import com.nhn.android.system.NetworkInfo;

public class FontFeature extends FeatureBase {
    Context context;

    public FontFeature(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public String getKey() {
        return "FONT";
    }

    @Override
    protected FeatureHandler createPresenter(Context context) {
        return new FeatureHandler() {

            @Override
            public Intent createIntent(Activity activity, String detailInfo) {
                return new Intent(activity, FontSettingActivity.class);
            }

            @Override
            protected void updateView(Context activity) {
                // FontSettingActivity.showRestartDialog sets this flag when the user postpones the
                // restart. While it is true, the description asks for a restart instead of naming
                // the font.
                boolean compelteDownload = AppPreferences.getBoolean(R.string.pref_key_font_download_complete);

                if (compelteDownload) {
                    setDefaultDescription("설치 후 앱을 다시 실행해야 합니다. 지금 재실행하시겠어요?");
                } else {
                    String selectedFont = AppPreferences.getString(R.string.pref_key_font_display_name);
                    // An empty or missing display name, as left by resetFontSettings, shows the
                    // default font label.
                    setDefaultDescription(TextUtils.isEmpty(selectedFont) ? "기본글꼴" : selectedFont);
                }
            }
        };
    }

    @Override
    public FeatureReporter getReporter() {
        return new FeatureReporter() {
            // Enabling or disabling the feature reports nothing.
            public void reportEnabled(boolean enable) {
            }
        };
    }

    @Override
    protected FeatureController createCallback(Context context) {
        return new FeatureController() {

            // Every activity result is reported as handled, whatever its request or result code.
            public boolean dispatchActivityResult(int requestCode, int resultCode, Intent intent) {
                return true;
            }

            public void applyOption(int which, Object extra) {
            }

            public void onTitleClick() {
                requestActivity(FontManager.REQUEST_DOWNLOAD_FONT, FontSettingActivity.class);
            }

            public void selectOption(String tabId, int menuId) {
            }
        };
    }

    /**
     * Builds a dialog from two message resources. Only a positive-button click opens
     * FontSettingActivity; any other click just lets the dialog close.
     */
    void promptDownload(final Context context, LabFeatureHandler handler) {
        FeatureDialog d = new FeatureDialog();
        d.createDialogWithSubtitle(context, R.string.pref_font_download_message, R.string.pref_font_download_message2, new View.OnClickListener() {
            public void onClick(View view) {
                if (view.getId() == FeatureDialog.positiveButtonId) {
                    context.startActivity(new Intent(context, FontSettingActivity.class));
                }
            }
        });

        try {
            // On a mobile connection the second message gets the given size and colour, and on any
            // other connection it is hidden. If the lookup or the comparison throws (a null type
            // makes equals throw), the mobile styling is used, so the message stays visible.
            String connectionType = NetworkInfo.getConnectedNetwork(AppHelper.getContext());
            if (connectionType.equals("MOBILE")) {
                d.setMessageStyle(15, 0xFF31A5FF);
            } else {
                d.messageView.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            d.setMessageStyle(15, 0xFF31A5FF);
        }

        d.setButtonText(FeatureDialog.positiveButtonId, "다운로드");
        d.show();
    }

    /**
     * Same flow as promptDownload, with the update title resource and an update label on the
     * positive button.
     */
    void promptUpdate(final Context context, LabFeatureHandler handler) {
        FeatureDialog d = new FeatureDialog();
        d.createDialogWithSubtitle(context, R.string.font_download_update_title, R.string.pref_font_download_message2, new View.OnClickListener() {
            public void onClick(View view) {
                if (view.getId() == FeatureDialog.positiveButtonId) {
                    context.startActivity(new Intent(context, FontSettingActivity.class));
                }
            }
        });

        try {
            String connectionType = NetworkInfo.getConnectedNetwork(AppHelper.getContext());
            if (connectionType.equals("MOBILE")) {
                d.setMessageStyle(15, 0xFF31A5FF);
            } else {
                d.messageView.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            d.setMessageStyle(15, 0xFF31A5FF);
        }

        d.setButtonText(FeatureDialog.positiveButtonId, "업데이트");
        d.show();
    }

    public static void resetFontSettings() {
        // With these three keys empty, FontSettingActivity.loadFonts selects the first font and
        // FontFeature's description shows the default label.
        AppPreferences.setString(R.string.pref_key_font_display_name, "");
        AppPreferences.setString(R.string.pref_key_font_path, "");
        AppPreferences.setString(R.string.pref_key_font_name, "");
    }
}
