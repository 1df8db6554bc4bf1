/*
 * Exercises ForwardingCallback in several roles. As the callback of an input-connection wrapper,
 * it forwards committed content to a view's receive-content listener. As an event logger, it
 * reaches the logger of an AnalyticsDeferredProxy. As a task continuation, it returns its
 * Callable's result. The commit helper installs a listener that records each payload and either
 * accepts or refuses it, then commits a PNG content URI through the wrapper.
 */
package app.inputcontent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipDescription;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputContentInfo;
import androidx.core.view.ContentInfoCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.inputmethod.InputConnectionCompat;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.crashlytics.AnalyticsDeferredProxy;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ForwardingCallbackTest {
    private static final Uri URI = Uri.parse("content://images/1");
    private final View view = new View(RuntimeEnvironment.getApplication());
    private final List<ContentInfoCompat> received = new ArrayList<>();

    private boolean commit(boolean accept, int flags) {
        ViewCompat.setOnReceiveContentListener(view, new String[] {"image/*"}, (v, payload) -> {
            received.add(payload);
            // Returning null consumes the payload. Returning it reports it as unhandled, and the
            // commit result must reflect that.
            return accept ? null : payload;
        });
        // The wrapped connection belongs to a different view, yet content must arrive at view, the
        // one ForwardingCallback was given.
        InputConnection connection = InputConnectionCompat.createWrapper(
                new BaseInputConnection(new View(view.getContext()), false), new EditorInfo(), new ForwardingCallback(view));
        InputContentInfo info = new InputContentInfo(URI, new ClipDescription("image", new String[] {"image/png"}), null);
        return connection.commitContent(info, flags, null);
    }

    @Test
    public void committedContentReachesTheView() {
        assertTrue(commit(true, 0));
        assertEquals(URI, received.get(0).getClip().getItemAt(0).getUri());
        // The view must see the content as coming from the input method.
        assertEquals(ContentInfoCompat.SOURCE_INPUT_METHOD, received.get(0).getSource());
    }

    @Test
    public void refusingViewMakesCommitFalse() {
        assertFalse(commit(false, 0));
        // Even when the view refuses the content, its listener ran exactly once.
        assertEquals(1, received.size());
    }

    @Test
    public void grantFlagPassesTheContentInfoInExtras() {
        // With the read-permission grant flag, the original InputContentInfo must travel in the
        // payload's extras under the AndroidX key.
        assertTrue(commit(true, InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION));
        InputContentInfo info = received.get(0).getExtras()
                .getParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", InputContentInfo.class);
        assertEquals(URI, info.getContentUri());
    }

    @Test
    public void logEventReachesTheProxysLogger() {
        List<String> names = new ArrayList<>();
        Bundle params = new Bundle();
        new ForwardingCallback(new AnalyticsDeferredProxy((name, p) -> {
            // Counts only calls that carry the same Bundle instance, so params must be passed
            // through unchanged.
            if (p == params) names.add(name);
        })).logEvent("crash", params);
        assertEquals(List.of("crash"), names);
    }

    @Test
    public void thenReturnsTheCallablesResult() throws Exception {
        // A successful task with a null result must still yield the Callable's value, "done".
        assertEquals("done", new ForwardingCallback((java.util.concurrent.Callable<String>) () -> "done")
                .then(Tasks.forResult(null)));
    }
}
