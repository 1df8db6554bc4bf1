package internal;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * A thread-safe FIFO backed by the JDK's lock-free queue.
 */
public class LockFreeQueue<E> {
	private final ConcurrentLinkedQueue<E> queue = new ConcurrentLinkedQueue<>();

	public final void addLast(E element) {
		queue.add(element);
	}

	/** The oldest element, removed, or null when the queue is empty. */
	public final E removeFirstOrNull() {
		return queue.poll();
	}

	public final boolean isEmpty() {
		return queue.isEmpty();
	}
}
