// Stand-in for Crosswalk's web view (the Crosswalk engine is not served here): a plain FrameLayout
// (as the engine's view is) that shows nothing and runs no script; scripts are answered with null.
package org.xwalk.core;

import android.content.Context;
import android.widget.FrameLayout;
import android.webkit.ValueCallback;

public class XWalkView extends FrameLayout {

    public XWalkView(Context context) {
        super(context);
    }

    public void evaluateJavascript(String script, ValueCallback<String> callback) {
        if (callback != null) {
            callback.onReceiveValue(null);
        }
    }
}
