/*
 * Matches work specs that require a metered network and decides, from the shared network tracker's
 * state, whether that requirement holds.
 */
package app.constraints;

import android.content.Context;
import android.os.Build;

import app.constraints.util.NetworkState;
import app.constraints2.Trackers;
import app.core.Logger;
import app.core.NetworkType;
import tasks.TaskExecutor;
import app.work.WorkSpec;

public final class NetworkMeteredController extends ConstraintController<NetworkState> {

    public static final String TAG = Logger.tagWithPrefix("NetworkMeteredCtrlr");

    public NetworkMeteredController(Context context, TaskExecutor taskExecutor) {
        super(Trackers.getInstance(context, taskExecutor).networkTracker);
    }

    @Override
    public boolean matchesConstraint(WorkSpec workSpec) {
        return workSpec.constraints.requiredNetworkType == NetworkType.METERED;
    }


    @Override
    public boolean isConstrained(NetworkState value) {
        // Below API 26 the metered flag is ignored and only the connection is checked, so a
        // connected unmetered network passes; from 26 the network must be both connected and
        // metered. The debug line is logged on every check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            Logger.get().debug(TAG, "Metered network constraint is not supported before API 26, only checking for connected state.");
            return !value.connected;
        } else {
            return !value.connected || !value.metered;
        }
    }
}
