/*
 * Clears the text field of requests of certain types and tells DataManager whether each one counts
 * as empty.
 */
package com.nhn.android.search.preference;

import com.nhn.android.data.DataManager;
import com.nhn.android.data.Request2;

/**
 * 리퀘스트 txt필드가 비어있는지 판단하고 처리하는 예외처리기
 * 
 *
 */
public class EmptyFieldChecker implements com.nhn.android.data.Predicate {
	private static EmptyFieldChecker instance = null;

	public static EmptyFieldChecker getInstance() {
		if (instance == null) {
			instance = new EmptyFieldChecker();
		}

		return instance;
	}

	public EmptyFieldChecker() {
	}

	@Override
	public boolean accept(Object object, DataManager dm) {
		// Any object that is not a Request2 makes this cast throw.
		Request2 request = (Request2)object;
		switch(request.getRequestType()) {
		
		case 7:
		case 10:
			// Emptiness is measured before the text is cleared; swapping the two steps would
			// always report empty.
			boolean empty = request.getText() == null || request.getText().length() == 0;
			request.setText(null, 0, 0); // 필드 초기화
			return empty;
		case 17:
		case 19:
		case 20:
		case 26:
		case 27:
		case 28:
			request.setText(null, 0, 0); // 필드 초기화
			return true;
		case 21:
		case 22:
		case 23:
			request.setText(null, 0, 0); // 필드 초기화
			return true;
			
		default:
			return false;
		}
	}

}
