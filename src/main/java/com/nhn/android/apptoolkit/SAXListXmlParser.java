/*
 * Pulls events from an XmlPullParser over an input stream and reports selected element text to a
 * ListXmlParserHandler in three ways. Each XPathFilter, always including /result/totalCount,
 * collects the text of its fully matched element into mNodeList and reports it as XPathListFilter.
 * A root path set with setRootXPath brackets each matching element with onStartItem and onEndItem
 * and reports text inside it as RootXPathFilter. Names given to setSubFilterList report text as
 * SubPathFilter. Set the filters before doParse; cancel stops the event loop after the current
 * event.
 */
package com.nhn.android.apptoolkit;

import com.nhn.android.log.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.StringTokenizer;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

// "/root_relative_list/sub_list1/sub_list2"
public class SAXListXmlParser {
	public enum FilterType{
		None,
		RootXPathFilter,
		XPathListFilter,
		SubPathFilter
	}
	public class SAXNode
	{
		boolean mIsValid = true;
		public String mName;
		public String mContent;
	}

	Vector<XPathFilter> mXPathFilterList = null;
	Vector<SAXNode> mNodeList = null;
	/**
	 * Index of the XPathFilter that completed at the latest start tag, or -1. It is reset on every
	 * end tag, so only text between that start tag and the next end tag is collected.
	 */
	int		mXPathNodeFilterIndex = -1;
	boolean mStop = false;
	
	public String mCurrElementName;
	/**
	 * getTextCharacters writes the text start into index 0 and its length into index 1.
	 */
	int[] holderForStartAndLength = new int[1024];
	int[] holderForStartAndLength0= new int[4];
	protected ListXmlParserHandler mHandler = null;
	
	int mCurrDepth = 0;
	String mRootXPath;
	String[] mRootXPathTokens = null;
	boolean mRootXPathFilterMatched = false;
	
	String[] mSubFilterList;
	boolean  mSubFilterMatched = false;
	
	String mCurrXPathToken;
	
	public SAXListXmlParser(ListXmlParserHandler handler){
		
		mHandler = handler;
		
		mXPathFilterList = new Vector<XPathFilter>();
		mNodeList = new Vector<SAXNode>();
		mRootXPathTokens = null;
		
		// Every parser tracks this path, so a totalCount value lands in mNodeList alongside any
		// caller filters.
		mXPathFilterList.add(new XPathFilter("/result/totalCount"));
	}
	
	public void addXPathFilter(String filter){
		mXPathFilterList.add(new XPathFilter(filter));
	}
	

	public void cancel(){
		mStop = true;
	}
	
	/**
	 * Returns 1 when parsing ends, including after cancel, and -1 when any exception occurs, after
	 * printing it. Nodes gathered before a failure stay in mNodeList.
	 */
	public int doParse(InputStream in) {
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance(System.getProperty( XmlPullParserFactory.PROPERTY_NAME ), null);
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();

			xpp.setInput(in, "UTF-8");
			
			processDocument(xpp);

		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}

