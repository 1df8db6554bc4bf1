/*
 * Starts the app's activities under Robolectric and checks the launch chain, the navigation
 * drawer, the language picker and the app-open ad manager. Each test first registers the
 * androidx.startup provider so startup initializers run as they would on a device. Screens are
 * driven through their real views, and the main looper is idled after each step whose effect is
 * posted rather than run at once. The locale test restores the JVM default locale in a finally
 * block because the picker changes it for the whole process.
 */
package com.rallatix.torch.light.flashlight.flashalert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.startup.InitializationProvider;
import com.google.android.gms.ads.appopen.AppOpenAd;
import app.language.Languages;
import com.google.android.material.navigation.NavigationView;
import com.rallatix.torch.light.flashlight.flashalert.ui.FlashlightFragment;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Locale;
import org.robolectric.shadows.ShadowDialog;
import com.rallatix.torch.light.flashlight.flashalert.ui.home.HomeFragment;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void startHost() {
        // The provider is registered under the app's own startup authority so initializers it
        // runs, such as the one behind ProcessLifecycleOwner used in the ad test, are in place
        // before any activity is built.
        Robolectric.setupContentProvider(InitializationProvider.class,
            "com.rallatix.torch.light.flashlight.flashalert.androidx-startup");
    }

    @Test
    public void launchReachesMainActivityWithHomeScreen() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The splash screen both starts MainActivity and finishes itself, so back navigation
        // cannot return to it.
        assertTrue(splash.isFinishing());

        // MainActivity is built from the same intent the splash sent, and idling lets its fragment
        // transaction commit before the container is inspected.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HomeFragment);
    }

    /** Moves the clock on and draws the window, as frames do, until the drawer's slide ends. */
    private static void slide(MainActivity main) {
        View window = main.getWindow().getDecorView();
        // The bitmap is sized to the decor view, so the window must already be visible and laid
        // out; a zero width or height would make createBitmap throw.
        Canvas canvas = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        // Fifty steps of 20 ms move the clock on by one second, and each draw lets the drawer's
        // drag helper advance its settle animation, which runs from draw rather than from the
        // clock alone.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            window.draw(canvas);
        }
    }

    @Test
    public void drawerButtonOpensAndClosesDrawer() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        NavigationView nav = main.findViewById(R.id.nav_view);
        ArrayList<View> found = new ArrayList<>();
        // The toolbar's drawer toggle has no id of its own, so it is found by its content
        // description; get(0) throws if no such view exists.
        main.getWindow().getDecorView().findViewsWithText(found,
            main.getString(R.string.navigation_drawer_open), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        View button = found.get(0);
        assertTrue(button.isShown());
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        button.performClick();
        slide(main);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        assertTrue(nav.isShown());
        assertEquals("Flash alerts", nav.getMenu().getItem(0).getTitle().toString());
        assertEquals("Flashlight", nav.getMenu().getItem(1).getTitle().toString());
        assertEquals("Language", nav.getMenu().getItem(2).getTitle().toString());

        button.performClick();
        slide(main);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void drawerOpensScreensAndLanguagePickerChangesLanguage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        NavigationView nav = main.findViewById(R.id.nav_view);
        // Opening without animation puts the drawer straight into its open state, so the menu
        // actions below run without waiting for a slide.
        drawer.openDrawer(GravityCompat.START, false);
        nav.getMenu().performIdentifierAction(R.id.nav_flashlight, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FlashlightFragment);

        Locale before = Locale.getDefault();
        try {
            nav.getMenu().performIdentifierAction(R.id.nav_language, 0);
            AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
            RecyclerView list = (RecyclerView) ((android.view.ViewGroup) picker.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
            // A spec of 0 is UNSPECIFIED in both directions, and the 4000-pixel-tall layout gives
            // every language row, "fr" included, a bound view holder.
            list.measure(0, 0);
            list.layout(0, 0, 400, 4000);
            list.findViewHolderForAdapterPosition(Languages.languageCodes.indexOf("fr")).itemView.performClick();
            Button ok = picker.getButton(AlertDialog.BUTTON_POSITIVE);
            // Picking a row only moves the selection; the language change happens when the
            // positive button is pressed.
            ok.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("fr", Locale.getDefault().getLanguage());

            // Resetting to English and building a fresh MainActivity shows that the choice is
            // stored and reapplied on start, setting both the JVM default and the resource
            // configuration back to French.
            Locale.setDefault(Locale.ENGLISH);
            MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
            assertEquals("fr", Locale.getDefault().getLanguage());
            assertEquals("fr", again.getResources().getConfiguration().locale.getLanguage());
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void appOpenAdIsLoadedThenShownAndReplaced() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MyApplication app = (MyApplication) main.getApplication();
        MyApplication.AppOpenAdManager ads = app.appOpenAdManager;
        // Calling onStart as the process lifecycle does when the app comes to the foreground
        // triggers the first ad load; idling delivers the load callback.
        app.onStart(ProcessLifecycleOwner.get());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ads.isAdAvailable());
        assertFalse(ads.isLoading);

        AppOpenAd first = ads.ad;
        app.onStart(ProcessLifecycleOwner.get());
        // With an ad already loaded, a second foreground start is expected to leave isShowingAd
        // false by the time it returns and to begin loading the next ad at once.
        assertFalse(ads.isShowingAd);
        assertTrue("the next one is loading", ads.isLoading);
        shadowOf(Looper.getMainLooper()).idle();
        // After the load completes the manager holds a different AppOpenAd object from the first
        // one.
        assertNotSame(first, ads.ad);
    }
}
