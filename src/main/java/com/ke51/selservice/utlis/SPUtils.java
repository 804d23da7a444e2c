/*
 * put() picks a typed setter from the runtime type of the value. get() picks the typed getter from
 * the type of its default, so a key must be read with the type it was written with; otherwise
 * SharedPreferences throws ClassCastException. Any other type, and null, is stored as text. Writes
 * go through apply(), so a read right after a put already sees the new value while the file is
 * written in the background. getString never returns null.
 */
package com.ke51.selservice.utlis;

import android.content.Context;
import android.content.SharedPreferences;

import com.ke51.selservice.App;

/**
 * The app's settings, kept in one SharedPreferences file; values are stored by their own type.
 */
public class SPUtils {
    public static final String SP_INDUSTRY = "SP_INDUSTRY";
    public static final String CF_CHANGE_TO_WALLET = "CF_CHANGE_TO_WALLET";
    public static final String CF_PRINT_AFTER_RECHARGE = "CF_PRINT_AFTER_RECHARGE";
    public static final String CF_SHOW_VICE_SCREEN = "CF_SHOW_VICE_SCREEN";
    /**
     * Where every server of the app is reached, e.g. "http://127.0.0.1:8080": it replaces the
     * scheme, host and port of each address; unset, the code's own addresses stand.
     */
    public static final String SP_SERVER_ADDRESS = "SP_SERVER_ADDRESS";

    private static final String FILE_NAME = "SP_CONFIG";

    /**
     * Needs App's context to be available. Android hands back the same SharedPreferences instance
     * for a file name, so repeated calls share one cache.
     */
    private static SharedPreferences sp() {
        return App.getContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = sp().edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Null is stored as "", so it reads back as empty text, not as a missing key.
            editor.putString(key, value == null ? "" : value.toString());
        }
        editor.apply();
    }

    public static Object get(String key, Object defaultValue) {
        SharedPreferences sp = sp();
        if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        }
        // A null default gives null for a missing key. This is unlike getString, which turns null
        // into "".
        return sp.getString(key, defaultValue == null ? null : defaultValue.toString());
    }

    public static String getString(String key) {
        return getString(key, "");
    }

    public static String getString(String key, String defaultValue) {
        String value = sp().getString(key, defaultValue);
        // A key that holds null or a null default both come back as "", so callers can test with
        // isEmpty.
        return value == null ? "" : value;
    }

    public static boolean getBool(String key) {
        return getBool(key, false);
    }

    public static boolean getBool(String key, boolean defaultValue) {
        return sp().getBoolean(key, defaultValue);
    }

    public static int getInt(String key, int defaultValue) {
        return sp().getInt(key, defaultValue);
    }
}
