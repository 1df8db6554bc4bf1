package dispatch.core;

import context.DispatchContext;
import context.EmptyDispatchContext;
import coroutines.Dispatcher;
import coroutines.ExecutorDispatcher;
import internal.LimitedDispatcher;
import internal.SystemInfo;
import props.SystemPropertyReader;
import validation.ParallelismValidator;

import java.util.concurrent.Executor;

/**
 * Executor behind "Dispatchers.IO". It dispatches through {@link DefaultDispatcher},
 * wrapped in a view with limited parallelism when the configured parallelism is below
 * the scheduler's maximum.
 */
public final class IoDispatcher extends ExecutorDispatcher implements Executor {
	/**
	 * Static fields initialize in source order, so INSTANCE is built before the static block sets
	 * dispatcher. Nothing in between dispatches.
	 */
	public static final IoDispatcher INSTANCE = new IoDispatcher();
	public static final Dispatcher dispatcher;

	static {
		DefaultDispatcher defaultDispatcher = DefaultDispatcher.INSTANCE;
		Dispatcher limitedParallelism = defaultDispatcher;
		// Parallelism from the system property, by default at least 64.
		int parallelism = SystemPropertyReader.readInt("kotlinx.coroutines.io.parallelism", Math.max(64, SystemInfo.availableProcessors), 0, 0, 12);
		ParallelismValidator.validate(parallelism);
		// A LimitedDispatcher view is used only below MAX_POOL_SIZE. At or above it, IO dispatches
		// straight to DefaultDispatcher.
		if (parallelism < SchedulerDefaults.MAX_POOL_SIZE) {
			ParallelismValidator.validate(parallelism);
			limitedParallelism = new LimitedDispatcher(defaultDispatcher, parallelism);
		}
		dispatcher = limitedParallelism;
	}

	@Override
	public void dispatch(DispatchContext context, Runnable block) {
		dispatcher.dispatch(context, block);
	}

	@Override
	public void close() {
		// Always throws, because this process-wide instance must stay usable.
		throw new IllegalStateException("Cannot be invoked on Dispatchers.IO");
	}

	@Override
	public void execute(Runnable command) {
		// Plain Runnables go through dispatch with an empty context.
		dispatch(EmptyDispatchContext.INSTANCE, command);
	}

	@Override
	public String toString() {
		return "Dispatchers.IO";
	}
}
