/*
 * Tracks which work specs depend on one constraint and reports to a ConstraintReporter whether
 * that constraint is currently met. setTrackedWorkSpecs filters specs through the subclass's
 * matchesConstraint, registers or unregisters this controller with its shared ConstraintTracker,
 * and then calls notifyListener. The tracker later pushes values through onConstraintChanged,
 * which caches each value and notifies again. Subclasses decide what a value means through
 * isConstrained. The listener field must be set before updates arrive, because notifyListener does
 * nothing while it is null.
 */
package app.constraints;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import app.constraints.util.ConstraintObserver;
import app.constraints2.ConstraintTracker;
import app.constraints.util.ConstraintReporter;
import app.core.Logger;
import app.work.WorkSpec;

public abstract class ConstraintController<T> implements ConstraintObserver<T> {

    public ConstraintTracker<T> tracker;
    /**
     * Holds the String ids of tracked specs that matchesConstraint accepted; it is cleared and
     * rebuilt on each setTrackedWorkSpecs call.
     */
    public final ArrayList matchingWorkSpecIds;
    public ConstraintController.ConstraintListener listener;
    /**
     * Last value pushed by the tracker; it stays null until the first onConstraintChanged, and
     * notifyListener treats null as not met.
     */
    public T currentValue;

    public abstract boolean isConstrained(T value);

    public abstract boolean matchesConstraint(WorkSpec workSpec);

    @Override
    public void onConstraintChanged(T newValue) {
        currentValue = newValue;
        notifyListener(listener, newValue);
    }

    /**
     * Reports nothing when no spec is tracked or the callback is null. A null or constrained value
     * sends every tracked id to onConstraintsNotMet; otherwise only ids the reporter also judges
     * met are sent to onConstraintsMet. The callback must be a ConstraintReporter, or the cast
     * throws ClassCastException.
     */
    public final void notifyListener(ConstraintController.ConstraintListener callback, T value) {
        if (!matchingWorkSpecIds.isEmpty() && callback != null) {
            if (value != null && !this.isConstrained(value)) {
                ArrayList workSpecIds = matchingWorkSpecIds;
                ConstraintReporter reporter = (ConstraintReporter) callback;
                synchronized (reporter.lock) {
                    ArrayList notConstrainedId = new ArrayList();
                    Iterator iterator = workSpecIds.iterator();

                    while (iterator.hasNext()) {
                        String workSpecId = (String) iterator.next();
                        // Ids that the reporter's isConstraintMet rejects are skipped, so the met
                        // list can be shorter than the tracked list.
                        if (!reporter.isConstraintMet(workSpecId)) {
                            continue;
                        }

                        Logger.get().debug(ConstraintReporter.TAG, String.format("Constraints met for %s", workSpecId));
                        notConstrainedId.add(workSpecId);
                    }

                    if (reporter.callback != null) {
                        reporter.callback.onConstraintsMet(notConstrainedId);
                    }
                }
            } else {
                ArrayList workSpecIds = matchingWorkSpecIds;
                ConstraintReporter reporter = (ConstraintReporter) callback;
                // Both branches hold the reporter's lock while invoking its callback, so reports
                // cannot interleave with other code holding that lock.
                synchronized (reporter.lock) {
                    if (reporter.callback != null) {
                        reporter.callback.onConstraintsNotMet(workSpecIds);
                    }
                }
            }
        }
    }

    public ConstraintController(ConstraintTracker<T> tracker) {
        this.matchingWorkSpecIds = new ArrayList();
        this.tracker = tracker;
    }

    /**
     * Example: given three specs of which two match, the list becomes those two ids and the
     * controller joins the tracker; given none that match, it leaves the tracker.
     */
    public void setTrackedWorkSpecs(Collection workSpecs) {
        matchingWorkSpecIds.clear();

        Iterator iterator = workSpecs.iterator();
        while (iterator.hasNext()) {
            WorkSpec workSpec = (WorkSpec) iterator.next();
            if (this.matchesConstraint(workSpec)) {
                this.matchingWorkSpecIds.add(workSpec.id);
            }
        }
        if (matchingWorkSpecIds.isEmpty()) {
            ConstraintTracker<T> constraintTracker = this.tracker;
            synchronized (constraintTracker.lock) {
                // Tracking stops only when this removal empties the tracker's listener set, so
                // other controllers sharing the tracker keep receiving updates.
                if (constraintTracker.listeners.remove(this) && constraintTracker.listeners.isEmpty()) {
                    constraintTracker.stopTracking();
                }
            }
        } else {
            ConstraintTracker<T> constraintTracker = this.tracker;
            synchronized (constraintTracker.lock) {
                if (constraintTracker.listeners.add(this)) {
                    // The first listener to join reads the initial state and starts tracking;
                    // later joiners reuse the state already stored.
                    if (constraintTracker.listeners.size() == 1) {
                        constraintTracker.state = constraintTracker.getState();
                        Logger.get().debug(ConstraintTracker.TAG,
                                String.format("%s: initial state = %s", constraintTracker.getClass().getSimpleName(), constraintTracker.state));
                        constraintTracker.startTracking();
                    }

                    // Seeds currentValue for a newly added controller; a controller that was
                    // already registered skips this and keeps its cached value.
                    this.onConstraintChanged(constraintTracker.state);
                }
            }
        }
        // Reports the current state for the new set of ids; when the set is empty, notifyListener
        // returns without reporting.
        this.notifyListener(listener, currentValue);
    }

    public interface ConstraintListener {
    }
}
