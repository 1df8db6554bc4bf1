/*
 * Fills the window with a plain white view, raises this window's brightness to full and keeps the
 * screen on while the activity is visible. A tap on the view finishes it.
 */
package com.rallatix.torch.light.flashlight.flashalert;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

/**
 * Screen light: a white screen at full brightness; a tap or back closes it.
 */
public class ScreenActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View light = new View(this);
        light.setBackgroundColor(Color.WHITE);
        light.setOnClickListener(v -> finish());
        setContentView(light);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // The override applies to this window only, so the system brightness returns once the
        // activity closes.
        params.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
        getWindow().setAttributes(params);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
