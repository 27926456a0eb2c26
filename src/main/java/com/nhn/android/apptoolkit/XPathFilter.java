/*
 * Tracks progress along one slash-separated element path. checkPath advances mDepth on a matching
 * start tag and is true on the last element; endPath steps back when the deepest matched element
 * closes.
 */
package com.nhn.android.apptoolkit;

import java.util.StringTokenizer;

public class XPathFilter {
	String[] mPathElement;
	int	mDepth = 0;
	
	
	public XPathFilter(){
		
	}
	// "/root/and/node1/node2"
	public XPathFilter(String filter){
		StringTokenizer st = new StringTokenizer(filter, "/", false);
		mPathElement = new String[st.countTokens()];
		int i = 0;
		while( st.hasMoreTokens() )
		{
			mPathElement[i++] = st.nextToken();
               
		}
	}
	
	public boolean checkPath(String element){
		// After a full match mDepth equals the path length, so the filter stays false until
		// endPath unwinds it.
		if(mDepth==-1 || mDepth >= mPathElement.length)return false;
		if(mPathElement[mDepth].equalsIgnoreCase(element) == true){
			mDepth++;
			if(mDepth == mPathElement.length)
				return true;
		}

		return false;
	}
	
	public void endPath(String node){
		if(mDepth==-1)return;
		if(mDepth == 0)return;
		
		if(mPathElement[mDepth-1].equalsIgnoreCase(node) == true){
			mDepth--;
		}
	}
	

}
