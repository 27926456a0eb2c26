/*
 * Settings panel for push notifications with two toggles: an etiquette period with editable start
 * and end times, and a message preview option. onCreateView inflates the layout, and initialize
 * must be called after that to look up the child views and restore state from stored preferences.
 * Times are kept as milliseconds from midnight; the two time rows open a TimePickerDialog, and
 * every change is sent through PushCoreAgent. Each save uses the config object given to
 * setPushConfigAggregatorData when it is set and valid, and the stored preference values
 * otherwise. After a time is saved, both rows stay disabled and a progress bar shows until the
 * hosting activity re-enables them.
 */
package com.nhn.android.search.setup;

import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.nhn.android.apptoolkit.NetworkState;
import com.nhn.android.log.Logger;
import com.nhn.android.login.R;
import com.nhn.android.search.dao.pushserivce.PushSettingsHolder;
import com.nhn.android.search.notification.PushCoreAgent;
import com.nhn.android.search.notification.PushDataManager;
import com.nhn.android.search.preference.AppPreferences;
import com.nhn.android.search.setup.control.CheckBoxPreference;
import com.nhn.android.search.setup.control.PreferenceGroup;
import com.nhn.android.search.setup.control.PreferenceView;
import com.nhn.android.search.stats.NClickTracker;
import com.nhn.android.search.ui.common.AnimatedCheckBox;

public class SetupPushNotiPanel extends PreferenceGroup implements OnClickListener {

	Handler handler = new Handler();

	private Context context;

	private AnimatedCheckBox etiquetteCheckBox;
	private LinearLayout etiquetteStartView;
	private LinearLayout etiquetteEndView;
	private ProgressBar etiquetteLoadingProgress = null;
	private TextView etiquetteStartText;
	private TextView etiquetteEndText;
	private CheckBoxPreference etiquettePreference;
	private CheckBoxPreference previewPreference;

	private RelativeLayout etiquetteContainer;

	/**
	 * Null until setPushConfigAggregatorData is called; every read checks it and its isValid first
	 * and falls back to the stored preferences.
	 */
	private PushSettingsHolder pushConfigData = null;

	public SetupPushNotiPanel(Context context) {
		super(context);
		this.context = context;
	}

	public SetupPushNotiPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	/**
	 * isUser only decides whether a click event is sent; the picker logic runs either way.
	 */
	private void handleTimeRowClick(View target, boolean isUser) {
		switch (target.getId()) {
		case R.id.on_etiquette_time_start_time_button2:
			if (isUser) {
				NClickTracker.getInstance().sendClick("sph.etibe");
			}

			// Offline, this returns false and no picker opens; if the user retries and is
			// connected, the retry callback calls this method again for the same row.
			if (checkNetworkBeforeToggle(null, false, target)) {
				long time;
				// A valid config wins; otherwise the stored start time is used, whose default of
				// 82800000 ms showTimePicker splits into hour 23, minute 0.
				if (pushConfigData != null && pushConfigData.timeConfig.isValid()) {
					time = pushConfigData.timeConfig.startTime;
				} else {
					// refer time.
					time = PushDataManager.getPreferenceLongData("keyUsePushNotiEtiquetteStartTime", 82800000);
				}
				showTimePicker(true, time);
			}

			break;

		case R.id.on_etiquette_time_end_time_button2:
			if (isUser) {
				NClickTracker.getInstance().sendClick("sph.etiend");
			}

			if (checkNetworkBeforeToggle(null, false, target)) {
				long time;
				// Same choice for the end time; its default of 28800000 ms becomes hour 8, minute
				// 0.
				if (pushConfigData!= null && pushConfigData.timeConfig.isValid()) {
					time = pushConfigData.timeConfig.endTime;
				} else {
					// refer time.
					time = PushDataManager.getPreferenceLongData("keyUsePushNotiEtiquetteEndTime", 28800000);
				}

				showTimePicker(false, time);
			}
			break;
		}// end switch
	}

	/**
	 * Returns true when connected. Otherwise NetworkState.checkConnectivity receives a retry
	 * listener that reruns handleTimeRowClick for target, the checkbox, when one is given, is set
	 * back to value, and false is returned. result is also the second argument, and it is true at
	 * that point.
	 */
	private boolean checkNetworkBeforeToggle(final AnimatedCheckBox checkBox, final boolean value, final View target) {
		boolean result = true;

		if (!NetworkState.checkConnectivity(context, result, new NetworkState.RetryListener() {
			@Override
			public void onResult(boolean networkConnected) {
				if (networkConnected) {
					handleTimeRowClick(target, true);
				}
			}
		})) {
			if (checkBox != null)
				checkBox.setChecked(value);
			result = false;
		}

		return result;
	}
	
