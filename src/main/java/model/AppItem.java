package model;

import java.util.Objects;

/**
 * An app picked for notification alerts, stored by Gson in the "apps_list2" list. Equal by value.
 */
public final class AppItem {
    public String label;
    public String packageName;

    public AppItem(String label, String packageName) {
        this.label = label;
        this.packageName = packageName;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AppItem)) {
            return false;
        }
        AppItem other = (AppItem) o;
        return Objects.equals(label, other.label) && Objects.equals(packageName, other.packageName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(label, packageName);
    }
}
