/*
 * Holds one url string, which DataDoc binding fills from the /result/url element.
 */
package com.nhn.android.search.browser;

import com.nhn.android.apptoolkit.databinder.DataDoc;
import com.nhn.android.apptoolkit.databinder.DataElement;

class UrlResultDoc extends DataDoc {
    
    @DataElement(name = "/result/url")
    public String url;
}
