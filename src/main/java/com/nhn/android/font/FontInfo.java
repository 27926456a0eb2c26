/*
 * Plain holder for one font's names, paths and installed flag.
 */
package com.nhn.android.font;

public class FontInfo {
	public boolean installed;
	public String path;
	public String alternatePath;
	public String fontName;
	public String alternateName;
	public String displayName;
};
