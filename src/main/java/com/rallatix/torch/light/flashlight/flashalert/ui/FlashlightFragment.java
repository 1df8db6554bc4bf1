/*
 * Drives the flashlight screen: a power button toggles the light, a compass shows the current
 * heading as text, and four tiles pin a home-screen shortcut, open the camera or screen-light
 * activities, or pick a light mode. The power button's image serves as the on/off state:
 * toggleFlashlight reads it, stores KEY_FLASHLIGHT and calls applyTorch. applyTorch first stops
 * the torch, then starts or stops the behaviour chosen by the mode field, using the controller,
 * sound meter and main-thread scheduler built in onCreateView. The mode field is set from saved
 * preferences on resume and from the mode dialog through onModeSelected, which relights the torch
 * when KEY_FLASHLIGHT is on. onStop turns everything off and clears KEY_FLASHLIGHT, and a phone
 * state receiver stays registered from onCreate to onDestroy.
 */
package com.rallatix.torch.light.flashlight.flashalert.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.hardware.SensorEvent;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.drawable.IconCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import io.reactivex.exceptions.Exceptions;

import com.rallatix.torch.light.flashlight.flashalert.CameraActivity;
import com.rallatix.torch.light.flashlight.flashalert.MainActivity;
import com.rallatix.torch.light.flashlight.flashalert.MyApplication;
import com.rallatix.torch.light.flashlight.flashalert.R;
import com.rallatix.torch.light.flashlight.flashalert.ScreenActivity;
import com.rallatix.torch.light.flashlight.flashalert.libs.listener.CallEvent;
import com.google.firebase.analytics.FirebaseAnalytics;

import edu.arbelkilani.compass.Compass;
import edu.arbelkilani.compass.CompassListener;

import java.text.DecimalFormat;
import java.util.concurrent.TimeUnit;

import ads.AdHelper;

import databinding.FlashlightBinding;

import io.reactivex.android.schedulers.AndroidSchedulers;

import modes.ModeMapper;

import app.flashlight.FlashlightController;

import sound.SoundMeter;
import sound.SoundMeterObserver;

import config.AppSettings;

import listeners.FlashTypeListener;

import dialogs.ModeDialogFragment;

import shortcuts.ShortcutBuilder;
import androidx.core.content.pm.ShortcutManagerCompat;

import androidx.core.content.PermissionChecker;
import androidx.core.app.ActivityCompat;
import views.ViewFinder;

import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.observers.LambdaObserver;
import io.reactivex.internal.operators.observable.ObservableInterval;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.Scheduler;

/**
 * Acts as its own click listener for the four tiles and as the mode dialog's FlashTypeListener, so
 * tile taps and mode choices both land in this class.
 */
