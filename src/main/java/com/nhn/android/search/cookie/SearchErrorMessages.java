/*
 * Holds fixed user-facing error strings and a helper that shows a message as a short toast.
 */
package com.nhn.android.search.cookie;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

public class SearchErrorMessages {

    public static String networkErrorMessage = "네트워크에 접속할 수 없습니다. 네트워크 상태를 확인해주세요.";
    public static String audioErrorMessage = "오디오 장치를 사용할 수 없습니다.";
    public static String sdcardErrorMessage = "외부 저장소(sdcard)를 사용할 수 없습니다.";
    public static String unsupportedMessage = "해당 단말에서는 지원하지 않는 기능입니다.";
    public static String locationErrorMessage = "위치를 받아오지 못했습니다.";
    public static String libraryLoadErrorMessage = "라이브러리를 로드하지 못했습니다.";


    public static void showToast(Context context, String szMessage) {

        // The toast is skipped only for an Activity that is finishing; any other Context always
        // shows it.
        if ((context instanceof Activity) == false
                || ((Activity) context).isFinishing() == false) {
            Toast.makeText(context, szMessage, Toast.LENGTH_SHORT).show();
        }

    }

}
