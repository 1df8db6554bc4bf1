/*
 * Dispatcher that owns a CoroutineScheduler built from the given pool sizes, name and idle
 * keep-alive; dispatch ignores the context and submits each block with DEFAULT_TASK_CONTEXT.
 */
package dispatch.core;

import context.DispatchContext;
import coroutines.ExecutorDispatcher;

public class ThreadPoolDispatcher extends ExecutorDispatcher {
	public CoroutineScheduler scheduler;

	public ThreadPoolDispatcher(int corePoolSize, int maxPoolSize, String schedulerName, long idleWorkerKeepAliveNs) {
		scheduler = new CoroutineScheduler(corePoolSize, maxPoolSize, schedulerName, idleWorkerKeepAliveNs);
	}

	@Override
	public final void dispatch(DispatchContext context, Runnable block) {
		scheduler.dispatch(block, SchedulerDefaults.DEFAULT_TASK_CONTEXT, false);
	}
}
