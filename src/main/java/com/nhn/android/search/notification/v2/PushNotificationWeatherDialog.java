/*
 * Shows a weather bulletin: an icon picked by image byte 0 from largeIconIds, a title and three
 * text lines. Its turn-on and turn-off buttons are reported as indexes 0 and 1.
 */
package com.nhn.android.search.notification.v2;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nhn.android.search.R;
import com.nhn.android.search.weather.WeatherNotiConstants;

public class PushNotificationWeatherDialog extends PushNotificationDialog {

	public PushNotificationWeatherDialog(Context context) {
        super(context, R.style.Message_Theme);
        this.context = context;
        initViews();
    }
	
    /**
     * Final, so the parent constructor's initViews call already uses this layout.
     */
    @Override
    protected final void initViews() {
        setContentView(R.layout.layout_weather_v2_noti_sub);
        findViewById(R.id.turnOnButton).setOnClickListener(this);
        findViewById(R.id.turnOffButton).setOnClickListener(this);
    }
    
    @Override
    public void bindData(String type, String title, String list1, String list2, String list3, byte[] imageBytes) {
		ImageView iconImage = (ImageView) findViewById(R.id.img_icon_state);
		TextView titleView = (TextView) findViewById(2131625237);
		TextView contentText = (TextView) findViewById(2131625238);
		TextView text2 = (TextView) findViewById(R.id.t_noti_2);
		TextView text3 = (TextView) findViewById(R.id.t_noti_3);
		
		if (imageBytes != null && imageBytes.length > 0) {
			byte typePos = imageBytes[0];
			// An out-of-range byte, including any value read as negative, leaves the layout's
			// default icon in place.
			if (typePos >= 0 && typePos < WeatherNotiConstants.largeIconIds.length) {
				iconImage.setImageResource(WeatherNotiConstants.largeIconIds[typePos]);
			}
		}
	
		titleView.setText(title);
		contentText.setText(list1);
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
        // Turn-on reports 0, which the activity treats as opening the service.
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
