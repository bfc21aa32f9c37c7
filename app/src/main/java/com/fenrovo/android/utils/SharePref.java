/*
 * Reads and writes typed values in one private SharedPreferences file named by PREFNAME, opening
 * it from the given Context on every call. Each write uses its own editor and commit, which writes
 * to disk before returning, so every put blocks its thread. The constants are the key names shared
 * across the app.
 */
package com.fenrovo.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public class SharePref {
    /**
     * The file name and the key strings are what is persisted, so changing a value makes
     * previously stored data unreachable under the new name.
     */
    public static final String PREFNAME = "Fenrovo";
    public static final String USER_NAME = "username";
    public static final String PREF_MAP = "pref_map";
    public static final String AUTH_TOKEN = "authtoken";
    public static final String FAV_FOODS = "fav_foods";
    public static final String TARGET_CACHE= "target_cache";
    public static final String MERCOLA= "mercola";
    public static final String BORROWING_SUBSCRIPTION= "borrowing_sub";
    public static final String PWD = "pwd";
    public static final String SAVE = "save";
    public static final String ADS = "ads";
    public static final String UID = "uid";
    public static final String ACCOUNT_CREATED = "created";
    public static final String NUTRIENT_CACHE = "nutrient_cache";
    public static final String NUTRIENT_HIDDEN = "nutrient_hidden";
    public static final String GENDER = "gender";
    public static final String AGE = "age";
    public static final String PASS_WEIRD = "passweird";
    public static final String TIMEZONE = "timezone";
    public static final String GOOGLE_FIT_CONNECT = "google_fit_connect";
    public static final String LAST_TIME_ON="lasttime";
    public static final String METRIC_UNIT_PREF= "biometric_unit_pref";
    public static final String METRIC_CACHE= "metric_cache";
    public static final String PRO_NAME = "pro_name";
    public static final String PRO_LOGO_URL = "pro_url";

    public static void putBoolean(Context context, String key, boolean boo){
        SharedPreferences pref = context.getSharedPreferences(PREFNAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(key, boo);
        // commit returns only after the write finishes, so a get made right afterwards sees the
        // value.
        editor.commit();
    }


    /**
     * Reading a key that was stored as another type throws ClassCastException, so each key must be
     * read with the type it was written with.
     */
    public static boolean getBoolean(Context context, String key, boolean defaultvalue){
        SharedPreferences pref = context.getSharedPreferences(PREFNAME, Context.MODE_PRIVATE);
        return pref.getBoolean(key, defaultvalue);
    }

    public static void putInt(Context context, String key, int val){
        SharedPreferences pref = context.getSharedPreferences(PREFNAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(key, val);
        editor.commit();
    }


    public static int getInt(Context context, String key, int defaultvalue){
        SharedPreferences pref = context.getSharedPreferences(PREFNAME, Context.MODE_PRIVATE);
        return pref.getInt(key, defaultvalue);
    }

    /**
     * Storing null removes the key, so getString then returns the default.
     */
    public static void putString(Context context, String key, String value){
        SharedPreferences pref = context.getSharedPreferences(PREFNAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, value);
        editor.commit();
    }


    public static String getString(Context context, String key, String defaultvalue){
        SharedPreferences pref = context.getSharedPreferences(PREFNAME, Context.MODE_PRIVATE);
        return pref.getString(key, defaultvalue);
    }

    public static void putStringSet(Context context, String key, Set<String> value){
        SharedPreferences pref = context.getSharedPreferences(PREFNAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putStringSet(key, value);
        editor.commit();
    }

    public static Set<String> getStringSet(Context context, String key){
        SharedPreferences pref = context.getSharedPreferences(PREFNAME, Context.MODE_PRIVATE);
        // Returns null when the key is absent, not an empty set.
        return pref.getStringSet(key, null);
    }

    /**
     * Removes every key in the file, including the UID and auth token that polling needs.
     */
    public static void clear(Context context) {

        SharedPreferences pref = context.getSharedPreferences(PREFNAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = pref.edit();
        editor.clear();
        editor.commit();
    }

    public static void putFloat(Context context, String key, float value) {
        SharedPreferences pref = context.getSharedPreferences(PREFNAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putFloat(key, value);
        editor.commit();
    }

    /**
     * Float overload of getInt, chosen by the type of defaultvalue: getInt(ctx, key, 0f) reads a
     * float through getFloat, while getInt(ctx, key, 0) reads an int.
     */
    public static float getInt(Context context, String key, float defaultvalue) {
        SharedPreferences pref = context.getSharedPreferences(PREFNAME, Context.MODE_PRIVATE);
        return pref.getFloat(key, defaultvalue);
    }

    public static void putLong(Context context, String key, long value) {
        SharedPreferences pref = context.getSharedPreferences(PREFNAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    /**
     * Values written with putInt cannot be read here, because int and long are stored as distinct
     * types.
     */
    public static long getLong(Context context, String key, long defaultvalue) {
        SharedPreferences pref = context.getSharedPreferences(PREFNAME, Context.MODE_PRIVATE);
        return pref.getLong(key, defaultvalue);
    }

    /**
     * Removing a missing key does nothing; later gets for it return their default.
     */
    public static void remove(Context context, String key){
        SharedPreferences pref = context.getSharedPreferences(PREFNAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.remove(key);
        editor.commit();
    }
}
