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
	/**
	 * Set in onCreate. The anonymous listeners reach it through the class.
	 */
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
	public SeekBar.OnSeekBarChangeListener batterySeekListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
			// The bar moves in steps of 5%: progress 7 shows and stores 35. onResume divides by 5
			// to restore it.
			batteryText.setText(i * 5 + " %");
			int i2 = batterySeekBar.getProgress() * 5;
			editor.putInt("battery", i2);
			editor.commit();
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	};

	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.back_button:
				onBackPressed();
				return;
			case R.id.llNormalMode:
				// Mode keys default to true, as in refreshModeIcons, so the first tap turns a mode
				// off. The key strings must match refreshModeIcons exactly.
				if (prefs.getBoolean("nomal", true)) {
					editor.putBoolean("nomal", false);
				} else {
					editor.putBoolean("nomal", true);
				}
				editor.commit();
				// break rather than return, so refreshModeIcons shows the new state.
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
				AppSettings settings2 = AppSettings.getInstance(this);
				int b = settings2.getScheduleStart();
				TimePickerDialog timePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
					@Override
					public final void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
						AppSettings settings = AppSettings.getInstance(AdvancedSettingsActivity.this);
						// Times are stored as hour*100+minute: 07:45 becomes 745 and is split back
						// with /100 and %100.
						settings.editor.putInt("dnd_start", (hourOfDay * 100) + minute);
						settings.editor.commit();
						String str = String.format("%02d", Integer.valueOf(hourOfDay));
						String str2 = String.format("%02d", Integer.valueOf(minute));
						TextView timeText = fromTimeText;
						timeText.setText(str + ":" + str2);
					}
				}, b / 100, b % 100, true);
				timePickerDialog.setTitle(getString(R.string.start_time));
				timePickerDialog.show();
				return;
			case R.id.tvTo:
				int c = settings.getScheduleEnd();
				TimePickerDialog timePickerDialog2 = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
					@Override
					public final void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
						AppSettings settings = AdvancedSettingsActivity.settings;
						settings.editor.putInt("dnd_stop", (hourOfDay * 100) + minute);
						settings.editor.commit();
						String str = String.format("%02d", Integer.valueOf(hourOfDay));
						String str2 = String.format("%02d", Integer.valueOf(minute));
						TextView timeText = toTimeText;
						timeText.setText(str + ":" + str2);

					}
				}, c / 100, c % 100, true);
				timePickerDialog2.setTitle(getString(R.string.end_time));
				timePickerDialog2.show();
				return;
			default:
				return;
		}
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


		// Mode 0 is MODE_PRIVATE. This file holds the mode toggles and the battery level;
		// AppSettings holds DND and the switches.
		prefs = getSharedPreferences("data_app", 0);
		editor = prefs.edit();

		findViewById(R.id.back_button).setOnClickListener(this);
		findViewById(R.id.tvBack).setOnClickListener(this);
		findViewById(R.id.tvFrom).setOnClickListener(this);
		findViewById(R.id.tvTo).setOnClickListener(this);

		// The time labels are also the click targets that open the pickers.
		toTimeText = (TextView) findViewById(R.id.tvTo);
		fromTimeText = (TextView) findViewById(R.id.tvFrom);
		disturbSwitch = (LabeledSwitch) findViewById(R.id.switch_disturb);
		batteryText = (TextView) findViewById(R.id.tvBatterySaver);
		screenOnSwitch = (LabeledSwitch) findViewById(R.id.switch_use_phone);

		disturbSwitch.setOnToggledListener(new ToggleListener() {
			@Override
			public void onToggled(final boolean isOn) {
				final AppSettings settings = AdvancedSettingsActivity.settings;
				settings.editor.putBoolean("dnd", isOn);
				settings.editor.commit();
				// Re-reads the stored flag, so the time rows follow what was saved.
				final boolean biz = AdvancedSettingsActivity.settings.isScheduleEnabled();
				AdvancedSettingsActivity.this.updateTimeViews(biz);
			}
		});

		fromTimeText.setOnClickListener(this);
		toTimeText.setOnClickListener(this);
		screenOnSwitch.setOnToggledListener(new ToggleListener() {
			@Override
			public void onToggled(boolean useCameraFlash) {
				AppSettings settings = AppSettings.getInstance(AdvancedSettingsActivity.this);
				settings.editor.putBoolean("DisableScreenOn", useCameraFlash);
				settings.editor.commit();
			}
		});
		batterySaverSwitch = (LabeledSwitch) findViewById(R.id.switch_battery);
		batterySaverSwitch.setOnToggledListener(new ToggleListener() {
			@Override
			public void onToggled(boolean useCameraFlash) {
				AppSettings settings = AppSettings.getInstance(AdvancedSettingsActivity.this);
				settings.editor.putBoolean("BATTERY_SAVER_MODE", useCameraFlash);
				settings.editor.commit();
			}
		});
		normalModeIcon = (ImageView) findViewById(R.id.ivNormalMode);
		vibrateModeIcon = (ImageView) findViewById(R.id.ivVibrateMode);
		silentModeIcon = (ImageView) findViewById(R.id.ivSilentMode);

		findViewById(R.id.llNormalMode).setOnClickListener(this);
		findViewById(R.id.llVibrateMode).setOnClickListener(this);
		findViewById(R.id.llSilentMode).setOnClickListener(this);

		batterySeekBar = (SeekBar) findViewById(R.id.sbBatterySaver);
		batterySeekBar.setOnSeekBarChangeListener(batterySeekListener);

		new AdManager();
		AdHelper.loadNativeAd(this, (ViewGroup) findViewById(R.id.my_template), findViewById(R.id.tv_ad_loading), 5);
	}

	@Override
	public final void onResume() {
		super.onResume();
		boolean isEnable = AppSettings.getInstance(this).preferences.getBoolean("DisableScreenOn", false);
		screenOnSwitch.setOn(isEnable);
		int h1 = settings.getScheduleStart();
		int fromHour = h1 / 100;
		int fromMinute = h1 % 100;
		// Zero-padded HH:mm, e.g. 930 shows as "09:30".
		fromTimeText.setText(String.format("%02d", Integer.valueOf(fromHour)) + ":" + String.format("%02d", Integer.valueOf(fromMinute)));
		int h2 = settings.getScheduleEnd();
		int toHour = h2 / 100;
		int toMinute = h2 % 100;
		toTimeText.setText(String.format("%02d", Integer.valueOf(toHour)) + ":" + String.format("%02d", Integer.valueOf(toMinute)));

		disturbSwitch.setOn(settings.isScheduleEnabled());
		// The switch and the time rows' enabled state both follow the stored DND flag.
		updateTimeViews(settings.isScheduleEnabled());
		refreshModeIcons();
		// With no stored value, progress starts at 0.
		batterySeekBar.setProgress(prefs.getInt("battery", 0) / 5);
		batterySaverSwitch.setOn(AppSettings.getInstance(this).isEnabled("BATTERY_SAVER_MODE"));

	}

	/**
	 * A key stored as false shows unchecked; a missing key shows checked.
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

	public final void updateTimeViews(final boolean disturb) {
		this.findViewById(R.id.tvFrom).setEnabled(disturb);
		this.findViewById(R.id.tvTo).setEnabled(disturb);
		// Disabled time rows are drawn at half opacity.
		final float alpha = disturb ? 1.0f : 0.5f;
		this.fromTimeText.setAlpha(alpha);
		this.toTimeText.setAlpha(alpha);
	}
}
