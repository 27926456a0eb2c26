/*
 * Builds a bar that holds a WebCardHolder of open pages, plus buttons for opening a new page,
 * showing history and showing the page count, and it passes card events on to the host activity.
 * Page data lives in the MultiWebViewManager2 singleton. The bar reads the page count from it and
 * calls removePage when a card is closed, then refreshes the count. setActivity must be called
 * first, because every button and card path that needs an activity checks it for null or for
 * InAppBrowserActivity. At 8 pages the new-page button is greyed out and stops taking clicks.
 */
package com.nhn.android.search.browser.multiwebview;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nhn.android.baseui.BasePageView;
import com.nhn.android.search.R;
import com.nhn.android.search.browser.InAppBrowserActivity;
import com.nhn.android.search.shortcut.RecordedURLActivity;
import com.nhn.android.search.stats.NClickTracker;
import com.nhn.android.search.ui.control.urlinput.URLInputActivity;

public class MultiWebViewBar extends BasePageView implements OpenPageListener
{
	/**
	 * Tint for the new-page button's children while it is enabled; inactiveColor replaces it once
	 * the page cap is reached. Both are read from resources when the bar is built.
	 */
	private final int activeColor = getResources().getColor(R.color.history_txt_color);
	private final int inactiveColor = getResources().getColor(R.color.webview_null_page_text_color);

	ViewGroup rootView = null;
	WebCardHolder pageView = null;
	ImageButton historyButton = null;
	TextView countView = null;
	Activity activity = null;
	/**
	 * onPageSelected and onPageClosed write the chosen or new current page name into its url
	 * field, but only when it is non-null.
	 */
	MultiWebViewControlFragment fragment = null;
	View newPageButton = null;


	public MultiWebViewBar(Context context)
	{
		super(context);
		initViews(context);
	}

	/**
	 * Opens URLInputActivity for result with request code 12, unless the system reports less than
	 * 30 MB (31,457,280 bytes) of available memory, in which case a toast appears instead. A
	 * reported availMem of 0 or less does not block the page. Does nothing before setActivity has
	 * supplied an activity.
	 */
	private void openNewPage()
	{
		if (activity != null)
		{
			ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
			ActivityManager activityManager = (ActivityManager)activity.getSystemService(Context.ACTIVITY_SERVICE);
			activityManager.getMemoryInfo(memInfo);
			if(memInfo.availMem < 30*1024*1024 & memInfo.availMem > 0){
				Toast.makeText(activity,"메모리가 부족하여 새 페이지를 띄울 수 없습니다.",1000).show();
			}
			else {
				Intent intent = new Intent(getContext(), URLInputActivity.class);
				activity.startActivityForResult(intent, 12);
				// Passing 0 for both animations turns off the activity transition.
				activity.overridePendingTransition(0, 0);
				NClickTracker.getInstance().sendClick("rwn.nwin");
			}
		}
	}
	
	//count 값을 확인하여 8이면 새창 띄우기를 제한.
	private void updateForCount(int count) {
		
		// Eight is the same cap MultiWebViewManager2 keeps when adding or loading pages. With 7
		// pages the control stays enabled; with 8 or more it is disabled.
		if (count >= 8) {
			setControlsEnabled(false);
        }else {
        	setControlsEnabled(true);
        }
	}
	
