package com.nhn.android.search.lab.action;

import android.content.Context;

/**
 * lab 기능별로 실행해야 하는 컨텐츠를 정의한다. prepare는 각 action당 1회만 실행되며, 실행 여부는
 * {@link #shouldPrepare()}로 지정하면 된다.
 * 
 */
public abstract class LabAction {

    /**
     * action의 고유 키값
     * 
     * @return
     */
    public abstract String getKey();

    /**
     * action을 실행
     */
    public abstract void execute(Context context);

    /**
     * 시작전에 수행해야 하는 상태 변경 등을 하려면 {@link #shouldPrepare()}에서 true값을 반환해야 한다.
     */
    void prepare(Context context) {

    }

    /**
     * prepare 실행 여부
     * 
     * @return
     */
    boolean shouldPrepare() {
        // Default false: ActionRegistry then skips prepare, and registration only records the key
        // as shown and may log it.
        return false;
    }

}
