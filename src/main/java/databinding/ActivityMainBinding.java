/*
 * Holds references to the main layout's views, filled in by hand in MainActivity, where root and
 * drawerLayout are the same DrawerLayout. Every field is final, so a binding never changes after
 * it is built.
 */
package databinding;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import ui.DrawerContent;

/**
 * Views of layout activity_main: the drawer, its content and its navigation view.
 */
public final class ActivityMainBinding {
    public final DrawerLayout root;
    public final DrawerContent content;
    public final DrawerLayout drawerLayout;
    public final NavigationView navView;

    public ActivityMainBinding(DrawerLayout root, DrawerContent content, DrawerLayout drawerLayout, NavigationView navView) {
        this.root = root;
        this.content = content;
        this.drawerLayout = drawerLayout;
        this.navView = navView;
    }
}