	private void initViews(Context context)
	{
		// With attachToRoot true, inflate returns this bar itself, so rootView lookups search the
		// newly inflated children.
		rootView = (ViewGroup)((LayoutInflater)context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.multi_webview_bar, this, true);
		LinearLayout wraperLayout = (LinearLayout)rootView.findViewById(R.id.control_bookmark);
		pageView = new WebCardHolder(context);
		pageView.initCards(context);
		// The card holder reports selection and closing back to this bar through OpenPageListener.
		pageView.setOnOpenWebPageListener(this);
		wraperLayout.addView(pageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		newPageButton = rootView.findViewById(R.id.new_page_button);
		newPageButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				openNewPage();
			}
		});

		historyButton = (ImageButton)rootView.findViewById(R.id.open_histroy);
		historyButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				openHistory();
			}
		});


		countView = (TextView)rootView.findViewById(R.id.tab_count);
		// countView must already be assigned here, because updateCount writes the label only when
		// countView is non-null; this call also sets the first enabled state.
		updateCount();
		countView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Tapping the count asks the browser activity to handle back; the tracking click
				// is sent whether or not that happens.
				if (activity != null && activity instanceof InAppBrowserActivity)
					((InAppBrowserActivity)activity).handleBack();

				NClickTracker.getInstance().sendClick("rwn.num");
			}
		});
	}

	/**
	 * Recolours each direct TextView or ImageView child of the new-page button and switches its
	 * clickability. Nested views are not reached. The cast means new_page_button in the layout
	 * must be a ViewGroup.
	 */
	private void setControlsEnabled(boolean enabled)
	{
		if (newPageButton != null)
        {
			ViewGroup vg = ((ViewGroup) newPageButton);
            for (int i = 0; i < vg.getChildCount(); i++)
            {
                View v = vg.getChildAt(i);
                if (v instanceof TextView)
                {
                    TextView tv = (TextView) v;
                    tv.setTextColor(enabled ? activeColor : inactiveColor);
                }
                else if (v instanceof ImageView)
                {
                    ImageView iv = (ImageView) v;
                    iv.setColorFilter(enabled ? activeColor : inactiveColor, PorterDuff.Mode.SRC_IN);
                }
            }

            newPageButton.setClickable(enabled);
        }
	}

	/**
	 * Only an InAppBrowserActivity host launches RecordedURLActivity (request code 14); the
	 * tracking click is sent even when nothing is launched.
	 */
	private void openHistory()
	{
		if (activity != null && activity instanceof InAppBrowserActivity)
		{
			Intent intent = new Intent(activity, RecordedURLActivity.class);
			activity.startActivityForResult(intent, 14);
			activity.overridePendingTransition(0, 0);
		}

		NClickTracker.getInstance().sendClick("rwn.nhistory");
	}

	private void updateCount()
	{
		// The count comes from the shared manager, so after a close it reflects pageNames once
		// removePage has run.
		int count = MultiWebViewManager2.getInstance().getPageCount();
		if ( countView != null) {
			countView = (TextView)rootView.findViewById(R.id.tab_count);
			countView.setText(String.valueOf(count));
		}
		
		updateForCount(count);
	}

	@Override
	public void onPageSelected(String urlOrName, int pageIndex, Object data)
	{
		// With a null or other kind of activity, only the tracking event is sent. The rank is
		// 1-based, so pageIndex 0 is reported as 1.
		if (activity instanceof InAppBrowserActivity)
		{
			if (fragment != null)
				fragment.url = urlOrName;
			((InAppBrowserActivity)activity).loadUrl(urlOrName);
		}

		NClickTracker.getInstance().sendClickWithRank("rwn.page", pageIndex + 1);
	}

	@Override
	public void onPageClosed(String urlOrName, boolean isCurrent, Object data)
	{
		// removePage returns the name that is current after the removal, or null once no pages
		// remain. That value goes into the fragment's url before the count is refreshed.
		String currentPageName = MultiWebViewManager2.getInstance().removePage(urlOrName);
		if (fragment != null)
			fragment.url = currentPageName;

		updateCount();

		// isCurrent only picks which tracking code is sent; it does not change the removal.
		if (isCurrent)
			NClickTracker.getInstance().sendClick("rwn.delpage");
		else
			NClickTracker.getInstance().sendClick("rwn.swpdel");
	}

	/**
	 * Until this is called, activity stays null, and new-page, history and page selection do
	 * nothing beyond tracking.
	 */
	public void setActivity(Activity theActivity)
	{
		activity = theActivity;
	}
}
