/*
 * Lets a web page save a contact to the device address book through a JavaScript bridge. The page
 * calls addContact on jsInterface, which moves to the main thread, checks contact permission, and
 * fills a fresh contactData from the arguments. Then it either asks the user first, when
 * RetryCounter reports a count above zero, or goes straight on. Going on means passing the
 * callback URL to RequestSender if one is given, or else calling insertContact. insertContact
 * writes contactData as one batch and opens the new contact. Every step uses activity, which has
 * to be set before the page calls in.
 */
package com.nhn.android.search.browser;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.ContactsContract;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.nhn.android.search.R;
import com.nhn.android.search.preference.ContactIntentBuilder;
import com.nhn.android.search.preference.RequestSender;
import com.nhn.android.search.preference.RetryCounter;
import com.nhn.android.search.ui.AlertDialogFactory;
import com.nhn.android.system.RuntimePermissions;

import java.util.ArrayList;

public class ContactBridge {
	public class ContactJsInterface {
		@JavascriptInterface @org.xwalk.core.JavascriptInterface
		public void addContact(String sourceId, String name, String phone,
				String email, String address, String organization,
				String note, String imId, String imProtocol, String homePage, String callbackUrl) {
			// The page calls in on its script thread: the dialog, toast and save run on the main thread.
			if (Looper.myLooper() != Looper.getMainLooper()) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						addContact(sourceId, name, phone, email, address, organization, note, imId, imProtocol, homePage, callbackUrl);
					}
				});
				return;
			}
			// Without contact permission, the call is run again after a grant. If the user chose
			// never to be asked again, it returns with no save and no message.
			if (!RuntimePermissions.isGrantedContact(activity)) {
				if (!RuntimePermissions.isNeverShowAgain(activity, 1)) {
					RuntimePermissions.requestContacts(activity, new RuntimePermissions.PermissionGrant() {
						@Override
						public void onPermissionGranted() {
							addContact(sourceId, name, phone, email, address, organization, note, imId, imProtocol, homePage, callbackUrl);
						}
					});
				}
				return;
			}

			// Each call replaces contactData, so the dialog and handler paths later save the data
			// of the most recent call.
			contactData = new ContactData();
			contactData.sourceId = sourceId;
			contactData.callbackUrl = callbackUrl;

			// The name is added even when null, and the other fields only when non-null; IM is
			// added when either its id or its protocol is given.
			contactData.addName(name, null);
			
			if (phone != null) {
				contactData.addEntry(phone, ContactData.TYPE_PHONE);
			}
			if (email != null) {
				contactData.addEntry(email, ContactData.TYPE_EMAIL);
			}
			if (address != null) {
				contactData.addEntry(address, ContactData.TYPE_ADDRESS);
			}

			if(organization != null) {
				contactData.addOrganization(organization);
			}

			if(note != null) {
				contactData.addNote(note);
			}

			if(imId != null || imProtocol != null) {
				contactData.addIm(imId, imProtocol);
			}

			if(homePage != null) {
				contactData.addWebsite(homePage);
			}
			
			if (RetryCounter.getRetryCount(activity) > 0) {
				ContactDialogListener listener = new ContactDialogListener();
				AlertDialog.Builder builder = AlertDialogFactory.createAlertDialog(activity,
						android.R.drawable.ic_dialog_alert,
						activity.getResources().getString(R.string.err_info_save_title),
						activity.getResources().getString(R.string.err_info_save_desc),
						listener);
				builder.setOnCancelListener(new ContactCancelListener());
				builder.show();
			} else {
				if (contactData.callbackUrl != null) {
					// The callback URL goes to RequestSender with this bridge's handler, and
					// insertContact runs only once a message reaches that handler.
					RequestSender.sendHandlerMessage(handler, 65535, contactData.callbackUrl);
				} else {
					insertContact();
				}
			}
		}
	}

	public ContactData contactData = new ContactData();
	public ContactJsInterface jsInterface = new ContactJsInterface();
	public Activity activity = null;

	/**
	 * Permission is checked again because the dialog and the handler also reach this method.
	 * ContactIntentBuilder builds all the operations, which are applied as one batch.
	 */
	void insertContact() {
		if (!RuntimePermissions.isGrantedContact(activity)) {
			if (!RuntimePermissions.isNeverShowAgain(activity, 1)) {
				RuntimePermissions.requestContacts(activity, new RuntimePermissions.PermissionGrant() {
					@Override
					public void onPermissionGranted() {
						insertContact();
					}
				});
			}
			return;
		}

		ArrayList<ContentProviderOperation> lops = ContactIntentBuilder.getInstance().buildContactOperations(contactData.name, contactData.phoneticName, contactData.getOrganization(),
				contactData.getPhones(), contactData.getEmails(), contactData.getAddresses(), contactData.getWebsites(), contactData.getNotes(), contactData.getIms(), contactData.photo);
		try {
			ContentProviderResult[] results = activity.getContentResolver().applyBatch(ContactsContract.AUTHORITY, lops);
			Toast.makeText(activity, R.string.save_contact_success, Toast.LENGTH_LONG).show();
			String str = results[0].uri.toString();
			if (str.endsWith("/")) {
				str = str.substring(0, str.length() - 1);
			}
			int start = str.lastIndexOf('/');
			str = str.substring(start+1);

			Intent intent = new Intent(Intent.ACTION_VIEW, ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Integer.parseInt(str)));
			activity.startActivity(intent);
		} catch (Exception e) {
			Toast.makeText(activity, R.string.save_contact_failed, Toast.LENGTH_LONG).show();
		}
	}

	void showFailToast() {
		Toast.makeText(activity, R.string.save_contact_cancel, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Bound to the looper of the thread that builds the bridge; it ignores the message contents
	 * and runs insertContact for each message.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			insertContact();
			return true;
		}
	});

	/** Answer to the "save failed before, try again?" dialog. */
	class ContactDialogListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (which == DialogInterface.BUTTON_POSITIVE) {
				if (contactData.callbackUrl != null) {
					RequestSender.sendHandlerMessage(handler, 65535, contactData.callbackUrl);
				} else {
					insertContact();
				}
			} else {
				showFailToast();
			}
		}
	}

	/**
	 * Dismissing the retry dialog without pressing a button counts as cancelling the save.
	 */
	class ContactCancelListener implements DialogInterface.OnCancelListener {
		@Override
		public void onCancel(DialogInterface dialog) {
			showFailToast();
		}
	}
}
