/*
 * Inflates a row of five eraser size buttons, with the middle one selected at start. Each button's
 * index picks its width from eraserSizes and its stats key from sizeKeys. A click selects only
 * that button, passes the width to the listener and sends the key to NClickTracker.
 */
package com.nhn.android.search.lab.feature.captureeditor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.nhn.android.search.R;
import com.nhn.android.search.stats.NClickTracker;

public class EraserControlView extends LinearLayout {
    /**
     * Index-aligned with sizeButtons and sizeKeys: button i reports eraserSizes[i] and sends
     * sizeKeys[i].
     */
    private final int[] eraserSizes;
    private View rootView;
    private View[] sizeButtons;
    private SizeSelectListener listener;
    private final String[] sizeKeys;
    private final OnClickListener clickListener;

    public EraserControlView(Context c) {
        super(c);
        this.eraserSizes = new int[]{6, 10, 15, 21, 28};
        this.sizeButtons = new View[5];
        this.sizeKeys = new String[]{"cap*d.elgt", "cap*d.ereg", "cap*d.emed", "cap*d.esbold", "cap*d.ebold"};
        this.clickListener = new SizeClickListener(this);
        this.init(c);
    }

    public EraserControlView(Context c, AttributeSet attr) {
        super(c, attr);
        this.eraserSizes = new int[]{6, 10, 15, 21, 28};
        this.sizeButtons = new View[5];
        this.sizeKeys = new String[]{"cap*d.elgt", "cap*d.ereg", "cap*d.emed", "cap*d.esbold", "cap*d.ebold"};
        this.clickListener = new SizeClickListener(this);
        this.init(c);
    }

    public EraserControlView(Context c, AttributeSet attr, int defStyleAttr) {
        super(c, attr, defStyleAttr);
        this.eraserSizes = new int[]{6, 10, 15, 21, 28};
        this.sizeButtons = new View[5];
        this.sizeKeys = new String[]{"cap*d.elgt", "cap*d.ereg", "cap*d.emed", "cap*d.esbold", "cap*d.ebold"};
        this.clickListener = new SizeClickListener(this);
        this.init(c);
    }

    private void init(Context c) {
        LayoutInflater inflater = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.rootView = inflater.inflate(R.layout.capture_editor_eraser_control, this);
        this.sizeButtons[0] = this.rootView.findViewById(R.id.btn_eraser_size_1);
        this.sizeButtons[1] = this.rootView.findViewById(R.id.btn_eraser_size_2);
        this.sizeButtons[2] = this.rootView.findViewById(R.id.btn_eraser_size_3);
        this.sizeButtons[3] = this.rootView.findViewById(R.id.btn_eraser_size_4);
        this.sizeButtons[4] = this.rootView.findViewById(R.id.btn_eraser_size_5);
        // All five buttons share one listener, which tells them apart by identity.
        View[] arr = this.sizeButtons;
        int len = arr.length;

        int i;
        for (i = 0; i < len; ++i) {
            View button = arr[i];
            button.setOnClickListener(this.clickListener);
        }

        // The third button matches width 15. Selecting it here calls no listener, so the owner
        // must set the matching eraser width itself.
        this.sizeButtons[2].setSelected(true);
    }

    public void setListener(SizeSelectListener l) {
        this.listener = l;
    }

    public interface SizeSelectListener {
        void onSizeSelected(int size);
    }

    /**
     * Selects the clicked size button alone and reports its eraser width.
     */
    private static class SizeClickListener implements OnClickListener {
        private final EraserControlView owner;

        SizeClickListener(EraserControlView owner) {
            this.owner = owner;
        }

        @Override
        public void onClick(View view) {
            // Walks every button so the previous selection is cleared in the same pass. The click
            // is tracked even when no listener is set.
            for (int i = 0; i < owner.sizeButtons.length; i++) {
                if (owner.sizeButtons[i] == view) {
                    owner.sizeButtons[i].setSelected(true);
                    if (owner.listener != null) {
                        owner.listener.onSizeSelected(owner.eraserSizes[i]);
                    }
                    NClickTracker.getInstance().sendClick(owner.sizeKeys[i]);
                } else {
                    owner.sizeButtons[i].setSelected(false);
                }
            }
        }
    }
}
