/*
 * Constants that configure the shared scheduler pool and the two task contexts it tells apart.
 */
package dispatch.core;

import internal.SystemInfo;

import java.util.concurrent.TimeUnit;

public final class SchedulerDefaults {
	/**
	 * Mode 0 marks non-blocking tasks and mode 1 marks blocking ones.
	 */
	public static final TaskContextImpl DEFAULT_TASK_CONTEXT = new TaskContextImpl(0);
	public static final TaskContextImpl IO_TASK_CONTEXT = new TaskContextImpl(1);
	/**
	 * At least two core workers even on one processor: 1 processor gives 2, and 8 give 8.
	 */
	public static final int CORE_POOL_SIZE = Math.max(2, SystemInfo.availableProcessors);
	public static final int MAX_POOL_SIZE = 2097150;
	public static final long IDLE_WORKER_KEEP_ALIVE_NS = TimeUnit.SECONDS.toNanos(60);
	public static final String DEFAULT_SCHEDULER_NAME = "DefaultDispatcher";

	private SchedulerDefaults() {
	}
}
