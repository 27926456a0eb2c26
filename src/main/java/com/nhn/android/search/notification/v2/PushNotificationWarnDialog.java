/*
 * Shows a weather warning: a state image from image bytes 1 to 4, a heading and three text lines.
 * Its turn-on and turn-off buttons report the same indexes as the base dialog.
 */
package com.nhn.android.search.notification.v2;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nhn.android.search.R;

public class PushNotificationWarnDialog extends PushNotificationDialog {

    public PushNotificationWarnDialog(Context context) {
        super(context, R.style.Message_Theme);
        this.context = context;
        initViews();
    }

    /**
     * Final, so the parent constructor's initViews call already uses this warning layout.
     */
    @Override
    protected final void initViews() {
        setContentView(R.layout.layout_weather_v2_noti_warn);
        findViewById(R.id.turnOnButton).setOnClickListener(this);
        findViewById(R.id.turnOffButton).setOnClickListener(this);
    }
    
    @Override
    public void bindData(String type, String title, String list1, String list2, String list3, byte[] imageBytes) {
		ImageView stateImage = (ImageView) findViewById(R.id.img_icon_state);
		TextView bigTitle = (TextView) findViewById(R.id.t_notice);
		TextView text1 = (TextView) findViewById(R.id.t_noti_1);
		TextView text2 = (TextView) findViewById(R.id.t_noti_2);
		TextView text3 = (TextView) findViewById(R.id.t_noti_3);
		
		
		if (imageBytes != null && imageBytes.length >= 5) {
			// Bytes 1 to 4 are joined big-endian, each masked with 0xFF to drop sign extension.
			// For example, 0x7F,0x02,0x00,0x10 gives 0x7F020010, which is passed to
			// setImageResource.
			int color = (0xFF & imageBytes[1]) << 24 | (0xFF & imageBytes[2]) << 16 | (0xFF & imageBytes[3]) << 8 | (0xFF & imageBytes[4]);
			stateImage.setImageResource(color);
		}

		bigTitle.setText(title);
		text1.setText(list1);
		text2.setText(list2);
		text3.setText(list3);
		
	}
    
    @Override
	public void recycleImage() { 
		// 비트맵을 사용하지 않으므로 처리할 작업 없음
	}

    @Override
    public void onClick(View v) {
        int buttonIndex = 0;
        switch (v.getId()) {
        // Turn-on maps to 0 and turn-off to 1, matching the activity's open and exit cases.
        case R.id.turnOnButton:
            buttonIndex = 0;
            break;
        case R.id.turnOffButton:
            buttonIndex = 1;
            break;
        }
        if (buttonListener != null) {
            buttonListener.onButtonClick(buttonIndex);
        }
    }

    
}
