/*
 * Hosts the app's screens in one container under a navigation drawer. onCreate applies any saved
 * language and builds the drawer, toggle and binding. It then fills the permission list and, on a
 * fresh start only, shows the home screen or the flashlight screen depending on the launching
 * intent. Drawer items swap fragments or open the language dialog. The dialog saves its choice to
 * "my_prefs" and recreates the activity, which runs onCreate again and applies the language once
 * more.
 */
package com.rallatix.torch.light.flashlight.flashalert;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.FrameLayout;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.rallatix.torch.light.flashlight.flashalert.ui.FlashlightFragment;
import com.rallatix.torch.light.flashlight.flashalert.ui.home.HomeFragment;

import java.util.ArrayList;

import app.language.LanguageAdapter;
import app.language.Languages;
import databinding.ActivityMainBinding;
import ui.DrawerContent;

/**
 * The main screen: a drawer that switches between the home (alerts) screen, the flashlight screen
 * and the language picker.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /** Opened by the flashlight shortcut: show the flashlight and press its power button. */
    public static final String EXTRA_AUTO_FLASHLIGHT = "AUTO_FLASHLIGHT";

    /** Runtime permissions the alerts and the torch need. */
    public ArrayList<String> requiredPermissions = new ArrayList<>();
    /** The drawer's binding: root, content, drawer and navigation view. */
    public ActivityMainBinding binding;
    /** The action bar's drawer button. */
    public ActionBarDrawerToggle toggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and before the layout is set, so the saved language is in
        // place when the views are created. When nothing is saved, the system language stays.
        String language = getSharedPreferences("my_prefs", Context.MODE_PRIVATE).getString("language", null);
        if (language != null) {
            Languages.setAppLocale(this, language);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        FrameLayout container = findViewById(R.id.container);
        // The drawer serves as both root and drawerLayout, and the container fills both parts of
        // DrawerContent.
        binding = new ActivityMainBinding(drawer, new DrawerContent(container, container), drawer,
                findViewById(R.id.nav_view));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The toggle listens to the drawer to keep its icon state. syncState then matches the icon
        // to whether the drawer starts open.
        toggle = new ActionBarDrawerToggle(this, drawer,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        binding.navView.setNavigationItemSelectedListener(this);

        requiredPermissions.add(Manifest.permission.CAMERA);
        requiredPermissions.add(Manifest.permission.READ_PHONE_STATE);
        // POST_NOTIFICATIONS exists only from API 33, so older devices need only the camera and
        // phone state permissions.
        if (Build.VERSION.SDK_INT >= 33) {
            requiredPermissions.add(Manifest.permission.POST_NOTIFICATIONS);
        }

        // After a recreation the fragment manager restores the shown fragment by itself, so a
        // screen is added only on a fresh start.
        if (savedInstanceState == null) {
            boolean autoFlashlight = getIntent().getBooleanExtra(EXTRA_AUTO_FLASHLIGHT, false);
            if (autoFlashlight) {
                // FlashlightFragment presses its power button once when it sees this flag.
                MyApplication.autoFlashlight = true;
            }
            showScreen(autoFlashlight ? new FlashlightFragment() : new HomeFragment());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle takes the home button and opens or closes the drawer; any other item goes to
        // the default handling.
        return toggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    public boolean hasAllPermissions() {
        // Stops at the first permission that is not granted. An empty list counts as all granted.
        for (String permission : requiredPermissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public void showScreen(Fragment fragment) {
        // Replaces whatever is in the container without adding to the back stack, so back leaves
        // the activity instead of returning to the previous screen. The commit runs
        // asynchronously.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.nav_home) {
            showScreen(new HomeFragment());
        } else if (id == R.id.nav_flashlight) {
            showScreen(new FlashlightFragment());
        } else if (id == R.id.nav_language) {
            showLanguagePicker();
        }
        // The drawer closes for every item, including the language choice, and returning true
        // marks the item as selected.
        binding.drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    /** Lists the languages; the chosen one is applied, kept, and applied again at each start. */
    public AlertDialog showLanguagePicker() {
        final SharedPreferences prefs = getSharedPreferences("my_prefs", Context.MODE_PRIVATE);
        final LanguageAdapter adapter = new LanguageAdapter(this, new ArrayList<>(Languages.languageCodes),
                prefs.getString("language", getResources().getConfiguration().locale.getLanguage()));
        RecyclerView list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.language)
                .setView(list)
                .setPositiveButton(android.R.string.ok, (d, which) -> {
                    // Pressing OK with no row picked does nothing, and cancel closes the dialog
                    // without saving.
                    if (adapter.selectedCode != null) {
                        // commit writes synchronously, so the value is stored before recreate runs
                        // onCreate, which reads it back.
                        prefs.edit().putString("language", adapter.selectedCode).commit();
                        Languages.setAppLocale(this, adapter.selectedCode);
                        recreate();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        dialog.show();
        // The dialog is returned so that a caller can keep it or dismiss it.
        return dialog;
    }
}
