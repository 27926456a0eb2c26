/*
 * Answers HTTP authentication challenges from the web view: stored credentials are used when the
 * handler allows it and exactly a user name and password are stored, otherwise a dialog asks for
 * them. The dialog's buttons and cancel answer the handler that was current when it was built,
 * while the shared handler field only has to be non-null.
 */
package com.nhn.android.search.browser.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.nhn.android.inappwebview.listeners.OnHttpAuthRequestListener;
import com.nhn.android.search.R;
import com.nhn.webkit.HttpAuthHandler;
import com.nhn.webkit.WebView;

public class HttpAuthDialog implements OnHttpAuthRequestListener {

	/**
	 * Holds the latest request. Each dialog keeps the request it was shown for and answers
	 * that one.
	 */
	HttpAuthHandler handler = null;
	Dialog dialog = null;
	
	/**
	 * Fills the %s1 and %s2 placeholders of the layout's message with host and realm, shows the
	 * dialog with the keyboard requested visible and keeps it in the dialog field; always returns
	 * true.
	 */
	private boolean showAuthDialog(View view, final String host, final String realm) {
		// Captured so each dialog answers its own request even after a newer request replaces the
		// handler field.
		final HttpAuthHandler requestHandler = handler;
		final View content = LayoutInflater.from(view.getContext()).inflate(R.layout.httpauth, null);
		final TextView msgText = (TextView)content.findViewById(R.id.text_message);
		msgText.setText(msgText.getText().toString().replace("%s1", host).replace("%s2", realm));
		 
		 AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext())
			.setTitle("인증필요")
			.setView(content)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {
	                if (handler != null) {                    	
	                	EditText username = (EditText)content.findViewById(R.id.username);
	                	EditText password = (EditText)content.findViewById(R.id.password);
	                    
	                	requestHandler.proceed(username.getText().toString(), password.getText().toString());
	                }
	            }})
	            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {
	                if (handler != null) {
	                	requestHandler.cancel();
	                }
	            }})
	            .setOnCancelListener(new DialogInterface.OnCancelListener() {
	            @Override
	            public void onCancel(DialogInterface dialog) {
	                if (handler != null) {
	                	requestHandler.cancel();
	                }
	            }});
	            builder.setIconAttribute(android.R.attr.alertDialogIcon);

	    AlertDialog alertDialog = builder.create();
	    alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	    alertDialog.show();
	    dialog = alertDialog;
	    return true;
	}

	@Override
	public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {

		// Saved credentials are looked up only when the handler permits it; a result that is null
		// or not exactly two entries falls through to the dialog.
		if (handler.useHttpAuthUsernamePassword()) {
			String[] upwd = view.getHttpAuthUsernamePassword(host, realm);
			if (upwd != null && upwd.length == 2) {
				handler.proceed(upwd[0], upwd[1]);				
				return;
			}
		}
		this.handler = handler;
		// The engine's WebView is cast to an Android View to supply a context for the dialog.
		showAuthDialog((View) view, host, realm);
	}
	
	/**
	 * Login requests are ignored.
	 */
	@Override
	public void onReceivedLoginRequest(WebView view, String realm,
			String account, String args) {
		
	}
}
