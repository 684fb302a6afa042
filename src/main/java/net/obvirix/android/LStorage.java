/*
 * Static typed access to one private SharedPreferences file named "Preference", shared by every
 * method. Each store overload opens an editor, writes one key and calls commit, which writes to
 * disk on the calling thread before returning. Each getter supplies its own default for a missing
 * key: null for strings and string sets, false for booleans and -1 for int, float and long.
 */
package net.obvirix.android;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.Set;

public class LStorage {

    // SharedPreference Storage
    public static void store(Context context, String key, String data) {
        // Overloads are picked by the static type of data, so passing an int literal stores an
        // int, not a long or float, and it must later be read with getInt.
        SharedPreferences settings = getSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, data);
        editor.commit();
    }

    public static String getString(Context context, String key) {
        SharedPreferences settings = getSharedPreferences(context);
        return settings.getString(key, null);
    }

    public static void store(Context context, String key, boolean data) {
        SharedPreferences settings = getSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(key, data);
        editor.commit();
    }

    public static boolean getBoolean(Context context, String key) {
        SharedPreferences settings = getSharedPreferences(context);
        return settings.getBoolean(key, false);
    }

    public static void store(Context context, String key, int data) {
        SharedPreferences settings = getSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(key, data);
        editor.commit();
    }

    public static int getInt(Context context, String key) {
        SharedPreferences settings = getSharedPreferences(context);
        // A missing key gives -1, so a stored -1 cannot be told apart from absence; use exists for
        // that.
        return settings.getInt(key, -1);
    }

    public static void store(Context context, String key, float data) {
        SharedPreferences settings = getSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putFloat(key, data);
        editor.commit();
    }

    public static float getFloat(Context context, String key) {
        SharedPreferences settings = getSharedPreferences(context);
        return settings.getFloat(key, -1);
    }

    public static void store(Context context, String key, long data) {
        SharedPreferences settings = getSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(key, data);
        editor.commit();
    }

    public static long getLong(Context context, String key) {
        SharedPreferences settings = getSharedPreferences(context);
        return settings.getLong(key, -1);
    }

    /**
     * putStringSet exists only from API level 11, which this annotation marks; the annotation adds
     * no runtime check.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void store(Context context, String key, Set<String> data) {
        SharedPreferences settings = getSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putStringSet(key, data);
        editor.commit();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static Set<String> getStringSet(Context context, String key) {
        SharedPreferences settings = getSharedPreferences(context);
        return settings.getStringSet(key, null);
    }

    /**
     * True for a key stored under any type; reading it with another type's getter throws
     * ClassCastException.
     */
    public static boolean exists(Context context, String key) {
        SharedPreferences settings = getSharedPreferences(context);
        return settings.contains(key);
    }

    private static SharedPreferences getSharedPreferences(Context context) {
        // All methods use this one file name, so keys written by different overloads share one
        // namespace and can collide.
        return context.getSharedPreferences("Preference", Context.MODE_PRIVATE);
    }

}
