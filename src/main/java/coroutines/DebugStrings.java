package coroutines;

public final class DebugStrings {
	private DebugStrings() {
	}

	/** The object's identity hash in hex, as used in toString output. */
	public static String hexAddress(Object object) {
		return Integer.toHexString(System.identityHashCode(object));
	}
}
