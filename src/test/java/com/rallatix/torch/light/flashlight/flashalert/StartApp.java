/*
 * Resolves the launcher activity through the package manager, then builds each activity in turn,
 * following the next started intent only while the current activity finishes itself. The last
 * activity reached is treated as the first real screen, and its view tree is walked depth-first to
 * print labels and switch states.
 */
package com.rallatix.torch.light.flashlight.flashalert;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.startup.InitializationProvider;
import com.github.angads25.toggle.widget.LabeledSwitch;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app on Robolectric from its launcher entry, follows the activities it opens and
 * prints what the first screen shows. Not a test: run it with mvn -B -ntp test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Robolectric.setupContentProvider(InitializationProvider.class,
            "com.rallatix.torch.light.flashlight.flashalert.androidx-startup");
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The first launcher match is taken; get(0) throws if the package declares no launcher
        // activity.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
        // Setting an explicit class name gives the intent a component, which the loop reads to
        // pick the activity class to build.
        Intent intent = launch.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
        Activity activity = null;
        while (intent != null) {
            System.out.println("started " + intent.getComponent().getClassName());
            // The class is loaded by name and checked with asSubclass, so a component that is not
            // an Activity fails here with a ClassCastException.
            activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            // A screen that stays open ends the loop; a finishing one, such as a splash, hands
            // over the intent it started. activity is never null after the loop because the first
            // intent always exists.
            intent = activity.isFinishing() ? shadowOf(activity).getNextStartedActivity() : null;
        }
        System.out.println("title: " + activity.getTitle());
        print(activity.getWindow().getDecorView());
    }

    /**
     * Skips any view that is not VISIBLE, together with its whole subtree, so only what a user
     * would see is printed.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // LabeledSwitch is tested first so a switch is shown by its on or off state rather than
        // being walked as an ordinary view.
        if (view instanceof LabeledSwitch) {
            System.out.println("  [switch " + (((LabeledSwitch) view).isOn() ? "ON" : "OFF") + "]");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
