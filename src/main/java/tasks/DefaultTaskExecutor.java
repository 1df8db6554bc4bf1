package tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/** Runs the trackers' notifications on the main thread. */
public final class DefaultTaskExecutor implements TaskExecutor {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final Executor executor = mainHandler::post;
}
