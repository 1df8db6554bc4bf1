package com.rallatix.torch.light.flashlight.flashalert.ui.home;

import dialogs.StopFlashDialog;

// handed to the stop dialog, keeps the switch listener that opened it
public final class StopConfirmListener implements StopFlashDialog.ConfirmListener {

    /**
     * Reaches the fragment through listener.homeFragment.
     */
    public final MainSwitchListener listener;

    public StopConfirmListener(MainSwitchListener listener) {
        this.listener = listener;
    }

}
