/*
 * A data-binding model for a dictionary response: candidates is filled from the candidate elements
 * under /jpndic/candidates, and count from /jpndic/count.
 */
package com.nhn.android.search.ui.recognition.japanesesearch;

import com.nhn.android.apptoolkit.databinder.DataDoc;
import com.nhn.android.apptoolkit.databinder.DataElement;
import com.nhn.android.apptoolkit.databinder.DataSetElement;

import java.util.Vector;

public class JapaneseDictResult extends DataDoc {
	@DataSetElement(cls = Candidate.class, path = "/jpndic/candidates")
	public Vector<Candidate> candidates; 
	
	@DataElement(name = "/jpndic/count")
	public int count;

	public static class Candidate {
		@DataElement(name = "candidate")
		public String text;
	}
}
