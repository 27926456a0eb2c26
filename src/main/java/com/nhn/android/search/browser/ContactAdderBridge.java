package com.nhn.android.search.browser;

import android.app.Activity;
import android.text.Html;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * Bound as "androidContactAdder": ContactAddPlugin's script hands it the contact card of the page
 * (the innerHTML of the contact_* elements, in ContactAddPlugin.contactFields order, then the
 * image's src; null for a missing element). The contact is saved through ContactBridge's insert.
 */
public class ContactAdderBridge {
	public Activity context = null;
	public ContactAdderJsInterface bridge = new ContactAdderJsInterface();
	final ContactBridge saver = new ContactBridge();

	public class ContactAdderJsInterface {
		@JavascriptInterface @org.xwalk.core.JavascriptInterface
		public void addContact(String name, String company, String cell, String phone, String fax,
				String email, String url, String zip, String address, String memo, String image) {
			ContactData data = new ContactData();
			data.addName(text(name), null);
			if (text(company) != null) {
				data.addOrganization(text(company));
			}
			for (String number : new String[] { cell, phone, fax }) {
				if (text(number) != null) {
					data.addEntry(text(number), ContactData.TYPE_PHONE);
				}
			}
			if (text(email) != null) {
				data.addEntry(text(email), ContactData.TYPE_EMAIL);
			}
			String postal = text((zip == null ? "" : zip) + " " + (address == null ? "" : address));
			if (postal != null) {
				data.addEntry(postal, ContactData.TYPE_ADDRESS);
			}
			if (text(url) != null) {
				data.addWebsite(text(url));
			}
			if (text(memo) != null) {
				data.addNote(text(memo));
			}
			// Called on the page's script thread, so the image is read here.
			data.photo = readImage(image);

			saver.activity = context;
			saver.contactData = data;
			saver.handler.sendEmptyMessage(0);
		}
	}

	/** The field's text without its markup; null for a missing or blank field. */
	static String text(String html) {
		if (html == null) {
			return null;
		}
		String text = Html.fromHtml(html).toString().trim();
		return text.length() > 0 ? text : null;
	}

	static byte[] readImage(String src) {
		if (TextUtils.isEmpty(src)) {
			return null;
		}
		InputStream in = null;
		try {
			URL imageUrl = new URL(src);
			String protocol = imageUrl.getProtocol();
			if (!"http".equalsIgnoreCase(protocol) && !"https".equalsIgnoreCase(protocol)) {
				return null;
			}
			in = imageUrl.openStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try { in.close(); } catch (Exception ignored) { }
			}
		}
	}
}
