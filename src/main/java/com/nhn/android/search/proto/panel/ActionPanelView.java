/*
 * A panel view whose button toggles a select mode held by TopicPanelManager. The button's own
 * label is the state: clickListener treats the label 선택 as "enter select mode" and any other label
 * as "leave it". It then swaps the label, tints or clears contentContainer, and hides linkedPanel
 * on exit. A tap on the panel body shows linkedPanel only while select mode is on. A listener
 * reaches the button only through attachClickListener.
 */
package com.nhn.android.search.proto.panel;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;

import com.nhn.android.guitookit.AutoFrameLayout;
import com.nhn.android.guitookit.DefineView;
import com.nhn.android.search.AppHelper;
import com.nhn.android.search.R;

public class ActionPanelView extends AutoFrameLayout {

    @DefineView(id = R.id.panel_action_btn)
    Button actionButton;

    public ViewGroup contentContainer = null;
    public ActionPanelView linkedPanel = null;

    boolean listenerAttached = false;

    /**
     * linkedPanel must be set before the leave path runs, since it is hidden without a null check.
     * contentContainer is optional.
     */
    OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View view) {
            int action;
            if("선택".equals(actionButton.getText())) {
                action = 1;
            }
            else {
                action = 0;
            }
            switch(action) {
                case 1:
                    TopicPanelManager.getInstance().enableSelectMode();
                    if(contentContainer != null) {
                        contentContainer.setBackgroundColor(AppHelper.resources().getColor(R.color.main_background));
                    }
                    actionButton.setText("취소");
                    break;
                case 0:
                    actionButton.setText("선택");
                    linkedPanel.setVisibility(INVISIBLE);
                    if(contentContainer != null) {
                        contentContainer.setBackgroundColor(Color.TRANSPARENT);
                    }
                    TopicPanelManager.getInstance().disableSelectMode();
                    break;
            }

        }
    };

    /**
     * Guarded by the instance lock and a flag, so the first listener stays and later calls are
     * ignored.
     */
    public void attachClickListener(OnClickListener listener) {
        synchronized (this) {
            if (!listenerAttached) {
                actionButton.setOnClickListener(listener);
                listenerAttached = true;
            }
        }
    }

    public ActionPanelView(Context context) {
        super(context);
    }

    @Override
    protected View onCreateView(Context context) {
        View view = inflateViewMaps(context, R.layout.action_panel_view);
        view.setBackgroundColor(Color.WHITE);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // linkedPanel must also be set before the panel body is tapped.
                if (TopicPanelManager.getInstance().isSelectMode()) {
                    linkedPanel.setVisibility(View.VISIBLE);
                } else {
                    linkedPanel.setVisibility(View.INVISIBLE);
                }
            }
        });
        return view;
    }

}
