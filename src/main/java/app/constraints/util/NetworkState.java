/*
 * Holds an immutable snapshot of four network flags. Equality compares all four flags, and the
 * hash is built from all four, so equal snapshots compare equal and hash alike.
 */
package app.constraints.util;

/** The network as the constraint controllers see it. */
public final class NetworkState {

    public final boolean connected;
    public final boolean validated;
    public final boolean metered;
    public final boolean notRoaming;

    public NetworkState(boolean connected, boolean validated, boolean metered, boolean notRoaming) {
        this.connected = connected;
        this.validated = validated;
        this.metered = metered;
        this.notRoaming = notRoaming;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof NetworkState)) {
            return false;
        }
        NetworkState state = (NetworkState) other;
        return connected == state.connected && validated == state.validated
                && metered == state.metered && notRoaming == state.notRoaming;
    }

    @Override
    public int hashCode() {
        // Each flag counts as 1 or 0 and is folded in with a factor of 31; with all four flags
        // true the running value goes 1, 32, 993, 30784.
        int result = connected ? 1 : 0;
        result = 31 * result + (validated ? 1 : 0);
        result = 31 * result + (metered ? 1 : 0);
        return 31 * result + (notRoaming ? 1 : 0);
    }

    @Override
    public String toString() {
        // Prints each flag as true or false, for example [ Connected=true Validated=false
        // Metered=true NotRoaming=true ].
        return String.format("[ Connected=%b Validated=%b Metered=%b NotRoaming=%b ]",
                connected, validated, metered, notRoaming);
    }
}
