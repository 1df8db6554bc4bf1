/*
 * Singleton that returns SdkExtensions.getExtensionVersion for extension id 1000000; SdkExtensions
 * requires API 30 or higher.
 */
package app.lanvomex;

import android.os.ext.SdkExtensions;

public final class AdServicesExtension {
    public static final AdServicesExtension INSTANCE = new AdServicesExtension();

    public final int getVersion() {
        return SdkExtensions.getExtensionVersion(1000000);
    }
}
