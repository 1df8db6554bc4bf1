package props;

public final class SystemPropertyReader {
	private SystemPropertyReader() {
	}

	/**
	 * The system property as an int, or defaultValue when it is unset. Bit 4 of mask sets min to 1,
	 * bit 8 sets max to Integer.MAX_VALUE.
	 */
	public static int readInt(String name, int defaultValue, int min, int max, int mask) {
		if ((mask & 4) != 0) {
			min = 1;
		}
		if ((mask & 8) != 0) {
			max = Integer.MAX_VALUE;
		}
		String value = System.getProperty(name);
		if (value == null) {
			return defaultValue;
		}
		long parsed;
		try {
			parsed = Long.parseLong(value);
		} catch (NumberFormatException e) {
			throw new IllegalStateException("System property '" + name + "' has unrecognized value '" + value + "'");
		}
		if (parsed < min || parsed > max) {
			throw new IllegalStateException("System property '" + name + "' should be in range " + min + ".." + max + ", but is '" + parsed + "'");
		}
		return (int) parsed;
	}
}
