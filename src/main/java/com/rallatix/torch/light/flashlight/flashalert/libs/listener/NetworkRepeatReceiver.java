/*
 * Broadcast receiver whose onReceive ignores every broadcast it gets; it reads nothing and starts
 * nothing.
 */
package com.rallatix.torch.light.flashlight.flashalert.libs.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NetworkRepeatReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
