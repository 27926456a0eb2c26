// Stand-in for the speech recognition SDK (not served here): the settings of one recognition run.
package com.naver.speech.clientapi;

public class SpeechConfig {
    public enum LanguageType {
        KOREAN, ENGLISH, JAPANESE, CHINESE
    }

    public enum EndPointDetectType {
        MANUAL, AUTO
    }

    public enum ServiceType {
        AUDIOCOMMENT, LIVESEARCH
    }

    ServiceType serviceType = ServiceType.LIVESEARCH;
    final LanguageType languageType;
    final boolean quiet;
    final EndPointDetectType endPointDetectType;

    public SpeechConfig(LanguageType languageType, EndPointDetectType endPointDetectType) {
        this(ServiceType.LIVESEARCH, languageType, false, endPointDetectType);
    }

    public SpeechConfig(ServiceType serviceType, LanguageType languageType, boolean quiet,
                        EndPointDetectType endPointDetectType) {
        this.serviceType = serviceType;
        this.languageType = languageType;
        this.quiet = quiet;
        this.endPointDetectType = endPointDetectType;
    }

    /**
     * Sets the service the audio is recognized for.
     */
    public void a(ServiceType serviceType) {
        this.serviceType = serviceType;
    }
}
