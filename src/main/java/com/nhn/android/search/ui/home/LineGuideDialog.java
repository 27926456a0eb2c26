/*
 * Dialog that inflates activity_line_guide and turns a tap on either image button into an action
 * code for the registered ActionListener: 1 for the install button, 0 for the close button.
 */
package com.nhn.android.search.ui.home;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.nhn.android.search.R;

public class LineGuideDialog extends Dialog implements View.OnClickListener {

    public interface ActionListener {
        void onSelected(int action);
    }
    
    Context context = null;
    RelativeLayout layout = null;
    
    private ActionListener listener = null;

    public LineGuideDialog(Context context) {
        super(context, R.style.NoneAnimTransDialog);
        this.context = context;

        initViews();
    }
    
    private void initViews() {
        // The layout must contain line_install_btn and line_close_btn; otherwise findViewById
        // returns null and setOnClickListener throws.
        setContentView(R.layout.activity_line_guide);
        
        ImageButton install = (ImageButton) findViewById(R.id.line_install_btn);
        install.setOnClickListener(this);
        
        ImageButton close = (ImageButton) findViewById(R.id.line_close_btn);
        close.setOnClickListener(this);
        
        
    }
    
    public void setListener(ActionListener listener) {
        this.listener = listener;
    }
    
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Defaults to 0, so any other view routed here reports close.
        int action = 0; // OK(1) or Cancel(0)
        switch (id) {
        case R.id.line_install_btn:
            action = 1;
            break;
        case R.id.line_close_btn:
            action = 0;
            break;
        }
        
        // Clicks that arrive before setListener is called are dropped.
        if (listener != null) {
            listener.onSelected(action);
        }
        
    }

}
