package listeners;

/**
 * Told which flashlight mode was chosen: 0 steady, 1 strobe, 2 sound.
 */
public interface FlashTypeListener {
    void onModeSelected(int which);
}
