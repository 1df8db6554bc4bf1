package internal;

public final class SystemInfo {
	/**
	 * Read once, when the class is initialized.
	 */
	public static final int availableProcessors = Runtime.getRuntime().availableProcessors();

	private SystemInfo() {
	}
}
