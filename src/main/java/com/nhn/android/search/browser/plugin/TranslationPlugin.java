package com.nhn.android.search.browser.plugin;

import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.nhn.android.search.R;
import com.nhn.android.search.browser.InAppBrowserFragment;
import com.nhn.android.search.browser.language.TranslationManager;
import com.nhn.webkit.WebServicePlugin;
import com.nhn.webkit.WebView;

/**
 * 다국어 서비스 프로토콜
 * naverapp://translation?lang={lang code}&url={url}
 */
public class TranslationPlugin extends WebServicePlugin {

	private static String schemeName = "naverapp";
    private static String translationHost = "translation";

    private TranslationManager translator = null;
    
    public TranslationPlugin(IWebServicePlugin parent) {
        mParent = parent;
    }

	public void setTranslator(TranslationManager translator) {
		this.translator = translator;
	}

	@Override
	public boolean isMatchedURL(String url) {
		if (url == null) {
			return false;
		} else if (url.startsWith(schemeName+"://"+ translationHost)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean processURL(WebView view, String url, Object arg) {

        try {
            // 브라우저별 지원언어 작업시 지원하는 언어 없음 체크.
            if(mParent instanceof InAppBrowserFragment){
                if(((InAppBrowserFragment)mParent).isLanguageDisabled()){
                    FragmentActivity activity = ((InAppBrowserFragment) mParent).getActivity();
                    if(activity != null) {
                        Toast.makeText(activity, R.string.unsupported_language, Toast.LENGTH_LONG).show();
                    }
                    return true;
                }
            }

            Uri uri = Uri.parse(url);
            String languageCode = uri.getQueryParameter("lang");
            String languageUrl = uri.getQueryParameter("url");

            // validation
            if(translator == null) return false;
            // Both parameters are required; if either is missing the result is false.
            if(languageCode == null || languageUrl == null) return false;

            // An unknown code gives false here, which falls through to the final return false.
            boolean validLanguageCode = translator.setLanguageByCode(languageCode);

            if(validLanguageCode) {

                // An accepted code with an invalid url still returns true: the language changes
                // but nothing loads.
                if(isValidUrl(languageUrl)){
                    view.loadUrl(languageUrl);
                }

                return true;
            }
        } catch (Exception e) {
            // do nothing
        }
        // Also reached when any step throws, since the catch above swallows the exception.
        return false;
	}
}
