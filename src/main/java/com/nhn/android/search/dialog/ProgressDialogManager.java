/*
 * Process-wide singleton that keeps at most one of two loading indicators: a CustomDialog from
 * showDialog or a platform ProgressDialog from showProgressDialog. Each show method first tears
 * down the other kind. Both kinds share the activity field, which records the owner of whichever
 * dialog is current. Dismissal calls dismiss only while that activity is not finishing, but the
 * references are dropped either way, so the next show creates a fresh dialog.
 */
package com.nhn.android.search.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.nhn.android.search.R;
import com.nhn.android.search.ui.common.EffectActivity;

public class ProgressDialogManager {
    
    private static ProgressDialogManager instance = null;
    
    private Activity activity;
    
    private CustomDialog dialog;
    private int dialogType = 0;

    private ProgressDialog progressDialog;
    
    @SuppressWarnings("unused")
    private boolean pending = false;
    
    private Context context = null;

    protected ProgressDialogManager() {
    }

    /**
     * Lazily created on the first call, without synchronization.
     */
    public static ProgressDialogManager getInstance() {
        if(instance == null) {
            instance = new ProgressDialogManager();
        }
        
        return instance;
    }
    
    /**
     * Types 0 and 2 ignore the keyword. Type 1 quotes it before the searching text, so "cat" gives
     * "'cat'" followed by that string, or just the plain string when keyword is null. Any other
     * type returns the keyword itself.
     */
    private String getMessage(Context context, int type, String keyword) {
        String message = keyword;

        switch(type) {
            case 0:
                message = context.getResources().getString(R.string.search_dialog_progress_connnect);
                break;
            case 1:
                message = (keyword == null) ? 
                        context.getResources().getString(R.string.search_dialog_progress_searching) 
                        : "'" + keyword + "'" + context.getResources().getString(R.string.search_dialog_progress_searching);
                break;
            case 2:
                message = context.getResources().getString(R.string.search_result_processing);
                break;
            default:
                break;
        }

        return message;
    }
    
    /**
     * activity must be non-null. An existing custom dialog is returned as is, without updating the
     * stored activity. A finishing activity gets no new dialog, and the result may then be null.
     */
    public CustomDialog showDialog(Activity activity) {
        if(progressDialog != null) {
            if(this.activity != null && !this.activity.isFinishing() && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            this.activity = null;
            progressDialog = null;
        }
        
        if(activity.isFinishing() == false) {
            if(dialog == null) {
                this.activity = activity;
                dialog = CustomDialog.createDialog(activity, null, null, true);
            }
        }
        return dialog;
    }


    public void setDialogType(int type) {
        dialogType = type;
    }

    public void showProgressDialog(Activity activity, int type, String keyword) {
        if(dialog != null) {
            if(this.activity != null && this.activity.isFinishing() == false) {
                dialog.dismiss();
            }
            this.activity = null;
            dialog = null;
        }
        
        if(activity != null && activity.isFinishing() == false) {
            // An existing ProgressDialog is reused and shown again with its original message; type
            // and keyword take effect only when one is created.
            if(progressDialog == null) {
                this.activity = activity;
                progressDialog = new ProgressDialog(this.activity);
                
                String msg = getMessage(activity, type, keyword);
                progressDialog.setMessage(msg);
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(true);
                progressDialog.setOnKeyListener(EffectActivity.SearchKeyBlocker.getInstance());
              
            }
            progressDialog.show();
        }
    }

    public void dismissAll() {
        if(dialog != null) {
            if(this.activity != null && this.activity.isFinishing() == false) {
                dialog.dismiss();
            }
            
            // Because activity is cleared here, the progress block below calls dismiss only when
            // no custom dialog was held.
            this.activity = null;
            dialog = null;
        }
        
        if(progressDialog != null) {
            if(this.activity != null && this.activity.isFinishing() == false && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            this.activity = null;
            progressDialog = null;
        }
    }
    
    public void dismissAllSafely() {
        // Unlike dismissAll, the progress dialog is handled first, and an exception from the
        // custom dialog's dismiss is swallowed.
        if(progressDialog != null) {
            if(this.activity != null && this.activity.isFinishing() == false && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            this.activity = null;
            progressDialog = null;
        }
        
        if(dialog != null) {
            if(this.activity != null && this.activity.isFinishing() == false) {
                try {
                    dialog.dismiss();
                }
                catch(Exception e) {
                    
                }
            }
            this.activity = null;
            dialog = null;
        }
    }
}
