package com.nhn.android.data;

/**
 * One page slot of DataManager, made by its Source.
 */
public class DataItem {
}
