/*
 * Builds a phone care panel that shows the installed app count, a memory percentage and an app
 * download status with a badge, and opens the app manager or app downloader screens on tap.
 * initView inflates the layout, binds the views, starts the asynchronous badge load and shows the
 * first percentage. refresh later recomputes the count and the percentage without animation. A tap
 * on the memory button or label asks AppManagerUtils to refresh sizes and hands off to
 * ScrollHandler, which animates the percentage down to zero and back up to the new value. The
 * handler shares totalCount, usedCount and usagePercent with the rest of the panel.
 */
package com.nhn.android.search.setup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.nhn.android.login.R;
import com.nhn.android.search.appdownloader2.AppDownloaderActivity;
import com.nhn.android.search.appmanager.AppManagerActivity;
import com.nhn.android.search.appmanager.AppManagerUtils;
import com.nhn.android.search.dao.main.slidemenu.SlideMenuDataManager;
import com.nhn.android.search.stats.NClickTracker;
import com.nhn.android.search.ui.home.slidemenu.model.MenuItem;

import java.util.ArrayList;

/** 
* 폰케어 정보 패널
*/
public class PhoneCarePanel extends LinearLayout  implements OnClickListener{

	private View appManagerRow, appDownloadRow;
	private TextView appCountText, percentText, appDownloadStatusText, badgeCountText;
	private View memoryButton, memoryLabel, progressLayer, progressIcon;
	/**
	 * totalCount is the denominator of every percentage shown. usedCount is the value the next
	 * animation starts from, and usagePercent is the last whole percentage written to percentText.
	 */
	private int totalCount, usedCount, usagePercent;
	/**
	 * Created in initView, which the constructor always runs, so startProgress(true) can post to
	 * it.
	 */
	private ScrollHandler updateHandler;
	private Animation spinAnimation;

	public PhoneCarePanel(Context context) {
		super(context);
		initView();
	}

	/**
	 * 레이아웃내 뷰객체 바인딩
	 */
	private void bindViews(View root){
		appManagerRow = root.findViewById(R.id.phonecare_app_manager);
		appDownloadRow = root.findViewById(R.id.phonecare_app_download);
		appCountText = (TextView)root.findViewById(R.id.phonecare_app_count);
		percentText = (TextView)root.findViewById(R.id.phonecare_memory_per);
		memoryButton = root.findViewById(R.id.phonecare_memory_option);
		memoryLabel = root.findViewById(R.id.phonecare_memory_text);
		badgeCountText = (TextView)root.findViewById(R.id.phonecare_app_download_badge);
		appDownloadStatusText = (TextView)root.findViewById(R.id.phonecare_app_download_text);
		progressLayer = root.findViewById(R.id.phonecare_memory_progress_layer);
		progressIcon = root.findViewById(R.id.phonecare_memory_progress);

		appManagerRow.setOnClickListener(this);
		appDownloadRow.setOnClickListener(this);
	}


