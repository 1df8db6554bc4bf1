/*
 * Handles the master flash-alert switch on the home screen. Turning it on enables and saves the
 * alert only when MainActivity already holds every required permission; otherwise it requests them
 * with code 10 and saves nothing. Turning it off opens a stop dialog.
 */
package com.rallatix.torch.light.flashlight.flashalert.ui.home;

import com.rallatix.torch.light.flashlight.flashalert.MainActivity;

import ads.AdHelper;

import dialogs.StopFlashDialog;

import toggle.ToggleListener;

public final class MainSwitchListener implements ToggleListener {

    public final HomeFragment homeFragment;

    public MainSwitchListener(HomeFragment homeFragment) {
        this.homeFragment = homeFragment;
    }

    @Override
    public void onToggled(boolean on) {
        if (on) {
            MainActivity mainActivity = (MainActivity) homeFragment.getActivity();

            // need to check for permissions
            if (mainActivity.hasAllPermissions()) {
                // Enables and saves, but leaves the switch itself alone, because the user has just
                // flipped it.
                homeFragment.binding.llControl.setAlpha(1.0f);
                HomeFragment.setViewTreeEnabled(homeFragment.binding.llControl, true);
                homeFragment.setTestControlsEnabled(true);
                homeFragment.saveFlashOn(true);
            } else {
                // prompt user for permission
                mainActivity.requestPermissions(mainActivity.requiredPermissions.toArray(new String[0]), 10);
            }
        } else {
            // Nothing is saved here. The off decision goes to the dialog, along with a
            // StopConfirmListener that holds this listener.
            StopFlashDialog stopFlashDialog = new StopFlashDialog(
                    homeFragment.getActivity(),
                    new AdHelper(),
                    new StopConfirmListener(this)
            );
            stopFlashDialog.show();
        }
    }
}
