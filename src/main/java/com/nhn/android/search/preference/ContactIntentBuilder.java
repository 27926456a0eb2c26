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

	public Intent buildIntent(ArrayList<QRCodeManager.QRCodeData> bcList)	{
		Intent i = new Intent("android.intent.action.INSERT_OR_EDIT");
		i.setType(getMimeType());
		
		int key = 0;
		for(QRCodeManager.QRCodeData rst : bcList) {
			switch(rst.mType) {
			case 2:
				i.putExtra(getKeyType2(), rst.mString);
				break;
			case 3:
				i.putExtra(getKeyType3(), rst.mString);
				break;
			case 4:
				i.putExtra(getKeyType4(), rst.mString);
				break;
			case 5:
				i.putExtra(getKeyType5(), rst.mString);
				break;
			case 6:
			case 7:
			case 8:
			case 9: {
				// only the first three entries of these types get a key pair
				String keyName = null;
				String keyType = null;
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
				
				int geoType;
				switch(rst.mType) {
				case 6: geoType = getValue6(); break;
				case 7: geoType = getValue7(); break;
				case 8: geoType = getValue8(); break;
				default : geoType = getDefaultValue(); break;
				}
				i.putExtra(keyName, rst.mString);
				i.putExtra(keyType, geoType);
				break;
			}
			default:
				break;
			}
		}
		
		return i;
	}

	protected abstract String getMimeType();
	
	protected abstract String getKeyType2();
	protected abstract String getKeyType3();
	protected abstract String getKeyType4();
	protected abstract String getKeyType5();

	protected abstract String getFirstStringKey();

	protected abstract String getFirstIntKey();

	protected abstract String getSecondStringKey();

	protected abstract String getSecondIntKey();

	protected abstract String getThirdStringKey();

	protected abstract String getThirdIntKey();

	protected abstract int getValue6();
	protected abstract int getValue7();
	protected abstract int getValue8();
	protected abstract int getDefaultValue();
	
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
