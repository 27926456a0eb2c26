/*
 * Downloads the special logo list and decides whether a logo entry may be shown now. loadLogo
 * opens the configured XML address through a DefaultDataBinder, which binds the response into
 * LogoResultDoc and hands it to the caller's listener. Each LogoItem then checks its own fields
 * and time window in isValid.
 */
package com.nhn.android.search.dao.main;

import android.text.TextUtils;

import com.nhn.android.apptoolkit.databinder.DataDoc;
import com.nhn.android.apptoolkit.databinder.DataElement;
import com.nhn.android.apptoolkit.databinder.DataSetElement;
import com.nhn.android.apptoolkit.databinder.DefaultDataBinder;
import com.nhn.android.search.ConfigManager;
import com.nhn.android.search.dao.DefaultRequestHandler;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

public class LogoConnector {
	
	/**
	 * Read once at class load from ConfigManager under the key special-logo, with the fallback
	 * address used when the key is unset.
	 */
	static final String logoUrl = ConfigManager.getInstance().getString("special-logo", "http://apis.portal.example/mobileapps/main/logo.xml?version=4");
	DefaultDataBinder binder = null;

	/**
	 * Replaces binder on every call and returns true whether or not open succeeds, even if it
	 * throws OutOfMemoryError; the result arrives only through listener.
	 */
	public boolean loadLogo(DefaultDataBinder.DataBinderListener listener) {

		binder = new DefaultDataBinder(0);
		binder.getDataProfile().setRequestHandler(new DefaultRequestHandler(true, true));

		try {
			binder.open(logoUrl, new LogoResultDoc(), listener);
		} catch (OutOfMemoryError e) {
			
		}
		
		return true;
	}

	public static class LogoItem implements java.io.Serializable {

		@DataElement(name = "startTime")
		public String startTime;

		@DataElement(name = "endTime")
		public String endTime;

		@DataElement(name = "img")
		public String img;

		@DataElement(name = "url")
		public String url;

		@DataElement(name = "logoIsGif")
		public boolean logoIsGif;

		@DataElement(name = "logoBGIsGif")
		public boolean logoBGIsGif;

		@DataElement(name = "bgImg")
		public String bgImg;
		
		@DataElement(name = "bgColor")
		public String bgColor;
		
		@DataElement(name = "urlLeft")
		public String urlLeft;
		
		@DataElement(name = "urlRight")
		public String urlRight;
		
		@DataElement(name = "indicatorColor")
		public String indicatorColor;
		
		/**
		 * Requires start, end and image; e.g. bgImg set with an empty bgColor fails.
		 */
		public boolean isValid(){
			
			if(TextUtils.isEmpty(startTime) || TextUtils.isEmpty(endTime) || TextUtils.isEmpty(img))
			{
				return false;
			}
			
			// background image and color must be set together
			if((!TextUtils.isEmpty(bgImg) && TextUtils.isEmpty(bgColor)) || (!TextUtils.isEmpty(bgColor) && TextUtils.isEmpty(bgImg)))
			{
				return false;
			}
			
			Date currentTime = new Date(System.currentTimeMillis());
			// Times are parsed in the device's default time zone, and an unparseable value makes
			// the item invalid.
			SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			
			try {
				Date startDate = fmt.parse(startTime);
				Date endDate = fmt.parse(endTime);
				
				// Both bounds are exclusive, so the logo is invalid at the exact start or end
				// instant.
				if(currentTime.after(startDate) && currentTime.before(endDate))
				{
					return true;
				}				
			} catch (ParseException e) {
				return false;
			}
			return false;
		}

	}

	public static class LogoResultDoc extends DataDoc {

		@DataElement(name = "/message/result/code")
		public int code;

		@DataElement(name = "/message/result/totalCount")
		public int totalCount;

		/**
		 * Each logo element under logoList becomes one LogoItem.
		 */
		@DataSetElement(path = "/message/result/logoList/logo", cls = LogoItem.class)
		public Vector<LogoItem> logos;

	}
}
