// Test helper: looks views up in a view tree by type.
package com.nhn.android.testing;

import android.view.View;
import android.view.ViewGroup;

public class ViewTrees {

    /** The first view of the type in the tree under root (root included, depth first), or null. */
    public static <T extends View> T first(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = first(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
