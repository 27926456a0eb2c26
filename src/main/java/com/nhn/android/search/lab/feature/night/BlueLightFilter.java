/*
 * Describes one screen tint, either a color-temperature tint with a fixed alpha of 102 or a black
 * tint whose alpha comes from a percentage, and turns it to and from a short string kept in
 * AppPreferences. The static getters keep one cached kelvin filter and one cached black filter for
 * the whole process. Each is loaded from its own preference key on first use, falling back to a
 * default. saveCurrent writes the chosen filter back and records which kind is selected, and
 * getCurrent reads that choice back. The kind is decided by field values alone: a nonzero kelvin
 * means kelvin, and an overlayColor equal to Color.BLACK means black.
 */
package com.nhn.android.search.lab.feature.night;

import android.graphics.Color;
import android.text.TextUtils;

import com.nhn.android.search.preference.AppPreferences;

public class BlueLightFilter {
    /**
     * Set only by setBlack; a kelvin filter leaves it at 0, which is what keeps isBlack false for
     * it.
     */
    private int overlayColor;
    private int blackPercent;
    private int filterColor;
    /**
     * Zero marks a filter that is not a kelvin tint; isKelvin and serialize both rely on this.
     */
    private int kelvin = 0;

    /**
     * Process-wide caches filled by the getters and setters below; each is null until it is first
     * read or saved.
     */
    private static BlueLightFilter kelvinFilter = null;
    private static BlueLightFilter blackFilter = null;

    BlueLightFilter(int percent, int color) {
        setBlack(percent, color);
    }

    BlueLightFilter(int kelvin) {
        setKelvin(kelvin);
    }

