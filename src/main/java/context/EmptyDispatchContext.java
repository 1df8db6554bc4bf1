/*
 * A single shared DispatchContext that carries nothing; the private constructor keeps INSTANCE the
 * only one.
 */
package context;

public final class EmptyDispatchContext implements DispatchContext {
	public static final EmptyDispatchContext INSTANCE = new EmptyDispatchContext();

	private EmptyDispatchContext() {
	}
}
