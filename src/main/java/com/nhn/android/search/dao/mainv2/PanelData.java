/*
 * Model of one panel entry, keyed by code, with tabCode as its parent id and a PanelCategory it
 * belongs to. Display flags are kept as bits in mAttribute and read through isMySection and
 * wasRemovedByRecomm. getNClkCode builds click codes from nclickCode. deepCopy gives a separate
 * instance whose fields match this one.
 */
package com.nhn.android.search.dao.mainv2;

import com.nhn.android.apptoolkit.databinder.DataAttribute;
import com.nhn.android.apptoolkit.databinder.db.TableClass;

@TableClass
@DataAttribute(isAnnotated = false)
public class PanelData {
    public String thumbnailUrl;

    public String badge;

    public String title;

    public String url;

    public long timestamp;

    public String code;

    public boolean visible = true;

    public boolean isDefaultThumbnail;

    public boolean loginRequired;

    public String subtitle;

    public String tabCode;

    public String nclickCode;


    public PanelCategory category;

    public int sequence;
	
    public int mOrderInCategory = 0;
    
    public int mOrderInVisiblesInCategory = 0;

    public String quickmenuIconUrl;
    
    public long createTime;


    public String id() {
        return code;
    }

    public String parentId() {
        return tabCode;
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * Tab-separated dump in a fixed field order; null fields print as "null" through string
     * concatenation.
     */
    @Override
    public String toString() {
        return code + "\t" + visible + "\t" + title + "\t" + subtitle + "\t" + url + "\t" + mOrderInCategory + "\t"
                + sequence + "\t" + badge + "\t" + timestamp + "\t" + mAttribute + "\t" + tabCode + "\t" + loginRequired + "\t" + isDefaultThumbnail + "\t" + quickmenuIconUrl + "\t" + thumbnailUrl
                + "\t" + mOrderInVisiblesInCategory + "\t" + createTime + "\t" + nclickCode;
    }

    public String getBadge() {
        return badge;
    }

    public int getOrderInCategory() {
        return mOrderInCategory;
    }
    
    public int getOrderInVisiblesInCategory() {
        return mOrderInVisiblesInCategory;
    }

    public void setOrderInCategory(int orderInCategory) {
        this.mOrderInCategory = orderInCategory;
    }

    public PanelCategory getCategory() {
        return category;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;

    }

    /**
     * Defaults for fields that are never set: the thumbnail counts as default, tabCode is "TODAY",
     * url is "about:blank", nclickCode is "unk", and highlight and all attribute bits are off.
     */
    public PanelData() {

        mOrderInCategory = 0;
        mOrderInVisiblesInCategory = 0;
        isDefaultThumbnail = true;
        tabCode = "TODAY";
        url = "about:blank";
        nclickCode = "unk";
        mHighlight = false;
        mAttribute = ATTRIBUTE_DEFAULT;
    }

    /**
     * Copies every instance field. Strings are immutable, so sharing them is harmless, but
     * category stays the same PanelCategory object, so a change made to it through the copy also
     * shows in the original. A field added to the class must be added here too.
     */
    public PanelData deepCopy() {
        PanelData copy = new PanelData();
        copy.thumbnailUrl = thumbnailUrl;
        copy.mOrderInVisiblesInCategory = mOrderInVisiblesInCategory;
        copy.url = url;
        copy.badge = badge;
        copy.timestamp = timestamp;
        copy.subtitle = subtitle;
        copy.mOrderInCategory = mOrderInCategory;
        copy.tabCode = tabCode;
        copy.sequence = sequence;
        copy.code = code;
        copy.loginRequired = loginRequired;
        copy.isDefaultThumbnail = isDefaultThumbnail;
        copy.title = title;
        copy.mAttribute = mAttribute;
        copy.quickmenuIconUrl = quickmenuIconUrl;
        copy.createTime = createTime;
        copy.visible = visible;
        copy.nclickCode = nclickCode;
        copy.category = category;
        copy.mHighlight = mHighlight;
        return copy;

    }

    public boolean isHighlight() {
        return mHighlight;
    }

    public void setHighlight(boolean highlight) {
        this.mHighlight = highlight;
    }

    public boolean mHighlight;
    
    public int mAttribute;
    
    /**
     * Single-bit flags, each a power of two, so several combine with OR into mAttribute;
     * ATTRIBUTE_DEFAULT sets no bit.
     */
    public static final int ATTRIBUTE_DEFAULT = 0;
    public static final int ATTRIBUTE_REST = 1;
    public static final int ATTRIBUTE_SERVER_EDITED = 2;
    public static final int ATTRIBUTE_USER_ADDED = 4;
    public static final int ATTRIBUTE_WAS_REMOVED_BY_RECOMM = 8;
    public static final int ATTRIBUTE_MY = 16;
    public static final int ATTRIBUTE_MY_USEPADDING = 32;
    
    public boolean isMySection() {
       
        // True when the ATTRIBUTE_MY bit is set, otherwise falls back to the padding bit. For
        // mAttribute 24 (16|8) the masked shift gives 1, so the result is true; for 32 the first
        // test fails, but isMySectionUsePadding returns true.
        boolean hasMyAttr = (mAttribute & ATTRIBUTE_MY) >>> 4 == 1 ? true : isMySectionUsePadding();
        return hasMyAttr;
    }
    
    public boolean isMySectionUsePadding() {
        boolean hasUserPaddingAttr = (mAttribute & ATTRIBUTE_MY_USEPADDING) >>> 5 == 1;
        return hasUserPaddingAttr;
    }
    
    public void setRemovedByRecomm() {
        // OR keeps every other bit. No method of this class clears the flag.
        mAttribute = mAttribute | ATTRIBUTE_WAS_REMOVED_BY_RECOMM;
    }
    
    public boolean wasRemovedByRecomm () {
        boolean hasAttr = (mAttribute & ATTRIBUTE_WAS_REMOVED_BY_RECOMM) == ATTRIBUTE_WAS_REMOVED_BY_RECOMM;
        return hasAttr;
    }



    /**
     * 기본 클릭 코드
     */
    public String getNClkCode() {
        return nclickCode;
    }

    /**
     * prefix를 붙인 클릭 코드
     */
    public String getNClkCode(String prefix) {
        return getNClkCode(prefix, "");
    }
    
    /**
     * 외부 동적코드를 추가할수 있는 클릭 코드
     */
    public String getNClkCode(String prefix, String dynamicSuffix) {
        if (dynamicSuffix == null) {
            dynamicSuffix = "";
        }
        // A null suffix becomes empty, so "null" is not appended. For prefix "a", nclickCode "b"
        // and suffix "c" the result is "a.bc", and the one-argument form gives "a.b".
        return prefix + "." + nclickCode + dynamicSuffix;
    }

    public String getThumbUrl() {
        return thumbnailUrl;
    }
}
