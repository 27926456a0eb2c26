package com.nhn.android.navernotice;

import java.util.List;

/**
 * Implement request/response for Naver notice.
 * 
 */
public class NaverNoticeArchiveManager extends NaverNoticeManager {
	/**
	 * EXCUTE_NORMAL (0) is the code showNotices always sends. These two codes are the only
	 * failures the archive activity reports with a dialog.
	 */
	public static final long EXCUTE_ERROR_NETWORK = 1; // network error
	public static final long EXCUTE_ERROR_SERVER = 2; // server process error
	public static long EXCUTE_NORMAL = 0; // normal completion
	
	private static final String ARCHIVE_OPTION = "&archive=Y&includeBody=Y";
	
	private static NaverNoticeArchiveManager instance;

	private CompletedNaverNoticeArchive completedNaverNoticeHandler;
	
	/**
	 * Filter notice data. Assign value to check this notice is valid.
	 */
	private void filterNoticeList() {
		NaverNoticeData naverNoticeItem = null;
		if (noticeLists != null && noticeLists.size() > 0) {
			for (int i = 0; i < noticeLists.size(); i++) {

				naverNoticeItem = noticeLists.get(i);
				// Each flag is reset first, so a notice is valid only if isValidOsVersion passes
				// now.
				naverNoticeItem.setValidNotice(false);

				if (isValidOsVersion(naverNoticeItem)) {
					naverNoticeItem.setValidNotice(true);
				}
			}
		}
	}
	
	/**
	 * Return NaverNotice manager instance
	 * 
	 * @return
	 */
	public static NaverNoticeArchiveManager getInstance() {
		NaverNoticeArchiveManager naverNotice = null;

		// A fresh manager is created whenever showNotices has cleared the last one, so each
		// request gets its own instance.
		if (instance == null) {
			naverNotice = getNewInstance();
		} else {
			naverNotice = instance;
		}

		return naverNotice;
	}
	
	/**
	 * Get new instance for naver notice
	 * 
	 * @return
	 */
	private static NaverNoticeArchiveManager getNewInstance() {
		instance = new NaverNoticeArchiveManager();

		instance.setJustCheckBrandNewNotice(false);

		// use the XmlPull SAX2 driver for xml parsing
		System.setProperty("org.xml.sax.driver", "org.xmlpull.v1.sax2.Driver");

		return instance;
	}
	
	/* (non-Javadoc)
	 * @see com.nhn.android.navernotice.NaverNoticeManager#getNaverNoticeUrl()
	 */
	@Override
	protected String getNaverNoticeUrl() {
		StringBuilder sb = new StringBuilder(super.getNaverNoticeUrl());
		// The options start with '&', so the base URL must already have a query. For example,
		// "...?a=b" becomes "...?a=b&archive=Y&includeBody=Y".
		sb.append(ARCHIVE_OPTION); // add archive option
		return sb.toString();
	}
	
	/* (non-Javadoc)
	 * @see com.nhn.android.navernotice.NaverNoticeManager#noticeAction(java.util.List)
	 */
	@Override
	public void noticeAction(List<NaverNoticeData> list) {
		
		noticeLists = list;
		
		// filter notices according to the os version
		filterNoticeList();
	}

	/**
	 * Set handler to catch the process completion of notice response.
	 * @param handler
	 */
	public void setCompletedNaverNoticeHandler(CompletedNaverNoticeArchive handler) {
		completedNaverNoticeHandler = handler;
	}
	
	/* (non-Javadoc)
	 * @see com.nhn.android.navernotice.NaverNoticeManager#showNotices()
	 */
	@Override
	protected void showNotices() {
		if(completedNaverNoticeHandler != null){
			// The handler is called at most once, and then both it and the instance are dropped.
			// The list may be null.
			completedNaverNoticeHandler.onCompletedNaverNotice(0L, noticeLists);
			completedNaverNoticeHandler = null;
			instance = null;
		}
	}
	
	/**
	 * Interface for response from server via NaverNoticeArchiveManager
	 *
	 */
	public interface CompletedNaverNoticeArchive {
		void onCompletedNaverNotice(Long resultCode, List<NaverNoticeData> list);
	}	
}
