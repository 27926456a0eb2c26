/*
 * Decides per object, with access to the DataManager, whether to accept it.
 */
package com.nhn.android.data;

public interface Predicate
{
	public boolean accept(Object obj, DataManager dataManager);
}
