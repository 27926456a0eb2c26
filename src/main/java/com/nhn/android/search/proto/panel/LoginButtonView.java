/*
 * Inflates a login button that opens the login dialog on the hosting Activity and records the tap
 * under the click code mys*h.login.
 */
package com.nhn.android.search.proto.panel;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.nhn.android.guitookit.AutoFrameLayout;
import com.nhn.android.guitookit.DefineView;
import com.nhn.android.login.LoginManager;
import com.nhn.android.search.R;
import com.nhn.android.search.stats.NClickTracker;

public class LoginButtonView extends AutoFrameLayout implements OnClickListener{
    @DefineView(id = R.id.btn_login)
    Button loginButton;

    public LoginButtonView(Context context) {
        super(context);
    }

    @Override
    public void onClick(View view) {
        // getContext() must be an Activity. The value 1000 is the same one LoginPromptView passes.
        LoginManager.getInstance().loginWithDialog((Activity) getContext(), 1000);
        NClickTracker.getInstance().sendClick("mys*h.login");
    }

    @Override
    protected View onCreateView(Context context) {
        // The listener is attached only after inflateViewMaps has inflated the layout.
        View view = inflateViewMaps(context, R.layout.search_panel_login_btn_item);
        loginButton.setOnClickListener(this);
        return view;
    }
}
