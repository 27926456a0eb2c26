/*
 * Binds a service list response using absolute paths under /message/result. Repeated service nodes
 * become ServiceItem objects, default service codes become strings, and the two meta counts become
 * ints.
 */
package com.nhn.android.search.proto.slidemenu;

import com.nhn.android.apptoolkit.databinder.DataDoc;
import com.nhn.android.apptoolkit.databinder.DataElement;
import com.nhn.android.apptoolkit.databinder.DataSetElement;

import java.util.ArrayList;

public class ServiceListDoc extends DataDoc{

	@DataSetElement(path = "/message/result/serviceList/service", cls = ServiceItem.class)
	public ArrayList<ServiceItem> serviceList;
	
	@DataSetElement(path = "/message/result/defaultList/serviceCode", cls = String.class)
	public ArrayList<String> defaultServiceCodes;

	@DataElement(name = "/message/result/meta/maxFavoriteCount")
	public int maxFavoriteCount;
	
	@DataElement(name = "/message/result/meta/minFavoriteCount")
	public int minFavoriteCount;

	/**
	 * Not bound from the response; it starts false and is left for callers to set.
	 */
	public boolean hasDefaults = false;
}
