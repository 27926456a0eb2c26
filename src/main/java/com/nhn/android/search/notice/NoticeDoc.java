/*
 * Describes the notice XML response for the data binder. Each @DataElement maps an absolute path
 * to a field, and each @DataSetElement collects the repeated elements at a path into a list of the
 * given class, whose own fields use names relative to each element. NoticeManager reads the
 * timestamp, recent notice id, notice URL, banner list and configuration list from a bound
 * document.
 */
package com.nhn.android.search.notice;

import com.nhn.android.apptoolkit.databinder.DataDoc;
import com.nhn.android.apptoolkit.databinder.DataElement;
import com.nhn.android.apptoolkit.databinder.DataSetElement;

import java.util.ArrayList;

public class NoticeDoc extends DataDoc {
	
	public static class NoticeConfiguration {

		@DataElement(name = "code")
		public String code; 

		@DataElement(name = "key")
		public String key;

		@DataElement(name = "value")
		public String value;

	}

    @DataElement(name = "/message/result/notice/timestamp")
    public long timestamp;
    
    @DataElement(name = "/message/result/notice/recentNoticeId")
    public String recentNoticeId;

    @DataElement(name = "/message/result/notice/url")
    public String noticeUrl;

    @DataSetElement(cls = NoticeBanner.class, path = "/message/result/notice/bannerList/banner")
    public ArrayList<NoticeBanner> bannerList;
    
    @DataElement(name = "/message/result/lab/hasNew")
    public boolean hasNew;
    
    /**
     * Starts at -1 rather than 0; this value stays if binding never assigns the field.
     */
    @DataElement(name = "/message/result/lab/revision")
    public int revision = -1;
    
    /**
     * Shared by both the removed and the cancel-removed lists; only each element's code is bound.
     */
    public static class RemovedFeature {
        @DataElement(name = "code")
        public String code;
    }

    @DataSetElement(cls = RemovedFeature.class, path = "/message/result/lab/removedFeatureList/removedFeature")
    public ArrayList<RemovedFeature> removedFeatures;

    @DataSetElement(cls = RemovedFeature.class, path = "/message/result/lab/cancelRemovedFeatureList/removedFeature")
    public ArrayList<RemovedFeature> cancelRemovedFeatures;

    @DataSetElement(cls = NoticeConfiguration.class, path = "/message/result/lab/configurationList/configuration")
    public ArrayList<NoticeConfiguration> configurations;
    
    public static class AsideBanner {
    	
    	@DataElement(name="imageUrl")
    	public String imageUrl;
    	
    	@DataElement(name="url")
    	public String url;
    }
    
    @DataSetElement(cls = AsideBanner.class, path = "/message/result/asideBannerList/asideBanner")
    public ArrayList<AsideBanner> asideBanners;
    
    @DataElement(name = "/message/result/asideAvatarBanner")
    public String asideAvatarBanner;
}
