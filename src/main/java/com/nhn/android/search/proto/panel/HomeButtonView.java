/*
 * Inflates a single home button that sends the hosting MainActivity home when tapped.
 */
package com.nhn.android.search.proto.panel;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.nhn.android.guitookit.AutoFrameLayout;
import com.nhn.android.guitookit.DefineView;
import com.nhn.android.search.R;
import com.nhn.android.search.proto.MainActivity;

public class HomeButtonView extends AutoFrameLayout implements OnClickListener{
    @DefineView(id = R.id.btn_action)
    Button actionButton;

    public HomeButtonView(Context context) {
        super(context);
    }

    @Override
    public void onClick(View view) {
        // The view's context must be the MainActivity itself; otherwise this cast throws
        // ClassCastException.
        MainActivity mainActivity = (MainActivity) getContext();
        mainActivity.goHome();
    }

    @Override
    protected View onCreateView(Context context) {
        View view = inflateViewMaps(context, R.layout.search_panel_home_btn_item);
        // The @DefineView field is used only after inflateViewMaps has inflated the layout.
        actionButton.setOnClickListener(this);
        return view;
    }
}
