/*
 * Shows a short exit-hint toast on the first back press, and reports through show's return value
 * and isShowing whether a later press falls within the next 3000 ms; a delayed handler message
 * closes that window.
 */
package com.nhn.android.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

public class DoubleBackToast implements Handler.Callback {

    Handler handler = null;
    boolean shown = false;
    String message = "'뒤로'버튼 한번 더 누르시면 종료됩니다.";
    Toast toast = null;

    public DoubleBackToast(Context context) {
        super();

        handler = new Handler(this);
    }

    public void dismiss() {

        if(toast != null) {
            try {
                toast.cancel();
                toast = null;
            } catch(Exception ex){
                ex.printStackTrace();
            }
        }
        handler = null;
    }


    public boolean show(Context context) {

        if(!shown ) {

            toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
            toast.show();
            handler.sendEmptyMessageDelayed(100, 3000); // 3초
            shown = true;
        }

        return shown;
    }


    public boolean isShowing() {
        return shown;
    }

    @Override
    public boolean handleMessage(Message msg) {

        // Once dismiss has cleared the handler, a pending message no longer resets shown.
        if(handler != null) {
            shown = false;
        }

        return false;
    }
}
