/*
 * Reads and writes strings in one private preferences file chosen by name when the object is
 * built; each put is saved before it returns.
 */
package com.app.framework.common.db;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * description：SharedPreferences 存取，未保存的键返回 null
 */
public class SharedPreferencesDao {

    private SharedPreferences sharedPreferences;

    public SharedPreferencesDao(Context context, String name) {
        sharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        return sharedPreferences.getString(key, null);
    }

    public void putString(String key, String value) {
        // commit blocks until the write is saved, and a null value removes the key.
        sharedPreferences.edit().putString(key, value).commit();
    }
}