	private void initViews() {

		// These lookups need the layout inflated by onCreateView, so initialize must not run
		// before it.
		etiquettePreference = (CheckBoxPreference) findViewById(R.id.push_noti_etiquette_round_corner);
		etiquetteStartView = (LinearLayout) findViewById(R.id.on_etiquette_time_start_time_button2);
		etiquetteEndView = (LinearLayout) findViewById(R.id.on_etiquette_time_end_time_button2);

		etiquetteCheckBox = (AnimatedCheckBox) etiquettePreference.findViewById(com.nhn.android.login.R.id.checkbox);

		etiquetteStartText = (TextView) findViewById(R.id.on_etiquette_from2);
		etiquetteEndText = (TextView) findViewById(R.id.on_etiquette_to2);

		previewPreference = (CheckBoxPreference) findViewById(R.id.kitkat_leveldown_noti_preview_round_corner);

		etiquetteContainer = (RelativeLayout) findViewById(R.id.push_noti_etiquette_relative_layout);

		etiquetteStartView.setOnClickListener(this);
		etiquetteEndView.setOnClickListener(this);

		// restore state.
		setEtiquetteUsed(AppPreferences.getInstance().getBoolean("keyUsePushNotiEtiquetteTime", false), false);

		// Restoring calls setEtiquetteUsed with isSave false, so nothing is sent. The times shown
		// here come from stored preferences, hour 23 and hour 8 by default, until applyConfigData
		// in the activity replaces them.
		setEtiquetteTimeText(true, PushDataManager.getPreferenceLongData("keyUsePushNotiEtiquetteStartTime", 82800000));
		setEtiquetteTimeText(false, PushDataManager.getPreferenceLongData("keyUsePushNotiEtiquetteEndTime", 28800000));

		// Hidden at start; saveEtiquetteTime shows it after each time change.
		etiquetteLoadingProgress = (ProgressBar) findViewById(R.id.on_etiquette_time_progress2);
		etiquetteLoadingProgress.setVisibility(View.GONE);
	}

	/**
	 * Splits milliseconds from midnight into hour and minute for the picker. Example: 34200000 /
	 * 3600000 gives hour 9, and the remaining 1800000 / 60000 gives minute 30. A negative time
	 * gives a negative hour, which is set to 0 and logged.
	 */
	private void showTimePicker(boolean isStart, long time) {

		final boolean isStartTime = isStart;

		TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {

			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				// Converts back to milliseconds: 9:30 gives 9*3600000 + 30*60000 = 34200000.
				saveEtiquetteTime(isStartTime, (hourOfDay * 60 * 60 * 1000 + minute * 60 * 1000));
			}
		};

		int hour = 0;
		int minute = 0;

		// A zero time skips the division and leaves hour and minute at 0.
		int sign = (time < 0) ? -1 : (time == 0) ? 0 : 1;

		if (sign != 0) {
			hour = (int) (time / (long) (60 * 60 * 1000));
			minute = (int) ((time - (long) hour * (long) (60 * 60 * 1000)) / ((long) 60 * 1000));
		}

		if (hour < 0) {
			hour = 0;
			Logger.e("SetupPushNotiPanel", "hour < 0 error");
		}

