package com.nhn.android.search.lab.feature.cover.gallery;

import java.util.List;

/**
 * Host interface that gallery fragments call for title bar, save state and navigation.
 */
interface GalleryListener {
	void setTitleBarWithBack(String text, boolean animate, String backNclickCode, String editNclickCode);
	
	void setTitleBar(String text, String backButtonText, String rightText, String nclickCode);
	
	/**
	 * index is null for item lists, or "add_weather" / "remove_weather" with null items.
	 */
	void saveItems(String index, List<GalleryItem> items);
	
	void onDone();
	
	void onCancel();
	
	void onPackageCoverSelected(PackageCover cover);
	
	void setEditMode(boolean visible);
	
	void setSaveEnabled(boolean enabled);
	
	void setIndex(int index);
	
	void onBack();
}
