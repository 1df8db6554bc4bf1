/*
 * Marks work specs that require a connected network and judges network states from the tracker
 * shared through Trackers against that need.
 */
package app.constraints;

import android.content.Context;
import android.os.Build;

import app.constraints.util.NetworkState;
import app.constraints2.Trackers;
import app.core.NetworkType;
import tasks.TaskExecutor;
import app.work.WorkSpec;

public final class NetworkConnectedController extends ConstraintController<NetworkState> {

    public NetworkConnectedController(Context context, TaskExecutor taskExecutor) {
        super(Trackers.getInstance(context, taskExecutor).networkTracker);
    }

    @Override
    public boolean matchesConstraint(WorkSpec workSpec) {
        return workSpec.constraints.requiredNetworkType == NetworkType.CONNECTED;
    }

    @Override
    public boolean isConstrained(NetworkState value) {
        boolean constrained;
        // From API 26 the network must also be validated; below that only the connection counts,
        // so a connected but unvalidated network passes there.
        if (Build.VERSION.SDK_INT >= 26) {
            constrained = !value.connected || !value.validated;
        } else {
            constrained = !value.connected;
        }
        return constrained;
    }
}
