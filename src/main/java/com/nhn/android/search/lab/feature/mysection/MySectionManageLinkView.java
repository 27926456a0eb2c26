/*
 * Shows a link that opens SectionManageActivity and sends a click code. onCreateView inflates the
 * layout and registers this view as the link's click listener, so taps arrive in onClick.
 */
package com.nhn.android.search.lab.feature.mysection;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.nhn.android.guitookit.AutoFrameLayout;
import com.nhn.android.guitookit.DefineView;
import com.nhn.android.search.R;
import com.nhn.android.search.stats.NClickTracker;
import com.nhn.android.search.ui.edit.manage.SectionManageActivity;

/**
 * 내섹션 섹션 편집 페이지로 이동하는 뷰
 */
public class MySectionManageLinkView extends AutoFrameLayout implements View.OnClickListener {

    @DefineView(id = R.id.manage_link)
    TextView manageView;

    public MySectionManageLinkView(Context context) {
        super(context);
    }

    @Override
    public void onClick(View v) {

        // Only the manage link id starts the activity, and other ids are ignored.
        switch(v.getId()) {
            case R.id.manage_link : {
                Context context = getContext();
                Intent intent = new Intent(context, SectionManageActivity.class);
                context.startActivity(intent);
                NClickTracker.getInstance().sendClick("mys*h.setting");
                break;
            }
        }
    }

    @Override
    protected View onCreateView(Context context) {
        // manageView is used right after this call, so inflateViewMaps must bind it from the
        // layout.
        View view = inflateViewMaps(context, R.layout.my_section_manage_link);

        manageView.setOnClickListener(this);

        return view;
    }
}
