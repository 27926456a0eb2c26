/*
 * Shows a web page in a mini browser and connects it to a native manager through two JavaScript
 * bridges. onAttach adds the default URI plug-in and creates the manager. Once the superclass has
 * built the web view, onCreatedWebViewLayout wraps the manager and web view in both bridges and
 * registers them, so onAttach must have run first. onDestroy releases the manager.
 * getCashBeeInterface returns the manager's listener, or null before attach.
 */
package com.nhn.android.search.cachbee;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.nhn.android.inappwebview.plugins.DefaultUriPlugIn;
import com.nhn.android.minibrowser.MiniWebBrowserToolBar;
import com.nhn.android.minibrowser.MiniWebViewFragment;
import com.nhn.webkit.WebView;

public class CashBeeFragment extends MiniWebViewFragment {

	CashBeeWebBridge jsInterface;
	CashBeeModuleBridge moduleInterface;
	CashBeeManager manager = null;

	private void addPlugIns() {
		mPlugInList.add(new DefaultUriPlugIn(this));
	}

	public CashBeeListener getCashBeeInterface() {
		CashBeeListener listener = null;
		if(manager != null){
			listener = manager.asListener();
		}
		return listener;
	}

	@Override
	public View getTailView(View baseView) {
		MiniWebBrowserToolBar toolbar = new MiniWebBrowserToolBar(baseView.getContext());

		// The toolbar shares the fragment's web view for back and forward history, cannot open an
		// external browser, and closes through the fragment's close handler.
		toolbar.mWebView = mWebView;
		toolbar.mCanOpenBrowser = false;
		toolbar.updateHistory();
		toolbar.mHandler = mCloseHandler;
		mMiniToolbar = toolbar;
		return mMiniToolbar;
	}

	@Override
	public void onAttach(Context context) {
		addPlugIns();
		// Both bridges built in onCreatedWebViewLayout receive this manager, so it has to exist
		// before the web view layout is created.
		manager = new CashBeeManager(context);
		super.onAttach(context);
	}

	@Override
	public void onCreatedWebViewLayout(ViewGroup container, WebView webview) {
		super.onCreatedWebViewLayout(container, webview);
		// The page's closeWindow call reaches the mini browser's close handler, which finishes the window.
		jsInterface = new CashBeeWebBridge(manager, mWebView, mCloseHandler);
		moduleInterface = new CashBeeModuleBridge(manager, mWebView);
		mWebView.addJavascriptInterface(jsInterface, "CASHBEE");
		mWebView.addJavascriptInterface(moduleInterface, "CBMODULE");
	}

	@Override
	public void onDestroy() {
		// The manager is null here only if onAttach never ran.
		if(manager != null){
			manager.release();
		}
		super.onDestroy();
	}

	@Override
	public void setArguments(Bundle bundle) {
		super.setArguments(bundle);
	}

}
