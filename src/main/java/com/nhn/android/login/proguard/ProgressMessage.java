/*
 * Progress texts for the registration, deregistration and authentication steps. getText prefers
 * the host app's string resource with the given name; otherwise it falls back to the built-in
 * Korean or English text, depending on DeviceAppInfo.isKorean.
 */
package com.nhn.android.login.proguard;

import android.content.Context;

import com.nhn.android.login.util.DeviceAppInfo;

import java.lang.reflect.Field;

public enum ProgressMessage
{
	PROGRESS_INIT_REG("naverfidoresource_str_progress_init_reg", "establishing connection", "연결 생성 중입니다"),
	PROGRESS_INIT_DEREG("naverfidoresource_str_progress_init_dereg", "establishing connection", "연결 생성 중입니다"),
	PROGRESS_REG("naverfidoresource_str_progress_reg", "registering authenticator", "등록 중"),
	PROGRESS_DEREG("naverfidoresource_str_progress_dereg", "deleting authenticator", "삭제 중"),
	PROGRESS_INIT_AUTH("naverfidoresource_str_progress_init_auth", "prepairing authenticate", "인증 준비 중입니다"), 
	PROGRESS_AUTH("naverfidoresource_str_progress_auth", "authenticating", "인증 중입니다");
	
	private String resourceName;
	private String koreanText;
	private String englishText;
	
	/**
	 * Arguments arrive as name, English, then Korean, while the fields are declared in a different
	 * order, so match them by name when editing.
	 */
	private ProgressMessage(String resourceName, String englishText, String koreanText) {
		this.resourceName = resourceName;
		this.koreanText = koreanText;
		this.englishText = englishText;
	}
	
	public String getText(Context context)
	{	
		// Look up the app's string resource by name; fall back to the built-in text if that fails.
		try {
			// Reflects on the generated R$string class, named after the app's package name; if no
			// class has that name, the lookup throws and the fallback is used.
			Class<?> aClass = Class.forName( context.getPackageName() + ".R$" + "string" );
			Field[] fields = aClass.getDeclaredFields();
			// If no field matches, resId stays 0, getString(0) throws, and the built-in text is
			// used.
			Integer resId = 0;
			for (Field field : fields) {
				field.setAccessible(true);
				if(field.getName().equals(resourceName))
					resId = (Integer)field.get(aClass);
			}
			
			return context.getResources().getString(resId);
		} catch(Exception e) {
		}
		
		try {
			// Any failure in the locale check also selects the English text.
			if(DeviceAppInfo.isKorean(context)) {
				return koreanText;
			}
		} catch(Exception e) {
		}
		return englishText;
	}

}
