/*
 * Rejects a parallelism level below 1, for example 0 or -3, with IllegalArgumentException. 1 and
 * above pass.
 */
package validation;

public final class ParallelismValidator {
	private ParallelismValidator() {
	}

	public static void validate(int parallelism) {
		if (parallelism < 1) {
			throw new IllegalArgumentException("Expected positive parallelism level, but got " + parallelism);
		}
	}
}
