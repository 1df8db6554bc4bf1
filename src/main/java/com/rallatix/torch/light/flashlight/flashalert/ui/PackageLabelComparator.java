/*
 * Orders ResolveInfo entries case-insensitively by the display label loaded through the given
 * PackageManager; as a raw Comparator, any other argument type fails with ClassCastException.
 */
package com.rallatix.torch.light.flashlight.flashalert.ui;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.Comparator;

public final class PackageLabelComparator implements Comparator {
    public final PackageManager packageManager;

    public PackageLabelComparator(PackageManager packageManager) {
        this.packageManager = packageManager;
    }
    @Override
    public final int compare(Object o1, Object o2) {
        return ((ResolveInfo) o1).loadLabel(this.packageManager).toString().compareToIgnoreCase(((ResolveInfo) o2).loadLabel(this.packageManager).toString());
    }
}
