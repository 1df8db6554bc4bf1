/*
 * Singleton with no members of its own beyond DispatcherBase.
 */
package dispatch.core;

import base.DispatcherBase;

public final class UnconfinedDispatcher extends DispatcherBase {
	public static final UnconfinedDispatcher INSTANCE = new UnconfinedDispatcher();
}
