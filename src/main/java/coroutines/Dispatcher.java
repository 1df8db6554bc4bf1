package coroutines;

import context.DispatchContext;

/**
 * Runs blocks somewhere: on a pool, a limited view of another dispatcher, or in place.
 */
public abstract class Dispatcher {
	public abstract void dispatch(DispatchContext context, Runnable block);
}
