/*
 * Scheduler task around a Runnable; afterTask runs in a finally block, so the task context is told
 * even when the block throws, and the exception still propagates.
 */
package dispatch.core;

import coroutines.DebugStrings;

/**
 * Task that runs a wrapped {@link Runnable} and notifies its context when done.
 */
public final class RunnableTask extends Task {
	public final Runnable block;

	@Override
	public String toString() {
		return new StringBuilder("Task[").append(block.getClass().getSimpleName()).append('@')
				.append(DebugStrings.hexAddress(block)).append(", ").append(submissionTime).append(", ").append(taskContext).append(']').toString();
	}

	public RunnableTask(Runnable block, long submissionTime, TaskContext taskContext) {
		super(submissionTime, taskContext);
		this.block = block;
	}

	@Override
	public void run() {
		try {
			block.run();
		} finally {
			taskContext.afterTask();
		}
	}

}
