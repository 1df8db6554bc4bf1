/*
 * Checks that an integer system property falls back to its default when absent, is read when
 * valid, and throws when it is out of range, not a number or beyond the int range. Also checks
 * that a parallelism of 0 is refused.
 */
package props;

import static org.junit.Assert.*;

import org.junit.Test;
import validation.ParallelismValidator;

public class SystemPropertyReaderTest {

    @Test
    public void readIntDefaultsMaskAndBadValues() {
        String key = "test.props.readInt";
        System.clearProperty(key);
        assertEquals(7, SystemPropertyReader.readInt(key, 7, 0, 0, 12));
        System.setProperty(key, "5");
        assertEquals(5, SystemPropertyReader.readInt(key, 7, 0, 0, 12));
        try {
            for (String bad : new String[] {"0", "x", "3000000000"}) {
                System.setProperty(key, bad);
                try {
                    SystemPropertyReader.readInt(key, 7, 0, 0, 12); // 0 is below min 1 from the mask
                    fail(bad);
                } catch (IllegalStateException expected) {
                }
            }
        } finally {
            // Clears the property so it does not leak into other tests.
            System.clearProperty(key);
        }
    }

    @Test(expected = IllegalArgumentException.class)
    public void parallelismBelowOneIsRejected() {
        ParallelismValidator.validate(0);
    }
}
