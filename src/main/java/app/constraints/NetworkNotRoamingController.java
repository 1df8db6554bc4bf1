/*
 * Matches work specs that need a non-roaming network and checks network states from the shared
 * tracker against that need.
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

public final class NetworkNotRoamingController extends ConstraintController<NetworkState> {

    public static final String TAG = Logger.tagWithPrefix("NetworkNotRoamingCtrlr");

    public NetworkNotRoamingController(Context context, TaskExecutor taskExecutor) {
        super(Trackers.getInstance(context, taskExecutor).networkTracker);
    }

    @Override
    public boolean matchesConstraint(WorkSpec workSpec) {
        return workSpec.constraints.requiredNetworkType == NetworkType.NOT_ROAMING;
    }

    @Override
    public boolean isConstrained(NetworkState value) {
        boolean constrained;
        // Below API 24 the roaming flag is ignored and any connected network passes, with a debug
        // note logged on each check; from 24 a roaming connection counts as constrained.
        if (Build.VERSION.SDK_INT < 24) {
            Logger.get().debug(TAG, "Not-roaming network constraint is not supported before API 24, only checking for connected state.");
            constrained = !value.connected;
        } else {
            constrained = !value.connected || !value.notRoaming;
        }

        return constrained;
    }
}
