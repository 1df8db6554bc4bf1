package modes;

/**
 * Maps the flashlight screen's mode to the case applyTorch runs: 3 steady light, 4 the blinking
 * thread, 1 sound. Any other mode gives 0, for which applyTorch only turns the light off.
 */
public final class ModeMapper {

    public static int toIndex(int mode) {
        switch (mode) {
            case 4:
                return 3;
            case 5:
                return 4;
            case 2:
                return 1;
            default:
                return 0;
        }
    }
}
