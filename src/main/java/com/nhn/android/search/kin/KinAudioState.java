package com.nhn.android.search.kin;

/**
 * Recording-level state of one KinAudioMainView; created with the view, before its layout.
 */
class KinAudioState {

    final KinAudioMainView view;

    KinAudioState(KinAudioMainView view) {
        this.view = view;
    }
}
