/*
 * Turns server-delivered configuration values for the "MYSECTION" lab feature into
 * MySectionManager state. Single values arrive through onValueChanged, which uses the notice
 * document's revision to decide whether stale state must be wiped before the value is applied.
 * checkUpdateConfigurations does the same kind of revision check in bulk and replays every
 * matching configuration entry from the notice. Both paths record the newest revision under
 * "mysection_config_revision", which is the value checkUpdateConfigurations compares against. The
 * class also supplies its controller, handler and reporter objects, a blocking progress dialog
 * around a metadata refresh, and a popup for launching an intent.
 */
package com.nhn.android.search.lab.feature.mysection;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.nhn.android.log.Logger;
import com.nhn.android.search.R;
import com.nhn.android.search.dao.mainv2.MenuPanelManager;
import com.nhn.android.search.lab.FeatureLabManager;
import com.nhn.android.search.lab.feature.FeatureBase;
import com.nhn.android.search.notice.NoticeDoc;
import com.nhn.android.search.notice.NoticeManager;
import com.nhn.android.search.preference.AppPreferences;

public class MySectionLabFeature extends FeatureBase {
    /**
     * Set when a newer notice revision has caused a wipe, and cleared once a value arrives whose
     * notice revision equals the received revision; while it is set, further values from a newer
     * revision are applied without wiping again.
     */
    private boolean updating = false;

    public MySectionLabFeature(Context context) {
        super(context);
    }

    @Override
    protected FeatureBase.FeatureController createCallback(Context context) {
        return new MySectionFeatureController(this);
    }

    @Override
    protected FeatureBase.FeatureHandler createPresenter(Context context) {
        return new MySectionFeatureHandler(this);
    }

    @Override
    public FeatureBase.FeatureReporter getReporter() {
        return new MySectionFeatureReporter(this);
    }

    @Override
    public String getKey() {
        return "MYSECTION";
    }

    /**
     * Applies one key/value pair after checking revisions. With notice revision 5 and received
     * revision 6, the value is dropped. With 7 against 6 and no update in progress, stored state
     * is cleared once and then the value is applied. With 6 against 6 during an update, the flag
     * resets and the value is skipped. With no notice document, the value is always applied.
     */
    @Override
    public void onValueChanged(String key, String value) {
        Logger.e("MySectionFeature",
                "handleConfiguration() configuration. key=" + key + " value=" + (value == null ? "NULL" : value));

        NoticeDoc doc = NoticeManager.getInstance().getNotice();

        // Only logged; the comparisons below use the received revision.
        int revision = AppPreferences.getInstance().getInt("mysection_config_revision", 0);
        int recvRevision = AppPreferences.getInstance().getInt("keyLabFeatureRecvRev", 0);

        Logger.d("MySectionFeature", "handleConfiguration() revision=" + revision);

        if (doc != null) {
            Logger.d("MySectionFeature", "handleConfiguration() doc.revision=" + doc.revision);

            if (doc.revision < recvRevision) {
                return;
            } else if (doc.revision > recvRevision && !updating) {
                AppPreferences.getInstance().putInt("mysection_config_revision", doc.revision);

                clearConfigurations();

                updating = true;

            } else if (doc.revision == recvRevision && updating) {
                updating = false;
                return;
            }
        } else {
            Logger.e("MySectionFeature", "handleConfiguration() doc is null");
        }

        applyConfiguration(key, value);
    }

    /**
     * Shows a spinner that back presses and outside touches cannot dismiss, then asks the menu
     * panel manager for a metadata refresh, handing the dialog, the caller's callback and this
     * feature to ConfigurationLoadCallback.
     */
    void fetchConfigurations(Context context, FeatureLabManager.Callback callback) {
        String message = context.getResources().getString(R.string.mySectionLabFeatureProgressMessage);
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();

        MenuPanelManager.getInstance().requestMetaUpdate(new ConfigurationLoadCallback(this, callback, progressDialog));
    }

    private void applyConfiguration(String key, String value) {
        Logger.d("MySectionFeature", "checkConfigurations() key=" + key + " value=" + (value == null ? "NULL" : value));

        // An empty string or a literal "NULL" in any case counts as no value, so the list key then
        // clears the service URLs and the fix-more-menu key switches the flag off.
        if (TextUtils.isEmpty(value) || "NULL".equalsIgnoreCase(value)) {
            value = null;
        }

        // Keys other than these two are ignored.
        if ("mySecUrlList".equals(key)) {
            MySectionManager.getInstance().parseServiceUrlList(value);

        } else if ("mySecFixMoreMenu".equals(key)) {
            boolean set = false;
            // Only "true" in any letter case turns the flag on; any other text, such as "yes",
            // leaves it off.
            if (value != null && value.toLowerCase().equals("true")) {
                set = true;
            }
            MySectionManager.getInstance().setFixMoreMenu(set);
        }
    }

    /**
     * Resets both values that applyConfiguration can set, so a new revision starts from no list
     * and the flag off.
     */
    private void clearConfigurations() {
        Logger.e("MySectionFeature", "clearConfigures()");

        MySectionManager.getInstance().clearServiceUrlList();
        MySectionManager.getInstance().setFixMoreMenu(false);
    }

    /**
     * Called from MySectionManager.getServiceUrls. When the notice revision is newer than the
     * stored one, it records that revision, clears state and replays each configuration whose code
     * equals this feature's key and whose key is non-empty. It neither reads nor changes the
     * updating flag.
     */
    public void checkUpdateConfigurations() {
        Logger.d("MySectionFeature", "checkUpdateConfigurations()");

        NoticeDoc doc = NoticeManager.getInstance().getNotice();

        int revision = AppPreferences.getInstance().getInt("mysection_config_revision", 0);

        if (doc != null && doc.revision > revision) {
            Logger.e("MySectionFeature", "checkUpdateConfigurations() has update!");

            AppPreferences.getInstance().putInt("mysection_config_revision", doc.revision);

            clearConfigurations();

            if (doc.configurations != null && !doc.configurations.isEmpty()) {
                for (NoticeDoc.NoticeConfiguration configuration : doc.configurations) {
                    if (getKey().equals(configuration.code) && !TextUtils.isEmpty(configuration.key)) {
                        applyConfiguration(configuration.key, configuration.value);
                    }
                }
            }
        }
    }

    /**
     * The install button launches the given intent through IntentLaunchClickListener, and the
     * cancel button is wired to this dialog through DialogCancelClickListener.
     */
    public static void showIntentDialog(Context mContext, final Intent mIntent) {
        Dialog dialog = new Dialog(mContext, R.style.IntentAppInstaller);
        View dialogView = View.inflate(mContext, R.layout.feature_intent_popup, null);

        dialogView.findViewById(R.id.popup_install_button)
                .setOnClickListener(new IntentLaunchClickListener(mIntent, mContext));
        dialogView.findViewById(R.id.popup_cancel_button)
                .setOnClickListener(new DialogCancelClickListener(dialog));

        dialog.setContentView(dialogView);
        dialog.show();
    }
}
