/*
 * Base for JSON-mapped bookmark responses; it carries the response's code field as a string.
 */
package com.nhn.android.search.dao.bookmark.filter;

import com.nhn.android.baseapi.annotation.JSonElement;
import com.nhn.android.baseapi.annotation.JSonMapObject;

public class ResponseBase extends JSonMapObject {
    @JSonElement(name = "code")
    public String code;
}
