package dispatch.core;

import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLongFieldUpdater;
import java.util.concurrent.locks.LockSupport;

/**
 * Runs dispatched blocks on worker threads of its own. At most corePoolSize workers run
 * non-blocking tasks at once; blocking tasks may take workers up to maxPoolSize. A worker left
 * idle for idleWorkerKeepAliveNs ends.
 */
public final class CoroutineScheduler {
	/** Updates state: created workers in the low 32 bits, blocking tasks not yet done in the high 32. */
	public static final AtomicLongFieldUpdater<CoroutineScheduler> stateUpdater = AtomicLongFieldUpdater.newUpdater(CoroutineScheduler.class, "state");
	private static final long ONE_BLOCKING_TASK = 1L << 32;

	private final int corePoolSize;
	private final int maxPoolSize;
	private final String name;
	private final long idleWorkerKeepAliveNs;
	private final TaskQueue cpuQueue = new TaskQueue();
	private final TaskQueue blockingQueue = new TaskQueue();
	/** Permits to run a non-blocking task; a worker holds one while it runs such a task. */
	private final AtomicInteger cpuPermits;
	private final ConcurrentLinkedDeque<Worker> idleWorkers = new ConcurrentLinkedDeque<>();
	private final AtomicInteger workerIndex = new AtomicInteger();
	private volatile long state = 0;

	public CoroutineScheduler(int corePoolSize, int maxPoolSize, String name, long idleWorkerKeepAliveNs) {
		this.corePoolSize = corePoolSize;
		this.maxPoolSize = maxPoolSize;
		this.name = name;
		this.idleWorkerKeepAliveNs = idleWorkerKeepAliveNs;
		this.cpuPermits = new AtomicInteger(corePoolSize);
	}

	public void dispatch(Runnable block, TaskContext taskContext, boolean tailDispatch) {
		Task task = new RunnableTask(block, System.nanoTime(), taskContext);
		if (taskContext.getTaskMode() == 1) {
			// Counted before it is queued, so the worker that runs it never counts it down first.
			stateUpdater.addAndGet(this, ONE_BLOCKING_TASK);
			blockingQueue.addLast(task);
		} else {
			cpuQueue.addLast(task);
		}
		// A tail dispatch from one of this scheduler's workers is taken by that worker next.
		Thread current = Thread.currentThread();
		if (tailDispatch && current instanceof Worker && ((Worker) current).scheduler() == this) {
			return;
		}
		signalWork();
	}

	private void signalWork() {
		Worker idle = idleWorkers.poll();
		if (idle != null) {
			LockSupport.unpark(idle);
			return;
		}
		tryCreateWorker();
	}

	/** Adds a worker while fewer than corePoolSize are free of blocking tasks and below maxPoolSize. */
	private void tryCreateWorker() {
		while (true) {
			long current = state;
			int created = (int) current;
			int blocking = (int) (current >>> 32);
			if (created >= maxPoolSize || created - blocking >= corePoolSize) {
				return;
			}
			if (stateUpdater.compareAndSet(this, current, current + 1)) {
				new Worker().start();
				return;
			}
		}
	}

	private final class Worker extends Thread {
		Worker() {
			super(name + "-worker-" + workerIndex.incrementAndGet());
			setDaemon(true);
		}

		CoroutineScheduler scheduler() {
			return CoroutineScheduler.this;
		}

		@Override
		public void run() {
			while (true) {
				Task task = findTask();
				if (task == null) {
					// Listed as idle before the last look, so a task queued meanwhile either is found
					// here or unparks this worker.
					idleWorkers.push(this);
					task = findTask();
					if (task == null) {
						long parkedAt = System.nanoTime();
						LockSupport.parkNanos(this, idleWorkerKeepAliveNs);
						// Still listed means nobody woke it: past the keep-alive it ends.
						if (idleWorkers.remove(this) && System.nanoTime() - parkedAt >= idleWorkerKeepAliveNs) {
							stateUpdater.decrementAndGet(CoroutineScheduler.this);
							if (!cpuQueue.isEmpty() || !blockingQueue.isEmpty()) {
								signalWork();
							}
							return;
						}
						continue;
					}
					idleWorkers.remove(this);
				}
				runTask(task);
			}
		}

		/** A non-blocking task if a permit is free (then held), else a blocking task, else null. */
		private Task findTask() {
			while (!cpuQueue.isEmpty()) {
				int permits = cpuPermits.get();
				if (permits == 0) {
					// Each holder looks at the queue again after it lets its permit go.
					break;
				}
				if (cpuPermits.compareAndSet(permits, permits - 1)) {
					Task task = cpuQueue.removeFirstOrNull();
					if (task != null) {
						return task;
					}
					cpuPermits.incrementAndGet();
				}
			}
			return blockingQueue.removeFirstOrNull();
		}

		private void runTask(Task task) {
			try {
				task.run();
			} catch (Throwable e) {
				getUncaughtExceptionHandler().uncaughtException(this, e);
			}
			if (task.taskContext.getTaskMode() == 1) {
				stateUpdater.addAndGet(CoroutineScheduler.this, -ONE_BLOCKING_TASK);
			} else {
				cpuPermits.incrementAndGet();
			}
		}
	}
}
