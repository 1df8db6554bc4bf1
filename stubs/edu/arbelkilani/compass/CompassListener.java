// Stand-in for the listener of the compass view library edu.arbelkilani.compass (not served by any
// registry): gets each orientation sensor event the compass receives.
package edu.arbelkilani.compass;

import android.hardware.SensorEvent;

public interface CompassListener {
    void onSensorChanged(SensorEvent event);
}
