/*
 * Reads the default network's capabilities into a NetworkState and passes each fresh reading to
 * its ConstraintTracker base through setState. startTracking registers a default network callback
 * and stopTracking removes it. Between those two calls, every capability change or loss of the
 * network triggers a new query of the active network.
 */
package app.constraints2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import app.constraints.util.NetworkState;
import app.core.Logger;
import tasks.TaskExecutor;

/** Tracks the default network: connected, validated, metered and roaming. */
public final class NetworkTracker extends ConstraintTracker<NetworkState> {

    public static final String TAG = Logger.tagWithPrefix("NetworkStateTracker");

    private final ConnectivityManager connectivityManager;
    /**
     * The callback ignores the Network and capabilities it is given and rebuilds the state from
     * the active network, so the reported state is whatever getState returns at that moment.
     */
    private final ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onCapabilitiesChanged(Network network, NetworkCapabilities capabilities) {
            Logger.get().debug(TAG, String.format("Network capabilities changed: %s", capabilities));
            setState(getState());
        }

        @Override
        public void onLost(Network network) {
            Logger.get().debug(TAG, "Network connection lost");
            setState(getState());
        }
    };

    public NetworkTracker(Context context, TaskExecutor taskExecutor) {
        super(context, taskExecutor);
        // appContext comes from the base class, which sets it in the super call before this line
        // runs.
        this.connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Override
    public NetworkState getState() {
        Network network = connectivityManager.getActiveNetwork();
        NetworkCapabilities capabilities = network == null ? null : connectivityManager.getNetworkCapabilities(network);
        // No active network, or an active network with no capabilities, gives a state with all
        // four flags false.
        if (capabilities == null) {
            return new NetworkState(false, false, false, false);
        }
        return new NetworkState(
                capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET),
                capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED),
                !capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED),
                capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_ROAMING));
    }

    @Override
    public void startTracking() {
        Logger.get().debug(TAG, "Registering network callback");
        // Must be paired with stopTracking before it is called again, since ConnectivityManager
        // rejects a callback that is already registered.
        connectivityManager.registerDefaultNetworkCallback(networkCallback);
    }

    @Override
    public void stopTracking() {
        Logger.get().debug(TAG, "Unregistering network callback");
        // ConnectivityManager throws IllegalArgumentException for a callback that is not
        // registered, so this call must follow startTracking.
        connectivityManager.unregisterNetworkCallback(networkCallback);
    }
}
