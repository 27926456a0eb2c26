package com.naver.voicewriter.component;

import com.naver.voicewriter.nspeech.RecognitionCallback;

/**
 * Recognition events of one recording run, as the recording state takes them.
 */
abstract class SpeechRecognitionListener implements RecognitionCallback {
}
