/*
 * Shows one toast at a time for the edit screen, cancelling whichever one was shown last. Given a
 * ToastInfo, it builds a styled or plain toast through TopicPanelHelper and keeps it as the
 * current one. Without a ToastInfo, it shows the centred edit_toast_layout view.
 */
package com.nhn.android.search.ui.edit;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.nhn.android.search.R;
import com.nhn.android.search.proto.TopicPanelHelper;

public class EditToast {
    private static Toast currentToast = null;
    public static void show(Context context, ToastInfo toastInfo) {
        if (currentToast != null) {
            currentToast.cancel();
        }
        if (toastInfo != null) {
            if (toastInfo.styled) {
                currentToast = TopicPanelHelper.makeStyledToast(toastInfo.text, toastInfo.duration);
            } else {
                currentToast = TopicPanelHelper.makeToast(toastInfo.text, toastInfo.duration);
            }
            return;
        }
        final Toast toast = new Toast(context);
        View toastView = View.inflate(context, R.layout.edit_toast_layout, null);

        // Cancels the toast after 1300 ms, which cuts the LENGTH_LONG duration short.
        toastView.postDelayed(new Runnable() {
            @Override
            public void run() {
                toast.cancel();
            }
        }, 1300);


        toast.setView(toastView);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
        currentToast = toast;
    }
}
