package com.nhn.android.search.ui.edit.manage;

import android.view.View;

/**
 * Drag shadow of a section item being moved in SectionFlexboxLayout: the item's own look, held at
 * the touch point (the default shadow of the dragged view).
 */
class SectionDragShadowBuilder extends View.DragShadowBuilder {
    SectionDragShadowBuilder(View view) {
        super(view);
    }
}