		// The false argument selects a 12-hour picker.
		TimePickerDialog timePicker = new TimePickerDialog(context, timeSetListener, hour, minute, false);
		timePicker.show();
	}

	/**
	 * Called once by the hosting activity after the panel has been inflated.
	 */
	public void initialize() {
		initViews();
	}

	// ////////////////////////////////////////////////////////////////////
	@Override
	public void onChildStateChanged(View target, int viewId) {
		boolean wasOn;

		// viewId carries the id of the preference that was toggled. The stored value read
		// below is the state before the toggle, and the new state is its negation.
		switch (viewId) {

		case R.id.push_noti_etiquette_round_corner:
			// etiquette
			wasOn = PushDataManager.getPreferenceBooleanData("keyUsePushNotiEtiquetteTime", false);

			// The click event names the direction of the change: the off event when the stored
			// state was on.
			if (wasOn) {// true to false
				NClickTracker.getInstance().sendClick("sph.etioff");
			} else {// false to true
				NClickTracker.getInstance().sendClick("sph.etion");
			}

			// Offline, the checkbox is reset to wasOn, the old state, and nothing is saved.
			if (checkNetworkBeforeToggle(etiquetteCheckBox, wasOn, target)) {
				// isSave true stores the new flag locally and sends it through PushCoreAgent
				// before the views change.
				setEtiquetteUsed(!wasOn, true);
			}
			break;

		case R.id.kitkat_leveldown_noti_preview_round_corner:
			// preview
			wasOn = PushDataManager.getPreferenceBooleanData("keyUsePushNotiPreview", true);

			if (!wasOn) {// false to true
				NClickTracker.getInstance().sendClick("sph.preon");
			} else {// true to false
				NClickTracker.getInstance().sendClick("sph.preoff");
			}

			// The preview toggle saves at once, with no network check, unlike the etiquette
			// toggle.
			savePreviewOption(!wasOn, true);
			break;
		}
	}

	// ////////////////////////////////////////////////////////////////////
	// end checkbox listener.

	@Override
	protected void onPreferenceBound(PreferenceView view) {

		// Only the preview preference reacts to binding: its checkbox is set from the stored
		// value, default true, without saving.
		switch (view.getId()) {

		case R.id.kitkat_leveldown_noti_preview_round_corner:
			savePreviewOption(PushDataManager.getPreferenceBooleanData("keyUsePushNotiPreview", true), false);
			break;
		}
	}

	/**
	 * Formats milliseconds from midnight as an am or pm resource string followed by a two-digit
	 * hour and minute. Example: 82800000 gives hour 23, which is 12 or more, so the pm string is
	 * used and hour becomes 11, printing pm text then 11:00. Hours 0 and 12 both print as 00.
	 */
	public void setEtiquetteTimeText(boolean isStart, long time) {

		int hour = 0;
		boolean isAm = true;

		String form = null;
		String result = null;

		int minute = 0;

		int sign = (time < 0) ? -1 : (time == 0) ? 0 : 1;

		if (sign != 0) {
			hour = (int) (time / (long) (60 * 60 * 1000));
			minute = (int) ((time - (long) hour * (long) (60 * 60 * 1000)) / ((long) 60 * 1000));
		}

		if (hour >= 12) {
			isAm = false;
		} else {
			// hour : 0 ~ 11 AM
			isAm = true;
		}

		if (!isAm) {
			form = context.getString(R.string.pm);
			hour = hour - 12;
			// hour : 0 ~ 11 PM
		} else {
			form = context.getString(R.string.am);
		}

		result = String.format("%s %02d:%02d", form, hour, minute);

		if (isStart) {
			etiquetteStartText.setText(result);
		} else {
			etiquetteEndText.setText(result);
		}
	}

	/**
	 * isSave false only updates the views, as when restoring or applying fetched config. isSave
	 * true stores the flag locally, then either sets useYn to Y or N on the valid config and sends
	 * the whole time config, or sends the stored start and end times, defaults 82800000 and
	 * 28800000, with the flag.
	 */
	public void setEtiquetteUsed(boolean isUsed, boolean isSave) {
		if (isSave) {
			PushDataManager.setPreferenceBooleanData("keyUsePushNotiEtiquetteTime", isUsed);

			String useYn;
			
			if (pushConfigData != null && pushConfigData.timeConfig.isValid()) {
				if(isUsed) {
					useYn = "Y";
				} else {
					useYn = "N";
				}
				
				pushConfigData.timeConfig.useYn = useYn;
				PushCoreAgent.savePushEtiquetteTimeConfig(pushConfigData.timeConfig);
			} else {
				long startTime = PushDataManager.getPreferenceLongData("keyUsePushNotiEtiquetteStartTime", 82800000);
				long endTime = PushDataManager.getPreferenceLongData("keyUsePushNotiEtiquetteEndTime", 28800000);
				
				if(isUsed) {
					useYn = "Y";
				} else {
					useYn = "N";
				}
				
				PushCoreAgent.savePushEtiquetteTimeConfigData(startTime, endTime, useYn);
			}
		}

		// The time container, the divider and the checkbox follow isUsed, and every child of both
		// rows is enabled or disabled as well, not only the row containers.
		etiquetteContainer.setVisibility(isUsed ? View.VISIBLE : View.GONE);
		
		etiquettePreference.findViewById(R.id.preference_divider).setVisibility(isUsed ? View.VISIBLE : View.GONE);

		etiquetteCheckBox.setChecked(isUsed);

		etiquetteStartView.setEnabled(isUsed);
		etiquetteEndView.setEnabled(isUsed);

		int startVisibleCount = etiquetteStartView.getChildCount();
		int endVisibleCount = etiquetteEndView.getChildCount();

		for (int count = 0; count < startVisibleCount; count++) {
			etiquetteStartView.getChildAt(count).setEnabled(isUsed);
		}

		for (int count = 0; count < endVisibleCount; count++) {
			etiquetteEndView.getChildAt(count).setEnabled(isUsed);
		}

	}

	/**
	 * Sends a new start or end time while keeping the other time and the current flag, taken from
	 * the valid config if set and from stored preferences otherwise. Both rows are then disabled
	 * and the progress bar shown; this method does not re-enable them.
	 */
	public void saveEtiquetteTime(boolean isStart, long time) {
		if (pushConfigData != null && pushConfigData.timeConfig.isValid()) {
			if(isStart) {
				pushConfigData.timeConfig.startTime = time;
			} else {
				pushConfigData.timeConfig.endTime = time;
			}
			
			PushCoreAgent.savePushEtiquetteTimeConfig(pushConfigData.timeConfig);
		} else {
			String useYn;
			if (isStart) {
				long endTime = PushDataManager.getPreferenceLongData("keyUsePushNotiEtiquetteEndTime", 28800000);
				
				// The flag sent is the stored etiquette flag, default false, read at save time.
				if(PushDataManager.getPreferenceBooleanData("keyUsePushNotiEtiquetteTime", false)) {
					useYn = "Y";
				} else {
					useYn = "N";
				}
				
				PushCoreAgent.savePushEtiquetteTimeConfigData(time, endTime, useYn);
			} else {
				long startTime = PushDataManager.getPreferenceLongData("keyUsePushNotiEtiquetteStartTime", 82800000);
				
				if (PushDataManager.getPreferenceBooleanData("keyUsePushNotiEtiquetteTime", false)) {
					useYn = "Y";
				} else {
					useYn = "N";
				}
				
				PushCoreAgent.savePushEtiquetteTimeConfigData(startTime, time, useYn);
			}
		}
		
		// Disabling the rows blocks another picker until the activity handles the response and
		// turns them back on.
		etiquetteStartView.setEnabled(false);
		etiquetteEndView.setEnabled(false);

		etiquetteLoadingProgress.setVisibility(View.VISIBLE);
	}

	/**
	 * Mirrors setEtiquetteUsed: isSave false only sets the checkbox. With isSave true, a valid
	 * previewConfig gets useYn set and is sent whole, otherwise only the Y or N flag is sent, and
	 * the local preference is written in both cases.
	 */
	public void savePreviewOption(boolean preview, boolean isSave) {
		if (isSave) {
			if (pushConfigData != null && pushConfigData.previewConfig.isValid()) {
				String useYn;
				if(preview) {
					useYn = "Y";
				} else {
					useYn = "N";
				}
					
				pushConfigData.previewConfig.useYn = useYn;
				
				PushCoreAgent.savePushPreferencesConfig(pushConfigData.previewConfig);
			} else {
				if(preview) {
					PushCoreAgent.savePushPreferencesAllowYn("Y");
				} else {
					PushCoreAgent.savePushPreferencesAllowYn("N");
				}
			}
			
			PushDataManager.setPreferenceBooleanData("keyUsePushNotiPreview", preview);
		}
		
		// previewPreference is null until initViews runs, so a call before then only skips the
		// checkbox update.
		if (previewPreference != null) {
			previewPreference.checkBox.setChecked(preview);
		}
	}

	// ///////////////////////////////////////////////////////////////
	// utils
	// ///////////////////////////////////////////////////////////////

	public View getEtiquetteEndTime() {
		return etiquetteEndView;
	}

	public View getEtiquetteStartTime() {
		return etiquetteStartView;
	}

	/**
	 * Exposed so the activity can test whether a time save is pending and hide the bar when its
	 * answer arrives.
	 */
	public View getPushNotiEtiquetteTimeLoadingProgress() {
		return etiquetteLoadingProgress;
	}

	// ///////////////////////////////////////////////////////////////////////
	@Override
	public void onClick(View v) {
		// Both time rows share this listener; the view id chooses which picker opens.
		handleTimeRowClick(v, true);
	}

	@Override
	public View onCreateView(Context context, AttributeSet attrs) {
		// The panel builds its own content from this layout; initViews later looks up views inside
		// it.
		View view = inflateViewMaps(context, R.layout.settings_pushmessage_setting_panel);
		rootView = (ViewGroup) view;
		return view;
	}

	/**
	 * Only stores the reference; applyConfigData in the activity updates the views after calling
	 * this.
	 */
	public void setPushConfigAggregatorData(PushSettingsHolder pushConfigData) {
		this.pushConfigData = pushConfigData;

	}
}
