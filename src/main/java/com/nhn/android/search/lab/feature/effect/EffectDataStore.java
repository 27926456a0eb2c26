/*
 * Persists which effects the user has enabled, as two sets of constant names in app preferences:
 * one key for tap effects and one for like effects. Saving splits a list by type. Loading reads
 * each set, offers every constant of that type as the fallback set, and maps the names back to
 * constants. Loaded effects come out in set iteration order, not declaration order.
 */
package com.nhn.android.search.lab.feature.effect;

import com.nhn.android.search.preference.AppPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class EffectDataStore {

    /**
     * The fallback tap selection is every type-0 constant's name, so all tap effects count as on
     * until something is saved.
     */
    private Set<String> tapDefaults() {

        Set<String> defaults = new HashSet<>();

        EffectData[] dataList = EffectData.values();
        for (EffectData effectData : dataList) {
            if (effectData.getEffectType() == 0) {
                defaults.add(effectData.name());
            }
        }

        return defaults;
    }

    private Set<String> likeDefaults() {
        Set<String> defaults = new HashSet<>();

        EffectData[] dataList = EffectData.values();
        for (EffectData effectData : dataList) {
            if (effectData.getEffectType() == EffectData.TYPE_LIKE) {
                defaults.add(effectData.name());
            }
        }

        return defaults;
    }

    /**
     * Returns tap effects first, then like effects, each group read fresh from preferences.
     */
    public List<EffectData> getSelectedEffects() {
        List<EffectData> list = new ArrayList<>();
        list.addAll(loadTapEffects());
        list.addAll(loadLikeEffects());

        return list;
    }

    /**
     * Both keys are written on every call, even when a set is empty, so a cleared group is stored
     * rather than left absent.
     */
    public void saveSelectedEffects(List<EffectData> data) {

        Set<String> tap = new HashSet<>();
        Set<String> like = new HashSet<>();

        for (EffectData effectData : data) {
            if (effectData.getEffectType() == 0) {
                tap.add(effectData.name());
            } else if (effectData.getEffectType() == EffectData.TYPE_LIKE) {
                like.add(effectData.name());
            }
        }

        AppPreferences.getInstance().putValue("keyLabEffectTap", tap);
        AppPreferences.getInstance().putValue("keyLabEffectLike", like);
    }

    public List<EffectData> loadTapEffects() {

        // The second argument supplies all tap effects as the fallback set.
        Set<String> tapEffects = AppPreferences.getInstance().getStringSet("keyLabEffectTap", tapDefaults());

        List<EffectData> tap = new ArrayList<>();

        for (String name : tapEffects) {
            // Names map back to constants by exact enum name; for example, "LIKE03" gives LIKE03.
            EffectData data = EffectData.valueOf(name);
            if (data != null) {
                tap.add(data);
            }
        }

        return tap;
    }

    public List<EffectData> loadLikeEffects() {
        Set<String> likeEffects = AppPreferences.getInstance().getStringSet("keyLabEffectLike", likeDefaults());

        List<EffectData> like = new ArrayList<>();

        for (String name : likeEffects) {
            EffectData data = EffectData.valueOf(name);
            if (data != null) {
                like.add(data);
            }
        }

        return like;
    }

}
