/*
 * Holds the fields of a launcher shortcut and turns them into a platform ShortcutInfo.
 */
package shortcuts;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;

import androidx.core.graphics.drawable.IconCompat;

/**
 * A launcher shortcut being built: id, label, icon and the intents it opens.
 */
public final class ShortcutBuilder {
    public Context context;
    public String id;
    public Intent[] intents;
    public CharSequence label;
    public IconCompat icon;

    /**
     * The platform builder needs an id, a short label and at least one intent, so set those first.
     * The icon is optional and left out when null.
     */
    public ShortcutInfo toShortcutInfo() {
        ShortcutInfo.Builder builder = new ShortcutInfo.Builder(context, id)
                .setShortLabel(label)
                .setIntents(intents);
        if (icon != null) {
            builder.setIcon(icon.toIcon(context));
        }
        return builder.build();
    }
}
