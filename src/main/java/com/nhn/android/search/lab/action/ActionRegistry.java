/*
 * Keeps one shared registry that maps each lab action key to its action and remembers, across app
 * runs, which keys have already had their one-time step. Registering an action stores it and runs
 * that step at once: prepare if the action asks for it, then the key is recorded and saved to
 * preferences as a semicolon-joined list, and a change event is logged if the feature is already
 * on. launch later looks an action up by key and executes it. The saved keys are loaded once, when
 * the singleton is built.
 */
package com.nhn.android.search.lab.action;

import android.content.Context;
import android.text.TextUtils;

import com.nhn.android.search.R;
import com.nhn.android.search.crashreport.CrashReporter;
import com.nhn.android.search.lab.FeatureLabManager;
import com.nhn.android.search.lab.logging.LabChangeEvent;
import com.nhn.android.search.lab.logging.LabLogManager;
import com.nhn.android.search.preference.AppPreferences;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * action들을 기록하고, 기록된 정보를 바탕으로 action의 실행 및 기록을 수행한다.
 * 
 */
public class ActionRegistry {

    /**
     * Built eagerly when the class loads, so the saved keys are read from preferences at that
     * moment.
     */
    private static ActionRegistry instance = new ActionRegistry();
    /**
     * 키별 action
     */
    private Map<String, LabAction> actions = new HashMap<String, LabAction>();

    /**
     * 실행된 목록 (1번씩만 실행되게 관리)
     */
    private Set<String> shownKeys = new HashSet<String>();

    private ActionRegistry() {
        loadShown();
    }

    public static ActionRegistry getInstance() {
        return instance;
    }

    private boolean isShown(String key) {
        return shownKeys.contains(key);
    }

    /**
     * 실행된 action 목록 불러오기
     */
    private void loadShown() {
        // Pieces that are empty are skipped, so "COVER;;TODAY" yields the two keys COVER and
        // TODAY.
        shownKeys.clear();
        final String shown = AppPreferences.getString(R.string.key_lab_actions_shown);
        if (!TextUtils.isEmpty(shown)) {
            String[] shownArray = shown.split(";");
            for (String key : shownArray) {
                if (!TextUtils.isEmpty(key)) {
                    shownKeys.add(key);
                }
            }
        }
    }

    /**
     * action run
     * 
     * @param context
     * @param action
     */
    private void runAction(Context context, LabAction action) {
        if (action == null) {
            return;
        }

        final String key = action.getKey();
        // Keys already recorded skip the whole block, so prepare and the turned-on log run at most
        // once per key, even across restarts.
        if (!isShown(key)) {
            // Read before prepare runs.
            final boolean isTurnedOn = FeatureLabManager.getInstance().isTurnedOn(key);

            try {
                if (action.shouldPrepare()) {
                    action.prepare(context);
                }

                // Reached only when prepare returns normally; if it throws, the key stays
                // unrecorded and the next registration tries again.
                markShown(key);
                if (isTurnedOn) {
                    LabChangeEvent event = new LabChangeEvent(key, true, true);
                    LabLogManager.getInstance().send(event);
                }
            } catch (Throwable t) {
                // Any failure is reported under the action key and does not reach the caller of
                // register.
                CrashReporter.getInstance(context).report(key, t);
                t.printStackTrace();
            }
        }
    }

    /**
     * 실행되었음을 기록
     * 
     * @param key
     */
    private void markShown(String key) {
        shownKeys.add(key);
        saveShown();
    }

    private void saveShown() {
        // The set has no fixed order, so {COVER, TODAY} may be saved as "COVER;TODAY" or
        // "TODAY;COVER"; loadShown reads either the same way.
        final StringBuilder shown = new StringBuilder();
        for (String key : shownKeys) {
            if (shown.length() > 0) {
                shown.append(";");
            }
            shown.append(key);
        }
        AppPreferences.putString(R.string.key_lab_actions_shown, shown.toString());
    }

    /**
     * action 등록 및 실행
     * 
     * @param context
     * @param action
     */
    public void register(Context context, LabAction action) {
        // A second action with the same key replaces the first in the map.
        actions.put(action.getKey(), action);

        // 등록과 동시에 바로 실행시킬 수 있다.
        runAction(context, action);
    }

    /**
     * action 실행
     * 
     * @param context
     * @param key
     *            action key
     * @return 성공 여부
     */
    public boolean launch(Context context, String key) {
        boolean success = false;

        // Unlike registration, execute runs on every launch; false means no action is registered
        // under the key.
        final LabAction action = actions.get(key);
        if (action != null) {
            action.execute(context);
            success = true;
        }
        return success;
    }

}
