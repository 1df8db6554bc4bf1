// Stand-in: the toggle listener of the on/off switch widget library (not served by any registry).
package toggle;

public interface ToggleListener {
    void onToggled(boolean isOn);
}
