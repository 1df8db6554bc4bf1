/*
 * Copies the outcome of a coroutine Deferred into a CallbackToFutureAdapter completer. A null
 * argument means success, so the completed value is read and set. A CancellationException cancels
 * the future, and any other throwable fails it with that error.
 */
package app.config;

import androidx.concurrent.futures.CallbackToFutureAdapter;

import java.util.concurrent.CancellationException;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlinx.coroutines.Deferred;

public final class FutureCompletion extends Lambda implements Function1 {
    public final CallbackToFutureAdapter.Completer<Object> completer;
    public final Deferred<Object> deferred;

    public FutureCompletion(CallbackToFutureAdapter.Completer<Object> completer, Deferred<Object> deferred) {
        super(1);
        this.completer = completer;
        this.deferred = deferred;
    }

    @Override
    public final Object invoke(Object p1) {
        Throwable error = (Throwable) p1;
        if (error != null) {
            if (error instanceof CancellationException) {
                // With no future, or one that refuses the outcome, the method returns early.
                if (!completer.setCancelled()) {
                    return Unit.INSTANCE;
                }
            } else {
                if (!completer.setException(error)) {
                    return Unit.INSTANCE;
                }
            }
        } else {
            // getCompleted throws if the deferred has not finished, so this branch relies on being
            // invoked only after a successful completion.
            Object value = deferred.getCompleted();
            if (!completer.set(value)) {
                return Unit.INSTANCE;
            }
        }
        // Every path returns Unit, so the completer's boolean results never change what the
        // callback returns.
        return Unit.INSTANCE;
    }
}
