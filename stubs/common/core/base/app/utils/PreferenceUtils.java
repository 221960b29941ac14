package common.core.base.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the common library's preference helper (not served by any registry): values live in
 * one SharedPreferences file, so they are kept across launches.
 */
public final class PreferenceUtils {
    private static final String FILE_NAME = "common_preferences";

    private PreferenceUtils() {
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static long get(Context context, String key, long defaultValue) {
        return preferences(context).getLong(key, defaultValue);
    }

    public static int get(Context context, String key, int defaultValue) {
        return preferences(context).getInt(key, defaultValue);
    }

    public static String get(Context context, String key, String defaultValue) {
        return preferences(context).getString(key, defaultValue);
    }

    public static void put(Context context, String key, long value) {
        preferences(context).edit().putLong(key, value).apply();
    }

    public static void put(Context context, String key, int value) {
        preferences(context).edit().putInt(key, value).apply();
    }

    public static void put(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).apply();
    }
}
