/*
 * Loads an image file's EXIF data as an ExifInterface typed as Object, giving null when opening
 * the file throws IOException.
 */
package com.nhn.android.search.preference;

import android.media.ExifInterface;

import java.io.IOException;

/**
 * 이미지 EXIF 데이타 읽기 유틸.
*/
final public class ExifLoader {
	static public  Object loadExif(String fileName)
	{
		ExifInterface ex = null;
        try {
        	ex = new ExifInterface(fileName);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return ex;
	}
}