	/**
	 * 레이아웃 생성 및 초기화
	 */
	private void initView(){
		// The layout is inflated without a parent and added to this LinearLayout at the end of the
		// method, once its views are wired.
		View root = inflate(getContext(), R.layout.home_phonecare_panel, null);
		bindViews(root);
		// Starts the badge load here because its callback writes into the views bound just above,
		// so bindViews must come first.
		loadBadgeCount();

		updateHandler = new ScrollHandler();
		refresh();
		// These values replace what refresh just wrote: index 0 becomes the total and index 2 the
		// used figure, e.g. total 1000 with index 2 at 250 shows 25%.
		int[] sizes = AppManagerUtils.getMemorySizes(getContext());
		totalCount = sizes[0];
		usagePercent = (int)(((float)sizes[2]/totalCount) * 100);
		usedCount = sizes[2];
		percentText.setText(String.format("%d%%", usagePercent));

		// The listener reads spinAnimation when clicked, not when created, so the rotation built
		// further down is already set by the time any tap arrives.
		OnClickListener memListListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				NClickTracker.getInstance().sendClick("stm.opt");
				progressLayer.setVisibility(View.VISIBLE);
				progressIcon.startAnimation(spinAnimation);
				startProgress(true);
			}
		};

		memoryButton.setOnClickListener(memListListener);
		memoryLabel.setOnClickListener(memListListener);

		/**
		 * 프로그레스 애니메이션 처리
		 */
		spinAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		// The rotation turns the icon a full circle about its centre every second and repeats
		// until ScrollHandler clears it at the end of the animation.
		spinAnimation.setDuration(1000);
		spinAnimation.setRepeatCount(Animation.INFINITE);
		spinAnimation.setInterpolator(new LinearInterpolator());
		progressIcon.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		addView(root, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}


	/**
	 * 슬라이딩 메뉴 ec아이템의 개수를 표기하기 위한 메소드
	 */
	private void loadBadgeCount() {
		// Result 500 with a non-null list and first item shows that item's badge count. Result
		// 400, or 500 with a null list or first item, shows the install text. Any other result
		// code leaves the views unchanged.
		SlideMenuDataManager.getInstance().loadMenuData(
				new SlideMenuDataManager.MenuDataListener() {

					@Override
					public void onMenuDataLoaded(int resultCode,
							final ArrayList<MenuItem> itemList) {
						if (resultCode == 500) {
							if (itemList!=null && itemList.get(0) != null) {
								final int badgeCount = itemList.get(0).getBadgeCount();
								// The badge is capped at "99+", e.g. 150 shows 99+ while 42 shows
								// 42. Either way the status becomes the update string, which
								// onClick later compares against.
								if (badgeCount > 99) {
									appDownloadStatusText.setText(R.string.phonecare_app_download_update);
									badgeCountText.setText("99+");
								}else {
									// When the context is not an Activity this branch updates
									// neither text, though the accessibility text below is still
									// set.
									if (getContext() instanceof Activity) {
										((Activity) getContext()).runOnUiThread(new Runnable(){

											@Override
											public void run() {
												appDownloadStatusText.setText(R.string.phonecare_app_download_update);
												badgeCountText.setText(badgeCount + "");
											}
										});
									}
								}
								setAccTextToAppCenterMenu(badgeCount);
							}else {
								appDownloadStatusText.setText(R.string.phonecare_app_download_install);
								setAccTextToAppCenterMenu(0);
							}
						} else if (resultCode == 400){
							appDownloadStatusText.setText(R.string.phonecare_app_download_install);
							setAccTextToAppCenterMenu(0);
						}
					}
				});
	}

	/**
	 * Sets the download row's accessibility description from the same count: 0 uses the empty
	 * string, above 99 the capped string, and otherwise the count is formatted in, e.g. 7 into
	 * acc_phonecare_nappcenter.
	 */
	private void setAccTextToAppCenterMenu(int count) {
		if (count == 0) {
			appDownloadRow.setContentDescription(getContext().getString(R.string.acc_phonecare_empty_nappcenter));
		} else if (count > 99) {
    		appDownloadRow.setContentDescription(getContext().getString(R.string.acc_phonecare_99_nappcenter));
		} else {
			appDownloadRow.setContentDescription(String.format(getContext().getString(R.string.acc_phonecare_nappcenter), count));
		}
	}

	public void refresh(){
		updateAppCount();
		startProgress(false);

	}


	/**
	 * 프로그레스 처리
	 */
	public void startProgress(boolean animate){
		// The animated path only schedules work: it refreshes the cached sizes, then after 100 ms
		// sends message 0 carrying the current usedCount as arg1 for ScrollHandler to animate
		// from.
		if (animate){
			AppManagerUtils.refreshSizes(getContext());
			Message msg = updateHandler.obtainMessage(0, usedCount, 0);
			updateHandler.sendMessageDelayed(msg, 100);
		}else{
			// Without animation the shown figure is totalCount minus getUsedSize, e.g. total 1000
			// and getUsedSize 700 give 300 and 30%. That figure also becomes the start value for
			// the next animated run.
			int newUsed = AppManagerUtils.getUsedSize(getContext());
			newUsed = totalCount - newUsed;
			usagePercent = (int)(((float)newUsed/totalCount) * 100);
			usedCount = newUsed;
			percentText.setText(String.format("%d%%", usagePercent));
		}
	}

	/**
	 * 설치된 앱 개수 갱신
	 */
	public void updateAppCount(){
		// The same count feeds both the visible label and the accessibility description of the
		// manager row.
		int appCount = AppManagerUtils.getAppCount(getContext());
		appCountText.setText(String.format("%d개", appCount));
		appManagerRow.setContentDescription(String.format(getContext().getString(R.string.acc_phonecare_nappmanager), appCount));
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.phonecare_app_manager:
			NClickTracker.getInstance().sendClick("stm.appmore");
			Intent it = new Intent(getContext(), AppManagerActivity.class);
			getContext().startActivity(it);
			break;

		case R.id.phonecare_app_download:
			Intent intent = new Intent(getContext(), AppDownloaderActivity.class);

			// The target is chosen by the current status text. The install string opens tab 0 with
			// button_type 5 in a new task. Anything else, including the update string set by
			// loadBadgeCount, opens tab 1 with all_install_update set.
			if(appDownloadStatusText.getText().toString().equals(getContext().getResources().getString(R.string.phonecare_app_download_install))){
				// 설치되지 앱이 있는 경우
				intent.putExtra("tab_index", 0);
				intent.putExtra("button_type", 5);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				NClickTracker.getInstance().sendClick("stm.appdown");
			}else{
				// 업데이트 가능한 앱이 있는 경우
				intent.putExtra("tab_index", 1);
				intent.putExtra("all_install_update", true);
				NClickTracker.getInstance().sendClick("stm.nappupdate");
			}
			getContext().startActivity(intent); 

			break;
		}
	}


	/**
	 * Runs the memory animation as a message loop with three states: 0 starts it, 1 counts down
	 * from the old value to zero and 2 counts up to the new value. Each tick re-posts itself every
	 * 15 ms while the Scroller is running.
	 */
	private class ScrollHandler extends Handler{

		private Scroller scroller;

		public ScrollHandler(){
			super();
			// The Scroller serves only as a time-based interpolator here; its x coordinate holds
			// the figure being displayed.
			scroller = new Scroller(getContext());
		}

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0:
				//start
				int newUsed = AppManagerUtils.getUsedSize(getContext());
				int newFree = totalCount - newUsed;
				// Both tap targets stay disabled until state 2 finishes, so a second tap cannot
				// start another message chain over the running one.
				memoryLabel.setClickable(false);
				memoryButton.setClickable(false);
				scroller.forceFinished(true);
				// Animates x from arg1 down to 0 over 1200 ms, e.g. from 600 to 0. The free figure
				// computed now rides along as arg2 into the next states.
				scroller.startScroll(msg.arg1, 0, -msg.arg1, 0, 1200);
				Message tmsg = obtainMessage(1, msg.arg1, newFree);
				sendMessageDelayed(tmsg, 15);
				break;

			case 1:
				//before max
				scroller.computeScrollOffset();
				int cu = scroller.getCurrX();
				// Each tick shows x as a share of totalCount, e.g. x 300 of 1000 shows 30%.
				usagePercent = (int)(((float)cu/totalCount) * 100);
				percentText.setText(String.format("%d%%", usagePercent));
				// Phase 1 ends when the Scroller finishes or x reaches 0. The Scroller is then
				// restarted from 0 up to arg2 for another 1200 ms.
				if (!scroller.isFinished() && cu != 0){
					sendMessageDelayed(obtainMessage(msg.what, msg.arg1, msg.arg2), 15);
				}else{
					scroller.forceFinished(true);
					scroller.startScroll(0, 0, msg.arg2, 0, 1200);
					sendMessageDelayed(obtainMessage(2, msg.arg1, msg.arg2), 15);
				}
				break;

			case 2:
				//after max
				scroller.computeScrollOffset();
				int cd = scroller.getCurrX();
				usagePercent = (int)(((float)cd/totalCount) * 100);
				percentText.setText(String.format("%d%%", usagePercent));
				// Phase 2 ends the same way. Only then is arg2 kept as usedCount for the next run,
				// and the tap targets, progress layer and spinning icon are reset.
				if (!scroller.isFinished() && cd != 0){
					sendMessageDelayed(obtainMessage(msg.what, msg.arg1, msg.arg2), 15);
				}else{
					scroller.forceFinished(true);
					usedCount = msg.arg2;
					memoryLabel.setClickable(true);
					memoryButton.setClickable(true);
					progressLayer.setVisibility(View.GONE);
					progressIcon.clearAnimation();
				}
				break;
			}
		}
	}

}
