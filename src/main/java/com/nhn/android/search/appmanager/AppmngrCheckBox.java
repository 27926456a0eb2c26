/*
 * A row widget that inflates a layout holding a CheckBox and a label, and sets its label text and
 * initial checked state from the labelText and startChecked XML attributes. setChecked keeps the
 * box state and the label color in step, darker when checked and grey when not.
 */
package com.nhn.android.search.appmanager;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nhn.android.search.R;
import com.nhn.android.search.ResourceIds;

public class AppmngrCheckBox extends LinearLayout
{
    CheckBox checkBox = null;
    TextView labelView = null;

    static final int CHECKED_TEXT_COLOR = Color.rgb(51, 51, 51);
    static final int UNCHECKED_TEXT_COLOR = Color.rgb(136, 136, 136);

    public AppmngrCheckBox(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // The child views must exist before the attribute loop, since both attribute cases write
        // to them.
        initViews(context);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.appcheckbox);
        int indexCount = typedArray.getIndexCount();

        for (int i = 0; i < indexCount; ++i) {
            final int attr = typedArray.getIndex(i);

            switch (attr) {
            case R.styleable.appcheckbox_labelText:
                String appCheckBoxText = typedArray.getString(attr);
                labelView.setText(appCheckBoxText);

                break;
            case R.styleable.appcheckbox_startChecked:
                boolean isChecked = typedArray.getBoolean(attr, false);
                setChecked(isChecked);
                break;

            default:
                break;
            }
        }
    }

    public AppmngrCheckBox(Context context)
    {
        super(context);
        initViews(context);
    }

    private void initViews(Context context)
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.app_manager_checkbox, null);
        // The inflated layout fills this container in both directions.
        LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(layout, params);
        checkBox = (CheckBox) this.findViewById(R.id.app_checkbox_button);
        labelView = (TextView) this.findViewById(R.id.app_checkbox_label);
    }

    /**
     * Also recolors the label, so calling this instead of the inner CheckBox keeps the text color
     * consistent with the state.
     */
    public void setChecked(boolean isCheked)
    {
        checkBox.setChecked(isCheked);
        labelView.setTextColor(isCheked ? CHECKED_TEXT_COLOR : UNCHECKED_TEXT_COLOR);

    }
}
