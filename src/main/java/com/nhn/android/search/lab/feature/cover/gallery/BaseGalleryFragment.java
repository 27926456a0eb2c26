/*
 * Gallery step fragments extend this: commit is required, back presses are not consumed by
 * default, and leaving does nothing.
 */
package com.nhn.android.search.lab.feature.cover.gallery;

import android.support.v4.app.Fragment;

public abstract class BaseGalleryFragment extends Fragment {
	public abstract void commit();
    
    public boolean handleBackPress() {
        return false;
    }

    public void onLeave() {

    }
}