		return 1;
	}
	
	public Vector<SAXNode>  getNodeList(){
		
		return mNodeList;
	}

	
	public void processDocument(XmlPullParser parser)
    	throws XmlPullParserException, IOException
    {
        int eventType = parser.getEventType();
        do {
            if (eventType == XmlPullParser.START_DOCUMENT) {
               
            } else if(eventType == XmlPullParser.END_DOCUMENT) {
             
            } else if(eventType == XmlPullParser.START_TAG) {
                processStartElement(parser);
            } else if(eventType == XmlPullParser.END_TAG) {
                processEndElement(parser);
            } else if(eventType == XmlPullParser.TEXT) {
            	processText0(parser);
            }else if(eventType == XmlPullParser.IGNORABLE_WHITESPACE) {
                Logger.d("XML", "IGNORABLE_WHITESPACE");
            }
            // The loop ends at END_DOCUMENT or once mStop is set. The event returned by this call
            // is not processed in the second case.
            eventType = parser.next();
        } while (eventType != XmlPullParser.END_DOCUMENT && !mStop);
    }
	
    public void processStartElement(XmlPullParser parser)
    {
		String name = parser.getName();
        String namespace = parser.getNamespace();
        int depth =  parser.getDepth();
        
        // Inside a root item every start tag becomes the current name, so text is reported under
        // the innermost tag just opened.
        if(mRootXPathFilterMatched){
        	mCurrElementName = name;
        }

		if(mXPathFilterList.size() > 0){
			// Every filter sees every start tag so its depth can advance along the path. If
			// several complete on the same tag, the highest index is kept.
			for(int index = 0; index <  mXPathFilterList.size(); index++){
				if(mXPathFilterList.get(index).checkPath(name))	{
					mCurrElementName = name;
					mXPathNodeFilterIndex = index;
				}
			}
		}
		
		// Only depth and the last token are compared, not the ancestors. For example,
		// "/result/items/item" gives 3 tokens, so any item element at depth 3 matches. The
		// sub-filter check runs only when this test fails.
		if(mRootXPathTokens!= null &&  depth == mRootXPathTokens.length &&  mRootXPathTokens[depth-1].equalsIgnoreCase(name)){
			mRootXPathFilterMatched = true;
			if(mHandler!=null)
				mHandler.onStartItem(name, null, FilterType.RootXPathFilter);
		}else{
			if(mSubFilterList!=null &&   mSubFilterList.length > 0){
				for(int i = 0; i < mSubFilterList.length;i++){
					if(mSubFilterList[i].equalsIgnoreCase(name)){
						mSubFilterMatched = true;
						
						break;
					}
				}
			}
		}
		
	}

	public void processEndElement(XmlPullParser parser)
	{
        String name = parser.getName();
        String namespace = parser.getNamespace();
        
        int depth =  parser.getDepth();
		
		// Any closing tag ends a sub-filter match, so only text before the first end tag after the
		// matched start counts.
		if(mSubFilterMatched){
			mSubFilterMatched = false;
		}
		
		// At END_TAG, getDepth reports the same depth as the matching START_TAG, so this mirrors
		// the start-side test.
		if(mRootXPathTokens!= null &&  depth == mRootXPathTokens.length &&  mRootXPathTokens[depth-1].equalsIgnoreCase(name)){
			mRootXPathFilterMatched = false;
			if(mHandler!=null)
				mHandler.onEndItem(name, null, FilterType.RootXPathFilter);
		}
		
		if(mXPathFilterList.size() > 0){
			// Each filter steps back one level if this tag closes its deepest matched element.
			for(int index = 0; index <  mXPathFilterList.size(); index++){
				mXPathFilterList.get(index).endPath(name);
			}
		}
		mXPathNodeFilterIndex = -1;
	}
	
	
	public void processText(XmlPullParser parser) throws XmlPullParserException
	{
		// Uses the raw character range without trimming. It reports root and sub-filter text the
		// same way processText0 does, but does not fill mNodeList.
		char ch[] = parser.getTextCharacters(holderForStartAndLength);
		int start = holderForStartAndLength[0];
		int length = holderForStartAndLength[1];
	
		
		if(mRootXPathFilterMatched||mSubFilterMatched){
			String finContent = String.copyValueOf(ch, start, length );
			if(mHandler!= null){
				if(mRootXPathFilterMatched)
					mHandler.onElement(mCurrElementName, finContent, null, FilterType.RootXPathFilter);
				else
					mHandler.onElement(mCurrElementName, finContent, null, FilterType.SubPathFilter);
			}
		}else{
			if(mXPathNodeFilterIndex == -1)Logger.d("TAG", "matched");
		}
	}
	
	public void processText0(XmlPullParser parser) {
		String currContent = parser.getText();
		// Trimming turns whitespace-only text between tags into an empty string, which the checks
		// below skip.
		currContent = currContent.trim();
		// An XPath match takes priority, so the same text is not also reported as root or
		// sub-filter text.
		if(mXPathNodeFilterIndex != -1){

			if(currContent.startsWith("\n")||currContent.startsWith("\r")||(currContent.length() <= 0)){
				//skip blank line
			}else{
				Logger.d("TAG", "matched");
				SAXNode node = new SAXNode();
				node.mContent = currContent;
				node.mName = mCurrElementName;
				mNodeList.add(node);
				
				if(mHandler!= null)mHandler.onElement(mCurrElementName, currContent, null, FilterType.XPathListFilter);
			}
		
		}else{
			if(mRootXPathFilterMatched||mSubFilterMatched){
				if(currContent.startsWith("\n")||currContent.startsWith("\r")||(currContent.length() <= 0)){
					//skip blank line
				}else{
					if(mHandler!= null){
						// When inside a root item, RootXPathFilter wins over a sub-filter match.
						if(mRootXPathFilterMatched)
							mHandler.onElement(mCurrElementName, currContent, null, FilterType.RootXPathFilter);
						else
							mHandler.onElement(mCurrElementName, currContent, null, FilterType.SubPathFilter);
					}
				}
			}
		}
	}
	
	
	public void setRootXPath(String xpath){
		mRootXPath = xpath;
		// StringTokenizer drops empty segments, so "/a/b" gives the tokens a and b. A path with no
		// tokens can never match, because start tags have depth 1 or more.
		StringTokenizer st = new StringTokenizer(xpath, "/", false);
		mRootXPathTokens = new String[st.countTokens()];
		int i = 0;
		while( st.hasMoreTokens() )
		{
			mRootXPathTokens[i++] = st.nextToken();
                
		}
		
	}
	/**
	 * Names are compared case-insensitively against start-tag names.
	 */
	public void setSubFilterList(String[] subList){
		mSubFilterList = subList;
	}
	
}
