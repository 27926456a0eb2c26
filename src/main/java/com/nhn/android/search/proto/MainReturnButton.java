package com.nhn.android.search.proto;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.nhn.android.search.browser.BrowserLauncher;
import com.nhn.android.search.browser.multiwebview.MultiWebViewMode;

/**
 * The toolbar button that goes back from the home screen to the last page the user had open in the
 * in-app browser. The home fragment shows it only while such a page exists.
 */
public class MainReturnButton extends ImageView implements View.OnClickListener {

    public MainReturnButton(Context context) {
        super(context);
        setOnClickListener(this);
    }

    public MainReturnButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        BrowserLauncher.openInAppBrowser(getContext(), null, MultiWebViewMode.LAST);
    }
}
