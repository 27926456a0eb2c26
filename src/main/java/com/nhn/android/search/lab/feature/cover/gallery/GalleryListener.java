/*
 * Callbacks the host activity implements so gallery fragments can drive its title bar, navigation,
 * saving and camera. CoverSelectFragment requires the host to implement it, while the other
 * fragments skip calls when it does not.
 */
package com.nhn.android.search.lab.feature.cover.gallery;

import java.util.List;

interface GalleryListener {
	void setTitleBarWithBack(String text, boolean showDone, String backNclickCode, String editNclickCode);
	
	void openFolder(String folderPath, String folderName, String backNclickCode, String editNclickCode);
	
	/**
	 * type is null for item lists, or "add_weather" / "remove_weather" with null items.
	 */
	void saveItems(String type, List<GalleryItem> items);
	
	void openWeatherCover();
	
	void openPackageSelect();
	
	void onPackageCoverSelected(PackageCover cover);
	
	void setEditMode(boolean visible);
	
	void setSaveEnabled(boolean enabled);
	
	void setIndex(int index);
	
	void openCamera();
}
