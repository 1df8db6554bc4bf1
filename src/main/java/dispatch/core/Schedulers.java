/*
 * Holds the single process-wide dispatcher pool, built from the SchedulerDefaults values when this
 * class loads.
 */
package dispatch.core;

public final class Schedulers {
	/** The process-wide pool DefaultDispatcher submits to. */
	public static final ThreadPoolDispatcher SHARED_POOL = new ThreadPoolDispatcher(SchedulerDefaults.CORE_POOL_SIZE,
			SchedulerDefaults.MAX_POOL_SIZE, SchedulerDefaults.DEFAULT_SCHEDULER_NAME, SchedulerDefaults.IDLE_WORKER_KEEP_ALIVE_NS);

	private Schedulers() {
	}
}
