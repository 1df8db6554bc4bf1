package dispatch.core;

/**
 * The TaskContext the dispatchers hand to the scheduler: a fixed task mode, nothing to do after a
 * task.
 */
public final class TaskContextImpl implements TaskContext {
	private final int taskMode;

	TaskContextImpl(int taskMode) {
		this.taskMode = taskMode;
	}

	@Override
	public void afterTask() {
	}

	@Override
	public int getTaskMode() {
		return taskMode;
	}
}
