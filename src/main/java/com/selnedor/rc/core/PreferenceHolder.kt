/*
 * Wraps one private SharedPreferences file with typed accessors for longs, booleans and objects
 * stored as Gson JSON strings. Every method treats an empty key as a no-op: getters return the
 * default or null, and putters write nothing. Writes go through apply, so they reach disk
 * asynchronously.
 */
package com.selnedor.rc.core

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import com.google.gson.Gson

object PreferenceHolder {

    /**
     * The file is opened on first use of this object, so RcApp.instance must already be available
     * at that point.
     */
    private val prefs: SharedPreferences =
        RcApp.instance.getSharedPreferences("com.selnedor.rc.android", Context.MODE_PRIVATE)

    fun getLong(key: String, defaultValue: Long): Long {
        return if (TextUtils.isEmpty(key)) {
            defaultValue
        } else {
            prefs.getLong(key, defaultValue)
        }
    }

    fun putLong(key: String, value: Long) {
        if (TextUtils.isEmpty(key)) return
        val edit = prefs.edit()
        edit.putLong(key, value)
        edit.apply()
    }

    fun getBoolean(key: String, defaultValue: Boolean): Boolean {
        return if (TextUtils.isEmpty(key)) {
            defaultValue
        } else {
            prefs.getBoolean(key, defaultValue)
        }
    }

    fun putBoolean(key: String, value: Boolean) {
        if (TextUtils.isEmpty(key)) return
        val edit = prefs.edit()
        edit.putBoolean(key, value)
        edit.apply()
    }

    fun <T> getObject(key: String, cls: Class<T>): T? {
        return if (TextUtils.isEmpty(key)) {
            null
        } else {
            val str = prefs.getString(key, "")
            return if (TextUtils.isEmpty(str)) {
                null
            } else {
                try {
                    // A malformed or incompatible stored string yields null, so it reads the same
                    // as a missing key.
                    Gson().fromJson(str, cls)
                } catch (ignore: Exception) {
                    null
                }
            }
        }
    }

    fun <T> putObject(key: String, value: T) {
        if (TextUtils.isEmpty(key)) return
        val str = Gson().toJson(value)
        val edit = prefs.edit()
        edit.putString(key, str)
        edit.apply()
    }
}
