/*
 * Lab log for the effect settings. It adds the enabled tap and like effect names and the first-run
 * default flag as query parameters. Names are read fresh from preferences and joined with
 * semicolons; for example, TAP00 and TAP02 give "TAP00;TAP02", and an empty group gives an empty
 * string.
 */
package com.nhn.android.search.lab.feature.effect;

import com.nhn.android.search.lab.logging.LabLogBase;
import com.nhn.android.search.lab.logging.LoggingType;
import com.nhn.android.search.preference.AppPreferences;

import java.util.List;

public class EffectSettingLogger extends LabLogBase {

    /**
     * Package-private; the settings screen builds it after saving.
     */
    EffectSettingLogger() {
        super(LoggingType.EFFECT_SETTING.getCode());
    }

    @Override
    public void appendParams() {

        List<EffectData> tap = new EffectDataStore().loadTapEffects();
        List<EffectData> like = new EffectDataStore().loadLikeEffects();

        StringBuilder tapString = new StringBuilder();
        StringBuilder likeString = new StringBuilder();

        // A separator goes after every name except the last.
        for (int i = 0; i < tap.size(); i++) {
            tapString.append(tap.get(i).name());

            if (i < tap.size() - 1) {
                tapString.append(";");
            }
        }

        for (int i = 0; i < like.size(); i++) {
            likeString.append(like.get(i).name());

            if (i < like.size() - 1) {
                likeString.append(";");
            }
        }

        urlBuilder.appendQueryParameter("tap", tapString.toString());
        urlBuilder.appendQueryParameter("like", likeString.toString());
        urlBuilder.appendQueryParameter("default", AppPreferences.getInstance().getBoolean("keyLabEffectDefault", true) + "");
    }
}
