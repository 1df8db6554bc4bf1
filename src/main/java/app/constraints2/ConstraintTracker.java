/*
 * Base class for trackers that keep the latest value of type T and push changes to registered
 * observers on the task executor. Subclasses supply getState, startTracking and stopTracking. The
 * state and the listener set share one lock, and setState is the path by which a new value reaches
 * the observers.
 */
package app.constraints2;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;

import app.constraints.util.ConstraintObserver;
import app.core.Logger;
import tasks.DefaultTaskExecutor;
import tasks.TaskExecutor;

public abstract class ConstraintTracker<T> {
    public static final String TAG = Logger.tagWithPrefix("ConstraintTracker");
    public final Context appContext;
    public T state;
    public final TaskExecutor taskExecutor;
    public final Object lock = new Object();
    public final LinkedHashSet<ConstraintObserver<T>> listeners = new LinkedHashSet<>();

    // Stores the new state and notifies a snapshot of the listeners on the executor.
    public final void setState(T newState) {
        synchronized (this.lock) {
            T current = this.state;
            // Identical references are skipped, and so are equal values. Both null means no
            // change, while null to non-null or non-null to null does notify, because equals(null)
            // is false.
            if (current != newState && (current == null || !current.equals(newState))) {
                this.state = newState;
                // The listeners are copied under the lock, so observers added or removed while the
                // notification runs do not disturb the iteration.
                ArrayList arrayList = new ArrayList(this.listeners);
                ((DefaultTaskExecutor) this.taskExecutor).executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        Iterator it = arrayList.iterator();
                        while (it.hasNext()) {
                            ((ConstraintObserver<T>) it.next()).onConstraintChanged(ConstraintTracker.this.state);
                        }
                    }
                });
            }
        }
    }

    public ConstraintTracker(Context context, TaskExecutor taskExecutor) {
        this.appContext = context.getApplicationContext();
        this.taskExecutor = taskExecutor;
    }

    public abstract T getState();

    public abstract void startTracking();

    public abstract void stopTracking();
}
