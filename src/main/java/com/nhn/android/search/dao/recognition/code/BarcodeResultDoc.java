/*
 * Holds a barcode lookup result, with each field bound to a path under the result element, such as
 * /result/title.
 */
package com.nhn.android.search.dao.recognition.code;

import com.nhn.android.apptoolkit.databinder.DataDoc;
import com.nhn.android.apptoolkit.databinder.DataElement;

/**
 * 결과용 도큐멘트이다. 
 * 
 *
 */
public class BarcodeResultDoc extends DataDoc {
	
	@DataElement(name="/result/title")
	public String title;
	
	@DataElement(name="/result/imageUrl")
	public String imageUrl;  
	
	@DataElement(name="/result/linkUrl")
	public String linkUrl;

	
}
