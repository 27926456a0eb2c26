/*
 * Settings screen for the blue light filter: a warm (kelvin) or darkness mode, each with its own
 * seek bar, and the auto-use condition with start and end time pickers. Each control change is
 * written at once through the manager's prefs by saveFilterChanges or saveAutoUseChanges, and sets
 * the sticky changed flag. While a seek bar is touched, an overlay is created so the user sees a
 * preview; when the finger lifts it is removed unless the filter is on. The back button and back
 * key both go through saveAndFinish, which settles the manual flag, refreshes the overlay and
 * returns RESULT_OK only if something changed.
 */
package com.nhn.android.search.lab.feature.night;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.nhn.android.search.R;
import com.nhn.android.search.lab.logging.LabLogManager;
import com.nhn.android.search.lab.logging.NightSettingLog;
import com.nhn.android.search.stats.NClickTracker;
import com.nhn.android.search.ui.common.EffectActivity;

/**
 * 블루라이트 필터 설정 액티비티
 */
public class BlueLightFilterSettingActivity extends EffectActivity implements View.OnClickListener {
							
	View backButton;

	RadioGroup modeGroup;
	SeekBar warmSeekBar;
	SeekBar darknessSeekBar;
	RadioGroup autoUseGroup;
	View timeControls;
	View startTimeButton;
	TextView startTimeText;
	View endTimeButton;
	TextView endTimeText;

	/**
	 * Times last written to prefs; the picked fields hold the dialog choices, and isTimeChanged
	 * compares the two sets.
	 */
	int savedStartHour = -1;
	int savedStartMin = -1;
	int savedEndHour = -1;
	int savedEndMin = -1;

	int pickedStartHour = -1;
	int pickedStartMin = -1;
	int pickedEndHour = -1;
	int pickedEndMin = -1;

	boolean filterEnabled = false;
	/**
	 * Set from the launch intent, then consumed once in onResume to show the restart dialog.
	 */
	boolean otherAppActive = false;
	BlueLightFilterPrefs filterPrefs;
	/**
	 * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL on a seek bar; it decides whether a
	 * progress change may create the overlay.
	 */
	boolean touching = false;
	/**
	 * OR of every save result so far; saveAndFinish reads it to choose RESULT_OK and send the log.
	 */
	boolean changed = false;

	/**
	 * currentAutoUse is the condition loaded when the screen opened; pendingAutoUse is the last
	 * one passed to saveAutoUseChanges.
	 */
	BlueLightFilterAutoUse currentAutoUse = null;
	BlueLightFilterAutoUse pendingAutoUse = null;