    /**
     * Parses the serialize format: "B:50P" gives a black tint at 50%, and "2225K" gives a kelvin
     * tint of 2225. A number that fails to parse is caught and leaves every field at its default,
     * so the result is neither kelvin nor black and its serialize returns null.
     */
    BlueLightFilter(String serializedData) {
        if (!TextUtils.isEmpty(serializedData)) {
            if (serializedData.startsWith("B:")) {
                String percentValue = serializedData.substring(2, serializedData.indexOf("P"));
                try {
                    setBlack(Integer.parseInt(percentValue), Color.BLACK);
                } catch (Exception e) {

                }
            } else if (serializedData.endsWith("K")) {
                String value = serializedData.substring(0, serializedData.indexOf("K"));
                try {
                    setKelvin(Integer.parseInt(value));
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * Scales 0–100 to 0–255 and truncates, so 50 gives (int) 127.5 = 127.
     */
    private static int percentToAlpha(int percent) {
        return (int) (255 * (percent / 100f));
    }

    public static int blendColor(int percent, int color) {
        return Color.argb(percentToAlpha(percent), Color.red(color), Color.green(color), Color.blue(color));
    }

    private static int clamp(int value, int min, int max) {
        int v = value < min ? min : value;
        v = v > max ? max : v;
        return v;
    }

    /**
     * Maps a color temperature to RGB, using log curves up to 6600 K and power curves above it,
     * and clamps each channel to 0–255. Example for kelvin 2225: temperature is 22 because integer
     * division drops the 25, red is 255, green is 99.47·ln 22 − 161.12 ≈ 146, blue is 138.52·ln 12
     * − 305.04 ≈ 39, giving argb(alpha, 255, 146, 39).
     */
    public static int kelvinToColor(int alpha, int kelvin) {
        double temperature = kelvin / 100;
        double r,g,b;
        if (temperature <= 66){
            r = 255;
            g = temperature;
            g = 99.4708025861 * Math.log(g) - 161.1195681661;
            // At 1900 K and below, blue stays 0.
            if (temperature <= 19){
                b = 0;
            } else {
                b = temperature - 10;
                b = 138.5177312231 * Math.log(b) - 305.0447927307;
            }
        } else {
            r = temperature - 60;
            r = 329.698727446 * Math.pow(r, -0.1332047592);

            g = temperature - 60;
            g = 288.1221695283 * Math.pow(g, -0.0755148492 );

            b = 255;
        }

        // The casts truncate before clamping; below 100 K the temperature is 0, ln 0 is −Infinity,
        // the cast gives Integer.MIN_VALUE and the clamp turns it into 0.
        r = clamp((int) r, 0, 255);
        g = clamp((int) g, 0, 255);
        b = clamp((int) b, 0, 255);

        return Color.argb(alpha, (int) r, (int) g, (int) b);
    }

    /**
     * Compares only the computed ARGB color, so two filters of different kinds that produce the
     * same color count as a match.
     */
    public boolean matches(BlueLightFilter other) {
        return filterColor == other.getColor();
    }

    /**
     * Any stored value other than the two markers, including none at all, yields a fresh default
     * kelvin filter that is not cached.
     */
    public static BlueLightFilter getCurrent() {
        String savedFilterType = AppPreferences.getInstance().getString("bl_filter_data_selected", null);

        if (savedFilterType != null) {
            if ("use_kelvin".equals(savedFilterType)) {
                return getKelvinFilter();
            } else if ("use_black".equals(savedFilterType)) {
                return getBlackFilter();
            }
        }

        return getDefaultFilter();
    }

    /**
     * A null filter, or one that is neither kind (serialize returns null), is ignored and leaves
     * both the caches and the selection unchanged.
     */
    public static void saveCurrent(BlueLightFilter current) {
        if (current == null || current.serialize() == null)
            return;

        if (current.isKelvin()) {
            setKelvinFilter(current);
            AppPreferences.getInstance().putString("bl_filter_data_selected", "use_kelvin");
        } else if (current.isBlack()) {
            setBlackFilter(current);
            AppPreferences.getInstance().putString("bl_filter_data_selected", "use_black");
        }
    }

    /***
     * build format
     *
     * KELVIN: [kelvin]K
     * BLACK : B:[percent]P
     */
    public String serialize() {
        if (isKelvin()) {
            return this.kelvin + "K";
        } else if (isBlack()) {
            return "B:" + blackPercent + "P";
        }

        return null;
    }

    public int getPercent() {
        return blackPercent;
    }

    public int getKelvin() {
        return kelvin;
    }

    public int getColor() {
        return filterColor;
    }

    /**
     * True only for filters built through setBlack with Color.BLACK.
     */
    public boolean isBlack() {
        return Color.BLACK == overlayColor;
    }

    public boolean isKelvin() {
        return kelvin != 0;
    }

    /**
     * Loads on the first call, from the stored string or else the 50% default, and caches the
     * result either way, so later calls return the same object. A stored string that fails to
     * parse yields a filter of neither kind, and that filter is cached as it is.
     */
    public static BlueLightFilter getBlackFilter() {
        BlueLightFilter data;
        if (blackFilter == null) {
            String serializedData = AppPreferences.getInstance().getString("bl_filter_data_black", null);
            if (serializedData == null) {
                data = defaultBlackFilter();
            } else {
                data = new BlueLightFilter(serializedData);
            }
        } else {
            data = blackFilter;
        }

        blackFilter = data;
        return blackFilter;
    }

    private void setKelvin(int kelvin) {
        this.kelvin = kelvin;
        // Alpha is fixed at 102, which is 40% of 255.
        filterColor = kelvinToColor(102, this.kelvin);
    }

    /**
     * Rejects null and non-kelvin data, so the kelvin slot and its preference never hold a black
     * filter.
     */
    public static void setKelvinFilter(BlueLightFilter data) {
        if (data != null && data.isKelvin()) {
            kelvinFilter = data;
            AppPreferences.getInstance().putString("bl_filter_data_kelvin", data.serialize());
        }
    }

    /**
     * Same lazy load-and-cache pattern as getBlackFilter, with 2225 K as the fallback.
     */
    public static BlueLightFilter getKelvinFilter() {
        BlueLightFilter data;
        if (kelvinFilter == null) {

            String serializedData = AppPreferences.getInstance().getString("bl_filter_data_kelvin", null);
            if (serializedData == null) {
                data = defaultKelvinFilter();
            } else {
                data = new BlueLightFilter(serializedData);
            }
        } else {
            data = kelvinFilter;
        }

        kelvinFilter = data;
        return kelvinFilter;
    }

    private void setBlack(int percent, int color) {
        this.blackPercent = percent;
        this.overlayColor = color;
        // The color takes its alpha from the percentage and its RGB from color, so 50 with BLACK
        // gives argb(127, 0, 0, 0).
        filterColor = BlueLightFilter.blendColor(this.blackPercent, this.overlayColor);
    }

    public static void setBlackFilter(BlueLightFilter data) {
        if (data != null && data.isBlack()) {
            blackFilter = data;
            AppPreferences.getInstance().putString("bl_filter_data_black", data.serialize());
        }
    }

    public static BlueLightFilter defaultKelvinFilter() {
        return new BlueLightFilter(2225);
    }

    public static BlueLightFilter defaultBlackFilter() {
        return new BlueLightFilter(50, Color.BLACK);
    }

    /**
     * Each call returns a new 2225 K kelvin filter.
     */
    public static BlueLightFilter getDefaultFilter() {
        return defaultKelvinFilter();
    }
}
