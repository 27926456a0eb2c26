/*
 * Inflates the my-tab login prompt layout and opens the login dialog on the hosting Activity when
 * its button is tapped, without sending a click statistic.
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

public class LoginPromptView extends AutoFrameLayout implements OnClickListener{
    @DefineView(id = R.id.btn_login)
    Button loginButton;

    public LoginPromptView(Context context) {
        super(context);
    }

    @Override
    public void onClick(View view) {
        // Requires an Activity context and passes the same 1000 as LoginButtonView.
        LoginManager.getInstance().loginWithDialog((Activity) getContext(), 1000);
    }

    @Override
    protected View onCreateView(Context context) {
        View view = inflateViewMaps(context, R.layout.my_tab_login_prompt_view);
        loginButton.setOnClickListener(this);
        return view;
    }
}
