/*
 * Catalogs every selectable touch effect. Each constant ties together a display name, a Lottie
 * animation file, a preview drawable, the id of its row in the settings layout, a type code, and
 * three click-tracking codes for preview, turn on and turn off. Type 0 marks tap effects, which
 * play where the user touches, and type 1 marks like effects, which play full size. Selections are
 * stored by constant name, so renaming a constant drops it from any saved selection.
 */
package com.nhn.android.search.lab.feature.effect;

import com.nhn.android.search.R;

public enum EffectData {

    /**
     * Tap effects have type 0. Each row id must exist in the settings layout, because the setting
     * screen looks every constant up by that id.
     */
    TAP00("요리팡조리팡", "tap00.json",
            R.drawable.effect_preview_tap_01, R.id.layout_setting_item_tap00,
            0, "efp.pre1", "efp.on1", "efp.off1"),
    TAP01("팡팡터짐", "tap01.json",
            R.drawable.effect_preview_tap_02, R.id.layout_setting_item_tap01,
            0, "efp.pre2", "efp.on2", "efp.off2"),
    TAP02("디스코팡팡", "tap02.json",
            R.drawable.effect_preview_tap_03, R.id.layout_setting_item_tap02,
            0, "efp.pre3", "efp.on3", "efp.off3"),

    /**
     * Like effects have type 1, equal to TYPE_LIKE. One of the enabled ones is picked at random
     * for the full-size animation.
     */
    LIKE00("불꽃튀는사랑", "heart00.json",
            R.drawable.effect_preview_heart_01, R.id.layout_setting_item_heart00,
            1, "efp.pre4", "efp.on4", "efp.off4"),
    LIKE01("하트소나기", "heart01.json",
            R.drawable.effect_preview_heart_02, R.id.layout_setting_item_heart01,
            1, "efp.pre5", "efp.on5", "efp.off5"),
    LIKE02("다이나믹하트", "heart02.json",
            R.drawable.effect_preview_heart_03, R.id.layout_setting_item_heart02,
            1, "efp.pre6", "efp.on6", "efp.off6"),
    LIKE03("나만바라봐", "heart03.json",
            R.drawable.effect_preview_heart_04, R.id.layout_setting_item_heart03,
            1, "efp.pre7", "efp.on7", "efp.off7"),
    LIKE04("사랑을받아줘", "heart04.json",
            R.drawable.effect_preview_heart_05, R.id.layout_setting_item_heart04,
            1, "efp.pre8", "efp.on8", "efp.off8"),
    LIKE05("통통튀는하트", "heart05.json",
            R.drawable.effect_preview_heart_06, R.id.layout_setting_item_heart05,
            1, "efp.pre9", "efp.on9", "efp.off9");


    /**
     * This is the effectType value for tap effects. Several callers test the literal 0 instead of
     * this field, so the two must stay equal.
     */
    public static int TYPE_TAP = 0;
    public static final int TYPE_LIKE = 1;

    private String animationName;
    private String animationFile;
    private int previewImage;
    private int settingViewId;
    private int effectType;
    /**
     * Tracking codes sent when the row is previewed, switched on, or switched off.
     */
    private String previewNClick;
    private String onNClick;
    private String offNClick;

    EffectData(String animationName, String animationFile, int previewImage, int settingViewId,
               int effectType, String previewNClick, String onNClick, String offNClick) {
        this.animationName = animationName;
        this.animationFile = animationFile;
        this.previewImage = previewImage;
        this.settingViewId = settingViewId;
        this.effectType = effectType;
        this.previewNClick = previewNClick;
        this.onNClick = onNClick;
        this.offNClick = offNClick;
    }

    public String getAnimationFile() {
        return animationFile;
    }

    public String getAnimationName() {
        return animationName;
    }

    public int getEffectType() {
        return effectType;
    }

    public String getOffNClick() {
        return offNClick;
    }

    public String getOnNClick() {
        return onNClick;
    }

    public int getPreviewImage() {
        return previewImage;
    }

    public String getPreviewNClick() {
        return previewNClick;
    }

    public int getSettingViewId() {
        return settingViewId;
    }
}
