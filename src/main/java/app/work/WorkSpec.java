/*
 * Pairs an id with a nested Constraints value built from the network type passed in; neither can
 * change after construction.
 */
package app.work;

import app.core.NetworkType;

/** A work item: its id and the network it needs. */
public final class WorkSpec {

    public final String id;
    public final Constraints constraints;

    public WorkSpec(String id, NetworkType requiredNetworkType) {
        this.id = id;
        // The constructor builds its own Constraints, so callers supply only the network type.
        this.constraints = new Constraints(requiredNetworkType);
    }

    public static final class Constraints {

        public final NetworkType requiredNetworkType;

        public Constraints(NetworkType requiredNetworkType) {
            this.requiredNetworkType = requiredNetworkType;
        }
    }
}
