/*
 * Keeps the lab's experimental features: a registry of feature objects keyed by code, plus two
 * persisted sets of codes, those switched on and those removed, each saved in app preferences as a
 * semicolon-joined key list. The singleton loads both sets once, on the first getInstance call.
 * The two toggle methods go through the feature's controller and only record the new state, save
 * it, log it and queue a change event when the controller reports success. The web variants also
 * push state into the page by evaluating script and refresh a cookie carrying the turned-on list.
 * A removed feature reads as off and cannot be switched on until it is restored.
 */
package com.nhn.android.search.lab;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.nhn.android.search.R;
import com.nhn.android.search.cookie.SearchCookieManager;
import com.nhn.android.search.dao.ServiceUrls;
import com.nhn.android.search.lab.feature.FeatureBase;
import com.nhn.android.search.lab.feature.FeatureBase.FeatureController;
import com.nhn.android.search.lab.feature.FeatureBase.FeatureHandler;
import com.nhn.android.search.lab.feature.FeatureBase.FeatureReporter;
import com.nhn.android.search.lab.feature.FeatureBase.FeatureValidator;
import com.nhn.android.search.lab.logging.FeatureShortCode;
import com.nhn.android.search.lab.logging.LabChangeEvent;
import com.nhn.android.search.lab.logging.LabLogManager;
import com.nhn.android.search.lab.logging.LabLogger;
import com.nhn.android.search.preference.AppPreferences;
import com.nhn.android.search.ui.common.CommonUtil;
import com.nhn.android.search.ui.common.EffectActivity;
import com.nhn.webkit.CookieManager;
import com.nhn.webkit.WebView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class FeatureLabManager {

    public static final String GESTURE = "GESTURE";
    public static final String TODO = "TODAY";
    public static final String LQB = "LQB";

    /**
     * Maps a feature code to its on flag; only true entries are written back by
     * buildTurnedOnString, so a false entry left by a successful turn-off disappears after the
     * next reload.
     */
    private Map<String, Boolean> turnedOnFeatures = new HashMap<String, Boolean>();
    /**
     * Removed flags per code, persisted the same way as the turned-on map; only true entries
     * survive a save and reload.
     */
    private Map<String, Boolean> removedFeatures = new HashMap<String, Boolean>();
    /**
     * Registry filled by registerFeature; most methods check isRegistered before touching a
     * feature.
     */
    private Map<String, FeatureBase> features = new HashMap<String, FeatureBase>();

    /**
     * Held for the lab screen; the manager only stores it and hands it back.
     */
    private FeatureCallback callback = null;
    private static FeatureLabManager instance;

    /**
     * Lazily creates the single instance and reads both persisted sets on the first call only;
     * features still have to be registered separately before lookups succeed.
     */
    public static FeatureLabManager getInstance() {
        if (instance == null) {
            instance = new FeatureLabManager();
            instance.loadFeatureState();
        }
        return instance;
    }


    private void loadFeatureState() {
        loadTurnedOnFeatures();
        loadRemovedFeatures();
    }

    /**
     * Joins the keys whose value is true with ';', e.g. {GESTURE=true, LQB=false, TODAY=true}
     * gives "GESTURE;TODAY" or "TODAY;GESTURE", since the order follows HashMap iteration; an
     * empty map gives "".
     */
    private String buildTurnedOnString() {
        StringBuilder turnedFeatures = new StringBuilder();
        Set<String> keySet = turnedOnFeatures.keySet();

        for (String key : keySet) {
            Boolean enabled = turnedOnFeatures.get(key);
            if (enabled != null && enabled) {
                if (turnedFeatures.length() > 0) {
                    turnedFeatures.append(';');
                }
                turnedFeatures.append(key);
            }
        }

        return turnedFeatures.toString();
    }

    private void loadTurnedOnFeatures() {
        // Clearing first makes a reload replace the in-memory state rather than merge with it; a
        // missing or empty preference leaves the map empty.
        turnedOnFeatures.clear();
        String turnedKeys = AppPreferences.getInstance().getString("keyLabTurnedOnFeature", null);
        if (!TextUtils.isEmpty(turnedKeys)) {
            String[] splits = turnedKeys.split(";");
            for (String key : splits){
                turnedOnFeatures.put(key, true);
            }
        }
    }

    private void saveTurnedOnFeatures() {
        // Overwrites the stored list with the current true entries, writing an empty string when
        // none remain.
        String turnedKeys = buildTurnedOnString();
        AppPreferences.getInstance().putString("keyLabTurnedOnFeature", turnedKeys);
    }

    private String buildRemovedString() {
        // The local builder shadows the field, which is why the map is reached through this.
        StringBuilder removedFeatures = new StringBuilder();
        Set<String> keySet = this.removedFeatures.keySet();

        for (String key : keySet) {
            Boolean removed = this.removedFeatures.get(key);
            if (removed != null && removed) {
                if (removedFeatures.length() > 0) {
                    removedFeatures.append(';');
                }
                removedFeatures.append(key);
            }
        }

        return removedFeatures.toString();
    }

    private void loadRemovedFeatures() {
        // Same parsing as loadTurnedOnFeatures: each ';'-separated key is marked true.
        removedFeatures.clear();
        String removedKeys = AppPreferences.getInstance().getString("keyLabRemovedFeature", null);
        if (!TextUtils.isEmpty(removedKeys)) {
            String[] splits = removedKeys.split(";");
            for (String key : splits){
                removedFeatures.put(key, true);
            }
        }
    }


    private void saveRemovedFeatures() {
        // Rewrites the stored removed list from the entries that are still true.
        String removedKeys = buildRemovedString();
        AppPreferences.getInstance().putString("keyLabRemovedFeature", removedKeys);
    }


    /**
     * Returns null for an unregistered code or a feature without a presenter; otherwise the
     * presenter builds the intent from the activity and detail info.
     */
    Intent createFeatureIntent(Activity activity, String featureCode, String detailInfo) {
        if (!isRegistered(featureCode)) {
            return null;
        }
        FeatureBase feature = features.get(featureCode);
        FeatureHandler presenter = feature.getPresenter();
        if (presenter == null) {
            return null;
        }
        return presenter.createIntent(activity, detailInfo);
    }

    /**
     * Only a registered feature that is currently on is switched off; the controller's result is
     * not checked, and the key is dropped regardless. The save runs on every call, even when
     * nothing changed.
     */
    public void turnOffFeature(Context activity, String featureCode) {
        if (isRegistered(featureCode)) {
            if (isTurnedOn(featureCode)) {
                FeatureBase feature = features.get(featureCode);
                FeatureController fc = feature.getCallback();
                if (fc != null) {
                    fc.turnOff(activity, null);
                }
                turnedOnFeatures.remove(featureCode);
            }
        }
        saveTurnedOnFeatures();
    }

    /**
     * Forwards an activity result to the feature's presenter; unregistered codes and features
     * without a presenter are ignored.
     */
    void onFeatureResult(Context context, String featureCode, String detailInfo,
                         boolean enabled, Intent data) {
        if (isRegistered(featureCode)) {
            FeatureBase feature = features.get(featureCode);

            FeatureHandler presenter = feature.getPresenter();
            if (presenter == null) {
                return;
            }

            if (presenter != null) {
                presenter.onResult(context, detailInfo, enabled, data);
            }
        }
    }

    /**
     * Enabling a removed feature only shows a toast. Otherwise the controller decides: on success
     * the flag is stored (a turn-off keeps a false entry), saved, logged and queued as a change
     * event; a failed call or a missing controller changes nothing. Unlike the web variant, the
     * cookie is not refreshed here.
     */
    public void setFeatureEnabled(Context context, String featureCode, boolean enabled) {
        if (isRegistered(featureCode)) {
            if (isRemoved(featureCode) && enabled) {
                Toast.makeText(context, R.string.lab_removed_turnon_toast, Toast.LENGTH_LONG).show();
            } else {
                FeatureBase feature = features.get(featureCode);

                FeatureController fc = feature.getCallback();
                if (fc != null) {
                    boolean isSuccess = false;
                    if (enabled) {
                        isSuccess = fc.turnOn(context, null);
                    } else {
                        isSuccess = fc.turnOff(context, null);
                    }

                    if (isSuccess) {
                        turnedOnFeatures.put(featureCode, enabled);
                        saveTurnedOnFeatures();
                        LabLogger.logFeatureToggle(featureCode, enabled);
                        LabChangeEvent event = new LabChangeEvent(featureCode, enabled);

                        LabLogManager.getInstance().addEvent(event);
                    }
                }
            }
        }
    }

    public void setCallback(FeatureCallback callback) {
        this.callback = callback;
    }

    /**
     * The feature's own key is the registry key, so registering another feature with the same key
     * replaces the first.
     */
    public void registerFeature(FeatureBase feature) {
        String key = feature.getKey();
        features.put(key, feature);
    }

    /**
     * Reports a feature's state to the page's settingStateCallback; without a reporter it sends
     * false and an empty status, e.g. a reporter status "ON" for LQB produces
     * settingStateCallback(true, 'ON','LQB').
     */
    void notifyWebSettingState(WebView webView, Activity activity, String featureCode) {
        if (isRegistered(featureCode)) {
            String status = "";
            boolean isEnable = true;
            FeatureBase feature = features.get(featureCode);

            FeatureReporter reporter = feature.getReporter();
            if (reporter != null) {
                status = reporter.getStatus(activity);
            } else {
                isEnable = false;
            }
            CommonUtil.evaluateScript(webView, "naver.main.Lab.settingStateCallback(" + isEnable+  ", '" + status + "','" + featureCode + "')");
        }
    }

    /**
     * Same rules as setFeatureEnabled, but the controller also gets a WebTurnOnListener bound to
     * this web view. On an immediate success the page is told through turnOnCallback before the
     * listener is marked handled.
     */
    void setWebFeatureEnabled(WebView webView, Activity activity, String featureCode, boolean enabled) {
        if (isRegistered(featureCode)) {
            if (isRemoved(featureCode) && enabled) {
                Toast.makeText(activity, R.string.lab_removed_turnon_toast, Toast.LENGTH_LONG).show();
            } else {
                FeatureBase feature = features.get(featureCode);

                FeatureController fc = feature.getCallback();
                if (fc != null) {
                    WebTurnOnListener listener = new WebTurnOnListener(this, featureCode, webView, enabled);
                    boolean isSuccess = false;
                    if (enabled) {
                        isSuccess = fc.turnOn(activity, listener);
                    } else {
                        isSuccess = fc.turnOff(activity, listener);
                    }

                    if (isSuccess) {
                        turnedOnFeatures.put(featureCode, enabled);
                        saveTurnedOnFeatures();
                        // The cookie is built from the in-memory map, so it must follow the put
                        // above to carry the new state.
                        syncTurnedOnCookie();
                        CommonUtil.evaluateScript(webView, "naver.main.Lab.turnOnCallback(" + enabled + ", '" + featureCode + "')");
                        WebTurnOnListener.markHandled(listener);
                        LabLogger.logFeatureToggle(featureCode, enabled);
                        LabChangeEvent event = new LabChangeEvent(featureCode, enabled);

                        LabLogManager.getInstance().addEvent(event);

                    }
                }
            }
        }
    }

    /**
     * Asks the page to refresh the given feature's setting.
     */
    void notifyWebSettingChanged(WebView webView, String featureCode) {
        CommonUtil.evaluateScript(webView, "naver.main.Lab.notifySettingChanged('" + featureCode + "')");
    }

    /**
     * A null or empty minimum version throws IllegalStateException. The fixed "8.1.1" is compared
     * with the minimum; when it is lower, a dialog offering the store page is shown and false
     * returns at once, without waiting for the user. With "8.1" as the minimum the comparison
     * gives 0, so true is returned.
     */
    boolean checkVersionSupported(final Activity activity, String supportedMinVersion) {
        if (TextUtils.isEmpty(supportedMinVersion) == true) {
            throw new IllegalStateException("empty version");
        }


        // Versions are compared part by part as numbers: "8.2.0" sorts after "8.1.1",
        // so the dialog shows and false is returned.
        if (compareVersions("8.1.1", supportedMinVersion) < 0) {
            AlertDialog.Builder ad = new AlertDialog.Builder(activity);
            ad.setTitle(R.string.confirm);
            ad.setIconAttribute(android.R.attr.alertDialogIcon);
            ad.setMessage(activity.getText(R.string.update_version_msg));

            ad.setPositiveButton(R.string.move_market,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Opens this app's own store listing, built from the activity's
                            // package name.
                            Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            activity.startActivity(intent);
                        }
                    });

            // The cancel button only dismisses the dialog.
            ad.setNegativeButton(R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            ad.setOnKeyListener(EffectActivity.SearchKeyBlocker.getInstance());
            ad.show();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Compares dot-separated parts as integers, padding the shorter version with "0": "8.1" vs
     * "8.1.0" gives 0, and "8.10" vs "8.9" gives 1. A part pair that does not parse falls back to
     * string comparison, whose result can be any sign-bearing int, not just -1 or 1.
     */
    private static int compareVersions(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        int n = Math.max(pa.length, pb.length);
        for (int i = 0; i < n; i++) {
            String sa = i < pa.length ? pa[i] : "0";
            String sb = i < pb.length ? pb[i] : "0";
            int c;
            try {
                int x = Integer.parseInt(sa);
                int y = Integer.parseInt(sb);
                c = (x < y) ? -1 : ((x == y) ? 0 : 1);
            } catch (NumberFormatException e) {
                c = sa.compareTo(sb);
            }
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    /**
     * A removed feature reads as off whatever its stored flag; a code that was never turned on
     * yields null from the map and so false.
     */
    public boolean isTurnedOn(String featureCode) {
        Boolean enabled = false;
        if (!isRemoved(featureCode)) {
            enabled = turnedOnFeatures.get(featureCode);
        }
        return (enabled != null) ? enabled : false;
    }

    public FeatureCallback getCallback() {
        return callback;
    }

    /**
     * Only the removed flag is set; the turned-on entry is kept, so after restoreFeature a feature
     * that was on reads as on again.
     */
    public void removeFeature(Context context,  String featureCode) {
        if (isRegistered(featureCode)) {
            if (isRemoved(featureCode) == false) {
                removedFeatures.put(featureCode, true);
                saveRemovedFeatures();
            }
        }

    }

    public boolean isRegistered(String featureCode) {
        return (features.containsKey(featureCode) && (features.get(featureCode) != null));
    }

    /**
     * URL-encodes the ';'-joined list, e.g. "GESTURE;LQB" becomes "GESTURE%3BLQB"; if UTF-8 is
     * reported unsupported, the single-argument overload is used instead.
     */
    String getEncodedTurnedOnFeatures() {
        final String featureString = buildTurnedOnString();
        String encoded = "";
        try {
            encoded = URLEncoder.encode(featureString, "utf-8");
        } catch (UnsupportedEncodingException e) {
           encoded = URLEncoder.encode(featureString);
        }
        return encoded;
    }


    public void restoreFeature(Context context, String featureCode) {
        if (isRegistered(featureCode)) {
            if (isRemoved(featureCode)) {
                removedFeatures.remove(featureCode);
                saveRemovedFeatures();
            }
        }

    }

    /**
     * True only when a stored flag exists and is true.
     */
    public boolean isRemoved(String featureCode) {
        return (removedFeatures.containsKey(featureCode) && removedFeatures.get(featureCode) != null  && removedFeatures.get(featureCode) == true);
    }

    /**
     * Returns null for an unregistered code.
     */
    public FeatureBase getFeature(String featureCode) {
        return features.get(featureCode);
    }

    /**
     * The outer loop walks the FeatureShortCode constants in declaration order, so the '_'-joined
     * output follows that order, not the map's. Codes that are on but have no matching constant
     * are left out, and two matching constants give "<short>_<short>".
     */
    public String buildFeatureShortCodes() {
        StringBuilder turnedFeaturesShortCode = new StringBuilder();
        FeatureShortCode[] codes = FeatureShortCode.values();
        for (FeatureShortCode code : codes) {
            Set<String> keySet = turnedOnFeatures.keySet();
            for (String key : keySet) {
                Boolean enabled = turnedOnFeatures.get(key);
                if (enabled != null && enabled && TextUtils.equals(code.getFeatureCode(), key)) {
                    if (turnedFeaturesShortCode.length() > 0) {
                        turnedFeaturesShortCode.append("_");
                    }
                    turnedFeaturesShortCode.append(code.getShortCode());
                }
            }
        }

        return turnedFeaturesShortCode.toString();
    }

    /**
     * Forwards entry into a feature to its validator, skipping unregistered or removed features.
     */
    public void notifyFeatureEntered(Context context, String featureCode) {
        if (isRegistered(featureCode) == false) {
            return;
        }
        if (isRemoved(featureCode)) {
            return;

        }
        FeatureBase featureBase = features.get(featureCode);
        FeatureValidator validator = featureBase.getValidator();
        if (validator != null) {
            validator.onEnter(context);
        }
    }

    /**
     * The cookie value is the encoded turned-on list, set for the lab main page URL; with nothing
     * turned on, the value is empty.
     */
    public void syncTurnedOnCookie() {

        final String cookieFormat = "MM_LAB_TURNED_ON=%s;path=/;domain=.portal.example";
        final String encodedFeatures = getEncodedTurnedOnFeatures();
        final String turnedOnCookie = String.format(cookieFormat, encodedFeatures);
        SearchCookieManager.getInstance().getCookieManager().setCookie(LabUrls.MAIN_PAGE_URL, turnedOnCookie);
    }

    /**
     * Exit counterpart of notifyFeatureEntered, with the same registered and not-removed checks.
     */
    public void notifyFeatureExited(Context context, String featureCode) {
        if (isRegistered(featureCode) == false) {
            return;
        }
        if (isRemoved(featureCode)) {
            return;

        }
        FeatureBase featureBase = features.get(featureCode);
        FeatureValidator validator = featureBase.getValidator();
        if (validator != null) {
            validator.onExit(context);
        }
    }

    // Expires the lab cookie by setting a past expiry date.
    public void clearLabCookie() {
        final String expiredCookie = "MM_LAB_TURNED_ON=; expires=Thu, 01 Jan 1970 00:00:01 GMT;path=/;domain=.portal.example";
        CookieManager.getInstance().setCookie(ServiceUrls.homeUrl, expiredCookie);
    }

    /**
     * Applied once by the lab screen on its next resume, then cleared.
     */
    public interface FeatureCallback {
        void apply(Context context);
    }

    /**
     * Told when a feature's configuration has been loaded.
     */
    public interface Callback {
        void onCompleted(boolean success);
    }

    /**
     * State of the lab list as the features' controllers see it: the item of the feature being
     * handled, its download state, and the reporters the list collects.
     */
    public static final class LabFeatureHandler {
        public static final int LIST_VIEW_MODE_SETTING_VIEW = 1;

        /**
         * Separate lazily created singleton; unlike the manager's getInstance, its accessor is
         * synchronized.
         */
        private static LabFeatureHandler instance;

        /**
         * One shared item and view object serve whichever feature is being handled, not one per
         * feature.
         */
        private final FeatureItem featureItem = new FeatureItem();
        private final LabItemView labItemView = new LabItemView();
        private final List<FeatureReporter> reportHandlers = new ArrayList<FeatureReporter>();

        public static synchronized LabFeatureHandler getInstance() {
            if (instance == null) {
                instance = new LabFeatureHandler();
            }
            return instance;
        }

        /**
         * Features ship inside the app, so a registered feature counts as downloaded.
         */
        public boolean isDownloadedFeature(String featureCode) {
            return FeatureLabManager.getInstance().isRegistered(featureCode);
        }

        /**
         * Always false, so no feature is reported as having an update.
         */
        public boolean isUpdateExistedFeature(String featureCode) {
            return false;
        }

        public FeatureItem getFeatureItem() {
            return featureItem;
        }

        public LabItemView getLabItemView() {
            return labItemView;
        }

        /**
         * Null reporters are ignored, and duplicates (by equals) are added only once.
         */
        public void addReportHandler(FeatureReporter reporter) {
            if (reporter != null && !reportHandlers.contains(reporter)) {
                reportHandlers.add(reporter);
            }
        }

        public static final class FeatureItem {
            private boolean switchOn;
            private boolean updateNeeded;

            public void setSwitchOn(boolean on) {
                switchOn = on;
            }

            public boolean isSwitchOn() {
                return switchOn;
            }

            public boolean needUpdate() {
                return updateNeeded;
            }
        }

        public static final class LabItemView {
            private int state;

            public void setState(int state) {
                this.state = state;
            }

            public int getState() {
                return state;
            }
        }
    }
}
