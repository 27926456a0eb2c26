package com.nhn.android.search.kin;

import com.nhn.android.search.dao.kin.KinDirectory;

import java.util.Vector;

/**
 * Process-wide selection state shared by the directory fragments; after clearInstance, the next
 * getInstance starts empty. The one instance is the question draft (QuestionDraft), which the
 * question activities fill and KinQuestionRegistrar sends.
 */
public class KinDirSession {

	static KinDirSession instance = null;
	
	public static KinDirSession getInstance() {
		if (instance == null) instance = new QuestionDraft();
		return instance;
	}
	
	public static void clearInstance() {
		instance = null;
	}
	
	public String title;
	public String content;
	public String imagePath;
	public String audioPath;
	public int point = 0;
	public boolean publicId = true;	
	public boolean allowUnder14 = false;
	public boolean aacEncoded = true;
	public KinDirectory currentDir;
	
	volatile boolean manualSelection = false;
	/**
	 * The index is the level, and the buttons use at most five levels.
	 */
	Vector<KinDirectory> selectedDirs = new Vector<KinDirectory>(5);
	
	// drops the selections from pos onward, then appends dir if given
	public void setSelection(int pos, KinDirectory dir) {
		// Example: with [A,B,C], setSelection(1, X) gives [A,X]. A pos at or past the size removes
		// nothing and simply appends.
		if (pos >= 0 && pos < selectedDirs.size()) {
			for (int i = selectedDirs.size() - 1; i >= pos; i--) {
				selectedDirs.remove(i);
			}
		}
		if (dir != null)
			selectedDirs.add(dir);
	}
	
}
