package dispatch.core;

import context.DispatchContext;
import coroutines.Dispatcher;

public final class DefaultDispatcher extends Dispatcher {
	public static final DefaultDispatcher INSTANCE = new DefaultDispatcher();

	@Override
	public void dispatch(DispatchContext context, Runnable block) {
		ThreadPoolDispatcher threadPoolDispatcher = Schedulers.SHARED_POOL;
		GlobalTaskQueue globalTaskQueue = SchedulerDefaults.IO_TASK_CONTEXT;
		// Submits to the shared pool's scheduler with IO_TASK_CONTEXT; the context argument is
		// ignored.
		threadPoolDispatcher.scheduler.dispatch(block, globalTaskQueue, false);
	}
}
