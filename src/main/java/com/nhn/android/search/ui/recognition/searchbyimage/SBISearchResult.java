/*
 * Holds an image search's XML result; strict = false skips unknown elements, and only status, id
 * and url have element bindings.
 */
package com.nhn.android.search.ui.recognition.searchbyimage;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * 이미지 검색 요청의 결과
 *
 */
@Root(name = "result", strict = false)
public class SBISearchResult {

    public String[] keyword;

    public String imageUrl;

    @Element(name="status")
    public String status;


    @Element(name="id")
    public String id;

    @Element(name="url")
    public String url;
}
