package ui;

import android.widget.FrameLayout;

/** Binding of the drawer's content: the FrameLayout that hosts the screens' fragments. */
public final class DrawerContent {

    public final FrameLayout root;
    public final FrameLayout container;

    public DrawerContent(FrameLayout root, FrameLayout container) {
        this.root = root;
        this.container = container;
    }
}
