/*
 * Supplies the platform contacts provider's side of ContactIntentBuilder and builds a batch of
 * provider inserts for one contact. The getters return the Insert extra keys and Phone type
 * constants that the base class asks for when it fills an insert intent. buildContactOperations
 * turns parsed contact fields into that batch. The batch always opens with a raw-contact insert,
 * and every later row points back to it by batch index 0. The list therefore only works when
 * applied in order as one batch.
 */
package com.nhn.android.search.preference;

import android.content.ContentProviderOperation;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Intents.Insert;

import com.nhn.android.baseapi.NPair;

import java.util.ArrayList;

/**
 * The platform contacts provider's keys and rows: QR types 2-5 (email, name, company, title)
 * and up to three phone numbers (6 cell, 7 work, 8 home, else other).
 */
public class ContactIntentImpl extends ContactIntentBuilder {

	@Override
	protected String getMimeType() {
		// The item type of a single aggregated contact, as the provider defines it.
		return ContactsContract.Contacts.CONTENT_ITEM_TYPE;
	}

	@Override
	protected String getEmailKey() {
		return Insert.EMAIL;
	}

	@Override
	protected String getNameKey() {
		return Insert.NAME;
	}

	@Override
	protected String getOrganizationKey() {
		return Insert.COMPANY;
	}

	@Override
	protected String getTitleKey() {
		return Insert.JOB_TITLE;
	}

	/**
	 * The first, second and third string keys map to the primary, secondary and tertiary phone
	 * extras.
	 */
	@Override
	protected String getFirstStringKey() {
		return Insert.PHONE;
	}

	@Override
	protected String getFirstIntKey() {
		// Each int key carries the type of the phone under the string key of the same position, so
		// the pairs must stay aligned.
		return Insert.PHONE_TYPE;
	}

	@Override
	protected String getSecondStringKey() {
		return Insert.SECONDARY_PHONE;
	}

	@Override
	protected String getSecondIntKey() {
		return Insert.SECONDARY_PHONE_TYPE;
	}

	@Override
	protected String getThirdStringKey() {
		return Insert.TERTIARY_PHONE;
	}

	@Override
	protected String getThirdIntKey() {
		return Insert.TERTIARY_PHONE_TYPE;
	}

	/**
	 * These four type codes are provider Phone.TYPE values; the base class picks one per number.
	 */
	@Override
	protected int getCellPhoneType() {
		return CommonDataKinds.Phone.TYPE_MOBILE;
	}

	@Override
	protected int getWorkPhoneType() {
		return CommonDataKinds.Phone.TYPE_WORK;
	}

	@Override
	protected int getHomePhoneType() {
		return CommonDataKinds.Phone.TYPE_HOME;
	}

	@Override
	protected int getOtherPhoneType() {
		return CommonDataKinds.Phone.TYPE_OTHER;
	}

	/**
	 * The back reference fills RAW_CONTACT_ID from the result of batch operation 0, so the
	 * raw-contact insert must stay first in any list that uses these rows.
	 */
	private static ContentProviderOperation.Builder dataRow(String mimeType) {
		return ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
				.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
				.withValue(ContactsContract.Data.MIMETYPE, mimeType);
	}

	/**
	 * One raw contact (local account) with a row for each given value. emailAddresses hold
	 * (address, label), pobs (postal address, type), messengerPairs (handle, protocol name).
	 */
	@Override
	public ArrayList<ContentProviderOperation> buildContactOperations(String name, String yomi, String company,
			ArrayList<String> phoneNumbers, ArrayList<NPair<String, String>> emailAddresses,
			ArrayList<NPair<String, Integer>> pobs, ArrayList<String> urls, ArrayList<String> notes,
			ArrayList<NPair<String, String>> messengerPairs, byte[] stream) {
		// Rows are added in a fixed order: name, company, phones, emails, postal addresses,
		// websites, notes, IM handles, photo.
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		// A null account type and name create a raw contact that belongs to no sync account.
		ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
				.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
				.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
				.build());

		// One name row is written when either value is present; the absent one is stored as a null
		// column value.
		if (name != null || yomi != null) {
			ops.add(dataRow(CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
					.withValue(CommonDataKinds.StructuredName.DISPLAY_NAME, name)
					.withValue(CommonDataKinds.StructuredName.PHONETIC_GIVEN_NAME, yomi)
					.build());
		}
		// The company is always recorded as a work organization.
		if (company != null) {
			ops.add(dataRow(CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
					.withValue(CommonDataKinds.Organization.COMPANY, company)
					.withValue(CommonDataKinds.Organization.TYPE, CommonDataKinds.Organization.TYPE_WORK)
					.build());
		}
		// Every number is stored as mobile, whatever its position in the list; a null list adds no
		// phone rows.
		if (phoneNumbers != null) {
			for (String number : phoneNumbers) {
				ops.add(dataRow(CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
						.withValue(CommonDataKinds.Phone.NUMBER, number)
						.withValue(CommonDataKinds.Phone.TYPE, CommonDataKinds.Phone.TYPE_MOBILE)
						.build());
			}
		}
		// TYPE_CUSTOM makes the provider show the pair's second value as the email's label.
		if (emailAddresses != null) {
			for (NPair<String, String> email : emailAddresses) {
				ops.add(dataRow(CommonDataKinds.Email.CONTENT_ITEM_TYPE)
						.withValue(CommonDataKinds.Email.ADDRESS, email.first)
						.withValue(CommonDataKinds.Email.TYPE, CommonDataKinds.Email.TYPE_CUSTOM)
						.withValue(CommonDataKinds.Email.LABEL, email.second)
						.build());
			}
		}
		if (pobs != null) {
			for (NPair<String, Integer> pob : pobs) {
				// The pair's Integer is passed through as the postal type unchanged, so it must be
				// a valid StructuredPostal type code.
				ops.add(dataRow(CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
						.withValue(CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS, pob.first)
						.withValue(CommonDataKinds.StructuredPostal.TYPE, pob.second)
						.build());
			}
		}
		if (urls != null) {
			for (String url : urls) {
				ops.add(dataRow(CommonDataKinds.Website.CONTENT_ITEM_TYPE)
						.withValue(CommonDataKinds.Website.URL, url)
						.withValue(CommonDataKinds.Website.TYPE, CommonDataKinds.Website.TYPE_OTHER)
						.build());
			}
		}
		if (notes != null) {
			for (String note : notes) {
				ops.add(dataRow(CommonDataKinds.Note.CONTENT_ITEM_TYPE)
						.withValue(CommonDataKinds.Note.NOTE, note)
						.build());
			}
		}
		if (messengerPairs != null) {
			for (NPair<String, String> im : messengerPairs) {
				// PROTOCOL_CUSTOM makes the provider use the pair's second value as the protocol
				// name.
				ops.add(dataRow(CommonDataKinds.Im.CONTENT_ITEM_TYPE)
						.withValue(CommonDataKinds.Im.DATA, im.first)
						.withValue(CommonDataKinds.Im.PROTOCOL, CommonDataKinds.Im.PROTOCOL_CUSTOM)
						.withValue(CommonDataKinds.Im.CUSTOM_PROTOCOL, im.second)
						.build());
			}
		}
		// The bytes go into the photo column as given, with no decoding or resizing here.
		if (stream != null) {
			ops.add(dataRow(CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
					.withValue(CommonDataKinds.Photo.PHOTO, stream)
					.build());
		}
		// With every argument null the list holds only the raw-contact insert.
		return ops;
	}
}
