/*
 * Ring of 128 task slots: offer fills them in order, poll drains them in order, and tryStealAt
 * empties one slot out of order. producerIndex and consumerIndex only grow; their difference
 * counts positions not yet passed by poll. A slot that tryStealAt empties stays counted until poll
 * skips over it. blockingTasksInBuffer tracks tasks whose context mode is 1.
 */
package dispatch.core;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public final class WorkQueue {
	/**
	 * index & 127 maps an ever-growing index to a slot, so index 130 uses slot 2.
	 */
	public final AtomicReferenceArray<Task> buffer = new AtomicReferenceArray(128);
	private volatile Object lastScheduledTask = null;
	private volatile int producerIndex = 0;
	private volatile int consumerIndex = 0;
	private volatile int blockingTasksInBuffer = 0;
	public static final AtomicReferenceFieldUpdater lastScheduledTaskUpdater = AtomicReferenceFieldUpdater.newUpdater(WorkQueue.class, Object.class, "lastScheduledTask");
	public static final AtomicIntegerFieldUpdater producerIndexUpdater = AtomicIntegerFieldUpdater.newUpdater(WorkQueue.class, "producerIndex");
	public static final AtomicIntegerFieldUpdater consumerIndexUpdater = AtomicIntegerFieldUpdater.newUpdater(WorkQueue.class, "consumerIndex");
	public static final AtomicIntegerFieldUpdater blockingTasksInBufferUpdater = AtomicIntegerFieldUpdater.newUpdater(WorkQueue.class, "blockingTasksInBuffer");

	/*
	 * Returns the task itself when the buffer is full, null once it was added.
	 */
	public final Task offer(Task task) {
		// At 127 outstanding tasks the queue counts as full.
		if (producerIndexUpdater.get(this) - consumerIndexUpdater.get(this) == 127) {
			// For example, producerIndex 130 and consumerIndex 3 leave 127 outstanding, so the
			// task is returned unstored.
			return task;
		}

		if (task.taskContext.getTaskMode() == 1) {
			blockingTasksInBufferUpdater.incrementAndGet(this);
		}

		// Wait until the slot has been emptied by a consumer
		int nextIndex = producerIndexUpdater.get(this) & 127;
		// poll advances consumerIndex before it clears the slot, so the indices can show room
		// while the slot still holds a task.
		while (buffer.get(nextIndex) != null) {
			Thread.yield();
		}

		buffer.lazySet(nextIndex, task);
		producerIndexUpdater.incrementAndGet(this);
		return null;


	}

	/*
	 * Takes the next task from the buffer, or returns null when it is empty.
	 */
	public final Task poll() {
		while (true) {
			int current = consumerIndexUpdater.get(this);
			if (current - producerIndexUpdater.get(this) == 0) {
				return null;
			}

			int index = current & 127;
			if (consumerIndexUpdater.compareAndSet(this, current, current + 1)) {
				Task successor = buffer.getAndSet(index, null);
				// A null slot means tryStealAt already took this position's task; the position is
				// used up and the loop moves on.
				if (successor == null) {
					continue;
				}
				if (successor.taskContext.getTaskMode() == 1) {
					blockingTasksInBufferUpdater.decrementAndGet(this);
				}
				return successor;
			}
		}
	}

	/**
	 * Takes the task at position i only if its mode-1 status matches stealingBlockingTasks;
	 * consumerIndex is left alone, and the CAS retries only while that same task is still in the
	 * slot.
	 */
	public final Task tryStealAt(int i, boolean stealingBlockingTasks) {
		Task value;
		int nextIndex = i & 127;
		value = buffer.get(nextIndex);
	 	if (value != null && value.taskContext.getTaskMode() == 1 == stealingBlockingTasks) {
	 		boolean havePendingTask;
	 		do {
				havePendingTask = buffer.compareAndSet(nextIndex, value, null);
				if (havePendingTask) {
					if (stealingBlockingTasks) {
						blockingTasksInBufferUpdater.decrementAndGet(this);
					}

					return value;
				}
			} while (buffer.get(nextIndex) == value);
		}
	 	return null;
	}
}
