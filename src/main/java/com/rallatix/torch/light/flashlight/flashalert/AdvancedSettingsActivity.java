/*
 * Settings screen that saves each change as soon as it is made and reloads every control in
 * onResume. Two stores are used: the static prefs and its editor hold the three mode toggles and
 * the battery level, and the AppSettings instance's editor holds the do-not-disturb flag and
 * window, the screen-on switch and the battery saver switch. onCreate must run first, because it
 * fills the static settings and prefs and every view field that the listeners and onResume use.
 * Schedule times are kept as one int, hour times 100 plus minute, and shown as HH:mm.
 */
package com.rallatix.torch.light.flashlight.flashalert;

import android.app.TimePickerDialog;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;

import com.rallatix.torch.light.flashlight.flashalert.libs.listener.CallEvent;
import com.github.angads25.toggle.widget.LabeledSwitch;

import ads.AdHelper;
import ads.AdManager;
import config.AppSettings;
import toggle.ToggleListener;

public class AdvancedSettingsActivity extends AppCompatActivity implements View.OnClickListener {
	public static AppSettings settings;
	public TextView toTimeText;
	public TextView fromTimeText;
	public LabeledSwitch disturbSwitch;
	public LabeledSwitch screenOnSwitch;
	public TextView batteryText;
	public SeekBar batterySeekBar;
	public LabeledSwitch batterySaverSwitch;
	public static SharedPreferences prefs;
	public SharedPreferences.Editor editor;
	public ImageView normalModeIcon;
	public ImageView vibrateModeIcon;
	public ImageView silentModeIcon;
	/**
	 * Progress moves in steps of five percent: progress 4 shows "20 %" and stores 20 under
	 * "battery", and onResume turns 20 back into progress 4. SeekBar also calls this for a
	 * setProgress that changes the value, so the restore in onResume commits the same value again.
	 */
	public SeekBar.OnSeekBarChangeListener batterySeekListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			batteryText.setText(progress * 5 + " %");
			editor.putInt("battery", batterySeekBar.getProgress() * 5);
			editor.commit();
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	};

	/**
	 * Only the three mode rows fall through to refreshModeIcons after the switch; back, the time
	 * fields and unknown views return early.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.back_button:
				onBackPressed();
				return;
			case R.id.llNormalMode:
				// Each mode flag counts as true when absent, so the first tap on a fresh install
				// turns it off.
				if (prefs.getBoolean("nomal", true)) {
					editor.putBoolean("nomal", false);
				} else {
					editor.putBoolean("nomal", true);
				}
				editor.commit();
				break;
			case R.id.llSilentMode:
				if (prefs.getBoolean("silent", true)) {
					editor.putBoolean("silent", false);
				} else {
					editor.putBoolean("silent", true);
				}
				editor.commit();
				break;
			case R.id.llVibrateMode:
				if (prefs.getBoolean("vibrate", true)) {
					editor.putBoolean("vibrate", false);
				} else {
					editor.putBoolean("vibrate", true);
				}
				editor.commit();
				break;
			case R.id.tvBack:
				onBackPressed();
				return;
			case R.id.tvFrom:
				// A stored start of 2230 opens the picker at 22:30 in 24-hour mode, and picking
				// 7:05 saves 705 under "dnd_start" and shows "07:05".
				int start = AppSettings.getInstance(this).getScheduleStart();
				TimePickerDialog timePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
					@Override
					public final void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
						AppSettings settings = AppSettings.getInstance(AdvancedSettingsActivity.this);
						settings.editor.putInt("dnd_start", (hourOfDay * 100) + minute);
						settings.editor.commit();
						String str = String.format("%02d", Integer.valueOf(hourOfDay));
						String str2 = String.format("%02d", Integer.valueOf(minute));
						fromTimeText.setText(str + ":" + str2);
					}
				}, start / 100, start % 100, true);
				timePickerDialog.setTitle(getString(R.string.start_time));
				timePickerDialog.show();
				return;
			case R.id.tvTo:
				// Works like the start picker but writes "dnd_stop", through the static settings
				// set in onCreate.
				int end = settings.getScheduleEnd();
				TimePickerDialog timePickerDialog2 = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
					@Override
					public final void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
						settings.editor.putInt("dnd_stop", (hourOfDay * 100) + minute);
						settings.editor.commit();
						String str = String.format("%02d", Integer.valueOf(hourOfDay));
						String str2 = String.format("%02d", Integer.valueOf(minute));
						toTimeText.setText(str + ":" + str2);

					}
				}, end / 100, end % 100, true);
				timePickerDialog2.setTitle(getString(R.string.end_time));
				timePickerDialog2.show();
				return;
			default:
				return;
		}
		// Redraws the check marks so the tapped row shows its new value.
		refreshModeIcons();
	}

	/** Registered on the application context in onCreate and removed in onDestroy. */
	public final CallEvent callEvent = new CallEvent();

	@Override
	public final void onDestroy() {
		super.onDestroy();
		getApplicationContext().unregisterReceiver(callEvent);
	}

	@Override
	public final void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_advanced_settings);
		getApplicationContext().registerReceiver(callEvent, new IntentFilter("android.intent.action.PHONE_STATE"));
		settings = AppSettings.getInstance(this);


		// This file holds the mode toggles and the battery level; AppSettings holds DND and the
		// switches.
		prefs = getSharedPreferences("data_app", MODE_PRIVATE);
		// This one editor is reused for every commit to prefs.
		editor = prefs.edit();

		findViewById(R.id.back_button).setOnClickListener(this);
		findViewById(R.id.tvBack).setOnClickListener(this);
		findViewById(R.id.tvFrom).setOnClickListener(this);
		findViewById(R.id.tvTo).setOnClickListener(this);

		toTimeText = findViewById(R.id.tvTo);
		fromTimeText = findViewById(R.id.tvFrom);
		disturbSwitch = findViewById(R.id.switch_disturb);
		batteryText = findViewById(R.id.tvBatterySaver);
		screenOnSwitch = findViewById(R.id.switch_use_phone);

		// After the flag is stored, the time fields are enabled or dimmed by the schedule state
		// read back from settings, not by isOn directly.
		disturbSwitch.setOnToggledListener(new ToggleListener() {
			@Override
			public void onToggled(final boolean isOn) {
				settings.editor.putBoolean("dnd", isOn);
				settings.editor.commit();
				updateTimeViews(settings.isScheduleEnabled());
			}
		});

		fromTimeText.setOnClickListener(this);
		toTimeText.setOnClickListener(this);
		screenOnSwitch.setOnToggledListener(new ToggleListener() {
			@Override
			public void onToggled(boolean isOn) {
				AppSettings settings = AppSettings.getInstance(AdvancedSettingsActivity.this);
				settings.editor.putBoolean("DisableScreenOn", isOn);
				settings.editor.commit();
			}
		});
		batterySaverSwitch = findViewById(R.id.switch_battery);
		batterySaverSwitch.setOnToggledListener(new ToggleListener() {
			@Override
			public void onToggled(boolean isOn) {
				AppSettings settings = AppSettings.getInstance(AdvancedSettingsActivity.this);
				settings.editor.putBoolean("BATTERY_SAVER_MODE", isOn);
				settings.editor.commit();
			}
		});
		normalModeIcon = findViewById(R.id.ivNormalMode);
		vibrateModeIcon = findViewById(R.id.ivVibrateMode);
		silentModeIcon = findViewById(R.id.ivSilentMode);

		findViewById(R.id.llNormalMode).setOnClickListener(this);
		findViewById(R.id.llVibrateMode).setOnClickListener(this);
		findViewById(R.id.llSilentMode).setOnClickListener(this);

		batterySeekBar = findViewById(R.id.sbBatterySaver);
		batterySeekBar.setOnSeekBarChangeListener(batterySeekListener);

		new AdManager();
		AdHelper.loadNativeAd(this, (ViewGroup) findViewById(R.id.my_template), findViewById(R.id.tv_ad_loading), 5);
	}

	@Override
	public final void onResume() {
		super.onResume();
		// The screen-on switch shows off when "DisableScreenOn" was never stored.
		boolean isEnable = AppSettings.getInstance(this).preferences.getBoolean("DisableScreenOn", false);
		screenOnSwitch.setOn(isEnable);
		// The stored int is split back into hour and minute, so 705 gives 7 and 5 and shows as
		// "07:05".
		int start = settings.getScheduleStart();
		int fromHour = start / 100;
		int fromMinute = start % 100;
		fromTimeText.setText(String.format("%02d", Integer.valueOf(fromHour)) + ":" + String.format("%02d", Integer.valueOf(fromMinute)));
		int end = settings.getScheduleEnd();
		int toHour = end / 100;
		int toMinute = end % 100;
		toTimeText.setText(String.format("%02d", Integer.valueOf(toHour)) + ":" + String.format("%02d", Integer.valueOf(toMinute)));

		// The switch and the time fields both come from the same isScheduleEnabled value, so they
		// stay in step.
		disturbSwitch.setOn(settings.isScheduleEnabled());
		updateTimeViews(settings.isScheduleEnabled());
		refreshModeIcons();
		// With no stored "battery", the bar starts at progress 0.
		batterySeekBar.setProgress(prefs.getInt("battery", 0) / 5);
		batterySaverSwitch.setOn(AppSettings.getInstance(this).isEnabled("BATTERY_SAVER_MODE"));

	}

	/**
	 * Missing flags count as true, the same default onClick uses, so a fresh install shows all
	 * three rows checked.
	 */
	public final void refreshModeIcons() {
		if (prefs.getBoolean("nomal", true)) {
			normalModeIcon.setImageResource(R.drawable.ic_check);
		} else {
			normalModeIcon.setImageResource(R.drawable.ic_uncheck);
		}

		if (prefs.getBoolean("vibrate", true)) {
			vibrateModeIcon.setImageResource(R.drawable.ic_check);
		} else {
			vibrateModeIcon.setImageResource(R.drawable.ic_uncheck);
		}

		if (prefs.getBoolean("silent", true)) {
			silentModeIcon.setImageResource(R.drawable.ic_check);
		} else {
			silentModeIcon.setImageResource(R.drawable.ic_uncheck);
		}
	}

	/**
	 * findViewById returns the same views held in fromTimeText and toTimeText; when disturb is
	 * false they take no clicks and are drawn at half opacity.
	 */
	public final void updateTimeViews(final boolean disturb) {
		this.findViewById(R.id.tvFrom).setEnabled(disturb);
		this.findViewById(R.id.tvTo).setEnabled(disturb);
		final float alpha = disturb ? 1.0f : 0.5f;
		this.fromTimeText.setAlpha(alpha);
		this.toTimeText.setAlpha(alpha);
	}
}
