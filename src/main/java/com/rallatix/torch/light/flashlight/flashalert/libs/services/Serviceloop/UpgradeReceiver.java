/*
 * Starts NotificationService through the helper on any received broadcast, but only when it isn't
 * already running and repeat is enabled; the intent itself is not inspected.
 */
package com.rallatix.torch.light.flashlight.flashalert.libs.services.Serviceloop;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.rallatix.torch.light.flashlight.flashalert.libs.services.NotificationService;

import util.NotificationServiceHelper;

public class UpgradeReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (!NotificationServiceHelper.isServiceRunning(context, NotificationService.class)) {
            if (NotificationServiceHelper.isRepeatEnabled(context))
                NotificationServiceHelper.startService(context);
        }
    }

}
