/*
 * Singleton that sends each block to the shared pool's scheduler with IO_TASK_CONTEXT, ignoring
 * the given context.
 */
package dispatch.core;

import context.DispatchContext;
import coroutines.Dispatcher;

public final class DefaultDispatcher extends Dispatcher {
	public static final DefaultDispatcher INSTANCE = new DefaultDispatcher();

	@Override
	public void dispatch(DispatchContext context, Runnable block) {
		Schedulers.SHARED_POOL.scheduler.dispatch(block, SchedulerDefaults.IO_TASK_CONTEXT, false);
	}
}
