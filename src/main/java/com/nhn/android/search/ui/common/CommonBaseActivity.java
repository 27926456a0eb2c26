/*
 * Abstract base screen that shows one stacked entry with a title bar, a recycler list with an
 * empty-state panel, left and right buttons, a confirmation dialog and short toasts. createDialog
 * builds the title bar, inflates the given layout, adds it as an entry and then looks up the
 * buttons. initRecyclerView wires the list and empty views, and updateEmptyState switches between
 * them while enabling or disabling the title bar's right button. The view fields stay null until
 * those setup calls run, so showCount and updateEmptyState depend on them. Subclasses implement
 * onConfirmed, run when the confirmation dialog is accepted, and handle the clicks this class
 * routes to itself.
 */
package com.nhn.android.search.ui.common;

import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nhn.android.search.R;
import com.nhn.android.widget.StackedViewActivity;

public abstract class CommonBaseActivity extends StackedViewActivity implements OnClickListener {

	/**
	 * Title bar created by createDialog; updateEmptyState toggles its right button, so it must
	 * exist before that call.
	 */
	protected StackedViewActivity.TitleBarLayout dialog;
	
	public RecyclerView recyclerView = null;
	public LinearLayout emptyLayout = null;
	public TextView emptyTitleView = null;
	public TextView emptyMessageView = null;

	public Button leftButton = null;
	public Button rightButton = null;
	public Button bottomButton = null;
	public ViewGroup buttonContainer = null;
	
	public Builder confirmBuilder = null;
	public Builder alertBuilder = null;
	public Builder noticeBuilder = null;

	public boolean inEditMode = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Both buttons send clicks to this activity; their ids must be reachable from the activity's
	 * views, which is why createDialog calls this only after the layout is added.
	 */
	protected void initButtons(){
		leftButton = (Button)findViewById(R.id.button_left);
		leftButton.setOnClickListener(this);
		rightButton = (Button)findViewById(R.id.button_right);
		rightButton.setOnClickListener(this);
		
		buttonContainer = (ViewGroup)findViewById(R.id.buttons);
	}
	
	/**
	 * Sets the left button to the OK text, a space and the count in a colored span; for 3 the
	 * label reads the OK text followed by a colored 3. Needs initButtons first, since leftButton
	 * starts null.
	 */
	public void showCount(int count){
		SpannableStringBuilder builder = new SpannableStringBuilder(String.valueOf(count));
		builder.setSpan(new ForegroundColorSpan(0xFF00C73C), 0, builder.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		leftButton.setText(getText(R.string.appwidget_config_ok));
		leftButton.append(" ");
		leftButton.append(builder);
	}
	
	public void showDialog(int layoutId, String title) {
		// The title bar always gets the tab_ranktopic string, and title goes to addEntry as its
		// leftTitle.
		createDialog(layoutId, getString(R.string.tab_ranktopic), title);
	} 
	
	public void createDialog(int layoutId, String rightTitle, String leftTitle) {
		dialog = new TitleBarLayout(this);
		dialog.setTitle(rightTitle);    
        dialog.setRightButton(getString(R.string.appwidget_config_ok), true, this);        
		
		LayoutInflater inflater = LayoutInflater.from(this);		
		// Inflated with no parent, so the view is handed to addEntry unattached.
		View mainView = inflater.inflate(layoutId, null);
		
		addEntry(leftTitle, dialog, mainView, null);
		
		initButtons();
	}
	
	public void initRecyclerView(RecyclerView.Adapter adapter) {
		recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		// Vertical, non-reversed list.
		recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
		recyclerView.setAdapter(adapter);
		((SimpleItemAnimator)recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
		// Hidden until updateEmptyState reports a positive count.
		recyclerView.setVisibility(View.GONE);

		emptyLayout = (LinearLayout)findViewById(R.id.empty_layout);
		emptyTitleView = (TextView)findViewById(R.id.empty_title_view);
		emptyMessageView = (TextView)findViewById(R.id.empty_message_view);
	}
	
	public void updateEmptyState(boolean isKeywordSearch, int dataCount) {
		// Zero and negative counts both show the empty panel and disable the right button; needs
		// initRecyclerView and createDialog to have run first.
		if(dataCount <= 0){
			emptyLayout.setVisibility(View.VISIBLE);
			recyclerView.setVisibility(View.GONE);

			// A keyword search hides the title line and shows only the search-result message;
			// otherwise both wishlist lines are shown.
			if(isKeywordSearch) {
				emptyTitleView.setVisibility(View.GONE);
				emptyMessageView.setText(getText(R.string.empty_search_result_msg));
			}else {
				emptyTitleView.setVisibility(View.VISIBLE);
				emptyTitleView.setText(R.string.wishlist_nodata_msg1);
				emptyMessageView.setText(R.string.wishlist_nodata_msg2);
			}

			dialog.setEnableRButton(false);
		}else{
			emptyLayout.setVisibility(View.GONE);
			recyclerView.setVisibility(View.VISIBLE);
			dialog.setEnableRButton(true);
		}
	}
	
	public void showConfirmDialog()  {
		// The builder is made once and reused, so later calls show a new dialog with the same
		// texts and handlers.
		if(confirmBuilder == null) {
			confirmBuilder = new Builder(this);
			confirmBuilder.setIconAttribute(android.R.attr.alertDialogIcon);
			confirmBuilder.setTitle(getString(R.string.notice_title));
			confirmBuilder.setMessage(getString(R.string.delete_confirm));
			confirmBuilder.setOnKeyListener(EffectActivity.SearchKeyBlocker.getInstance());
			confirmBuilder.setPositiveButton(getString(R.string.confirm_message),  new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {					
					onConfirmed();
				}
			});
	
			// A null listener simply dismisses the dialog.
			confirmBuilder.setNegativeButton(getString(R.string.cancel_message), null);
		}
		
		confirmBuilder.show();
	}
	
	public void showMessageToast()  {
		Toast.makeText(this, getString(R.string.delete_message), Toast.LENGTH_SHORT).show();
	}
	
	public void showNoticeToast()  {
		Toast.makeText(this, getString(R.string.delete_notice), Toast.LENGTH_SHORT).show();		
	}	
	
	public abstract void onConfirmed();
}
