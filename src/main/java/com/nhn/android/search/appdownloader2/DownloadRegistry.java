/*
 * Keeps a synchronized table of download entries keyed by id, each with a state and a path, plus a
 * map from an external identifier to that id. Callers add entries, update states, and ask which
 * ids are still active.
 */
package com.nhn.android.search.appdownloader2;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class DownloadRegistry {

	private Map<Integer, RegistryEntry> entries = new TreeMap<Integer, DownloadRegistry.RegistryEntry>();
	private Map<Integer, Integer> idMap = new TreeMap<Integer, Integer>();
	
	public DownloadRegistry(){
	}
	
	private class RegistryEntry{
		int key;
		int id;
		int state;
		String path;
	}
	
	/**
	 * Also drops every identifier mapped to this id, restarting iteration from the beginning after
	 * each removal.
	 */
	public void remove(int id){
		synchronized (this) {
			entries.remove(id);
			Iterator<Map.Entry<Integer, Integer>> iterator = idMap.entrySet().iterator();
			while(iterator.hasNext()){
				if(iterator.next().getValue().equals(id)){
					iterator.remove();
					iterator = idMap.entrySet().iterator();
				}
			}
		}
	}
	
	public void setState(int id, int state){
		synchronized (this) {
			RegistryEntry entry = entries.get(id);
			if(entry != null){
				entry.state = state;
			}			
		}
	}
	
	/**
	 * Re-adding an id replaces its entry, and the identifier is repointed to it; new entries start
	 * at state 0.
	 */
	public void add(int id, int identifier, String path){
		RegistryEntry entry = new RegistryEntry();
		entry.key = identifier;
		entry.id = id;
		entry.state = 0;
		entry.path = path;
		synchronized (this) {
			entries.put(id,entry);
			idMap.put(entry.key, id);
		}
	}
	
	/**
	 * Ids come out in ascending order. When some are filtered, the leading filled slots are
	 * copied: ids 3, 5 and 7, with 5 at state 100, give [3, 7, 0] and then [3, 7].
	 */
	public int[] getActiveIds(){
		synchronized (this) {
			int[] tempArray = new int[entries.size()];
			int count = 0;
			for(int key : entries.keySet()){
				// 완료(100) 또는 오류(-1) 상태가 아닌 항목만 모음
				if(entries.get(key).state != 100
						&& entries.get(key).state != -1){
					tempArray[count++] = entries.get(key).id;
				}
			}
			if(count != tempArray.length){
				int[] activeIds = new int[count];
				int index = 0;
				while(tempArray[index]!=0){
					activeIds[index] = tempArray[index];
					index++;
				}
				return activeIds;				
			}
			else{
				return tempArray;
			}

		}
	}
	
	/**
	 * An unknown id returns -1, the same value getActiveIds skips as an error state.
	 */
	public int getState(int id){
		synchronized (this) {
			RegistryEntry entry = entries.get(id);
			return entry == null ? -1 : entry.state;			
		}
	}
	
}
