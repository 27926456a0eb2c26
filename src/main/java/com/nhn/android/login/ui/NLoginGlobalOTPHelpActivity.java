/*
 * Shows an OTP help page whose description string is rendered as HTML. The close button, the back
 * key and the "don't show" button all go through closeHelp, which marks the help as not to be
 * shown again and finishes. The "don't show" button also calls resetToken on the OtpManager first.
 */
package com.nhn.android.login.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nhn.android.login.R;
import com.nhn.android.login.proguard.OtpHelpPreference;
import com.nhn.android.login.proguard.OtpManager;

public class NLoginGlobalOTPHelpActivity extends  NLoginGlobalAppActiveCheckActivity implements OnClickListener {
    protected static final String TAG = "NLoginGlobalOTPHelpActivity";
    
    private Context mAppContext;
    private OtpManager mOtpManager;
    
    private LinearLayout mBtnClose;
    private LinearLayout mBtnDontShowCheck;
    private TextView mTvDescription;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.nloginresource_activity_otp_help);

        mAppContext = this;
        // The OtpManager is built once here and used only by the "don't show" button.
        mOtpManager = new OtpManager(mAppContext);
       
        mBtnClose = (LinearLayout) findViewById(R.id.nloginglobal_otnloginhelppage_btn_close);  
        mBtnDontShowCheck = (LinearLayout) findViewById(R.id.nloginglobal_otphelppage_btn_dontshowcheck);  

        mBtnClose.setOnClickListener(this);
        mBtnDontShowCheck.setOnClickListener(this);
        
        mTvDescription = (TextView) findViewById(R.id.nloginglobal_otp_setting_description_tv);
        mTvDescription.setText(Html.fromHtml(getString(R.string.nloginglobal_otp_desc_description2)));
        
    }

    @Override
    public void onClick(View v) {
        if (mBtnClose == v) {
            closeHelp();
        } else if (mBtnDontShowCheck == v) {
            mOtpManager.resetToken(mAppContext);
            closeHelp();
        }
    }

    /**
     * The back key closes through the same path, so the don't-show-again mark is saved there too.
     */
    @Override
    public void onBackPressed() {
        closeHelp();
    }
    
    private void closeHelp(){
        OtpHelpPreference.markDontShowAgain(NLoginGlobalOTPHelpActivity.this);
        finish();      
    }
}
