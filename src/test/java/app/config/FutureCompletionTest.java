/*
 * Checks that FutureCompletion, registered as the deferred's completion handler, carries each way
 * a deferred can end into the ListenableFuture from CallbackToFutureAdapter: a value, an
 * exception, or cancellation.
 */
package app.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import androidx.concurrent.futures.CallbackToFutureAdapter;
import com.google.common.util.concurrent.ListenableFuture;
import java.io.IOException;
import java.util.concurrent.ExecutionException;
import kotlinx.coroutines.CompletableDeferred;
import kotlinx.coroutines.CompletableDeferredKt;
import kotlinx.coroutines.Job;
import org.junit.Test;

public class FutureCompletionTest {
    /**
     * Has no parent job, so it ends only through the call made in each test.
     */
    private final CompletableDeferred<Object> deferred = CompletableDeferredKt.CompletableDeferred((Job) null);
    /**
     * The resolver registers the handler at once. The returned string serves only as the future's
     * debug tag.
     */
    private final ListenableFuture<Object> future = CallbackToFutureAdapter.getFuture(completer -> {
        deferred.invokeOnCompletion(new FutureCompletion(completer, deferred));
        return "deferred";
    });

    @Test
    public void endsWithTheValue() throws Exception {
        deferred.complete("value");
        assertEquals("value", future.get());
    }

    @Test
    public void endsWithTheException() throws Exception {
        IOException error = new IOException("failed");
        deferred.completeExceptionally(error);
        try {
            future.get();
            fail();
        } catch (ExecutionException e) {
            // The future must fail with the very exception the deferred failed with.
            assertSame(error, e.getCause());
        }
    }

    @Test
    public void endsCancelled() {
        // Cancelling the deferred must cancel the future rather than fail it with an exception.
        deferred.cancel(null);
        assertTrue(future.isCancelled());
    }
}
