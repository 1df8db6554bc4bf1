/*
 * Checks under Robolectric that FetchContinuation, chained onto an already successful task,
 * produces a task whose own result is the first task's value.
 */
package app.config;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.remoteconfig.internal.ConfigFetchHandler;
import java.util.HashMap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FetchContinuationTest {
    @Test
    public void continuationYieldsTheHandlersTask() {
        Task<Object> outer = Tasks.forResult((Object) "fetched")
                .continueWith(new FetchContinuation(new ConfigFetchHandler(), new HashMap<>()));
        // Continuations run on the main looper by default, so the looper is drained before the
        // result is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The outer result is itself a Task, and its result must be "fetched".
        assertEquals("fetched", ((Task<?>) outer.getResult()).getResult());
    }
}
