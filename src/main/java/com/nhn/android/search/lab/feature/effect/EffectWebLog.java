package com.nhn.android.search.lab.feature.effect;

import com.nhn.android.search.lab.logging.LabLogBase;
import com.nhn.android.search.lab.logging.LoggingType;

/**
 * Lab log of a like or comment effect that a web page asked for; the type goes out as "eft".
 */
public class EffectWebLog extends LabLogBase {
    private final String effectType;

    public EffectWebLog(String effectType) {
        super(LoggingType.EFFECT_WEB.getCode());
        this.effectType = effectType;
    }

    @Override
    public void appendParams() {
        urlBuilder.appendQueryParameter("eft", effectType);
    }
}
