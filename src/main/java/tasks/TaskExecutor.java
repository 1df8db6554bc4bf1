package tasks;

/** Where the constraint trackers run their work; see DefaultTaskExecutor. */
public interface TaskExecutor {
}
