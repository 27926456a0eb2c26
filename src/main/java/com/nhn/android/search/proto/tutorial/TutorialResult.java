/*
 * Tutorial outcomes, each with a fixed int code so a result can travel as an int extra and be
 * mapped back. getTutorialResult scans the values and returns Unknown for any code that matches
 * none.
 */
package com.nhn.android.search.proto.tutorial;

public enum TutorialResult {

    Unknown(0),
    UseBackup(1),
    UseRecommend(2),
    UserSelected(3),
    Skip(4),
    SkipBeforeBackupScene(5),
    BackupApplied(6);

    private int mCode = -1;
    private TutorialResult(int code) {
        mCode = code;
    }

    public int getCode() {
        return mCode;

    }

    public static TutorialResult getTutorialResult(int code) {
        TutorialResult[] values = TutorialResult.values();

        for (TutorialResult val : values) {
            if (val.getCode() == code) {
                return val;
            }
        }

        return Unknown;
    }
}