public class FlashlightFragment extends Fragment implements View.OnClickListener, FlashTypeListener {
    /**
     * Replaced with a new instance each time the threaded mode starts, so code must read this
     * field at the moment of use rather than keep an older reference.
     */
    public FlashlightController torchController;
    /**
     * Main-looper scheduler set in onCreateView; it has to exist before the SoundMeter is built
     * there, because the meter receives it.
     */
    public Scheduler scheduler;
    public SoundMeter soundMeter;
    public FlashlightBinding binding;
    /**
     * Raw mode code passed to ModeMapper.toIndex; 4 is the code for saved position 0 and for
     * dialog choice 0.
     */
    public int mode = 4;
    /**
     * Counts turn-offs only; starting at 4 with adInterval 6, the check in toggleFlashlight first
     * passes on the third turn-off (count 6), then on every sixth one after it (12, 18, ...).
     */
    public int pressCount = 4;
    public int adInterval = 6;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FirebaseAnalytics.getInstance(getActivity()).logEvent("FlashlightFragment", null);
        View view = inflater.inflate(R.layout.fragment_flashlight, container, false);
        // missingId always holds the id looked up last, so when a lookup returns null the
        // exception at the end names that view; for example, a missing llMode leaves it at
        // R.id.llMode.
        int missingId = R.id.buttonOnOff;
        ImageView buttonOnOff = (ImageView) ViewFinder.findChildById(R.id.buttonOnOff, view);
        if (buttonOnOff != null) {
            missingId = R.id.compass;
            Compass compass = (Compass) ViewFinder.findChildById(R.id.compass, view);
            if (compass != null) {
                missingId = R.id.llCamera;
                LinearLayout llCamera = (LinearLayout) ViewFinder.findChildById(R.id.llCamera, view);
                if (llCamera != null) {
                    missingId = R.id.llMode;
                    LinearLayout llMode = (LinearLayout) ViewFinder.findChildById(R.id.llMode, view);
                    if (llMode != null) {
                        missingId = R.id.llScreen;
                        LinearLayout llScreen = (LinearLayout) ViewFinder.findChildById(R.id.llScreen, view);
                        if (llScreen != null) {
                            missingId = R.id.llShortCut;
                            LinearLayout llShortCut = (LinearLayout) ViewFinder.findChildById(R.id.llShortCut, view);
                            if (llShortCut != null) {
                                missingId = R.id.tvCompassValue;
                                TextView tvCompassValue = (TextView) ViewFinder.findChildById(R.id.tvCompassValue, view);
                                if (tvCompassValue != null) {
                                    // The inflated root must be a RelativeLayout, or this cast
                                    // throws.
                                    RelativeLayout root = (RelativeLayout) view;
                                    binding = new FlashlightBinding(root, buttonOnOff, compass, llCamera, llMode,
                                            llScreen, llShortCut, tvCompassValue);

                                    // Initial controller, built with the stored on duration from
                                    // getOnDuration and a second argument of 0.
                                    torchController = FlashlightController.configure(getActivity(), getOnDuration(), 0);

                                    binding.compass.setListener(new CompassListener() {
                                        @Override
                                        public void onSensorChanged(SensorEvent event) {
                                            // Each sensor reading starts a fresh AsyncTask with
                                            // the event's first value; the text is built on a
                                            // background thread and set on the view in
                                            // onPostExecute.
                                            new CompassTask().execute(event.values[0]);
                                        }
                                    });

                                    // The main looper's scheduler is shared with the sound meter,
                                    // so it is built here before the SoundMeter below.
                                    Looper mainLooper = Looper.getMainLooper();
                                    if (mainLooper == null) {
                                        throw new NullPointerException("looper == null");
                                    }
                                    scheduler = AndroidSchedulers.from(mainLooper);
                                    binding.buttonOnOff.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            FirebaseAnalytics.getInstance(getActivity()).logEvent("buttonOnOff_click", null);
                                            MainActivity activity = (MainActivity) getActivity();
                                            // The host must be MainActivity; until all its
                                            // required permissions are granted, a tap only
                                            // requests them with request code 10 and leaves the
                                            // light unchanged.
                                            if (!activity.hasAllPermissions()) {
                                                activity.requestPermissions(activity.requiredPermissions.toArray(new String[0]), 10);
                                            } else {
                                                toggleFlashlight();
                                            }
                                        }
                                    });

                                    binding.llShortCut.setOnClickListener(this);
                                    binding.llCamera.setOnClickListener(this);
                                    binding.llScreen.setOnClickListener(this);
                                    binding.llMode.setOnClickListener(this);


                                    soundMeter = new SoundMeter(scheduler, getActivity());
                                    // A set app-wide autoFlashlight flag triggers one simulated
                                    // tap, which goes through the same permission check as a real
                                    // one; clearing the flag afterwards means only this view
                                    // creation lights up.
                                    if (MyApplication.autoFlashlight) {
                                        binding.buttonOnOff.performClick();
                                    }
                                    MyApplication.autoFlashlight = false;
                                    return root;
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when one of the seven lookups above returned null.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(missingId)));
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    /**
     * One task runs per compass event; results arriving while paused is true are dropped.
     */
    public final class CompassTask extends AsyncTask<Float, Float, String> {

        @Override
        public final String doInBackground(Float... params) {
            // Math.round returns an int, so the value never carries a fraction: 123.6 becomes 124
            // and later prints as "124".
            float currentDegree = Math.round(params[0]);

            return convertDegreesToText(currentDegree);
        }

        @Override
        public final void onPostExecute(String message) {
            super.onPostExecute(message);

            try {
                // After onDestroyView, binding is null, so a late result throws inside the try and
                // the catch only prints the trace.
                if (!paused && binding.tvCompassValue != null) {

                    binding.tvCompassValue.setText(message);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The band label is picked from 360 minus the input in 90-degree steps, (0,90], (90,180],
     * (180,270] and everything else, while the printed number is the input itself with a degree
     * sign and at most one decimal.
     */
    private String convertDegreesToText(double degrees) {

        degrees = -degrees;
        double rotation = degrees + 360.0;

        DecimalFormat df = new DecimalFormat("###.#");

        String directionText = "";

        if (rotation > 0.0 && rotation <= 90.0) {
            directionText = df.format(-degrees);//NE
            directionText = String.format("%s%s NE", directionText, "\u00b0");
        } else if (rotation > 90.0 && rotation <= 180.0) {
            directionText = df.format(-degrees);//ES
            directionText = String.format("%s%s ES", directionText, "\u00b0");
        } else if (rotation > 180.0 && rotation <= 270.0) {
            directionText = df.format(-degrees);//SW
            directionText = String.format("%s%s SW", directionText, "\u00b0");
        } else {
            directionText = df.format(-degrees);//WN
            directionText = String.format("%s%s WN", directionText, "\u00b0");
        }

        return directionText;
    }

    /**
     * Reads the "sms_on" entry of the "data_app" preferences, falling back to 150 when it is
     * absent; every FlashlightController.configure call in this class uses it.
     */
    public final int getOnDuration() {
        SharedPreferences dataApp = getActivity().getSharedPreferences("data_app", Context.MODE_PRIVATE);
        return dataApp.getInt("sms_on", 150);
    }

    /**
     * Maps the saved list position from "my_prefs" to a mode code: 0 to 4, 1 to 5 and 2 to 2; any
     * other stored value leaves mode as it is.
     */
    public final void restoreMode() {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("my_prefs", Context.MODE_PRIVATE);
        int selectedPosition = sharedPreferences.getInt("selected_position", 0);
        Log.e("MODe", "" + selectedPosition);
        switch (selectedPosition) {
            case 0:
                mode = 4;
                break;
            case 1:
                mode = 5;
                break;
            case 2:
                mode = 2;
                break;
            default:
        }
    }

    /**
     * The button image is the only on/off record used here: when it shows power_off the tap turns
     * the light on, otherwise it turns it off.
     */
    public final void toggleFlashlight() {
        Drawable poweroff = getResources().getDrawable(R.drawable.power_off, null);
        // Each load gives a new Drawable object, so the check compares their constant states
        // instead of the objects.
        if (binding.buttonOnOff.getDrawable().getConstantState() == poweroff.getConstantState()) {
            binding.buttonOnOff.setImageResource(R.drawable.power_on);

            AppSettings settings = AppSettings.getInstance(getActivity());
            // KEY_FLASHLIGHT is the flag onModeSelected checks before relighting after a mode
            // change.
            settings.editor.putBoolean("KEY_FLASHLIGHT", true);
            settings.editor.commit();

            applyTorch(true);

            Vibrator mVibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
            // VibrationEffect needs API 26; older devices use the plain duration call with 50 ms
            // instead of 200 ms.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mVibrator.vibrate(VibrationEffect.createOneShot(200, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                mVibrator.vibrate(50);
            }

        } else {
            AppSettings settings = AppSettings.getInstance(getActivity());
            settings.editor.putBoolean("KEY_FLASHLIGHT", false);
            settings.editor.commit();

            binding.buttonOnOff.setImageResource(R.drawable.power_off);

            applyTorch(false);

            // Only the turn-off branch reaches this check, and the count rises after it, so the ad
            // sequence follows the pressCount values.
            if (pressCount % adInterval == 0) {
                FirebaseAnalytics.getInstance(getActivity()).logEvent("buttonOnOff_showAD", null);

                AdHelper.showInterstitialAd(getActivity(), null);
            }
            pressCount++;
        }
    }

    /**
     * Every call first turns the controller off and releases its cameras, so each start begins
     * from a dark torch; desired then picks starting or stopping the behaviour for the index that
     * ModeMapper gives for mode.
     */
    public final void applyTorch(boolean desired) {
        torchController.running = true;
        torchController.turnOff();
        torchController.releaseCameras();

        // 1: sound-triggered, 3: steady light, 4: runs the controller on its own thread
        switch (ModeMapper.toIndex(mode)) {
            case 1:
                // Without RECORD_AUDIO this only requests it with request code 1234 and returns,
                // both when starting and when stopping.
                if (!hasRecordAudioPermission()) {
                    requestRecordAudioPermission();
                    return;
                }
                final SoundMeter modeSound = soundMeter;
                if (desired) {
                    // 8 kHz, mono, 16-bit PCM, with the smallest buffer size the device reports
                    // for that format. The recorder of an earlier start is released first.
                    if (modeSound.audioRecord != null) {
                        modeSound.audioRecord.release();
                    }
                    modeSound.bufferSize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO,
                            AudioFormat.ENCODING_PCM_16BIT);
                    modeSound.audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000,
                            AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, modeSound.bufferSize);
                    modeSound.audioRecord.startRecording();
                    // The tick counter and peak level start from zero on every start.
                    modeSound.tickCount = 0;
                    modeSound.peakLevel = 0;
                    Scheduler meterScheduler = modeSound.scheduler;
                    if (meterScheduler == null) {
                        throw new NullPointerException("scheduler is null");
                    }
                    // samples the microphone every 50 ms
                    ObservableInterval timer = new ObservableInterval(0L, 50L, TimeUnit.MILLISECONDS, meterScheduler);
                    // Each tick goes to a SoundMeterObserver for this meter; errors use RxJava's
                    // missing-handler default and completion does nothing.
                    SoundMeterObserver tick = new SoundMeterObserver(modeSound);
                    LambdaObserver<Long> subscriber = new LambdaObserver<>(tick, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer());
                    // Standard RxJava subscribe handling: a NullPointerException passes through, a
                    // fatal error is rethrown, and any other failure is reported to RxJavaPlugins
                    // and rethrown wrapped in a NullPointerException.
                    try {
                        timer.subscribe(subscriber);
                    } catch (NullPointerException e) {
                        throw e;
                    } catch (Throwable e) {
                        Exceptions.throwIfFatal(e);
                        RxJavaPlugins.onError(e);
                        NullPointerException wrapped = new NullPointerException("Actually not, but can't throw other exceptions due to RS");
                        wrapped.initCause(e);
                        throw wrapped;
                    }
                    // Kept so that the stop branch below and onStop can dispose the timer.
                    modeSound.subscription = subscriber;
                    // 32767 equals Short.MAX_VALUE, the largest sample of the 16-bit format opened
                    // above.
                    modeSound.applyLevel(32767);
                    return;
                }
                // Stopping sets the level to 0, disposes the timer and stops the recorder without
                // releasing it; the next start releases it.
                modeSound.applyLevel(0);
                if (modeSound.subscription != null) {
                    DisposableHelper.dispose(modeSound.subscription);
                }
                if (modeSound.audioRecord != null) {
                    modeSound.audioRecord.stop();
                }
                torchController.running = true;
                break;
            case 3:
                // Steady mode only turns the controller on; stopping breaks to the shared turn-off
                // at the end.
                if (desired) {
                    torchController.turnOn();
                    return;
                }
                torchController.running = true;
                break;
            case 4:
                if (desired) {
                    // Each start builds a new controller from the stored on duration and runs it on
                    // its own thread. The previous instance was already turned off and released at
                    // the top of this method.
                    torchController = FlashlightController.configure(getActivity(), getOnDuration(), 0);
                    // The controller runs as a Runnable and the thread is not kept, so later stops
                    // reach it only through the torchController field.
                    Thread t = new Thread(torchController);
                    t.start();
                    return;
                }
                break;
            default:
                // Unmapped indexes return without the final turn-off; the torch was already
                // stopped at the top.
                return;
        }

        // Shared stop path for the sound, steady and threaded cases.
        torchController.turnOff();
        torchController.releaseCameras();
    }

    private void requestRecordAudioPermission() {
        String[] permissions = {Manifest.permission.RECORD_AUDIO};
        ActivityCompat.requestPermissions(getActivity(), permissions, 1234);
    }

    private boolean hasRecordAudioPermission() {
        return PermissionChecker.checkSelfPermission(getActivity(),
                Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }


    /**
     * Dispatches on the clicked view's id; the power button has its own listener, so only the four
     * tiles arrive here.
     */
    @Override
    public final void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.llShortCut:
                FirebaseAnalytics.getInstance(getActivity()).logEvent("llShortCut_click", null);
                // When the launcher cannot pin shortcuts, the tap only shows the shortcut_error
                // toast.
                if (ShortcutManagerCompat.isRequestPinShortcutSupported(getActivity())) {
                    intent = new Intent(getActivity(), MainActivity.class);
                    // The shortcut reopens MainActivity in a cleared new task with AUTO_FLASHLIGHT
                    // set to true.
                    intent.putExtra("AUTO_FLASHLIGHT", true);
                    intent.setAction(Intent.ACTION_MAIN);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    ShortcutBuilder shortcut = new ShortcutBuilder();
                    shortcut.context = getActivity();
                    // A fixed id of "#1", so every pin request uses the same shortcut id.
                    shortcut.id = "#1";
                    shortcut.intents = new Intent[]{intent};
                    shortcut.label = getString(R.string.flashlight);
                    Context iconContext = getActivity();
                    shortcut.icon = IconCompat.createWithResource(iconContext.getResources(),
                            iconContext.getPackageName(), R.drawable.power_on);
                    // These checks test values set just above, so they pass as long as the
                    // flashlight string is non-empty and the one intent stays in place.
                    if (TextUtils.isEmpty(shortcut.label)) {
                        throw new IllegalArgumentException("Shortcut must have a non-empty label");
                    }
                    Intent[] shortcutIntents = shortcut.intents;
                    if (shortcutIntents == null || shortcutIntents.length == 0) {
                        throw new IllegalArgumentException("Shortcut must have an intent");
                    }
                    FragmentActivity hostActivity = getActivity();
                    // API 26 and up pin through ShortcutManager with no result callback; older
                    // versions that support pinning take the broadcast path below.
                    if (Build.VERSION.SDK_INT >= 26) {
                        hostActivity.getSystemService(ShortcutManager.class).requestPinShortcut(
                                shortcut.toShortcutInfo(), null);
                    } else if (ShortcutManagerCompat.isRequestPinShortcutSupported(hostActivity)) {
                        // legacy launchers take the shortcut through a broadcast
                        Intent installIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
                        Intent[] targets = shortcut.intents;
                        // Only the last intent of the array goes into the broadcast, which here is
                        // the single MainActivity intent.
                        installIntent.putExtra("android.intent.extra.shortcut.INTENT", targets[targets.length - 1])
                                .putExtra("android.intent.extra.shortcut.NAME", shortcut.label.toString());
                        IconCompat icon = shortcut.icon;
                        if (icon != null) {
                            Context context = shortcut.context;
                            // refresh the resource id of a resource icon from its full name
                            if (icon.mType == IconCompat.TYPE_RESOURCE) {
                                // A full resource name has the form package:type/name; for
                                // example, pkg:drawable/power_on splits into package pkg, type
                                // drawable and name power_on, which are then looked up again to
                                // get the current id.
                                String fullName = context.getResources().getResourceName(icon.getResId());
                                if (fullName != null) {
                                    if (fullName.contains(":")) {
                                        String typeAndName = fullName.split(":", -1)[1];
                                        String resType = typeAndName.split("/", -1)[0];
                                        String resName = typeAndName.split("/", -1)[1];
                                        String resPackage = fullName.split(":", -1)[0];
                                        // An entry name equal to this marker string is only
                                        // logged, and its id is left unchanged.
                                        if ("0_resource_name_obfuscated".equals(resName)) {
                                            Log.i("IconCompat",
                                                    "Found obfuscated resource, not trying to update resource id for it");
                                        } else {
                                            String appPackage = icon.getResPackage();
                                            Resources resources;
                                            // Icons from the "android" package resolve against
                                            // system resources; others resolve against the owning
                                            // app's resources, found even if that app is
                                            // uninstalled.
                                            if ("android".equals(appPackage)) {
                                                resources = Resources.getSystem();
                                            } else {
                                                PackageManager packageManager = context.getPackageManager();
                                                try {
                                                    ApplicationInfo applicationInfo = packageManager.getApplicationInfo(appPackage,
                                                            PackageManager.MATCH_UNINSTALLED_PACKAGES);
                                                    if (applicationInfo != null) {
                                                        resources = packageManager.getResourcesForApplication(applicationInfo);
                                                    } else {
                                                        resources = null;
                                                    }
                                                } catch (PackageManager.NameNotFoundException ex) {
                                                    Log.e("IconCompat",
                                                            String.format("Unable to find pkg=%s for icon", appPackage), ex);
                                                    resources = null;
                                                }
                                            }
                                            int identifier = resources.getIdentifier(resName, resType, resPackage);
                                            if (icon.mInt1 != identifier) {
                                                Log.i("IconCompat", "Id has changed for " + appPackage + " " + fullName);
                                                // mInt1 holds the resource id used below when
                                                // building the ICON_RESOURCE extra.
                                                icon.mInt1 = identifier;
                                            }
                                        }
                                    }
                                }
                            }
                            int iconType = icon.mType;
                            Bitmap bitmap;
                            // Resource icons go in as an ICON_RESOURCE extra built from a context
                            // for the icon's package, bitmap and adaptive bitmap icons go in as an
                            // ICON bitmap, and any other type throws.
                            if (iconType != IconCompat.TYPE_BITMAP) {
                                if (iconType == IconCompat.TYPE_RESOURCE) {
                                    try {
                                        installIntent.putExtra("android.intent.extra.shortcut.ICON_RESOURCE",
                                                Intent.ShortcutIconResource.fromContext(context.createPackageContext(
                                                        icon.getResPackage(), 0), icon.mInt1));
                                    } catch (PackageManager.NameNotFoundException ex) {
                                        throw new IllegalArgumentException("Can't find package " + icon.getResPackage(), ex);
                                    }
                                } else {
                                    if (iconType != IconCompat.TYPE_ADAPTIVE_BITMAP) {
                                        throw new IllegalArgumentException("Icon type not supported for intent shortcuts");
                                    }
                                    bitmap = icon.getBitmap();
                                    installIntent.putExtra("android.intent.extra.shortcut.ICON", bitmap);
                                }
                            } else {
                                bitmap = icon.getBitmap();
                                installIntent.putExtra("android.intent.extra.shortcut.ICON", bitmap);
                            }
                        }
                        hostActivity.sendBroadcast(installIntent);
                    }
                    FirebaseAnalytics.getInstance(getActivity()).logEvent("Create_shortcut", null);

                    return;
                }
                Toast.makeText(getActivity(), getString(R.string.shortcut_error), Toast.LENGTH_LONG).show();
                break;
            case R.id.llCamera:
                FirebaseAnalytics.getInstance(getActivity()).logEvent("llCamera_click", null);
                intent = new Intent(getActivity(), CameraActivity.class);
                startActivity(intent);
                break;
            case R.id.llScreen:
                FirebaseAnalytics.getInstance(getActivity()).logEvent("llScreen_click", null);
                intent = new Intent(getActivity(), ScreenActivity.class);
                startActivity(intent);
                break;
            case R.id.llMode:
                FirebaseAnalytics.getInstance(getActivity()).logEvent("llMode_click", null);
                ModeDialogFragment modeDialog = new ModeDialogFragment();
                modeDialog.setArguments(new Bundle());
                modeDialog.listener = this;
                // The dialog reports a choice back through the FlashTypeListener callback,
                // onModeSelected, that this fragment implements.
                modeDialog.show(getFragmentManager(), "mode");
                break;
            default:
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Turns off the light, then stops the sound meter whatever the mode. KEY_FLASHLIGHT and the
        // button are set to off, so onModeSelected does not relight and one tap relights after a
        // return.
        applyTorch(false);
        binding.buttonOnOff.setImageResource(R.drawable.power_off);
        SoundMeter modeSound = soundMeter;
        modeSound.applyLevel(0);
        if (modeSound.subscription != null) {
            DisposableHelper.dispose(modeSound.subscription);
        }
        if (modeSound.audioRecord != null) {
            modeSound.audioRecord.stop();
        }
        AppSettings settings = AppSettings.getInstance(getActivity());
        settings.editor.putBoolean("KEY_FLASHLIGHT", false);
        settings.editor.commit();

    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter intentFilter = new IntentFilter("android.intent.action.PHONE_STATE");
        // CallEvent is registered on the host activity for phone state broadcasts, until onDestroy.
        getActivity().registerReceiver(callEvent, intentFilter);

    }

    public final CallEvent callEvent = new CallEvent();

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; both use the same callEvent instance, so the
        // field must stay the same object between the two calls.
        getActivity().unregisterReceiver(callEvent);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // CompassTask reads this flag to drop heading updates while the fragment is not resumed.
        paused = true;
    }

    public boolean paused = false;

    @Override
    public final void onResume() {
        super.onResume();
        try {
            // Reloads mode on every resume, so the saved position takes effect each time the
            // fragment returns.
            restoreMode();
        } catch (Exception e) {
            // the current mode is kept
        }

        paused = false;
    }

    @Override
    public final void onModeSelected(int which) {
        // Choice 2 needs RECORD_AUDIO; without it the permission is requested and mode keeps its
        // old value.
        if (which == 2) {
            if (!hasRecordAudioPermission()) {
                requestRecordAudioPermission();
                return;
            }
        }
        // The light is stopped under the old mode before mode changes, so applyTorch stops what
        // the previous mode started.
        applyTorch(false);
        // Choices map 1 to 5, 2 to 2 and anything else to 4, the same codes restoreMode uses for
        // positions 1, 2 and 0.
        switch (which) {
            case 1:
                mode = 5;
                break;
            case 2:
                mode = 2;
                break;
            default:
                mode = 4;
                break;
        }

        // Relights only when KEY_FLASHLIGHT says the light was on; choice 0 waits 800 ms on a
        // Handler for the calling thread's looper, while the others start at once.
        if (AppSettings.getInstance(getActivity()).isEnabled("KEY_FLASHLIGHT")) {
            if (which == 0) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        applyTorch(true);
                    }
                }, 800);
            } else {
                applyTorch(true);
            }
        }

    }
}