	private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Saves on every progress change, then refreshes the preview, creating the overlay
			// only while the bar is being touched.
			saveFilterChanges();
			if (touching) {
				applyFilter(true, true);
			} else {
				applyFilter(true, false);
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

		}
	};

	/**
	 * Returns false so the seek bar still gets the event and moves. Down creates the preview
	 * overlay, and up or cancel takes it away.
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touching = true;
				applyFilter(true, true);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				touching = false;
				applyFilter(false, false);
				break;
			}
			return false;
		}
	};

	/**
	 * With show, refreshes the existing overlay's color, creating one silently only when doCreate
	 * is set. Without show, removes the overlay only when the manager reports the filter off, so
	 * an active filter stays on screen.
	 */
	private void applyFilter(boolean show, boolean doCreate) {
		boolean on = BlueLightFilterManager.getInstance().isFilterOn();
		if (show) {
			BlueLightFilterView filterView = BlueLightFilterManager.getInstance().getFilterView();
			if (filterView == null && doCreate) {
				BlueLightFilterManager.getInstance().applyFilterSilently();
				filterView = BlueLightFilterManager.getInstance().getFilterView();
			}
			if (filterView != null) {
				filterView.refreshColor();
			}
		} else {
			if (!on) {
				BlueLightFilterManager.getInstance().removeFilter();
			}
		}
	}

	private void initAutoUseSection() {
		autoUseGroup = (RadioGroup) findViewById(R.id.bl_filter_auto_use_group);
		timeControls = findViewById(R.id.bl_filter_auto_use_time_controls);
		startTimeButton = findViewById(R.id.bl_filter_time_start_button);
		startTimeButton.setOnClickListener(clickListener);
		startTimeText = (TextView) findViewById(R.id.bl_filter_time_start_text);
		endTimeButton = findViewById(R.id.bl_filter_time_end_button);
		endTimeButton.setOnClickListener(clickListener);
		endTimeText = (TextView) findViewById(R.id.bl_filter_time_end_text);

		// The radio is checked before its listener is attached, so loading the stored condition
		// saves nothing.
		BlueLightFilterAutoUse filterAutoUse = filterPrefs.getAutoUse();
		currentAutoUse = filterAutoUse;
		int checkId = 0;
		boolean controlsEnabled = false;
		switch (filterAutoUse) {
			case Always:
				checkId = R.id.bl_filter_auto_use_always;
				controlsEnabled = false;
				break;
			case Dark:
				checkId = R.id.bl_filter_auto_use_dark;
				controlsEnabled = false;
				break;
			case Time:
				checkId = R.id.bl_filter_auto_use_time;
				controlsEnabled = true;
				break;
			case Manual:
				checkId = R.id.bl_filter_auto_use_manual;
				controlsEnabled = false;
				break;
		}
		autoUseGroup.check(checkId);

		autoUseGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Only the time option enables the time buttons.
				boolean enabled = false;
				if (checkedId == R.id.bl_filter_auto_use_time) {
					enabled = true;
				}
				setTimeControlsEnabled(enabled);
				saveAutoUseChanges();
				switch (checkedId) {
					case R.id.bl_filter_auto_use_always:
						NClickTracker.getInstance().sendClick("ngt.als");
						break;
					case R.id.bl_filter_auto_use_dark:
						NClickTracker.getInstance().sendClick("ngt.ard");
						break;
					case R.id.bl_filter_auto_use_time:
						NClickTracker.getInstance().sendClick("ngt.res");
						break;
					case R.id.bl_filter_auto_use_manual:
						NClickTracker.getInstance().sendClick("ngt.onoff");
						break;
				}
			}
		});
		// The getters fill unset times with defaults; copying the same values into saved and
		// picked makes isTimeChanged start out false.
		setTimeControlsEnabled(controlsEnabled);
		startTimeText.setText(filterAutoUse.getStartTimeString());
		this.savedStartHour = filterAutoUse.getStartHour();
		this.pickedStartHour = this.savedStartHour;
		this.savedStartMin = filterAutoUse.getStartMin();
		this.pickedStartMin = this.savedStartMin;
		endTimeText.setText(filterAutoUse.getEndTimeString());
		this.savedEndHour = filterAutoUse.getEndHour();
		this.pickedEndHour = this.savedEndHour;
		this.savedEndMin = filterAutoUse.getEndMin();
		this.pickedEndMin = this.savedEndMin;
	}

	private boolean isDarkModeChecked() {
		return modeGroup.getCheckedRadioButtonId() == R.id.bl_filter_darkness;
	}

	private boolean isTimeChanged() {
		return !(savedStartHour == pickedStartHour && savedStartMin == pickedStartMin
				&& savedEndHour == pickedEndHour && savedEndMin == pickedEndMin);
	}

	private boolean isWarmModeChecked() {
		return modeGroup.getCheckedRadioButtonId() == R.id.bl_filter_warm;
	}

	private void setupViews() {
		// Prefs are fetched first because the slider setup and all listeners read filterPrefs.
		filterPrefs = BlueLightFilterManager.getInstance().getPrefs();
		filterEnabled = filterPrefs.isActive();

		final boolean isFilterOn = filterEnabled;

		Intent intent = getIntent();
		if (intent != null) {
			if (intent.getBooleanExtra("extra_using_other_bl_app", false)) {
				otherAppActive = true;
			} else if (intent.getBooleanExtra("extra_on", false)) {

			}
		}

		backButton = findViewById(R.id.back_btn);
		backButton.setOnClickListener(this);

		final BlueLightFilter filter = filterPrefs.getFilter();

		modeGroup = (RadioGroup) findViewById(R.id.bl_filter_mode_group);
		warmSeekBar = (SeekBar) findViewById(R.id.bl_filter_warm_seekbar);
		darknessSeekBar = (SeekBar) findViewById(R.id.bl_filter_darkness_seekbar);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			warmSeekBar.setSplitTrack(false);
			darknessSeekBar.setSplitTrack(false);
		}

		{
			// Each slider starts from the stored filter when it is of that kind, otherwise from
			// the last remembered filter of its kind. The mode radio is checked before its
			// listener is attached, so setup saves nothing.
			BlueLightFilter kelvinFilter = filter.isKelvin() ? filter : BlueLightFilter.getKelvinFilter();
			initWarmthSlider(kelvinFilter);
			BlueLightFilter blackFilter = filter.isBlack() ? filter : BlueLightFilter.getBlackFilter();
			initDarknessSlider(blackFilter);
			if (filter.isKelvin()) {
				modeGroup.check(R.id.bl_filter_warm);
				warmSeekBar.setEnabled(true);
				darknessSeekBar.setEnabled(false);
			} else if (filter.isBlack()) {
				modeGroup.check(R.id.bl_filter_darkness);
				darknessSeekBar.setEnabled(true);
				warmSeekBar.setEnabled(false);
			}
		}

		modeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Saves before enabling sliders; buildSelectedFilter reads the newly checked mode.
				saveFilterChanges();
				switch (checkedId) {
					case R.id.bl_filter_warm:
						warmSeekBar.setEnabled(true);
						darknessSeekBar.setEnabled(false);
						applyFilter(true, false);
						NClickTracker.getInstance().sendClick("ngt.wrm");
						break;
					case R.id.bl_filter_darkness:
						darknessSeekBar.setEnabled(true);
						warmSeekBar.setEnabled(false);
						applyFilter(true, false);
						NClickTracker.getInstance().sendClick("ngt.drk");
						break;
				}
			}
		});

		initAutoUseSection();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.back_btn:
				exitScreen();
				break;
		}
	}

	@Override
	protected boolean onBackKeyPressed() {
		exitScreen();
		return true;
	}

	private void exitScreen() {
		saveAndFinish();
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// -1 stays for any other view, which skips the dialog. The dialog is opened in 12-hour
			// style with the picked time, and targetTimeViewId records which button asked so
			// onTimeSet knows what to update.
			int hour = -1;
			int min = -1;

			String clickCode = null;
			switch (v.getId()) {
				case R.id.bl_filter_time_start_button:
					hour = pickedStartHour;
					min = pickedStartMin;
					clickCode = "ngt.stime";
					break;
				case R.id.bl_filter_time_end_button:
					hour = pickedEndHour;
					min = pickedEndMin;
					clickCode = "ngt.etime";
					break;
			}

			if (hour >= 0 && min >= 0) {
				targetTimeViewId = v.getId();
				TimePickerDialog dialog = new TimePickerDialog(BlueLightFilterSettingActivity.this, timeSetListener, hour, min, false);
				dialog.show();
			}

			if (clickCode != null) {
				NClickTracker.getInstance().sendClick(clickCode);
			}
		}
	};
	private int targetTimeViewId = 0;

	private TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			// Updates the label and picked time for the requesting button, clears the target, then
			// saves; the new picked value now differs from saved, so saveAutoUseChanges writes it.
			switch (targetTimeViewId) {
				case R.id.bl_filter_time_start_button:
					startTimeText.setText(BlueLightFilterAutoUse.makeTimeString(hourOfDay, minute));
					pickedStartHour = hourOfDay;
					pickedStartMin = minute;
					break;
				case R.id.bl_filter_time_end_button:
					endTimeText.setText(BlueLightFilterAutoUse.makeTimeString(hourOfDay, minute));
					pickedEndHour = hourOfDay;
					pickedEndMin = minute;
					break;
			}
			targetTimeViewId = 0;

			saveAutoUseChanges();
		}
	};

	private void setDarknessProgress(int darkness) {
		// Progress 0..40 maps to a darkness percent of 20..60; for example, 35% gives progress 15,
		// and getDarkValue reverses it.
		darknessSeekBar.setProgress(darkness - 20);
	}

	private void initDarknessSlider(BlueLightFilter filter) {
		int darkness = filter.getPercent();

		darknessSeekBar.setMax(40); // 20 ~ 60

		setDarknessProgress(darkness);

		darknessSeekBar.setOnSeekBarChangeListener(seekBarListener);

		darknessSeekBar.setOnTouchListener(touchListener);
	}

	private void setTimeControlsEnabled(boolean enabled) {
		timeControls.setEnabled(enabled);
		startTimeButton.setEnabled(enabled);
		endTimeButton.setEnabled(enabled);
	}

	private void setWarmthProgress(int warmth) {
		// Progress 0..1700 maps in reverse to 3500..1800 K, so moving right makes the filter
		// warmer; for example, 2700 K gives progress 800, and getWarmValue reverses it.
		warmSeekBar.setProgress(3500 - warmth);
	}

	private void initWarmthSlider(BlueLightFilter filter) {
		int warmth = filter.getKelvin();

		warmSeekBar.setMax(1700); // 3500 - 1800

		setWarmthProgress(warmth);

		warmSeekBar.setOnSeekBarChangeListener(seekBarListener);

		warmSeekBar.setOnTouchListener(touchListener);
	}

	/**
	 * Returns null when neither mode radio is checked.
	 */
	private BlueLightFilter buildSelectedFilter() {
		BlueLightFilter filter = null;

		if (isWarmModeChecked()) {
			filter = buildWarmFilter();
		} else if (isDarkModeChecked()) {
			filter = buildDarkFilter();
		}

		return filter;
	}

	private BlueLightFilter buildWarmFilter() {
		if (warmSeekBar != null) {
			return new BlueLightFilter(getWarmValue());
		}
		return null;
	}

	private BlueLightFilter buildDarkFilter() {
		if (darknessSeekBar != null) {
			// Darkness filter uses an opaque black color with the slider's percent.
			return new BlueLightFilter(getDarkValue(), 0xFF000000);
		}
		return null;
	}

	private int getWarmValue() {
		return 3500 - warmSeekBar.getProgress();
	}

	private int getDarkValue() {
		return 20 + darknessSeekBar.getProgress();
	}

	private BlueLightFilterAutoUse getSelectedAutoUse() {
		BlueLightFilterAutoUse selUse;

		// For Time, the picked times are written into the shared Time constant before it is
		// returned; if nothing is checked, the default condition is used.
		switch (autoUseGroup.getCheckedRadioButtonId()) {
			case R.id.bl_filter_auto_use_time:
				selUse = BlueLightFilterAutoUse.Time;
				selUse.setStartTime(pickedStartHour, pickedStartMin);
				selUse.setEndTime(pickedEndHour, pickedEndMin);
				break;
			case R.id.bl_filter_auto_use_always:
				selUse = BlueLightFilterAutoUse.Always;
				break;
			case R.id.bl_filter_auto_use_dark:
				selUse = BlueLightFilterAutoUse.Dark;
				break;
			case R.id.bl_filter_auto_use_manual:
				selUse = BlueLightFilterAutoUse.Manual;
				break;
			default:
				selUse = BlueLightFilterAutoUse.DEFAULT_AUTOUSE;
				break;
		}

		return selUse;
	}

	/**
	 * 필터값이 수정되면 필터 설정을 저장한다.
	 * @return 변경되었는지 여부 확인하여 저장
	 */
	private boolean saveFilterChanges() {
		// Stores the selected filter only if it does not match the stored one. The other slider's
		// value is also kept as that kind's remembered filter, so switching modes later restores
		// it.
		boolean check = false;

		BlueLightFilter originFilter = filterPrefs.getFilter();
		BlueLightFilter filter = buildSelectedFilter();
		if (!originFilter.matches(filter)) {
			filterPrefs.setFilter(filter);
			check = true;
		}

		if (filter.isKelvin()) {
			BlueLightFilter.setBlackFilter(buildDarkFilter());
		} else if (filter.isBlack()) {
			BlueLightFilter.setKelvinFilter(buildWarmFilter());
		}

		changed = changed || check;

		return check;
	}

	private boolean saveAutoUseChanges() {
		boolean check = false;

		// Saves when the condition differs or the picked times differ from saved. Syncing saved to
		// picked afterwards keeps a repeated identical call from writing again. Choosing Time also
		// sets the prefs' time-changed flag, and any save asks the manager to check the top
		// package again.
		BlueLightFilterAutoUse originFilterAutoUse = filterPrefs.getAutoUse();
		BlueLightFilterAutoUse filterAutoUse = getSelectedAutoUse();
		pendingAutoUse = filterAutoUse;

		if (!originFilterAutoUse.equals(filterAutoUse) || (isTimeChanged())) {
			filterPrefs.setAutoUse(filterAutoUse);
			savedStartHour = pickedStartHour;
			savedStartMin = pickedStartMin;
			savedEndHour = pickedEndHour;
			savedEndMin = pickedEndMin;

			if (BlueLightFilterAutoUse.Time.equals(filterAutoUse)) {
				BlueLightFilterManager.getInstance().getPrefs().setTimeChanged(true);
			}
			check = true;
		}

		if (check) {
			BlueLightFilterManager.getInstance().checkTopPackage();
		}

		changed = changed || check;

		return check;
	}

	private void showRestartDialog() {
		if (this == null || this.isFinishing()) {
			return;
		}

		// Both buttons only close the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setMessage(R.string.bl_filter_restart_message);

		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.show();
	}

	private void saveAndFinish() {
		// If the screen opened in Manual and another condition was picked, the shared Manual
		// constant's on flag is cleared, so Manual starts off if chosen later. The manager then
		// checks the top package again and the overlay color is refreshed before finishing.
		if (currentAutoUse != null && currentAutoUse == BlueLightFilterAutoUse.Manual) {
			if (pendingAutoUse != null && pendingAutoUse != BlueLightFilterAutoUse.Manual) {
				currentAutoUse.setManuallyOn(false);
			}
		}

		BlueLightFilterManager.getInstance().checkTopPackage();

		BlueLightFilterView filterView = BlueLightFilterManager.getInstance().getFilterView();
		if (filterView != null) {
			filterView.refreshColor();
		}

		if (changed) {
			setResult(RESULT_OK);
			NightSettingLog l = new NightSettingLog();
			LabLogManager.getInstance().send(l);
		}
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before setupViews looks up its views.
		setContentView(R.layout.bl_filter_settings);

		setupViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Cleared before showing, so the dialog appears only on the first resume.
		if (otherAppActive) {
			otherAppActive = false;
			showRestartDialog();
		}
	}

}
