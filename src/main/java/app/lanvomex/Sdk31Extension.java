/*
 * Singleton that returns the SdkExtensions version for the API 31 (S) extension; SdkExtensions
 * requires API 30 or higher.
 */
package app.lanvomex;

import android.os.Build;
import android.os.ext.SdkExtensions;

public final class Sdk31Extension {
    public static final Sdk31Extension INSTANCE = new Sdk31Extension();

    public final int getVersion() {
        return SdkExtensions.getExtensionVersion(Build.VERSION_CODES.S);
    }
}
