package base;

import context.DispatchContext;
import coroutines.Dispatcher;

/**
 * Runs each block at once on the caller's thread.
 */
public class DispatcherBase extends Dispatcher {
	@Override
	public void dispatch(DispatchContext context, Runnable block) {
		block.run();
	}
}
