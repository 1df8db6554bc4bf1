/*
 * Matches work specs that need an unmetered network and judges states from the shared network
 * tracker, treating any metered or disconnected state as constrained.
 */
package app.constraints;

import android.content.Context;
import android.os.Build;

import app.constraints.util.NetworkState;
import app.constraints2.Trackers;
import app.core.NetworkType;
import tasks.TaskExecutor;
import app.work.WorkSpec;

public final class NetworkUnmeteredController extends ConstraintController<NetworkState> {

    public NetworkUnmeteredController(Context context, TaskExecutor taskExecutor) {
        super(Trackers.getInstance(context, taskExecutor).networkTracker);
    }

    @Override
    public boolean matchesConstraint(WorkSpec workSpec) {
        NetworkType networkType = workSpec.constraints.requiredNetworkType;
        // TEMPORARILY_UNMETERED specs are claimed only on API 30 (R) and above; below that this
        // controller does not track them.
        return networkType == NetworkType.UNMETERED
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && networkType == NetworkType.TEMPORARILY_UNMETERED);
    }

    @Override
    public boolean isConstrained(NetworkState value) {
        // No API level gate applies here, unlike the other network controllers.
        return !value.connected || value.metered;
    }
}
