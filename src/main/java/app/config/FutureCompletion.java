package app.config;

import androidx.concurrent.futures.c_2;
import androidx.concurrent.futures.e_2;

import java.util.concurrent.CancellationException;

import async.PendingResult;
import callbacks.Callback;
import lambdas.ArityFunction;
import results.Empty;

/**
 * Invoked with a throwable or null. Null completes the future with the deferred value, a
 * CancellationException cancels it, and any other throwable fails it.
 */
public final class FutureCompletion extends ArityFunction implements Callback {
    public final c_2<Object> completer;
    public final PendingResult<Object> deferred;

    public FutureCompletion(c_2<Object> completer, PendingResult<Object> deferred) {
        super(1);
        this.completer = completer;
        this.deferred = deferred;
    }

    @Override
    public final Object invoke(Object p1) {
        Throwable error = (Throwable) p1;
        if (error != null) {
            if (error instanceof CancellationException) {
                c_2<Object> target = this.completer;
                target.d = true;
                e_2<Object> future = target.b;
                // With no future, or one that refuses the outcome, the method returns early and a,
                // b and c stay set.
                if (!(future != null && future.d.cancel(true))) {
                    return Empty.INSTANCE;
                }
                // These are cleared only after the future has accepted the outcome.
                target.a = null;
                target.b = null;
                target.c = null;
            } else {
                c_2<Object> target = this.completer;
                target.d = true;
                e_2<Object> future = target.b;
                if (!(future != null && future.d.setException(error))) {
                    return Empty.INSTANCE;
                }
                target.a = null;
                target.b = null;
                target.c = null;
            }
        } else {
            c_2<Object> target = this.completer;
            PendingResult<Object> source = this.deferred;
            // The value is read only on this branch, where no throwable was reported.
            Object value = source.getValue();
            target.d = true;
            e_2<Object> future = target.b;
            if (!(future != null && future.d.set(value))) {
                return Empty.INSTANCE;
            }
            target.a = null;
            target.b = null;
            target.c = null;
        }
        return Empty.INSTANCE;
    }
}
