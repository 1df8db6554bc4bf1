package views;

import android.view.View;
import android.view.ViewGroup;

/**
 * Finds a view by id among the children of a layout's root, for the bindings.
 */
public final class ViewFinder {

    /** The first view with that id under one of root's children, or null. */
    public static View findChildById(int id, View root) {
        if (!(root instanceof ViewGroup)) {
            return null;
        }
        ViewGroup group = (ViewGroup) root;
        for (int i = 0; i < group.getChildCount(); i++) {
            View found = group.getChildAt(i).findViewById(id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
