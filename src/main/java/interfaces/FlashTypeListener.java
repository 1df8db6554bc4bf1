package interfaces;

/**
 * Told which flash type was chosen: 0 continuous, 1 rhythm.
 */
public interface FlashTypeListener {
    void setFlashTypeLabel(int which);
}
