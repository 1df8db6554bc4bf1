/*
 * Builds the home screen where the user turns flash alerts on or off, toggles call and
 * notification alerts, sets the flash on-length, runs a test flash and picks a flash type.
 * onCreate opens the "data_app" preferences and registers a phone-state receiver, and it must run
 * before onCreateView because the view code reads those preferences at once. onCreateView checks
 * that each required view exists, builds the binding, wires the listeners and restores the saved
 * state, and onResume restores it again. The master flag "flash_alert_2" decides whether llControl
 * is dimmed and disabled. MainSwitchListener reaches back into the binding and the public helpers
 * here to apply the same rule.
 */
package com.rallatix.torch.light.flashlight.flashalert.ui.home;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.rallatix.torch.light.flashlight.flashalert.AdvancedSettingsActivity;
import com.rallatix.torch.light.flashlight.flashalert.MainActivity;
import com.rallatix.torch.light.flashlight.flashalert.R;
import com.rallatix.torch.light.flashlight.flashalert.libs.listener.CallEvent;
import com.rallatix.torch.light.flashlight.flashalert.libs.services.NotificationService;
import com.rallatix.torch.light.flashlight.flashalert.ui.ManagerAppsActivity;
import com.github.angads25.toggle.widget.LabeledSwitch;
import com.google.firebase.analytics.FirebaseAnalytics;

import ads.AdHelper;

import databinding.FragmentHomeBinding;

import dialogs.FlashTypeDialog;

import app.flashlight.FlashlightController;

import interfaces.FlashTypeListener;

import config.AppSettings;

import util.NotificationServiceHelper;

import toggle.ToggleListener;

import viewmodel.HomeViewModel;

import views.ViewFinder;

public class HomeFragment extends Fragment implements FlashTypeListener {

    /**
     * Static, so every instance shares it, and each onCreate reassigns it.
     */
    public static SharedPreferences sharedPrefs;

    /**
     * Null after onDestroyView, so any method that touches it may run only while the view exists.
     */
    public FragmentHomeBinding binding;

    /**
     * Cached copy of "flash_alert_2", refreshed by isFlashOn and saveFlashOn.
     */
    public boolean flashOn;
    /**
     * The most recent test run. The seek bar writes new lengths into it, and onStop turns it off.
     */
    public FlashlightController flashTestTask;
    /**
     * Counts presses of the test button, starting at 1. With adInterval 3, the third, sixth, ninth
     * and later multiples show an interstitial.
     */
    public int testClickCount = 1;
    public int adInterval = 3;
    public SharedPreferences.Editor prefsEditor;

    /**
     * On-length in milliseconds, a multiple of 50 when it is set from the seek bar.
     */
    public int onDuration;

