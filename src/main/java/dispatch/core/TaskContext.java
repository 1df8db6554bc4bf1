package dispatch.core;

public interface TaskContext {
	/** Called once the task has run, whether or not it threw. */
	void afterTask();

	/** 1 for a blocking task, 0 for a non-blocking one. */
	int getTaskMode();
}
