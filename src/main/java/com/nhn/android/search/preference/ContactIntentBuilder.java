/*
 * Builds an insert-or-edit contact intent from scanned QR code fields, leaving the MIME type,
 * extra keys and phone type codes to a subclass through abstract getters. getInstance lazily
 * creates and caches one ContactIntentImpl, and buildIntent walks the field list once, putting
 * each known field into an extra.
 */
package com.nhn.android.search.preference;

import android.content.ContentProviderOperation;
import android.content.Intent;

import com.nhn.android.baseapi.NPair;
import com.nhn.android.multimedia.recognition.barcodecore.QRCodeManager;

import java.util.ArrayList;

/**
 * 연락처 intent 생성자
 *
 */
public abstract class ContactIntentBuilder {
	static ContactIntentBuilder instance = null;
	
	public static ContactIntentBuilder getInstance()	{
		if(instance==null)	{
			instance = new ContactIntentImpl();
		}
		return instance;
	}

	/**
	 * Email, name, organization and title each use one fixed key, so a later entry of the same
	 * type replaces an earlier one; unknown types are skipped.
	 */
	public Intent buildIntent(ArrayList<QRCodeManager.QRCodeData> bcList)	{
		Intent i = new Intent("android.intent.action.INSERT_OR_EDIT");
		i.setType(getMimeType());
		
		int key = 0;
		for(QRCodeManager.QRCodeData rst : bcList) {
			switch(rst.mType) {
			case QRCodeManager.TYPE_EMAIL:
				i.putExtra(getEmailKey(), rst.mString);
				break;
			case QRCodeManager.TYPE_NAME:
				i.putExtra(getNameKey(), rst.mString);
				break;
			case QRCodeManager.TYPE_ORGANIZATION:
				i.putExtra(getOrganizationKey(), rst.mString);
				break;
			case QRCodeManager.TYPE_TITLE:
				i.putExtra(getTitleKey(), rst.mString);
				break;
			case QRCodeManager.TYPE_TEL_CELL:
			case QRCodeManager.TYPE_TEL_WORK:
			case QRCodeManager.TYPE_TEL_HOME:
			case QRCodeManager.TYPE_TEL: {
				// only the first three entries of these types get a key pair
				String keyName = null;
				String keyType = null;
				// The counter advances for every phone entry, so with cell, home, work and plain
				// tel the first three fill slots 0 to 2 and the fourth finds no key name and is
				// dropped.
				switch(key++){
				case 0:
					keyName = getFirstStringKey();
					keyType = getFirstIntKey();
					break;
				case 1:
					keyName = getSecondStringKey();
					keyType = getSecondIntKey();
					break;
				case 2:
					keyName = getThirdStringKey();
					keyType = getThirdIntKey();
					break;
				}
				if(keyName==null)	{
					break;
				}
				
				int phoneType;
				// TYPE_TEL falls to the default branch and gets the other phone type.
				switch(rst.mType) {
				case QRCodeManager.TYPE_TEL_CELL: phoneType = getCellPhoneType(); break;
				case QRCodeManager.TYPE_TEL_WORK: phoneType = getWorkPhoneType(); break;
				case QRCodeManager.TYPE_TEL_HOME: phoneType = getHomePhoneType(); break;
				default : phoneType = getOtherPhoneType(); break;
				}
				i.putExtra(keyName, rst.mString);
				i.putExtra(keyType, phoneType);
				break;
			}
			default:
				break;
			}
		}
		
		return i;
	}

	protected abstract String getMimeType();
	
	protected abstract String getEmailKey();
	protected abstract String getNameKey();
	protected abstract String getOrganizationKey();
	protected abstract String getTitleKey();

	/**
	 * Each slot pairs a string key, which receives the number, with an int key, which receives the
	 * phone type code.
	 */
	protected abstract String getFirstStringKey();

	protected abstract String getFirstIntKey();

	protected abstract String getSecondStringKey();

	protected abstract String getSecondIntKey();

	protected abstract String getThirdStringKey();

	protected abstract String getThirdIntKey();

	protected abstract int getCellPhoneType();
	protected abstract int getWorkPhoneType();
	protected abstract int getHomePhoneType();
	protected abstract int getOtherPhoneType();
	
	/**
	 * Hook for turning the given contact fields into content provider operations; buildIntent does
	 * not use it.
	 */
	public abstract ArrayList<ContentProviderOperation> buildContactOperations(
			String name,
			String yomi,
			String company,
			ArrayList<String> phoneNumbers,
			ArrayList<NPair<String, String>> emailAddresses,
			ArrayList<NPair<String, Integer>> pobs,
			ArrayList<String> urls,
			ArrayList<String> notes,
			ArrayList<NPair<String, String>> messengerPairs,
			byte[] stream);
 
}
