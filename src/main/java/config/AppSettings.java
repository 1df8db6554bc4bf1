package config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings store: SharedPreferences file "data_app", which the screens and AutoStart
 * write and the services read. Times are kept as hour * 100 + minute.
 */
public final class AppSettings {
    public static AppSettings instance;

    public final Context context;
    public final SharedPreferences preferences;
    public final SharedPreferences.Editor editor;

    public AppSettings(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("data_app", Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    /**
     * One instance per application context; a new application (as in a fresh process) gets its own.
     */
    public static synchronized AppSettings getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) {
            instance = new AppSettings(app);
        }
        return instance;
    }

    /** Start of the quiet hours, 22:00 unless set. */
    public int getScheduleStart() {
        return preferences.getInt("dnd_start", 2200);
    }

    /** End of the quiet hours, 06:00 unless set. */
    public int getScheduleEnd() {
        return preferences.getInt("dnd_stop", 600);
    }

    public boolean isScheduleEnabled() {
        return preferences.getBoolean("dnd", false);
    }

    public boolean isEnabled(String key) {
        return preferences.getBoolean(key, false);
    }

    public void setNotificationEnabled(boolean enabled) {
        editor.putBoolean("notification", enabled);
        editor.commit();
    }
}
