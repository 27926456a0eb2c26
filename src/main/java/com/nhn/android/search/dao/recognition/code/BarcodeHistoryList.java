package com.nhn.android.search.dao.recognition.code;

import java.util.ArrayList;

/**
 * 바코드 히스토리 아이템들을 담는 배열리스트이다.
 * 삭제버튼 활성화 시 체크박스 처리를 위해서 이 배열리스트는 선택된 개수를 가지고 있다.  
 */
public class BarcodeHistoryList {
		
	private ArrayList<BarcodeHistoryItem> items;
	/**
	 * Number of items whose delete check is set. It stays correct only if changes go through
	 * setChecked, toggleChecked or uncheckAll.
	 */
	private int selectedCount = 0;
	
	public BarcodeHistoryList() {
		items = new ArrayList<BarcodeHistoryItem>();			
	}
	
	/**
	 * 아이템 개수를 리턴한다. 
	 * 
	 * @return
	 */
	public int size() {
		return items != null ? items.size() : 0;
	}
	
	/**
	 * 원하는 위치에 있는 BarcodeHistoryItem 데이터를 리턴한다. 없으면 null을 리턴한다. 
	 * 
	 * @param position
	 * @return
	 */
	public BarcodeHistoryItem getItem(int position) {
		
		// Returns null for an out-of-range position instead of throwing.
		return (items != null) && (position>=0) && (position<items.size()) ? items.get(position) : null;
	}
	
	/**
	 * BarcodeHistoryItem 데이터를 추가한다. 
	 * 
	 * @param item
	 * @return
	 */
	public boolean add(BarcodeHistoryItem item) {
		// A null item is rejected and returns false.
		return (items != null && item != null) ? items.add(item) : false;			
	}
	
	/**
	 * 주어진 데이터에 대해서 선택상태를 설정한다. 
	 * 이때 전체 선택업데이팅 개수를 같이 변경해줘야 한다. 
	 * @param item
	 * @param checked
	 * @return
	 */
	public boolean setChecked(BarcodeHistoryItem item, boolean checked) {
		if (item != null ) {
			// The count changes only when the state actually flips, so repeating the same value is
			// not counted twice.
			if (item.isDeleteCheck() && !checked) {
				item.setDeleteCheck(false);
				--selectedCount;
				if (selectedCount < 0)
					selectedCount = 0;
			}
			if (!item.isDeleteCheck() && checked) {
				item.setDeleteCheck(true);
				++selectedCount;
				// Clamped so the count never exceeds the number of items.
				if (selectedCount > size()) { // 바로 위 라인에서 1증가를 했기 때문이다. 
					selectedCount = size();
				}
			}
			// Returns the resulting checked state.
			return item.isDeleteCheck();
		}
		return false;
	}

	/**
	 * 모든 아이템의 체크 선택을 해제한다. 
	 */
	public void uncheckAll() {
		for (int i=0,len=size();i<len;++i) {
			BarcodeHistoryItem item = getItem(i);
			if (item!=null) {
				item.setDeleteCheck(false);
			}
		}
		selectedCount = 0;
	}	
	
	/**
	 * 주어진 위치의 아이템의 체크 선택을 토글링 한다. 
	 * 이때 전제 선택 업데이팅 개수도 업데이트 해줘야 한다. 
	 * 
	 * @param position
	 * @return 이 변경으로인해서 적용될 선택 상태. 즉 선택 기존없었던 상태에서 선택이 되었으면 true, 아니면 false이다. 
	 */
	public boolean toggleChecked(int position) {
		BarcodeHistoryItem item = getItem(position);
		if (item!=null) {
			return setChecked(item, !item.isDeleteCheck());
		}
		return false;
	}
	
	/**
	 * 현재 arraylist 내부에 들어있는 데이터 모두를 정리한다. 
	 * 정리시에는 recycleThumbnails()을 불러 반드시 썸네일들까지 정리하도록 한다. 
	 */
	public void close() {
		// The thumbnails are recycled first, because the items are no longer reachable after
		// clear.
		recycleThumbnails();
		items.clear();
	}

	public void recycleThumbnails() {
		if (items != null) {
			for (int i=0; i<items.size(); i++) {
				BarcodeHistoryItem item = items.get(i);
				if (item != null && item.getThumbnail() != null) {
					item.getThumbnail().recycle();
					// Drops the reference so no item keeps a recycled bitmap.
					item.setThumbnail(null);
				}
			}
		}	
	}

	/**
	 * 현재 선택 확정된 리스트이 선택 개수를 리턴한다. 
	 * 
	 * @return int
	 */
	public int getCheckedCount() {
		return selectedCount;
	}
	
	
}
