package com.nhn.android.search.browser.multiwebview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nhn.android.baseui.ScreenInfo;

/**
 * One cell of the open-pages grid: the page's thumbnail with a close button in its corner.
 * State 3 marks the current page with a frame, state 2 is the "new page" cell without a close
 * button.
 */
public class MultiWebViewItemView extends FrameLayout {

    public final ImageView thumbView;
    public final Button closeButton;

    public MultiWebViewItemView(Context context) {
        super(context);
        int padding = ScreenInfo.dp2px(3);
        setPadding(padding, padding, padding, padding);

        thumbView = new ImageView(context);
        thumbView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(thumbView, new LayoutParams(LayoutParams.MATCH_PARENT, ScreenInfo.dp2px(160)));

        closeButton = new Button(context);
        closeButton.setText("X");
        int size = ScreenInfo.dp2px(36);
        addView(closeButton, new LayoutParams(size, size, Gravity.TOP | Gravity.RIGHT));
    }

    /**
     * Shows the bitmap, or the drawable resId when the bitmap is null and resId is not -1.
     */
    public void setThumbnail(Bitmap bitmap, int resId) {
        if (bitmap != null && !bitmap.isRecycled()) {
            thumbView.setImageBitmap(bitmap);
        } else if (resId != -1) {
            thumbView.setImageResource(resId);
        } else {
            thumbView.setImageDrawable(null);
        }
    }

    public void setViewState(int state) {
        closeButton.setVisibility(state == 2 ? GONE : VISIBLE);
        setBackgroundColor(state == 3 ? Color.parseColor("#FF03C75A") : Color.TRANSPARENT);
    }
}
