/*
 * Custom title bar for a slide window. Its constructor inflates slide_titlebar_view into itself,
 * and the public methods then show or hide a page screenshot with a shader over it, fade the
 * shader, set the title text and image size, and wire one close listener. Each method reads views
 * through rootView, so the layout must be inflated first, which the constructor does.
 */
package com.nhn.android.search.browser.slidewebview;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nhn.android.baseui.ScreenInfo;
import com.nhn.android.login.R;

public class SlideTitleBarView extends RelativeLayout {

    /**
     * Set by inflateLayout. Because inflate is called with attachToRoot true, it returns this view
     * itself, so lookups through it find the inflated children.
     */
    View rootView = null;

    public SlideTitleBarView(Context context) {
        super(context);
        inflateLayout(context);
    }

    /**
     * Only the shader is hidden; the screenshot image keeps its current visibility.
     */
    public void hideBackgroundImage() {
        rootView.findViewById(R.id.background_shader).setVisibility(View.GONE);
    }

    public void inflateLayout(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.slide_titlebar_view, this, true);
    }

    public void playBackgroundAnimation() {
        // Loads fast_fade_out and runs it on the shader; the shader's visibility is not changed
        // here.
        Animation myFadeInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fast_fade_out);
        rootView.findViewById(R.id.background_shader).startAnimation(myFadeInAnimation);
    }

    public View getBackgroundImage() {
        return rootView.findViewById(R.id.website_screen_image);
    }

    public void setBackgroundImage(Bitmap bitmap) {
        // Shows the screenshot and then the shader over it; clearBackgroundImage reverses all
        // three steps.
        rootView.findViewById(R.id.website_screen_image).setVisibility(View.VISIBLE);
        ((ImageView) rootView.findViewById(R.id.website_screen_image)).setImageBitmap(bitmap);
        rootView.findViewById(R.id.background_shader).setVisibility(View.VISIBLE);
    }

    /**
     * Undoes setBackgroundImage: the screenshot is dropped and both it and the shader are hidden.
     */
    public void clearBackgroundImage() {
        ((ImageView) rootView.findViewById(R.id.website_screen_image)).setImageBitmap(null);
        rootView.findViewById(R.id.website_screen_image).setVisibility(View.GONE);
        rootView.findViewById(R.id.background_shader).setVisibility(View.GONE);
    }

    public void setOnCloseButtonListener(OnClickListener clickListener) {
        rootView.findViewById(R.id.button_close).setOnClickListener(clickListener);
        // The same listener goes on both the close button and the touch lock view, so a tap on
        // either one runs it.
        rootView.findViewById(R.id.view_touch_lock).setOnClickListener(clickListener);

    }

    public void setTitle(String title) {
        ((TextView) rootView.findViewById(R.id.title)).setText(title);
    }

    public void setTitleWidth(int count) {
        ImageView imageView = (ImageView) findViewById(R.id.slide_title_image);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        imageView.setLayoutParams(params);
        int height = ScreenInfo.dp2px(40.0f);
        // Width grows by 26.67 dp per count on a 70 dp base, while height stays at 40 dp; both are
        // turned into pixels by ScreenInfo.dp2px. For example, count 3 gives 70 + 80.01 = 150.01
        // dp.
        int width = ScreenInfo.dp2px(70 + (26.67f * count));
        params.height = height;
        params.width = width;
        imageView.setLayoutParams(params);
    }

}
