/*
 * A plain holder for the home screen's views, built by passing each view in constructor order. It
 * keeps them in final fields with no checks, so a wrong or null view is noticed only when it is
 * used. The three switches are LabeledSwitch widgets from a third-party toggle library, so calls
 * for their state and listeners follow that library rather than the platform switch.
 */
package databinding;

import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.github.angads25.toggle.widget.LabeledSwitch;

/**
 * Views of layout fragment_home.
 */
public final class FragmentHomeBinding {
    public final ScrollView root;
    public final LinearLayout cardAdvancedSettings;
    public final LinearLayout llControl;
    public final LinearLayout llFlashlightType;
    public final RelativeLayout rlSelectApp;
    public final SeekBar sbOnLength;
    public final LabeledSwitch switchIncoming;
    public final LabeledSwitch switchMain;
    public final LabeledSwitch switchNotification;
    public final TextView tvFlashType;
    public final TextView tvTestOn;
    public final TextView tvTime;

    /**
     * Takes twelve views in a fixed order. Several parameters share a type, such as the three
     * LabeledSwitch and the three TextView parameters, so swapped arguments still compile.
     */
    public FragmentHomeBinding(ScrollView root, LinearLayout cardAdvancedSettings, LinearLayout llControl,
                               LinearLayout llFlashlightType, RelativeLayout rlSelectApp, SeekBar sbOnLength,
                               LabeledSwitch switchIncoming, LabeledSwitch switchMain, LabeledSwitch switchNotification,
                               TextView tvFlashType, TextView tvTestOn, TextView tvTime) {
        this.root = root;
        this.cardAdvancedSettings = cardAdvancedSettings;
        this.llControl = llControl;
        this.llFlashlightType = llFlashlightType;
        this.rlSelectApp = rlSelectApp;
        this.sbOnLength = sbOnLength;
        this.switchIncoming = switchIncoming;
        this.switchMain = switchMain;
        this.switchNotification = switchNotification;
        this.tvFlashType = tvFlashType;
        this.tvTestOn = tvTestOn;
        this.tvTime = tvTime;
    }
}
