/*
 * Builds and shows a confirmation dialog over the given activity before flash alerts are stopped.
 * It reaches the home screen by casting the confirm listener to StopConfirmListener and following
 * its listener to the HomeFragment, so confirmListener must be of that type. Stop turns the flash
 * off and then shows an interstitial ad. Keep and cancel both set the main switch back on.
 */
package dialogs;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.rallatix.torch.light.flashlight.flashalert.R;
import com.rallatix.torch.light.flashlight.flashalert.ui.home.HomeFragment;
import com.rallatix.torch.light.flashlight.flashalert.ui.home.StopConfirmListener;

import ads.AdHelper;

/**
 * Asks before the flash alerts are turned off: stop turns them off, keep puts the switch back on.
 */
public final class StopFlashDialog {

    /** What the dialog reports to; StopConfirmListener holds the home screen's switch listener. */
    public interface ConfirmListener {
    }

    public final Activity activity;
    public final AdHelper adHelper;
    public final ConfirmListener confirmListener;
    /**
     * Null until show runs, and replaced by a new dialog on each call.
     */
    public AlertDialog dialog;

    public StopFlashDialog(Activity activity, AdHelper adHelper, ConfirmListener confirmListener) {
        this.activity = activity;
        this.adHelper = adHelper;
        this.confirmListener = confirmListener;
    }

    public void show() {
        // Resolved once per show and captured by all three handlers below. A confirm listener of
        // another type makes this cast throw.
        final HomeFragment homeFragment = ((StopConfirmListener) confirmListener).listener.homeFragment;
        dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.stop_flash_title)
                .setPositiveButton(R.string.stop, (d, which) -> {
                    homeFragment.setFlashOn(false);
                    AdHelper.showInterstitialAd(activity, null);
                })
                .setNegativeButton(R.string.keep, (d, which) -> homeFragment.binding.switchMain.setOn(true))
                .setOnCancelListener(d -> homeFragment.binding.switchMain.setOn(true))
                .create();
        dialog.show();
    }
}
