/*
 * Holds one service entry that the data binder fills from the element named in each annotation.
 * Every value stays an unparsed string, including runAndroid and clickArea.
 */
package com.nhn.android.search.proto.slidemenu;

import com.nhn.android.apptoolkit.databinder.DataElement;

public class ServiceItem {
	@DataElement(name = "code")
	public String code;
	
	@DataElement(name = "name")
	public String name;
	
	@DataElement(name = "url")
	public String url;
	
	@DataElement(name = "imgUrl")
	public String imgUrl;
	
	@DataElement(name = "runAddShortcut")
	public String runAddShortcut;
	
	@DataElement(name = "runANDROID")
	public String runAndroid;
	
	@DataElement(name = "package")
	public String packageName;
	
	@DataElement(name = "icon")
	public String icon;
	
	@DataElement(name = "clickArea")
	public String clickArea;

}