    public SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            try {
                switch (seekBar.getId()) {
                    case R.id.sbOnLength:
                        if (flashTestTask != null) {
                            // Progress is zero-based, so progress 2 gives (2+1)*50 = 150 ms, and
                            // the lowest step is 50 ms.
                            flashTestTask.onDuration = (progress + 1) * 50;
                        }
                        int onDurationProgress = (progress + 1) * 50;
                        binding.tvTime.setText(onDurationProgress + " ms");
                        onDuration = onDurationProgress;
                        // commit writes at once, so the next test press reads the new "sms_on"
                        // value back.
                        prefsEditor.putInt("sms_on", onDuration);
                        prefsEditor.commit();
                        break;

                    default:
                        // do nothing
                }
            } catch (Exception e) {
                // do nothing
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // do nothing
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // do nothing
        }
    };

    /**
     * Pushes the stored state into the views. The call switch defaults to on, and the notification
     * switch follows AppSettings with a default of off. A missing "sms_on" gives 150 ms.
     */
    public final void restoreSwitchStates() {
        binding.switchMain.setOn(isFlashOn());
        binding.switchIncoming.setOn(sharedPrefs.getBoolean("call", true));
        binding.switchNotification.setOn(AppSettings.getInstance(getActivity()).preferences.getBoolean(
                "notification", false));

        binding.sbOnLength.setSplitTrack(false);
        onDuration = sharedPrefs.getInt("sms_on", 150);
        // Reverses the seek bar formula: 150 / 50 - 1 = 2. A stored value that is not a multiple
        // of 50 truncates, so 175 also gives 2.
        binding.sbOnLength.setProgress((onDuration / 50) - 1);
        binding.tvTime.setText(onDuration + " ms");

        if (isFlashOn()) {
            binding.llControl.setAlpha(1.0f);
            setViewTreeEnabled(binding.llControl, true);
        } else {
            binding.llControl.setAlpha(0.5f);
            setViewTreeEnabled(binding.llControl, false);
        }

        // The flash type position lives in a separate "my_prefs" file, not in sharedPrefs. A
        // missing value gives 0, shown as continuous.
        SharedPreferences prefs = getActivity().getSharedPreferences("my_prefs", Context.MODE_PRIVATE);
        setFlashTypeLabel(prefs.getInt("flash_type_selected_position", 0));
    }

    /**
     * Reads the preference on every call instead of trusting the cached field, so another screen's
     * change shows up here.
     */
    public final boolean isFlashOn() {
        flashOn = sharedPrefs.getBoolean("flash_alert_2", false);
        Log.d("TEST", "on off: " + flashOn);
        return flashOn;
    }

    /**
     * Flips the switch, persists the value, then dims or enables the controls. This is the same
     * sequence MainSwitchListener performs after its permission check.
     */
    public final void setFlashOn(boolean value) {
        binding.switchMain.setOn(value);
        saveFlashOn(value);

        if (value) {
            binding.llControl.setAlpha(1.0f);
            setViewTreeEnabled(binding.llControl, true);
            setTestControlsEnabled(true);
        } else {
            binding.llControl.setAlpha(0.5f);
            setViewTreeEnabled(binding.llControl, false);
            setTestControlsEnabled(false);
        }
        // Resyncs the notification switch with AppSettings, which keeps that setting apart from
        // sharedPrefs.
        binding.switchNotification.setOn(AppSettings.getInstance(getActivity()).preferences.getBoolean(
                "notification", false));
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        HomeViewModel viewModel = new ViewModelProvider(getViewModelStore(), getDefaultViewModelProviderFactory(),
                getDefaultViewModelCreationExtras()).get(HomeViewModel.class);

        // Inflated without attaching to the container. The root must be a ScrollView, because the
        // binding constructor casts it.
        View root = inflater.inflate(R.layout.fragment_home, container, false);
        // every view of the layout must be present; the id of the first missing one goes into the error
        int missingId = R.id.card_advanced_settings;
        // Each step records its id in missingId before looking it up. A break jumps past the block
        // to the throw, which then names the first view that was not found.
        lookup:
        {
            LinearLayout cardAdvancedSettings = (LinearLayout) ViewFinder.findChildById(R.id.card_advanced_settings, root);
            if (cardAdvancedSettings == null) {
                break lookup;
            }
            missingId = R.id.ll_control;
            LinearLayout llControl = (LinearLayout) ViewFinder.findChildById(R.id.ll_control, root);
            if (llControl == null) {
                break lookup;
            }
            missingId = R.id.llFlashlightType;
            LinearLayout llFlashlightType = (LinearLayout) ViewFinder.findChildById(R.id.llFlashlightType, root);
            if (llFlashlightType == null) {
                break lookup;
            }
            missingId = R.id.logout_icon;
            ImageView logoutIcon = (ImageView) ViewFinder.findChildById(R.id.logout_icon, root);
            if (logoutIcon == null) {
                break lookup;
            }
            missingId = R.id.logout_title;
            TextView logoutTitle = (TextView) ViewFinder.findChildById(R.id.logout_title, root);
            if (logoutTitle == null) {
                break lookup;
            }
            missingId = R.id.rlSelectApp;
            RelativeLayout rlSelectApp = (RelativeLayout) ViewFinder.findChildById(R.id.rlSelectApp, root);
            if (rlSelectApp == null) {
                break lookup;
            }
            missingId = R.id.sbOnLength;
            SeekBar sbOnLength = (SeekBar) ViewFinder.findChildById(R.id.sbOnLength, root);
            if (sbOnLength == null) {
                break lookup;
            }
            missingId = R.id.switch_incoming;
            LabeledSwitch switchIncoming = (LabeledSwitch) ViewFinder.findChildById(R.id.switch_incoming, root);
            if (switchIncoming == null) {
                break lookup;
            }
            missingId = R.id.switch_main;
            LabeledSwitch switchMain = (LabeledSwitch) ViewFinder.findChildById(R.id.switch_main, root);
            if (switchMain == null) {
                break lookup;
            }
            missingId = R.id.switch_notification;
            LabeledSwitch switchNotification = (LabeledSwitch) ViewFinder.findChildById(R.id.switch_notification, root);
            if (switchNotification == null) {
                break lookup;
            }
            missingId = R.id.tvFlashType;
            TextView tvFlashType = (TextView) ViewFinder.findChildById(R.id.tvFlashType, root);
            if (tvFlashType == null) {
                break lookup;
            }
            missingId = R.id.tvTestOn;
            TextView tvTestOn = (TextView) ViewFinder.findChildById(R.id.tvTestOn, root);
            if (tvTestOn == null) {
                break lookup;
            }
            missingId = R.id.tvTime;
            TextView tvTime = (TextView) ViewFinder.findChildById(R.id.tvTime, root);
            if (tvTime == null) {
                break lookup;
            }
            // Built only after all twelve lookups succeed, so none of its fields is null.
            binding = new FragmentHomeBinding((ScrollView) root, cardAdvancedSettings, llControl, llFlashlightType,
                    rlSelectApp, sbOnLength, switchIncoming, switchMain, switchNotification, tvFlashType, tvTestOn,
                    tvTime);

            // The master switch is handled in MainSwitchListener, which needs the permission check
            // and the stop dialog.
            binding.switchMain.setOnToggledListener(new MainSwitchListener(this));
            binding.switchIncoming.setOnToggledListener(new ToggleListener() {
                @Override
                public void onToggled(boolean on) {
                    // Only stores the flag. Nothing else on this screen reacts to it.
                    prefsEditor.putBoolean("call", on);
                    prefsEditor.commit();
                }
            });
            binding.switchNotification.setOnToggledListener(new ToggleListener() {
                @Override
                public void onToggled(boolean on) {
                    // Assumes the host activity is MainActivity, because of the cast below.
                    FragmentActivity activity = getActivity();
                    if (on) {
                        MainActivity mainActivity = (MainActivity) activity;
                        // turn notification on if enabled
                        if (NotificationServiceHelper.isNotificationAccessGranted(mainActivity)) {
                            AppSettings.getInstance(getActivity()).setNotificationEnabled(true);
                        } else { // open the notification access settings
                            Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                            mainActivity.startActivityForResult(intent, 200);
                        }
                    } else {
                        // Turning the switch off needs no access check.
                        AppSettings.getInstance(activity).setNotificationEnabled(false);
                    }
                }
            });

            // start the notification service if it isn't running yet
            if (!NotificationServiceHelper.isServiceRunning(getActivity(), NotificationService.class)
                    && NotificationServiceHelper.isNotificationAccessGranted(getActivity())) {
                NotificationServiceHelper.startService(getActivity());
            }

            // Restores before attaching the seek bar listener, so the setProgress call during
            // restore does not write "sms_on" back or touch a test task.
            restoreSwitchStates();
            binding.sbOnLength.setOnSeekBarChangeListener(seekBarListener);
            binding.tvTestOn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FirebaseAnalytics.getInstance(getActivity()).
                            logEvent("tvTestOn", null);

                    FragmentActivity activity = getActivity();
                    // Rereads the stored length rather than the field, so the stored value is used
                    // even if the field went stale.
                    onDuration = sharedPrefs.getInt("sms_on", 150);
                    // Each press builds a new controller and runs it on its own thread. A previous
                    // run is not stopped here, only replaced as the task that onStop turns off.
                    flashTestTask = FlashlightController.configure(activity, onDuration, 6);
                    Thread testThread = new Thread(flashTestTask);
                    testThread.start();
                    // The count is tested before it is incremented. The first press checks 1 % 3
                    // and shows no ad, and the third checks 3 % 3 and shows one.
                    if (testClickCount % adInterval == 0) {
                        FirebaseAnalytics.getInstance(getActivity()).
                                logEvent("tvTestOn_showAD", null);
                        AdHelper.showInterstitialAd(getActivity(), null);
                    }
                    testClickCount++;
                }
            });

            // Opens advanced settings and shows an interstitial on every press, with no counter.
            binding.cardAdvancedSettings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FirebaseAnalytics.getInstance(getActivity()).
                            logEvent("cardAdvancedSettings", null);

                    Intent settingsIntent = new Intent(getActivity(), AdvancedSettingsActivity.class);
                    startActivity(settingsIntent);

                    AdHelper.showInterstitialAd(getActivity(), null);
                }
            });

            binding.rlSelectApp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FirebaseAnalytics.getInstance(getActivity()).
                            logEvent("rlSelectApp", null);
                    // make sure notification access is granted
                    MainActivity mainActivity = (MainActivity) getActivity();
                    // The app picker needs notification access. Without it, this opens the same
                    // listener settings with the same request code 200 as the notification switch.
                    if (NotificationServiceHelper.isNotificationAccessGranted(mainActivity)) {
                        Intent intent = new Intent(getActivity(), ManagerAppsActivity.class);
                        startActivity(intent);

                        AdHelper.showInterstitialAd(getActivity(), null);
                    } else { // open the notification access settings
                        Intent settingsIntent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                        mainActivity.startActivityForResult(settingsIntent, 200);
                    }
                }
            });

            // click listener on flashlight type
            binding.llFlashlightType.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FirebaseAnalytics.getInstance(getActivity()).
                            logEvent("llFlashlightType", null);
                    // This fragment is the dialog's FlashTypeListener, and its setFlashTypeLabel
                    // updates the label under the "flashingType" tag.
                    FlashTypeDialog newFragment = new FlashTypeDialog();
                    Bundle args = new Bundle();
                    newFragment.setArguments(args);
                    newFragment.listener = HomeFragment.this;
                    newFragment.show(getFragmentManager(), "flashingType");
                }
            });
            return root;
        }
        // Reached only through a break. getResourceName turns the recorded id into a readable
        // resource name.
        throw new NullPointerException("Missing required view with ID: "
                .concat(root.getResources().getResourceName(missingId)));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateView, so sharedPrefs and prefsEditor exist before any view code uses
        // them. The CallEvent receiver is registered on each creation and removed in onDestroy.
        FragmentActivity activity = getActivity();
        // register Call Events
        activity.registerReceiver(callEvent, new IntentFilter("android.intent.action.PHONE_STATE"));
        // set up shared preferences
        sharedPrefs = activity.getSharedPreferences("data_app", Context.MODE_PRIVATE);
        // One editor is kept and reused by every listener, and each write commits immediately.
        prefsEditor = sharedPrefs.edit();
    }

    /**
     * Registered in onCreate and unregistered in onDestroy, so the receiver is live for the
     * fragment's whole life, not just while its view is shown.
     */
    public final CallEvent callEvent = new CallEvent();

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Must pair with the registration in onCreate. An unmatched unregister would throw.
        getActivity().unregisterReceiver(callEvent);
    }

    /**
     * Leaving the screen switches the light off and frees the cameras held by the last test run.
     * If no test has run, nothing happens.
     */
    @Override
    public final void onStop() {
        super.onStop();

        // ensure flash is off
        if (flashTestTask != null) {
            flashTestTask.running = true;
            flashTestTask.turnOff();
            flashTestTask.releaseCameras();
        }
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    /**
     * Stores the master flag. Any exception, such as a missing editor, is dropped, so a failed
     * save leaves the stored value as it was.
     */
    public final void saveFlashOn(boolean value) {
        try {
            flashOn = value;
            Log.d("TEST", "set on off: " + value);
            prefsEditor.putBoolean("flash_alert_2", value);
            prefsEditor.commit();
        } catch (Exception e) {
        }
    }

    // need to recursively go through all the views and enable/disable them
    public static void setViewTreeEnabled(View view, boolean value) {
        // Parent first, then each child depth-first, so a whole subtree ends up in one state.
        view.setEnabled(value);
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View child = viewGroup.getChildAt(i);
                setViewTreeEnabled(child, value);
            }
        }
    }

    /**
     * Sets the two alert switches explicitly and calls invalidate, so they redraw in their new
     * state right away.
     */
    public final void setTestControlsEnabled(boolean enabled) {
        binding.switchIncoming.setEnabled(enabled);
        binding.switchIncoming.invalidate();

        binding.switchNotification.setEnabled(enabled);
        binding.switchNotification.invalidate();
    }

    /**
     * Position 0 shows continuous and 1 shows rhythm. Any other value leaves the current label
     * unchanged.
     */
    @Override
    public final void setFlashTypeLabel(int which) {
        switch (which) {
            case 0:
                binding.tvFlashType.setText(getString(R.string.continuous));
                break;
            case 1:
                binding.tvFlashType.setText(getString(R.string.rhythm));
                break;
            default:
        }
    }

    /**
     * Rereads every setting when the screen returns from settings, app selection or a permission
     * prompt. Failures are dropped so the resume is not interrupted.
     */
    @Override
    public final void onResume() {
        super.onResume();
        try {
            restoreSwitchStates();
        } catch (Exception e) {
        }
    }
}
