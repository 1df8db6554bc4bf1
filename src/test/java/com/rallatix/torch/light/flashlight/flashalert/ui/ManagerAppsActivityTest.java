/*
 * Checks the app picker against two fake launcher apps and a stored JSON list that names one of
 * them plus a package that is not installed. Once loading finishes, the test expects the missing
 * entry dropped from storage, three apps listed with Chat first and selected, and a shown count of
 * 1. Row clicks then append Zebra to the stored list. Clearing both picks stores an empty string
 * rather than an empty JSON array.
 */
package com.rallatix.torch.light.flashlight.flashalert.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.ListView;
import com.rallatix.torch.light.flashlight.flashalert.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class ManagerAppsActivityTest {

    /**
     * Installs a package and registers a launcher activity for it, with nonLocalizedLabel as its
     * label, so a MAIN/LAUNCHER query returns it.
     */
    private static void install(ShadowPackageManager pm, String packageName, String label) {
        ApplicationInfo appInfo = new ApplicationInfo();
        appInfo.packageName = packageName;
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.applicationInfo = appInfo;
        pm.installPackage(packageInfo);
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        info.activityInfo.applicationInfo = appInfo;
        info.nonLocalizedLabel = label;
        pm.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), info);
    }

    @Test
    public void listsLauncherAppsStoresPicksAndDropsUninstalled() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ShadowPackageManager pm = shadowOf(context.getPackageManager());
        install(pm, "com.example.zebra", "Zebra");
        install(pm, "com.example.chat", "Chat");
        SharedPreferences data = context.getSharedPreferences("data_app", Context.MODE_PRIVATE);
        data.edit().putString("apps_list2", "[{\"label\":\"Chat\",\"packageName\":\"com.example.chat\"},"
            + "{\"label\":\"Gone\",\"packageName\":\"com.example.gone\"}]").commit();

        ManagerAppsActivity activity = Robolectric.buildActivity(ManagerAppsActivity.class).setup().get();
        // Waits up to 100 rounds of 20 ms, about 2 s, for the progress dialog to close. Sleeping
        // lets other threads finish, and idle runs what they posted to the main looper. A timeout
        // does not fail here; the assertions below do.
        for (int i = 0; i < 100 && activity.progressDialog.isShowing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("[{\"label\":\"Chat\",\"packageName\":\"com.example.chat\"}]", data.getString("apps_list2", null));
        assertEquals(3, activity.installedApps.size()); // with this app's own launcher entry
        assertEquals("Chat", activity.installedApps.get(0).label);
        assertEquals(true, activity.installedApps.get(0).selected);
        assertEquals("Zebra", activity.installedApps.get(2).label);
        assertEquals("1", ((android.widget.TextView) activity.findViewById(R.id.tvCount)).getText().toString());

        ListView list = activity.findViewById(R.id.manage_app_listview);
        // Row 2 is Zebra; selecting it appends it after Chat in the stored JSON.
        list.performItemClick(null, 2, 2);
        assertEquals("[{\"label\":\"Chat\",\"packageName\":\"com.example.chat\"},"
            + "{\"label\":\"Zebra\",\"packageName\":\"com.example.zebra\"}]", data.getString("apps_list2", null));
        // Deselecting rows 0 and 2 leaves nothing picked.
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 2, 2);
        assertEquals("", data.getString("apps_list2", null));
    }
}
