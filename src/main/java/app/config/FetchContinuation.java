/*
 * Adapts a Task continuation: when the task finishes, the stored handler, the stored config map
 * and the finished task go to a static ConfigFetchHandler method, and its result becomes this
 * continuation's result.
 */
package app.config;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.internal.ConfigFetchHandler;

import java.util.HashMap;
import java.util.Map;

public final class FetchContinuation implements Continuation {
    public final ConfigFetchHandler handler;
    public final Map configs;

    /**
     * The constructor takes a HashMap but keeps it only through the Map field.
     */
    public FetchContinuation(ConfigFetchHandler handler, HashMap configs) {
        this.handler = handler;
        this.configs = configs;
    }

    @Override
    public final Object then(Task task) {
        return ConfigFetchHandler.e(this.handler, this.configs, task);
    }
}
