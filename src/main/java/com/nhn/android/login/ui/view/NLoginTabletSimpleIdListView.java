/*
 * Lists the stored account ids for simple sign-in, with per-row add and delete actions and an
 * optional header text. Construction asks NidApiRequester for details of every stored id, and a
 * successful reply redraws the list with refresh true. setConfig or setConfigForMyInfo records the
 * mode and draws once; onResume redraws for a given user id. updateView picks the ids, and
 * refreshList builds a new adapter from them. A row's add button calls itemClickHandler, and its
 * delete button opens a confirm dialog that may sign out, remove the account and redraw.
 */
package com.nhn.android.login.ui.view;

import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nhn.android.login.NLoginManager;
import com.nhn.android.login.R;
import com.nhn.android.login.logger.Logger;
import com.nhn.android.login.proguard.AccountSyncHelper;
import com.nhn.android.login.proguard.AccountUtil;
import com.nhn.android.login.proguard.NidApiRequester;
import com.nhn.android.login.proguard.SimpleIdListAdapter;
import com.nhn.android.login.proguard.ViewUtils;
import com.nhn.android.login.ui.dialog.NLoginTabletDialog;
import com.nhn.android.login.ui.handler.NLoginTabletListViewClickHandler;

import java.util.ArrayList;

public class NLoginTabletSimpleIdListView extends LinearLayout {
    protected static final String TAG = "NLoginTabletSimpleIdListView";

    private LinearLayout okLayout;
    private ListView listView;
    private TextView descView;
    private View marginView;
    private SimpleIdListAdapter adapter;
    
    /**
     * The title comes from the String setConfig overloads and the description from the
     * CharSequence ones; updateView prefers the title.
     */
    private String userId;
    private String title;
    private CharSequence description;
    private boolean selectable;
    private boolean showCheck = false;
    /**
     * Once set by setConfigForMyInfo, this flag is never reset, so the view keeps showing only the
     * signed-in id.
     */
    private boolean forMyInfo = false;
    private boolean showMargin = false;

    private NLoginTabletListViewClickHandler itemClickHandler;
    private NLoginTabletListViewClickHandler itemLongClickHandler;
    private Activity activity;

    public NLoginTabletSimpleIdListView(Context context) {
        super(context);
        loadAccountInfo(context);
        initView(context);
    }

    public NLoginTabletSimpleIdListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAccountInfo(context);
        initView(context);
    }
    
    private void loadAccountInfo(Context context) {
    	// No request is sent when no account id is stored.
    	if (AccountUtil.getAllAccountIds().size() > 0) {
    		new NidApiRequester().requestList(context, AccountUtil.getAllAccountIds(), false,
    				new NidApiRequester.HttpRequesterListener() {
    			@Override
    			public void onSucceededRequest() {
    				updateView(true);
    			}

    			@Override
    			public void onFailedRequest(String url, int statusCode, Exception exception) {
    				// the list keeps its current content
    			}
    		});
    	}
    }

    private void updateView(boolean refreshList) {
        ArrayList<String> accountList = null;

        try {
            // Any failure reading the list is treated as no list, and the list block is hidden
            // below.
            accountList = AccountUtil.getAccountList(userId);
        } catch (Exception e) {
            accountList = null;
        }

        // In this mode the stored list is discarded: only the effective id is shown while signed
        // in, and otherwise the list is empty and hidden.
        if (forMyInfo) {
            String currentID = NLoginManager.getEffectiveId();
            accountList = new ArrayList<String>();

            if (NLoginManager.isLoggedIn() && !TextUtils.isEmpty(currentID)) {
                accountList.add(currentID);
            }
        }

        // With an empty or null list the old adapter is left in place and only its container is
        // hidden.
        if (accountList != null && accountList.size() > 0) {
            this.okLayout.setVisibility(View.VISIBLE);
            refreshList(accountList, refreshList);
        } else {
            this.okLayout.setVisibility(View.GONE);
        }

        // The title takes priority over the description. Whichever text is shown is made VISIBLE.
        if (TextUtils.isEmpty(title)) {
            if (TextUtils.isEmpty(description)) {
                this.descView.setVisibility(View.GONE);
            } else {
                this.descView.setVisibility(View.VISIBLE);
                this.descView.setText(description);
            }
        } else {
            this.descView.setVisibility(View.VISIBLE);
            this.descView.setText(title);
        }

        if (showMargin) {
            this.marginView.setVisibility(View.VISIBLE);
        } else {
            this.marginView.setVisibility(View.GONE);
        }
    }

    private void refreshList(ArrayList<String> accountList, boolean refresh) {
        ArrayList<AccountSyncHelper> accountSyncHelpers = new ArrayList<AccountSyncHelper>();
        // Each id gets one helper flagged with AccountUtil.hasConfidentId and with whether it is
        // the signed-in effective id.
        for (String account : accountList) {
            boolean currentId = false;
            if (NLoginManager.isLoggedIn() && NLoginManager.getEffectiveId().equals(account)) {
                currentId = true;
            }
            AccountSyncHelper accountSyncHelper = new AccountSyncHelper(getContext(),
            				   account,
            				   AccountUtil.hasConfidentId(account),
            				   currentId);
            accountSyncHelpers.add(accountSyncHelper);
        }
        
        // A fresh adapter is built on every refresh, and the click listeners below are passed into
        // it for each row.
        this.adapter = new SimpleIdListAdapter(
                getContext(), accountSyncHelpers, selectable, showCheck, refresh, addClickListener, deleteClickListener);

        this.listView.setAdapter(adapter);

        // A failure in ViewUtils is only logged, and the list keeps its current height.
        try {
            ViewUtils.setListViewHeightBasedOnChildren(this.listView);
        } catch (Exception e) {
        	Logger.debug(TAG, "changing height of Listview failed! " + e.getMessage());
        }
    }
    
    private View.OnClickListener addClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (itemClickHandler != null) {
				// The clicked view's tag must hold the account id String; the handler also
				// receives the Activity given to setConfig.
				itemClickHandler.onClick(activity, (String) v.getTag());
			}
		}
	};
	
	private View.OnClickListener deleteClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Delete always goes through the confirm dialog with remove set to true.
			showDiglogForListViewElement((String) v.getTag(), true);
		}
	};
	
	protected void showDiglogForListViewElement(final String accountId, final boolean remove) {

		NLoginTabletDialog.showConfirmDlgNoTitle2Btn(getContext(), 
				R.string.nloginglobal_simple_delete_id_str_desc_logout, 
				R.string.nloginglobal_common_delete, 
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only the positive button removes the id (the signed-in id is signed out
						// first, as the dialog says), then runs the handler and refreshes the list
						// once the account is gone, even without a handler. Every button dismisses
						// the dialog.
						if (which == DialogInterface.BUTTON_POSITIVE) {
							// This is shared follow-up work. When remove is false it runs at once
							// with a null future, so the handler is skipped and only the list
							// redraws.
							AccountManagerCallback afterRemoval = new AccountManagerCallback() {
								@Override
								public void run(AccountManagerFuture future) {
									if (remove && itemLongClickHandler != null) {
										itemLongClickHandler.onClick(activity, accountId);
									}
									updateView(true);
								}
							};
							if (remove) {
								// The signed-in id is logged out before removeAccount starts, and
								// the same callback is passed as two arguments.
								if (NLoginManager.isLoggedIn() && accountId.equals(NLoginManager.getEffectiveId())) {
									NLoginManager.nonBlockingLogout(getContext(), false, null);
								}
								AccountUtil.removeAccount(activity, accountId, false, afterRemoval, afterRemoval, null);
							} else {
								afterRemoval.run(null);
							}
						}
						dialog.dismiss();
					}
		});
		
    }
    
    private void initView(Context ctx) {
        LayoutInflater layoutInflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = layoutInflater.inflate(
                R.layout.nloginresource_commonlayout_simple_id_list, this,
                false);

        addView(view);

        this.okLayout = (LinearLayout) findViewById(R.id.nloginglobal_simple_id_managing_list_ok);
        this.listView = (ListView) findViewById(R.id.nloginglobal_simple_id_managing_list);
        // The list does not act as a scroll container, and refreshList sets its height to match
        // its rows.
        this.listView.setScrollContainer(false);
        this.marginView = (View) findViewById(R.id.nloginresource_simple_signin_margin_view);
        this.descView = (TextView) findViewById(R.id.nloginglobal_simple_signin_tv_signin_desc);
    }

    @Override
    protected void onFinishInflate() {
        setClickable(true);
    }

    /**
     * This redraws without the adapter's refresh flag.
     */
    public void onResume(String userID) {
        onResume(userID, false);
    }
    
    public void onResume(String userID, boolean refresh) {
        // The id is stored first, because updateView reads it to fetch the account list.
        this.userId = userID;
        updateView(refresh);
    }

    /**
     * The CharSequence overloads keep styled text. For example, setConfig(a, spanned, id, true,
     * false) stores spanned as the description and a null title, so the description is shown.
     */
    public void setConfig(Activity activity, CharSequence description,
            String userID, boolean selectable, boolean margin) {
        setConfig(activity, description, userID, selectable, false, margin);
    }

    public void setConfig(Activity activity, CharSequence description,
            String userID, boolean selectable, boolean showCheckBox,
            boolean margin) {
        this.description = description;
        // The cast selects the String overload, so the title is cleared and the description set
        // above is the text shown.
        setConfig(activity, (String) null, userID, selectable, showCheckBox,
                margin);
    }

    /**
     * Set config
     * 
     * @param activity Activity
     * @param description String
     * @param userID String
     * @param selectable boolean
     * @param margin boolean
     */
    public void setConfig(Activity activity, String description,
            String userID, boolean selectable, boolean margin) {
        // This delegates with showCheckBox false.
        setConfig(activity, description, userID, selectable, false, margin);
    }

    /**
     * Set config
     * 
     * @param activity Activity
     * @param description String
     * @param userID String
     * @param selectable boolean
     * @param showCheckBox boolean
     * @param margin boolean
     */
    public void setConfig(Activity activity, String description,
            String userID, boolean selectable, boolean showCheckBox,
            boolean margin) {
        this.activity = activity;
        this.userId = userID;
        this.selectable = selectable;
        this.showCheck = showCheckBox;
        this.showMargin = margin;
        // In the String overloads the description argument becomes the title, which updateView
        // shows ahead of any stored description.
        this.title = description;

        // The view draws right away without the adapter refresh flag, so the list appears before
        // any server reply.
        updateView(false);
    }

    public void setConfigForMyInfo(Activity activity, String description) {
        // The flag is set before setConfig, so its first updateView already shows the signed-in id
        // only.
        this.forMyInfo = true;
        setConfig(activity, description, null, true, false, false);
    }

    public void setListViewClickHandler(
            NLoginTabletListViewClickHandler itemClickHandler,
            NLoginTabletListViewClickHandler itemLongClickHandler) {
        this.itemClickHandler = itemClickHandler;
        this.itemLongClickHandler = itemLongClickHandler;
    }
    
    // Keeps the previous description when the given one is empty
    public void updateListDescription(Spanned str) {
        // Only the description is considered here, not the title; non-empty text is set without
        // changing visibility.
        if (!TextUtils.isEmpty(str)) {
            this.description = str;
        }

        if (TextUtils.isEmpty(this.description)) {
            this.descView.setVisibility(View.GONE);
        } else {
            this.descView.setText(this.description);
        }
    }
}
