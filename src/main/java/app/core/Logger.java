package app.core;

import android.util.Log;

/** Debug logging for the constraint classes. */
public final class Logger {

    private static final String TAG_PREFIX = "WM-";
    // Longer tags are refused by Log.isLoggable before API 26.
    private static final int MAX_TAG_LENGTH = 23;
    private static final Logger INSTANCE = new Logger();

    public static Logger get() {
        return INSTANCE;
    }

    public static String tagWithPrefix(String name) {
        String tag = TAG_PREFIX + name;
        return tag.length() > MAX_TAG_LENGTH ? tag.substring(0, MAX_TAG_LENGTH) : tag;
    }

    public void debug(String tag, String message) {
        Log.d(tag, message);
    }
}
