/*
 * A form for adding or editing a bookmark, reached through requestAddBookmark. That method first
 * runs a bookmark lookup behind a progress dialog and opens the form only when the server answers
 * with code 0. onCreate reads the title, URL, folder and optional bookmark id from the intent; an
 * id of -1 means add, and any other id means update. Saving validates lengths and sends an add or
 * update request. Both requests report to one shared listener, which shows a toast and finishes on
 * success. A folder picker started with request code 5005 changes the target folder through
 * onActivityResult.
 */
package com.nhn.android.search.shortcut;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.nhn.android.apptoolkit.HttpJsonDataConnector;
import com.nhn.android.apptoolkit.JSONDataConnectorListener;
import com.nhn.android.data.ServerConfig;
import com.nhn.android.search.R;
import com.nhn.android.search.dao.bookmark.AddBookmarkConnector;
import com.nhn.android.search.dao.bookmark.BookmarkConnector;
import com.nhn.android.search.dao.bookmark.GetBookmarkConnector;
import com.nhn.android.search.dao.bookmark.UpdateBookmarkConnector;
import com.nhn.android.search.dao.bookmark.filter.BookmarkEntry;
import com.nhn.android.search.dao.bookmark.filter.ResponseBase;
import com.nhn.android.search.dialog.CustomDialog;
import com.nhn.android.search.dialog.ProgressDialogManager;
import com.nhn.android.search.stats.NClickTracker;
import com.nhn.android.search.ui.common.EffectActivity;

/**
 * Holds the form's fields and the folder ids that are sent with the add or update request.
 */
public class AddBookmarkActivity extends EffectActivity {
	
	/**
	 * Stays -1 for a new bookmark; a real id switches the header text and makes save send an
	 * update instead of an add.
	 */
	private int bookmarkId = -1;
	private EditText titleEdit;
	private EditText urlEdit;
	private View titleClearButton;
	private View urlClearButton;
	
	private TextView folderText;
	private View saveButton;
	/**
	 * Keeps the folder the bookmark was in when the form opened, while folderId follows the
	 * picker, so an update can send both.
	 */
	private int originalFolderId = 0;
	private int folderId = 0;	
	
	/**
	 * Does nothing if the fragment's activity is already finishing. Otherwise it shows a progress
	 * dialog and asks the server about the URL, then opens the form, reports the server's error
	 * code, or reports a failed request.
	 */
	public static void requestAddBookmark(Fragment fragment, final String title, String url){
		final GetBookmarkConnector getConnector = new GetBookmarkConnector();
		final Activity activity = fragment.getActivity();
		if( activity.isFinishing() )
			return;
		
		CustomDialog dialog = ProgressDialogManager.getInstance().showDialog(activity);
		getConnector.getBookmark(new JSONDataConnectorListener() {			
			@Override
			public void onResult(int statusCode, HttpJsonDataConnector connector) {

				
				BookmarkEntry reponse = null;
				GetBookmarkConnector gc = ((GetBookmarkConnector) connector);


                // Both this callback and the dialog's cancel listener close the connector under
                // its lock. Whichever runs first wins, so a result that arrives after the user
                // cancelled is dropped.
                synchronized (connector) {
                    if( gc.isClosed() )
                        return;
                    gc.close();
                }
                if( activity.isFinishing() )
					return;
				
				Runnable runnable = null;
				if( statusCode == 200 ){
					int code = -1;
					reponse = (BookmarkEntry) gc.getNodeFilter();
					
					
					// A missing or non-numeric code leaves code at -1, which goes to the error
					// task below instead of opening the form.
					try{
						code = Integer.parseInt(reponse.code);
					}catch(NumberFormatException e){
						
					}
					
					// Code 0 means success: the form opens for the page, its result comes back as 5003.
					if( code == 0 ){
						runnable = new Runnable(){
							@Override
							public void run() {
								Intent intent = new Intent(activity, AddBookmarkActivity.class);
								intent.putExtra("extra_title", title);
								intent.putExtra("extra_url", url);
								fragment.startActivityForResult(intent, 5003);
							}
						};
					}else{
						// Any nonzero code is turned into a task by BookmarkConnector, built with
						// the application context.
						runnable = BookmarkConnector.createContextTask(activity.getApplicationContext(), code);
					}

				}else{
					// Any HTTP status other than 200 is handled as a failed request.
					runnable = BookmarkConnector.createActivityTask(activity, false);
				}
				
				// The callback may arrive off the UI thread, so the chosen task is posted to the
				// activity's UI thread.
				if( runnable != null )
					activity.runOnUiThread(runnable);			
			}

		}, url);
		
		// Cancelling the progress dialog closes the lookup only if the result has not already
		// closed it, and only then dismisses the progress dialogs.
		dialog.setOnCancelListener(new OnCancelListener() {			
			@Override
			public void onCancel(DialogInterface dialog) {
				synchronized( getConnector ){
					if( getConnector.isClosed() == false ){
						getConnector.close();
						ProgressDialogManager.getInstance().dismissAllSafely();
					}
				}
			}
		});
	}

