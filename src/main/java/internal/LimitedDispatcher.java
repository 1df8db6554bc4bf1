package internal;

import context.DispatchContext;
import coroutines.Dispatcher;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs at most parallelism blocks at once on the given dispatcher; the rest wait in a queue.
 */
public final class LimitedDispatcher extends Dispatcher {
	private final Dispatcher dispatcher;
	private final int parallelism;
	private final LockFreeQueue<Runnable> queue = new LockFreeQueue<>();
	private final AtomicInteger runningWorkers = new AtomicInteger();

	public LimitedDispatcher(Dispatcher dispatcher, int parallelism) {
		this.dispatcher = dispatcher;
		this.parallelism = parallelism;
	}

	@Override
	public void dispatch(DispatchContext context, Runnable block) {
		queue.addLast(block);
		if (tryAllocateWorker()) {
			dispatcher.dispatch(context, this::runWorker);
		}
	}

	private boolean tryAllocateWorker() {
		int running;
		do {
			running = runningWorkers.get();
			if (running >= parallelism) {
				return false;
			}
		} while (!runningWorkers.compareAndSet(running, running + 1));
		return true;
	}

	/** The next queued block, or null once the worker has given up its slot. */
	private Runnable obtainTaskOrDeallocateWorker() {
		while (true) {
			Runnable task = queue.removeFirstOrNull();
			if (task != null) {
				return task;
			}
			runningWorkers.decrementAndGet();
			// A block queued while the slot was still held would otherwise wait for the next dispatch.
			if (queue.isEmpty() || !tryAllocateWorker()) {
				return null;
			}
		}
	}

	private void runWorker() {
		Runnable task;
		while ((task = obtainTaskOrDeallocateWorker()) != null) {
			try {
				task.run();
			} catch (Throwable e) {
				Thread thread = Thread.currentThread();
				thread.getUncaughtExceptionHandler().uncaughtException(thread, e);
			}
		}
	}
}
