/*
 * Drives ConstraintReporter through Robolectric's shadow ConnectivityManager and records every
 * callback into met, keyed by work spec id. A TreeMap keeps the ids sorted, so the map's string
 * form can be compared directly. Each test sets network capabilities, replaces the tracked work
 * specs, and checks which specs are reported met. This includes after the network is lost and
 * after no spec needs it anymore.
 */
package app.constraints;

import static android.net.NetworkCapabilities.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Looper;
import app.constraints.util.ConstraintReporter;
import app.constraints2.Trackers;
import app.core.NetworkType;
import app.work.WorkSpec;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import tasks.DefaultTaskExecutor;

@RunWith(RobolectricTestRunner.class)
public class NetworkConstraintsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
    private final TreeMap<String, Boolean> met = new TreeMap<>();
    private ConstraintReporter reporter;

    @Before
    public void setUp() {
        // Clears the shared trackers so each test starts without callbacks or state left from an
        // earlier test.
        Trackers.instance = null;
        // DefaultTaskExecutor posts to the main looper, so results appear in met only after that
        // looper is idled.
        reporter = new ConstraintReporter(context, new DefaultTaskExecutor(), new ConstraintReporter.Callback() {
            public void onConstraintsMet(List<String> ids) { for (String id : ids) met.put(id, true); }
            public void onConstraintsNotMet(List<String> ids) { for (String id : ids) met.put(id, false); }
        });
    }

    /**
     * Gives the active network exactly the listed capabilities, then idles the main looper so
     * tracker updates reach met.
     */
    private void network(int... capabilities) {
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        for (int capability : capabilities) shadowOf(caps).addCapability(capability);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void connectedIsMetWhileValidatedAndNotMetAfterDrop() {
        network(NET_CAPABILITY_INTERNET, NET_CAPABILITY_VALIDATED);
        // With internet and validated capabilities, a CONNECTED spec must be reported met right
        // after replace.
        reporter.replace(Collections.singletonList(new WorkSpec("a", NetworkType.CONNECTED)));
        assertEquals("{a=true}", met.toString());

        Network lost = cm.getActiveNetwork();
        // Clears the active network and tells each registered callback it was lost, as the system
        // would. The spec must then become not met.
        shadowOf(cm).setActiveNetworkInfo(null);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) callback.onLost(lost);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("{a=false}", met.toString());
    }

    @Test
    public void meteredUnmeteredAndNotRoamingFollowTheirRules() {
        // Internet and not-roaming but no not-metered capability: the metered and not-roaming
        // specs are met, and the unmetered one is not.
        network(NET_CAPABILITY_INTERNET, NET_CAPABILITY_NOT_ROAMING);
        reporter.replace(Arrays.asList(new WorkSpec("m", NetworkType.METERED),
                new WorkSpec("r", NetworkType.NOT_ROAMING), new WorkSpec("u", NetworkType.UNMETERED)));
        assertEquals("{m=true, r=true, u=false}", met.toString());

        // An unmetered network without not-roaming flips all three. No new replace is needed,
        // because the registered callback sees the change.
        network(NET_CAPABILITY_INTERNET, NET_CAPABILITY_NOT_METERED);
        assertEquals("{m=false, r=false, u=true}", met.toString());
    }

    @Test
    public void trackingStopsWhenTheLastControllerHasNoMatchingWorkSpec() {
        WorkSpec metered = new WorkSpec("m", NetworkType.METERED);
        reporter.replace(Arrays.asList(new WorkSpec("c", NetworkType.CONNECTED), metered));
        // Two controllers with matching specs still share one registered network callback.
        assertEquals(1, shadowOf(cm).getNetworkCallbacks().size());
        reporter.replace(Collections.singletonList(metered));
        // The metered controller still has a spec, so the callback stays registered.
        assertEquals(1, shadowOf(cm).getNetworkCallbacks().size());
        reporter.replace(Collections.emptyList());
        // Once no controller has a matching spec, the callback is unregistered.
        assertEquals(0, shadowOf(cm).getNetworkCallbacks().size());
    }
}
