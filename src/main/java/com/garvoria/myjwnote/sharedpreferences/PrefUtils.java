/*
 * Static helpers over the default SharedPreferences. saveToPrefs keeps Booleans as booleans and
 * writes anything else as its String.valueOf text with apply, so a saved number reads back from
 * getFromPrefs as a String.
 */
package com.garvoria.myjwnote.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Map;

/**
 * Values kept in the app's default shared preferences.
 */
public class PrefUtils {

    public static void saveToPrefs(Context context, String key, Object value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            // A null value is stored as the text "null".
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }

    // The stored value, else defaultValue
    public static Object getFromPrefs(Context context, String key, Object defaultValue) {
        Map<String, ?> values = PreferenceManager.getDefaultSharedPreferences(context).getAll();
        return values.containsKey(key) ? values.get(key) : defaultValue;
    }

    public static boolean hasKey(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).contains(key);
    }
}
