/*
 * Thin helpers over a SharedPreferences instance the caller supplies, so one class serves every
 * preferences file. Getters pass the default through when the key is missing. Each put writes one
 * key on a fresh editor. commit then saves it synchronously on the calling thread, and apply
 * queues a second, asynchronous save of the same state, so every put blocks until the disk write
 * ends.
 */
package com.torbelio.library.util;

import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public class SharedPrefUtils {


    /**
     * A key stored under another type makes the platform getter throw ClassCastException rather
     * than return the default.
     */
    public static int getInt(SharedPreferences preferences, String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public static String getString(SharedPreferences preferences, String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public static long getLong(SharedPreferences preferences, String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public static float getFloat(SharedPreferences preferences, String key, float defaultValue) {
        return preferences.getFloat(key, defaultValue);
    }

    public static boolean getBoolean(SharedPreferences preferences, String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public static void putString(SharedPreferences preferences, String key, String value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        // commit returns only after the write finishes, so a caller on the main thread waits for
        // the disk.
        editor.commit();
        editor.apply();
    }

    public static void putBoolean(SharedPreferences preferences, String key, boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
        editor.apply();
    }

    public static void putInt(SharedPreferences preferences, String key, int value) {

        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.commit();
        editor.apply();

    }

    public static void putLong(SharedPreferences preferences, String key, long value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, value);
        editor.commit();
        editor.apply();
    }

    public static boolean contains(SharedPreferences preferences, String key) {
        return preferences.contains(key);
    }


    public static void putStringSet(SharedPreferences preferences, String key, Set<String> value) {


        SharedPreferences.Editor editor = preferences.edit();
        editor.putStringSet(key, value);
        editor.commit();
        editor.apply();

    }

    public static Set<String> getStringSet(SharedPreferences preferences, String key, Set<String> defaultValues) {
        // The returned set must not be modified; copy it before changing it.
        return preferences.getStringSet(key, defaultValues);
    }


    public static Set<String> getStringSetOrEmpty(SharedPreferences preferences, String key) {
        // A new empty set is made on each call, so a missing key yields an empty set instead of
        // null.
        return preferences.getStringSet(key, new HashSet<>());
    }

}
