/*
 * Binds the "/mean" and "/pronunFile" elements into string vectors; getPronunFile gives the first
 * pronunciation file, or null when that vector is null or empty.
 */
package com.nhn.android.search.browser.language.dictionary;

import com.nhn.android.apptoolkit.databinder.DataDoc;
import com.nhn.android.apptoolkit.databinder.DataSetElement;

import java.util.Vector;

public class WordEntryDoc extends DataDoc {
	@DataSetElement(name="/mean", cls = String.class)
	public Vector<String> mean;

	@DataSetElement(name="/pronunFile", cls = String.class)
	public Vector<String> pronunFiles;

	public String getPronunFile() {
		return hasPronunFile() ? pronunFiles.get(0) : null;
	}

	public boolean hasPronunFile() {
		return pronunFiles != null && pronunFiles.size() > 0;
	}
}
