/*
 * Owns four network constraint controllers, one each for connected, unmetered, not roaming and
 * metered, and registers itself as the listener of each. Callers hand it the current WorkSpecs
 * through replace and then call isConstraintMet for each id. Both methods hold lock, so a query
 * never sees the controllers partly updated. An id passes only when no controller both holds a
 * constrained value and tracks that id.
 */
package app.constraints.util;

import android.content.Context;

import java.util.Collection;
import java.util.List;

import app.constraints.ConstraintController;
import app.constraints.NetworkConnectedController;
import app.constraints.NetworkMeteredController;
import app.constraints.NetworkNotRoamingController;
import app.constraints.NetworkUnmeteredController;
import app.core.Logger;
import tasks.TaskExecutor;

/** Collects the network controllers' reports and passes them on to its callback. */
public final class ConstraintReporter implements ConstraintController.ConstraintListener {

    public static final String TAG = Logger.tagWithPrefix("ConstraintReporter");

    public final Object lock = new Object();
    public final Callback callback;
    private final ConstraintController<?>[] controllers;

    public ConstraintReporter(Context context, TaskExecutor taskExecutor, Callback callback) {
        this.callback = callback;
        // The array order is the order in which isConstraintMet checks the controllers; it only
        // decides which controller ends the loop first.
        this.controllers = new ConstraintController<?>[] {
                new NetworkConnectedController(context, taskExecutor),
                new NetworkUnmeteredController(context, taskExecutor),
                new NetworkNotRoamingController(context, taskExecutor),
                new NetworkMeteredController(context, taskExecutor)
        };
        for (ConstraintController<?> controller : controllers) {
            controller.listener = this;
        }
    }

    /** Replaces the tracked WorkSpecs on every controller. */
    public void replace(Collection workSpecs) {
        // All controllers are updated under one lock, so isConstraintMet sees either the old set
        // on every controller or the new set on every controller.
        synchronized (lock) {
            for (ConstraintController<?> controller : controllers) {
                controller.setTrackedWorkSpecs(workSpecs);
            }
        }
    }

    /** True when no controller that tracks the id is constrained now. */
    public boolean isConstraintMet(String workSpecId) {
        synchronized (lock) {
            for (ConstraintController<?> controller : controllers) {
                // Example: on a metered network the unmetered controller is constrained. If it
                // tracks w1, isConstraintMet("w1") is false, while an id that no controller tracks
                // gets true.
                if (isConstrained(controller, workSpecId)) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Generic so that the wildcard is captured, which gives currentValue and isConstrained the
     * same type T. A null currentValue counts as not constrained.
     */
    private static <T> boolean isConstrained(ConstraintController<T> controller, String workSpecId) {
        T value = controller.currentValue;
        return value != null && controller.isConstrained(value)
                && controller.matchingWorkSpecIds.contains(workSpecId);
    }

    public interface Callback {

        void onConstraintsMet(List<String> workSpecIds);

        void onConstraintsNotMet(List<String> workSpecIds);
    }
}
