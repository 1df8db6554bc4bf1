/*
 * Lock-free queue of Task adding nothing beyond LockFreeQueue.
 */
package dispatch.core;

import internal.LockFreeQueue;

public final class TaskQueue extends LockFreeQueue<Task> {
}
