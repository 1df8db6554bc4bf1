package model;

import android.graphics.drawable.Drawable;

/**
 * A launcher app as listed on the manage-apps screen.
 */
public final class AppInfo {
    public String label;
    public String packageName;
    public Drawable icon;
    public boolean selected;
}
