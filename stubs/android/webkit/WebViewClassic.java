// Stand-in for the platform's WebViewClassic, whose hidden TitleBarDelegate interface was removed
// from Android after API 18: only the interface that InAppBaseWebView implements. No platform
// WebView calls it any more.
package android.webkit;

import android.view.View;

public final class WebViewClassic {
    private WebViewClassic() {
    }

    /**
     * A web view that can show an embedded title bar above its content.
     */
    public interface TitleBarDelegate {
        int getTitleHeight();

        void onSetEmbeddedTitleBar(View title);
    }
}
