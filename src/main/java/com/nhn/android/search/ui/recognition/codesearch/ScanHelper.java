package com.nhn.android.search.ui.recognition.codesearch;

/**
 * Type of the scan screen's helper field; the screen keeps no helper state of its own.
 */
class ScanHelper {
}
