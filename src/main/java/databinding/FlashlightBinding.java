/*
 * A plain holder for the flashlight screen's views, built by passing each view to the constructor.
 * It stores them in final fields and checks nothing, so a null argument stays null. The compass
 * widget comes from a third-party compass library, and the other views are platform widgets.
 */
package databinding;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import edu.arbelkilani.compass.Compass;

/**
 * Views of layout fragment_flashlight.
 */
public final class FlashlightBinding {
    public final RelativeLayout root;
    public final ImageView buttonOnOff;
    public final Compass compass;
    public final LinearLayout llCamera;
    public final LinearLayout llMode;
    public final LinearLayout llScreen;
    public final LinearLayout llShortCut;
    public final TextView tvCompassValue;

    public FlashlightBinding(RelativeLayout root, ImageView buttonOnOff, Compass compass, LinearLayout llCamera,
                             LinearLayout llMode, LinearLayout llScreen, LinearLayout llShortCut, TextView tvCompassValue) {
        this.root = root;
        this.buttonOnOff = buttonOnOff;
        this.compass = compass;
        this.llCamera = llCamera;
        this.llMode = llMode;
        this.llScreen = llScreen;
        this.llShortCut = llShortCut;
        this.tvCompassValue = tvCompassValue;
    }
}