	private  static String homeUrl = ServerConfig.bookmarkWebUrl;
	private void setupViews(String title, String url, String folderName ){
		

		// Returns RESULT_OK with the bookmark web URL as the intent data, so the caller can open
		// the bookmark list, then closes the form.
		findViewById(R.id.footerbutton1).setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
					Intent intent = new Intent();
					intent.setData(Uri.parse(homeUrl));
					setResult(Activity.RESULT_OK,intent);
					finish();
				NClickTracker.getInstance().sendClick("bad.bmklist");
			}
			
		});
		
		// Passes the current folderId so the picker can start from it; the choice returns through
		// onActivityResult with code 5005.
		findViewById(R.id.folder).setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AddBookmarkActivity.this, BookmarkFolderActivity.class);
				intent.putExtra("extra_folderid", folderId);
				startActivityForResult(intent, 5005);	
				NClickTracker.getInstance().sendClick("bad.folder");
			}
		});
		
		
		titleEdit = (EditText) findViewById(R.id.title);
		urlEdit = (EditText) findViewById(R.id.url);
		folderText = (TextView) findViewById(R.id.folder_text);

		// These can be null when the intent lacks the extras; setText(null) leaves the field empty
		// and save stays disabled.
		titleEdit.setText(title);
		urlEdit.setText(url);
		if( TextUtils.isEmpty(folderName) == false  ){
			folderText.setText(folderName); 
		}
		
		titleClearButton = findViewById(R.id.title_clear);
		titleClearButton.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				titleEdit.setText("");
				NClickTracker.getInstance().sendClick("bad.titledel");
			}
		});
		
		// On focus the clear button shows only if there is text, and the cursor jumps to the end.
		// On blur the button hides and the cursor returns to the start, so a long title shows its
		// beginning.
		titleEdit.setOnFocusChangeListener(new OnFocusChangeListener() {			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if( hasFocus ){
					String str = titleEdit.getText().toString();
					if(TextUtils.isEmpty(str) == false ){
						titleClearButton.setVisibility(View.VISIBLE);
						titleEdit.setSelection(str.length());
					}
				}else{
					titleClearButton.setVisibility(View.GONE);
					titleEdit.setSelection(0);
				}
			}
		});
		
		
		urlClearButton = findViewById(R.id.url_clear);
		urlClearButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				urlEdit.setText("");
				NClickTracker.getInstance().sendClick("bad.urldel");
			}
		});
		urlEdit.setOnFocusChangeListener(new OnFocusChangeListener() {			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if( hasFocus ){
					String str = urlEdit.getText().toString();
					if(TextUtils.isEmpty(str) == false ){
						urlClearButton.setVisibility(View.VISIBLE);
						urlEdit.setSelection(str.length());
					}
				}else{
					urlClearButton.setVisibility(View.GONE);
					urlEdit.setSelection(0);
				}
			}
		});

		saveButton = findViewById(R.id.save);
		saveButton.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Guards against a second tap after a successful save has already started
				// finishing the activity.
				if( isFinishing() )
					return;
				final String title = titleEdit.getText().toString();
				String url = urlEdit.getText().toString();
				
				if( validateInput(title, url) ){
					// The progress dialog cannot be cancelled, so the user waits for the shared
					// listener's result instead of leaving the request unanswered.
					ProgressDialogManager.getInstance().showDialog(AddBookmarkActivity.this).setCancelable(false);
					if( bookmarkId == -1){
						addBookmark(title, url, folderId);
					}else{
						updateBookmark(title, url, originalFolderId, folderId);
					}
				}
				// The click is tracked even when validation fails and nothing is sent.
				NClickTracker.getInstance().sendClick("bad.save");
			}
		});
		
		findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();
				NClickTracker.getInstance().sendClick("bad.cancel");
			}
		});
		
		
		// After every edit the clear button follows whether the title is empty, and save is
		// enabled only while both title and URL are non-empty.
		titleEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String text = s.toString();
				if( TextUtils.isEmpty(text) ){
					titleClearButton.setVisibility(View.GONE);
				}else{
					titleClearButton.setVisibility(View.VISIBLE);
				}
				if( titleEdit.getText().length() >0 && urlEdit.getText().length() >0 ) {
					if( titleEdit.getText().length() >0 && urlEdit.getText().length() >0 ) {
						saveButton.setEnabled(true);
					}		
				} else {
					saveButton.setEnabled(false);
				}
			}
		});
		
		
		urlEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				String text = s.toString();
				if( TextUtils.isEmpty(text) ){
					urlClearButton.setVisibility(View.GONE);
				}else{
					urlClearButton.setVisibility(View.VISIBLE);
				}
				if( titleEdit.getText().length() >0 && urlEdit.getText().length() >0 ) {
					if( titleEdit.getText().length() >0 && urlEdit.getText().length() >0 ) {
						saveButton.setEnabled(true);
					}		
				} else {
					saveButton.setEnabled(false);
				}
			}
		});
			
		// Runs the same check once for the values taken from the intent, because the watchers fire
		// only on later edits.
		if( titleEdit.getText().length() >0 && urlEdit.getText().length() >0 ) {
			if( titleEdit.getText().length() >0 && urlEdit.getText().length() >0 ) {
				saveButton.setEnabled(true);
			}		
		} else {
			saveButton.setEnabled(false);
		}
	}
	
	/**
	 * Shared by add and update requests; it closes the connector first, then picks the success
	 * text from the connector's type.
	 */
	private JSONDataConnectorListener connectorListener = new JSONDataConnectorListener() {

		// Kept on the listener so the UI-thread task built below can read it after onResult
		// returns.
		private String message;

		@Override
		public void onResult(int statusCode, HttpJsonDataConnector connector) {

			connector.close();
			ResponseBase reponse = null;
			
			Runnable runnable = null;

			if( statusCode == 200 ){
				int code = -1;
				reponse = ((BookmarkConnector) connector).getNodeFilter();
				
				try{
					code = Integer.parseInt(reponse.code);
				}catch(NumberFormatException e){
					
				}
				
				if( connector instanceof AddBookmarkConnector ){
					message = getResources().getString(R.string.bookmark_add_success);
					// Fills the "[FOLDER]" placeholder with the folder name shown on screen when
					// the request completes, not necessarily the name at the time of the tap.
					message = message.replace("[FOLDER]", folderText.getText());
				}else if( connector instanceof UpdateBookmarkConnector ){
					message = getResources().getString(R.string.bookmark_update_success);					
				}
				
				// Only code 0 counts as success; a non-numeric code stays -1 and is handled like
				// any other error code.
				if( code == 0 ){					
					runnable = new Runnable() {

						@Override
						public void run() {
							Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
							finish();
						}

					};
				}else{
					runnable = BookmarkConnector.createContextTask(getApplicationContext(), code);
				}
				
			}else{
				runnable = BookmarkConnector.createActivityTask(AddBookmarkActivity.this, false);
			}
			
			if( runnable != null )
				AddBookmarkActivity.this.runOnUiThread(runnable);
			
			
		}
	};
	
	/**
	 * Creates a fresh connector for each request; the shared listener receives the result.
	 */
	public void addBookmark(String title, String url, int folderId){
		AddBookmarkConnector connector = new AddBookmarkConnector();
		connector.addBookmark(connectorListener, title, url, folderId);
	}
	
	/**
	 * Sends both folder ids; they differ only if the user picked a new folder in this session.
	 */
	public void updateBookmark(String title, String url, int originalFolderId, int newFolderId){
		UpdateBookmarkConnector connector = new UpdateBookmarkConnector();
		connector.updateBookmark(connectorListener, bookmarkId, title, url, originalFolderId, newFolderId);
	}
	
	/**
	 * Titles are limited to 200 characters and URLs to 1000. Over-long text is cut to the limit in
	 * the field, a matching toast is shown, and false is returned, so the user must press save
	 * again. For example, a 250-character title with a 40-character URL gives the title error,
	 * leaves a 200-character title, and returns false.
	 */
	public boolean validateInput(String title, String url){
		boolean valid = false;
		if( title.length() > 200 ){
			if( url.length() > 1000 ){
				Toast.makeText(AddBookmarkActivity.this, R.string.bookmark_input_format_error2, Toast.LENGTH_SHORT).show();
				titleEdit.setText(title.substring(0, 200));
				urlEdit.setText(url.substring(0, 1000));
			}else{
				Toast.makeText(AddBookmarkActivity.this, R.string.bookmark_input_format_error_title, Toast.LENGTH_SHORT).show();
				titleEdit.setText(title.substring(0, 200));
			}
		}else{
			if( url.length() > 1000 ){
				Toast.makeText(AddBookmarkActivity.this, R.string.bookmark_input_format_error_url, Toast.LENGTH_SHORT).show();
				urlEdit.setText(url.substring(0, 1000));
			}else{
				valid = true;
			}
		}

		return valid;
	}

	@Override
	public void finish() {
		super.finish();
		// Every way of closing this form, including the success task and the cancel button, gets
		// the fade-out exit animation.
		overridePendingTransition(0, R.anim.fade_out_material);
	}
	

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// A cancelled picker, or any non-OK result, leaves the current folder unchanged.
		if( resultCode != RESULT_OK ){
			return;
		}
		
		int id;
		String name;
		
		switch( requestCode ){
		case 5005:
			id = data.getIntExtra("extra_folderid", -1);
			name = data.getStringExtra("extra_foldername");
			// A missing id (-1) or an empty name falls back to folder 0 with the default folder
			// label, so the id and label never disagree.
			if( id != -1 && TextUtils.isEmpty(name) == false ){
				this.folderId = id;
				folderText.setText(name);
			}else{
				this.folderId = 0;
				folderText.setText(R.string.bookmark_dialog_default_folder);				
			}
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before content is set, so this must
		// stay before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.add_bookmark);
		
		String title = getIntent().getStringExtra("extra_title");
		String url = getIntent().getStringExtra("extra_url");
		String folderName = getIntent().getStringExtra("extra_foldername");		
		if( title != null ){
			// The incoming title may hold HTML, so it is reduced to plain text; "&amp;" becomes
			// "&".
			title = Html.fromHtml(title).toString();
		}
		// The folder extra defaults to 0, the same id the picker fallback uses for the default
		// folder.
		bookmarkId = getIntent().getIntExtra("extra_id", -1);
		folderId = originalFolderId = getIntent().getIntExtra("extra_folderid", 0);
		
		if( bookmarkId != -1 ){
			TextView header = (TextView) findViewById(R.id.header_text);
			header.setText(R.string.bookmark_update_header);	
		}
		
		setupViews(title, url, folderName);
	}
	
	
	@Override
	protected void onNewIntent(Intent intent) {
		// Only the base handling runs, so a new intent sent to a running form does not refresh its
		// fields.
		super.onNewIntent(intent);
	}
	
	
}
