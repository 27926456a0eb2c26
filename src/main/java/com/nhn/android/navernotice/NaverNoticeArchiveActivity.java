/*
 * Shows an archive of notices as an expandable list. onCreate wires the back button and asks the
 * archive manager singleton to fetch notices, registering this activity as the completion callback
 * and showing a loading dialog. When the callback arrives, a non-null list is filtered and bound
 * to the inner adapter, and then the current time is stored as the last-checked time. A null list
 * with a network or server code shows an alert whose button closes the activity. The adapter and
 * the activity share mOpenedNoticeList, which records the expanded notices so that recycled rows
 * restore their state.
 */
package com.nhn.android.navernotice;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.nhn.android.baseapi.CommonBaseFragmentActivity;
import com.nhn.android.search.R;
import com.nhn.android.log.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Archive Naver notices.
 */
public class NaverNoticeArchiveActivity extends CommonBaseFragmentActivity
		implements NaverNoticeArchiveManager.CompletedNaverNoticeArchive, DialogInterface.OnCancelListener,
		DialogInterface.OnClickListener {

	/**
	 * Fill color of the blank header and footer spacer views.
	 */
	private static final int COLOR_BACKGROUND = Color.rgb(220, 220, 221);
	/**
	 * Body button text colors: this one when the button can be pressed, the next for the disabled
	 * "already latest version" state in setNoticeBody.
	 */
	private static final int COLOR_BUTTON_TEXT_ENABLED	= Color.rgb(46, 46, 46);
	private static final int COLOR_BUTTON_TEXT_DISABLED	= Color.rgb(171, 171, 171);
	/**
	 * Caps how many server entries are examined. The cap is applied before invalid entries are
	 * dropped, so the shown list can hold fewer than 30.
	 */
	private static final int NOTICE_MAX_SIZE = 30; // max size of notice list

	/**
	 * Spacer heights, converted to pixels by NaverNoticeUtil.dp2px before use.
	 */
	private static final float LIST_HEADER_HEIGHT_IN_DP = 7.0f;
	private static final float LIST_FOOTER_HEIGHT_IN_DP = 4.0f;

	/**
	 * Rebuilt on each processLayout call and handed to the adapter by reference.
	 */
	private List<NaverNoticeData> mNoticeList;  // Naver notice list
	/**
	 * Notices whose body area is expanded. setShowButton adds and removes entries, and bindView
	 * reads them so that a recycled row shows the right state. It is created in onCreate before
	 * the request starts and cleared in onDestroy.
	 */
	private List<NaverNoticeData> mOpenedNoticeList;
	/**
	 * Null whenever no dialog is showing, so a second hideLoadingDialog call does nothing.
	 */
	private ProgressDialog mProgressDialog;

	private View.OnClickListener mFinishListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Avoids calling finish again while the activity is already closing.
			if(!isFinishing()) {
				finish();
			}
		}
	};

	/**
	 * Hide processing dialog.
	 */
	private void hideLoadingDialog() {
		// Any exception from dismiss is only logged. The field is cleared on both paths, so the
		// later call from onDestroy after onCompletedNaverNotice does nothing.
		try {
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
		} catch (Exception e) {
			Logger.e("dialog exception:", e.toString());
			mProgressDialog = null;
		}
	}

	/**
	 * Request notice list to Naver server.
	 */
	private void init() {
		try {
			NaverNoticeArchiveManager naverNotice = NaverNoticeArchiveManager.getInstance();
			// Must be set before the request, because the manager's showNotices reports to this
			// handler and then clears both the handler and its singleton.
			naverNotice.setCompletedNaverNoticeHandler(this);
			naverNotice.requestNaverNotice(this);

			// Show loading dialog
			showLoadingDialog();
		} catch (Exception e) {
			// A failure here is only printed; no dialog or message is shown.
			e.printStackTrace();
		}
	}

	/**
	 * Set title area layout
	 */
	private void initTitleArea() {

		Button finishBtn = (Button) findViewById(R.id.naver_notice_title_back_button);
		// The back button closes the activity through mFinishListener.
		finishBtn.setOnClickListener(mFinishListener);

	}

	/**
	 * Draw notice list and contents.
	 * @param naverNotice
	 */
	private void processLayout(List<NaverNoticeData> naverNotice) {

		boolean isValidData = false;
		mNoticeList = new ArrayList<NaverNoticeData>();

		NaverNoticeData item = null;
		final TextView emptyMsg = (TextView) findViewById(R.id.naver_notice_empty_msg);
		ListView listView = (ListView) findViewById(R.id.naver_notice_listview);

		// Null or empty input takes the else branch, which hides the list and shows the no-items
		// message.
		isValidData = naverNotice != null && naverNotice.size() > 0;
		if (isValidData) {
			// hide empty message textview
			emptyMsg.setVisibility(View.GONE);

			// Read here, before onCompletedNaverNotice calls setNewNoticeCountUpdateTime to
			// overwrite it, so the adapter compares notices against the previous check time and
			// not against now.
			long refTime = NaverNoticeUtil.getNewNoticeCountUpdateTime(this);

			// For example, with 40 notices only indices 0 to 29 are examined; with 10 notices all
			// 10 are.
			int listSize = Math.min(naverNotice.size(), NOTICE_MAX_SIZE);

			for (int i = 0; i < listSize; i++) {
				item = naverNotice.get(i);
				// The flag comes from the archive manager's filter, which sets it from the OS
				// version check.
				if (item.getValidNotice()) {
					mNoticeList.add(item);
				}
			}

			// add some padding at beginning of list
			View headerSpace = new View(this);
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, NaverNoticeUtil.dp2px(this, LIST_HEADER_HEIGHT_IN_DP));
			headerSpace.setLayoutParams(params);
			headerSpace.setBackgroundColor(COLOR_BACKGROUND);
			// Passing false makes the spacer unselectable, so taps on it do nothing.
			listView.addHeaderView(headerSpace, null, false);

			// add some padding at ending of list
			View footerSpace = new View(this);
			params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, NaverNoticeUtil.dp2px(this, LIST_FOOTER_HEIGHT_IN_DP));
			footerSpace.setLayoutParams(params);
			footerSpace.setBackgroundColor(COLOR_BACKGROUND);
			listView.addFooterView(footerSpace, null, false);

			// refTime lets the adapter decide per row whether to add the NEW icon.
			NoticeListAdapter adapter = new NoticeListAdapter(this, R.layout.naver_notice_archive_list_item, mNoticeList, refTime);
			listView.setAdapter(adapter);
		} else {
			listView.setVisibility(View.GONE);

			String msg = getResources().getString(R.string.notice_msg_no_items);

			emptyMsg.setText(msg);
			emptyMsg.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Update the last checked time of new notice list.
	 */
	private void setNewNoticeCountUpdateTime() {
		Calendar calendar = Calendar.getInstance();
		// Current time in milliseconds. It becomes the reference that the next processLayout reads
		// to decide which notices count as new.
		long time = calendar.getTime().getTime();

		NaverNoticeUtil.setNewNoticeCountUpdateTime(this, time);

		// The manager is told the check is finished only after the new time is saved, and the call
		// runs on the UI thread.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				NaverNoticeManager.getInstance().checkNewNoticeCountFinished();
			}
		});
	}

	/**
	 * Show processing dialog.
	 */
	private void showLoadingDialog() {
		mProgressDialog = new ProgressDialog(NaverNoticeArchiveActivity.this);
		mProgressDialog.setMessage(getResources().getString(R.string.notice_msg_please_wait));
		mProgressDialog.setIndeterminate(true);
		// Cancelling the dialog reaches onCancel, which closes the activity.
		mProgressDialog.setOnCancelListener(this);
		mProgressDialog.show();
	}

	/*
	 * (non-Javadoc)
	 * @see android.content.DialogInterface.OnCancelListener#onCancel(android.content.DialogInterface)
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		// Cancelling the loading dialog closes the activity.
		finish();
	}

	/*
	 * (non-Javadoc)
	 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Reached from the error alert, because showAlertDialog gets this activity as its click
		// listener; any button closes the activity.
		finish();
	}

	/*
	 * (non-Javadoc)
	 * @see com.nhn.android.navernotice.NaverNoticeArchiveManager.CompletedNaverNoticeArchive#onCompletedNaverNotice(java.lang.Long, java.util.List)
	 */
	@Override
	public void onCompletedNaverNotice(Long resultCode, List<NaverNoticeData> list) {
		// Hidden first so the dialog is gone on every path, including the early return below.
		hideLoadingDialog();

		// If the user has already left, nothing more is done.
		if (isFinishing()) {
			// App is destroyed by user. so don't need action for this process.
			return;
		}

		// A non-null list counts as success even when empty; processLayout then shows the no-items
		// message. resultCode is not checked on this path.
		if (list != null) {
			// Complete notice request/response successfully. make notice layout.
			processLayout(list);

			// Complete the archive notice check
			setNewNoticeCountUpdateTime();
		} else {
			// Fail to  notice request/response
			// Parse error code and show guide.
			if (resultCode == NaverNoticeArchiveManager.EXCUTE_ERROR_NETWORK) {
				// notice request is failed - unable to request notice api
				String msg = getResources().getString(R.string.notice_popup_error_network);
				// The alert's button reaches onClick, which finishes the activity.
				NaverNoticeUtil.showAlertDialog(msg, this/*context*/, this/*OnClickListener*/);

			} else if (resultCode == NaverNoticeArchiveManager.EXCUTE_ERROR_SERVER) {
				// notice request is failed - return value of notice api is invalid method. check notice url.
				String msg = getResources().getString(R.string.notice_popup_error_server_api);
				// A null list with any code other than these two shows no alert and leaves the
				// activity open with only the title area.
				NaverNoticeUtil.showAlertDialog(msg, this/*context*/, this/*OnClickListener*/);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.nhn.android.baseapi.CommonBaseFragmentActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, because window features cannot be requested once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.naver_notice_archive_activity);

		// Created before init, so it exists before any adapter reads it.
		mOpenedNoticeList = new ArrayList<NaverNoticeData>();

		initTitleArea();
		// Runs last, after the content view is set, because the request callback looks up views in
		// it.
		init();
	}

	/*
	 * (non-Javadoc)
	 * @see com.nhn.android.baseapi.CommonBaseFragmentActivity#onDestroy()
	 */
	@Override
	protected void onDestroy() {

		// Dismisses a dialog that is still showing so it does not outlive the activity.
		hideLoadingDialog();

		if (mOpenedNoticeList != null) {
			mOpenedNoticeList.clear();
		}

		super.onDestroy();
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onRestoreInstanceState(android.os.Bundle)
	 */
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// NaverNoticeUtil reads back what saveImportantBundleState wrote into the bundle.
		NaverNoticeUtil.restoreImportantBundleState(savedInstanceState);
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		NaverNoticeUtil.saveImportantBundleState(outState);
	}

	/**
	 * Notice list adapter
	 *
	 */
	private class NoticeListAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater mInflater;
		private List<NaverNoticeData> mNoticeItems;
		private int mLayout;
		/**
		 * Previous check time, fixed at construction and passed to isNewNotice for every row.
		 */
		private long lastNoticeCountUpdateTime;

		private NoticeListAdapter(Context context, int layout, List<NaverNoticeData> noticeItems,
				long refTime) {
			mContext = context;
			mLayout = layout;
			mNoticeItems = noticeItems;
			mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			lastNoticeCountUpdateTime = refTime;
		}

		/**
		 * Bind list item by position
		 *
		 * @param parent
		 * @param pos
		 */
		public void bindView(View parent, final int pos) {

			// Out-of-range positions and null entries leave the row as it was.
			if (mNoticeItems == null || pos >= mNoticeItems.size()) {
				return;
			}

			NaverNoticeData item = mNoticeItems.get(pos);

			if (item == null) {
				return;
			}

			// Bind notice type
			TextView txtView = (TextView) parent.findViewById(R.id.naver_notice_type);

			// An unknown type gives null, and the label is then blanked so a recycled row does not
			// keep an old one.
			String noticeTypeStr = getNoticeTypeString(item.getType());
			if (noticeTypeStr != null) {
				txtView.setText(noticeTypeStr);
			} else {
				txtView.setText("");
			}

			// Bind notice title
			txtView = (TextView) parent.findViewById(R.id.naver_notice_title);

			boolean isNewNotice = NaverNoticeUtil.isNewNotice(mContext, item, lastNoticeCountUpdateTime);

			if (isNewNotice) {
				SpannableStringBuilder builder = makeTitleTextWithNEW(item.getTitle());
				txtView.setText(builder);
			} else {
				txtView.setText(item.getTitle());
			}

			// Bind notice date
			txtView = (TextView) parent.findViewById(R.id.naver_notice_date);

			// Each hyphen becomes a dot, e.g. "a-b-c" is shown as "a.b.c"; a null date is shown as
			// empty text.
			String date = item.getExpsStartDate();
			if (date != null) {
				date = date.replace('-', '.');
			} else {
				date = "";
			}

			txtView.setText(date);

			setNoticeBody(parent, item);

			// The expanded state comes from the shared list and not from the view, because
			// convertView may last have shown a different notice.
			boolean openedFlag = mOpenedNoticeList.contains(item);

			CheckBox cbox = (CheckBox) parent.findViewById(R.id.naver_notice_show_button);
			ViewGroup bodyArea = (ViewGroup) parent.findViewById(R.id.naver_notice_body_area);

			cbox.setChecked(openedFlag);
			// setShowButton re-adds or removes the item, which leaves the list unchanged here
			// because the flag came from it.
			setShowButton(openedFlag, bodyArea, item);

			ViewGroup titleArea = (ViewGroup) parent.findViewById(R.id.naver_notice_title_card);
			// The tags carry the body view and the notice, so the one shared click listener can
			// act without knowing the row position.
			titleArea.setTag(R.string.key_body_view, parent.findViewById(R.id.naver_notice_body_area));
			titleArea.setTag(R.string.key_notice_data, item);
			titleArea.setOnClickListener(mItemClickListener);

		}

		/*
		 * (non-Javadoc)
		 * @see android.widget.Adapter#getCount()
		 */
		@Override
		public int getCount() {
			// A null list gives zero rows.
			return mNoticeItems != null ? mNoticeItems.size() : 0;
		}

		/*
		 * (non-Javadoc)
		 * @see android.widget.Adapter#getItem(int)
		 */
		@Override
		public Object getItem(int pos) {
			// Returns the title string, not the NaverNoticeData.
			return mNoticeItems.get(pos).getTitle();
		}

		/*
		 * (non-Javadoc)
		 * @see android.widget.Adapter#getItemId(int)
		 */
		@Override
		public long getItemId(int position) {
			return position;
		}

		public String getNoticeTypeString(int typeIndex) {
			String noticeType = null;

			if (mContext != null) {
				Resources resources = mContext.getResources();

				// Types 1 and 2 get their own labels, 3 and 4 share the event label, and any other
				// value gives null.
				switch (typeIndex) {
					case 1:
						noticeType = resources.getString(R.string.notice_type_normal);
						break;
					case 2:
						noticeType = resources.getString(R.string.notice_type_update);
						break;
					case 3 :
					case 4 :
						noticeType = resources.getString(R.string.notice_type_event);
						break;
				}
			}

			return noticeType;
		}

		/*
		 * (non-Javadoc)
		 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;

			if (view == null) {
				// attachToRoot is false because the ListView adds the returned view itself.
				view = mInflater.inflate(mLayout, parent, false);
			}

			// Fresh and recycled views are both fully rebound.
			bindView(view, position);

			return view;
		}

		/*
		 * Toggles the body area of the clicked notice.
		 */
		View.OnClickListener mItemClickListener = new View.OnClickListener() {
			public void onClick(View view) {

				// The clicked view is the title card; its parent is the row, searched again to
				// reach the tagged card.
				ViewGroup parent = (ViewGroup) view.getParent();

				ViewGroup titleCard = (ViewGroup) parent.findViewById(R.id.naver_notice_title_card);
				View bodyArea = (View) titleCard.getTag(R.string.key_body_view);
				NaverNoticeData item = (NaverNoticeData) titleCard.getTag(R.string.key_notice_data);

				// findViewById returns the view itself when its id matches, so this is the tagged
				// body area.
				ViewGroup llButtonArea = (ViewGroup) bodyArea.findViewById(R.id.naver_notice_body_area);

				int visibility = llButtonArea.getVisibility();
				// GONE means collapsed, so the click expands it; otherwise it collapses. The
				// opened list is updated either way.
				setShowButton(visibility == View.GONE, llButtonArea, item);

				CheckBox checkBox = (CheckBox) view.findViewById(R.id.naver_notice_show_button);
				// The checkbox is flipped to follow the new state, relying on bindView having set
				// it from the same list.
				checkBox.setChecked(!checkBox.isChecked());
			}
		};

		/**
		 * Make a SpannableStringBuilder for new notice title(icon should be added)
		 * @param title
		 * @return
		 */
		public SpannableStringBuilder makeTitleTextWithNEW(String title) {
			SpannableStringBuilder builder = null;

			// A null or empty title gives null.
			if (!TextUtils.isEmpty(title)) {
				builder = new SpannableStringBuilder();
				builder.append(title);

				// Three spaces with the icon spanning only the last, indices 2 to 3, so two plain
				// spaces separate the title from the icon.
				SpannableString spanStr = new SpannableString("   ");
				spanStr.setSpan(new ImageSpan(mContext, R.drawable.ic_new4), spanStr.length() - 1,
						spanStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				builder.append(spanStr);
			}

			return builder;
		}

		/**
		 * Set up the button that opens the webview for notice details.
		 * @param button
		 * @param url
		 */
		public void setShowMoreButton(Button button, String url) {

			// With a null button or empty URL the button is left untouched, keeping its earlier
			// state.
			if (button != null && !TextUtils.isEmpty(url)) {
				button.setText(mContext.getResources().getString(R.string.notice_list_show_details));
				button.setEnabled(true);
				button.setTextColor(COLOR_BUTTON_TEXT_ENABLED);
				// The URL is kept in the tag and read back on click, so the listener opens the
				// link of the notice bound to this row.
				button.setTag(url);
				button.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String url = (String) v.getTag();
						NaverNoticeUtil.openNoticeBrowser(mContext, url, false);
					}
				});

				button.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * Set up the event button
		 * @param parent
		 * @param item
		 */
		private void setNoticeBody(View parent, NaverNoticeData item) {
			if (parent == null || item == null) {
				return;
			}

			int noticeType = item.getType();

			TextView txtView = (TextView) parent.findViewById(R.id.naver_notice_body_text);

			// Type 4 shows a fixed text pointing to the button instead of the notice body.
			if (noticeType == 4) {
				String msg = mContext.getResources().getString(R.string.notice_list_check_details_by_button);

				txtView.setText(msg);
			} else {
				String body = item.getBody();

				String content = item.getContent();

				// The body is preferred, and the content is the fallback when the body is empty.
				if (!TextUtils.isEmpty(body)) {
					txtView.setText(body);
				} else {
					txtView.setText(content);
				}
			}

			Button button = (Button) parent.findViewById(R.id.naver_notice_body_button);
			String linkURL = item.getLinkURL();

			// Also rejects the literal text "null" in any letter case.
			boolean showURLButton = !TextUtils.isEmpty(linkURL) && !"null".equalsIgnoreCase(linkURL);

			if (showURLButton) {
				switch (noticeType) {
				case 1:

					// For type 1 the link is already known to be non-empty, so the button is
					// hidden only when the provide flag is "Y" and isValidNotice returns false.
					boolean isUrl = true;

					if (isUrl) {
						isUrl = !TextUtils.isEmpty(linkURL);
						if (!TextUtils.isEmpty(linkURL)) {
							if ("Y".equalsIgnoreCase(item.getProvide())) {
								isUrl = NaverNoticeUtil.isValidNotice(item);
							}
						}
					}

					if (isUrl) {
						this.setShowMoreButton(button, linkURL);
					} else {
						// The tag is cleared so a hidden button keeps no stale URL.
						button.setTag(null);
						button.setVisibility(View.GONE);
					}
					break;

				case 2:

					boolean isLatestVer = NaverNoticeUtil.isLatestVersion(mContext, item);
					// Inverted so that true now means an update is offered; e.g. isLatestVersion
					// false gives an enabled update button.
					isLatestVer = !isLatestVer;

					button.setEnabled(isLatestVer);

					if (isLatestVer) {
						String title = mContext.getResources().getString(R.string.notice_list_upadte_latest_version);
						button.setText(title);

						button.setEnabled(true);
						button.setTextColor(COLOR_BUTTON_TEXT_ENABLED);

						// The notice is kept in the tag; the click reads its link URL and passes
						// it to openAppMarket.
						button.setTag(item);
						button.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								NaverNoticeData item = (NaverNoticeData) v.getTag();
								String url = item.getLinkURL();
								NaverNoticeUtil.openAppMarket(mContext, url);
							}
						});

					} else {
						// Already on the latest version: the button stays visible but disabled, in
						// the grey text color.
						String title = mContext.getResources().getString(R.string.notice_list_using_latest_version);
						button.setText(title);
						button.setEnabled(false);
						button.setTextColor(COLOR_BUTTON_TEXT_DISABLED);
						button.setTag(null);
					}

					button.setVisibility(View.VISIBLE);
					break;

				default:
					// Other types, including 3 and 4, get the details button whenever a link is
					// present.
					if (!TextUtils.isEmpty(linkURL)) {
						this.setShowMoreButton(button, linkURL);
					} else {
						button.setTag(null);
						button.setVisibility(View.GONE);
					}
					break;
				}
			} else {
				// Without a usable link the button is hidden for every type.
				button.setVisibility(View.GONE);
			}
		}

		/**
		 * Show url button
		 *
		 * @param isShow
		 */
		private void setShowButton(boolean isShow, ViewGroup urlBox, NaverNoticeData notice) {

			// A null view or notice changes neither the view nor the list.
			if (urlBox == null || notice == null) {
				return;
			}

			if (isShow) {

				// The check keeps repeated binds of the same notice from adding duplicates.
				if (!mOpenedNoticeList.contains(notice)) {
					mOpenedNoticeList.add(notice);
				}

				urlBox.setVisibility(View.VISIBLE);

			} else {

				// Removing a notice that is absent does nothing.
				mOpenedNoticeList.remove(notice);

				urlBox.setVisibility(View.GONE);
			}
		}
	}
}
