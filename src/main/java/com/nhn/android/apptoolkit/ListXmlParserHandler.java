package com.nhn.android.apptoolkit;

import com.nhn.android.apptoolkit.SAXListXmlParser.FilterType;

/**
 * 解析xml时数据处理的接口。
 */
public interface ListXmlParserHandler {
    /**
     * 解析到一个新元素时的回掉方法。
     * @param name 元素名字。
     * @param value 元素文本值。
     * @param param 用户自定义参数。
     */
    public void onElement(String name, String value, Object param, FilterType nFilterType);

    /**
     * 开始解析到一个新元素时回掉方法。
     * @param szItemXPath 元素名字。
     * @param param 用户自定义参数。
     */
    void onStartItem(String szItemXPath, Object param, FilterType nFilterType);

    /**
     * 解析到一个元素结束时回掉方法。
     * @param szItemXPath 元素名字。
     * @param param 用户自定义参数。
     */
    void onEndItem(String szItemXPath, Object param, FilterType nFilterType);
}
