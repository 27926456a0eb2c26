/*
 * Shows a push message in a dialog. The constructor inflates the layout and routes both buttons to
 * this class. bindData fills the icon, titles, HTML content and an optional banner from the
 * service type and its arguments. onClick turns a press into an index for the registered
 * ButtonListener, and recycleImage frees the banner bitmap when the dialog is done.
 */
package com.nhn.android.search.notification.v2;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nhn.android.search.R;

public class PushNotificationDialog extends Dialog implements View.OnClickListener{
    /**
     * Null until setButtonListener is called; clicks before that only compute an index.
     */
    protected ButtonListener buttonListener = null;
    Context context = null;
    RelativeLayout rootLayout = null;
    public PushNotificationDialog(Context context) {
        super(context, R.style.AppTheme_Base_Light);
        this.context = context;
        initViews();
    }

    public PushNotificationDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        initViews();
    }

    protected void initViews() {
        setContentView(R.layout.layout_message_push_noti_v2_dialog);
        LinearLayout btnService = (LinearLayout)findViewById(R.id.btn_go_service);
        btnService.setOnClickListener(this);
        LinearLayout btnExit = (LinearLayout)findViewById(R.id.btn_exit);
        btnExit.setOnClickListener(this);
    }

    public void setButtonListener(ButtonListener listener){
        this.buttonListener = listener;
    }

    public void bindData(String serviceId, String title, String content, String summary, String bigText, byte[] imageBytes) {
    	ImageView iconImage = (ImageView) findViewById(R.id.icon_image);
		TextView bigTitle = (TextView) findViewById(R.id.big_title);
		ImageView bannerImage = (ImageView) findViewById(R.id.banner_image);
		TextView titleView = (TextView) findViewById(R.id.title_text);
		TextView contentText = (TextView) findViewById(R.id.content_text);
		
		// The large icon and fallback texts come from the service type matched to serviceId.
		PushNotification.SERVICE_TYPE type = PushNotification.getServiceTypeById(serviceId);
		iconImage.setBackgroundResource(type.getLargeIcon());
		
		// A null or empty title or summary falls back to the type's defaults; the summary is what
		// fills the big title view.
		if(TextUtils.isEmpty(title)) {
			title = type.getTitle();
		}
		if(TextUtils.isEmpty(summary)) {
			summary = type.getDefaultSummary();
		}
		bigTitle.setText(summary);

		// REPORT messages drop the title line entirely.
		if (PushNotification.SERVICE_TYPE.REPORT == type) {
			titleView.setVisibility(View.GONE);
		} else {
			titleView.setVisibility(View.VISIBLE);
			titleView.setText(title);
		}
		// content is parsed as HTML, so its tags style the text instead of showing literally.
		contentText.setText(Html.fromHtml(content));
		
		// imageBytes is decoded as an encoded bitmap for the banner background; when it is null
		// the banner is hidden.
		if (imageBytes != null) {
			bannerImage.setVisibility(View.VISIBLE);
			Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
			BitmapDrawable background = new BitmapDrawable(context.getResources(), bitmap);
			// setBackground exists from API 16 (JELLY_BEAN); older devices use
			// setBackgroundDrawable.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				bannerImage.setBackground(background);
			} else {
				bannerImage.setBackgroundDrawable(background);
			}
		} else {
			bannerImage.setVisibility(View.GONE);
		}
    }
	
	/**
	 * After recycling, the bitmap can no longer be drawn; the activity calls this in onDestroy
	 * right before dismissing.
	 */
	public void recycleImage() {
		ImageView bannerImage = (ImageView) findViewById(R.id.banner_image);
		Drawable drawable = bannerImage.getBackground();
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
			((BitmapDrawable) drawable).getBitmap().recycle();
		}
	}

    @Override
    public void onClick(View v) {
        // An id matching neither button keeps index 0, the same as the service button.
        int buttonIndex = 0;
        switch (v.getId()) {
            case R.id.btn_go_service:
                buttonIndex = 0;
                break;
            case R.id.btn_exit:
                buttonIndex = 1;
                break;
        }
        if (buttonListener != null) {
            buttonListener.onButtonClick(buttonIndex);
        }
    }

    /**
     * Index 0 means the service button and 1 the exit button.
     */
    public interface ButtonListener {
        public void onButtonClick(int index);
    }
}
